/*
 * Runnable for the case with no track info. It closes dialog 3, ends the track-info request and
 * refreshes controls. It then fills the inherited info fields from the item, shows them, sets
 * trackInfoShown and opens dialog 2.
 */
package com.dratebex.myasmr;

/**
 * Shows dialog 2 with only the item's title and description.
 */
final class Audioplayer_1590715646_4b870af82d_NoTrackInfoRunnable implements Runnable {
    final Audioplayer_1590715646_4b870af82d activity;
    final AudioItem item;

    Audioplayer_1590715646_4b870af82d_NoTrackInfoRunnable(Audioplayer_1590715646_4b870af82d activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.endTrackInfoRequest();
        // Runs before the fields are written, whereas the listener refreshes controls only after
        // setting trackInfoShown.
        activity.refreshControls();
        activity.infoTitle = this.item.title;
        // Artist, album, genre and comment are cleared, so values from an earlier item are not
        // shown.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = this.item.description;
        activity.showTrackInfo();
        activity.trackInfoShown = true;
        // Every field is assigned before the dialog is shown.
        activity.showDialog(2);
    }
}
