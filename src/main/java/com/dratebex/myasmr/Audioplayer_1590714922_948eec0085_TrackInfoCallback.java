/*
 * Track-info listener for one item on the screen that keeps its own track fields. It closes dialog
 * 3 and ends the request. It then fills title and location from the item and artist, album and
 * genre from the result, pushes them with applyTrackDetails and sets showingTrackDialog. Only
 * after that does it drop the old dialog 2 through removeTrackDialog and show it again.
 */
package com.dratebex.myasmr;

/**
 * Fills the owner's track fields from fetched metadata, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1590714922_948eec0085_TrackInfoCallback implements TrackInfoListener {

    final Audioplayer_1590714922_948eec0085 owner;
    final AudioItem item;

    Audioplayer_1590714922_948eec0085_TrackInfoCallback(Audioplayer_1590714922_948eec0085 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.resetTrackDetails();
        owner.trackTitle = item.title;
        // With no metadata, artist, album and genre become empty. Title and location always come
        // from the item.
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackGenre= trackInfo.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre= "";
        }
        // The comment field is always cleared. No metadata value is used for it.
        owner.trackComment = "";
        owner.trackLocation = item.path;
        owner.applyTrackDetails();
        owner.showingTrackDialog = true;
        // Removing dialog 2 after the fields are applied makes the following showDialog create a
        // fresh dialog instead of reusing the earlier instance.
        owner.removeTrackDialog();
        owner.showDialog(2);
    }
}
