/*
 * Runnable that opens dialog 2 for one item without metadata. It closes dialog 3, ends the pending
 * request through resetTrackDetails, refreshes the controls and drops the old dialog 2, then fills
 * the owner's track fields from the item alone and pushes them with applyTrackDetails.
 */
package com.dratebex.myasmr;

/**
 * Shows dialog 2 with only the item's title and location. All metadata fields are left empty, with
 * no lookup.
 */
final class Audioplayer_1590714922_948eec0085_ShowTrackDialogTask implements Runnable {

    private final Audioplayer_1590714922_948eec0085 owner;
    private final  AudioItem item;

    Audioplayer_1590714922_948eec0085_ShowTrackDialogTask(Audioplayer_1590714922_948eec0085 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        owner.resetTrackDetails();
        // The previous track dialog is removed before the fields are refilled and the flag is set.
        owner.removeTrackDialog();
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre= "";
        owner.trackComment = "";
        // The location comes from the item's path, not from its description.
        owner.trackLocation = item.path;
        owner.applyTrackDetails();
        owner.showingTrackDialog = true;
        owner.showDialog(2);
    }
}
