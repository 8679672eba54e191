/*
 * Track-info callback for one item on its screen. It ends the pending request and copies the
 * item's title and description, plus the result's artist, album and genre, into the base
 * activity's info fields. It then clears the comment, publishes the fields with showTrackInfo,
 * marks infoReady, refreshes the controls and shows dialog 2.
 */
package com.dratebex.myasmr;

/**
 * Fills the activity's info fields for one item, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1590715099_98a2d71201_TrackInfoListener implements TrackInfoListener {
    final AudioItem item;
    final Audioplayer_1590715099_98a2d71201 activity;

    Audioplayer_1590715099_98a2d71201_TrackInfoListener(final Audioplayer_1590715099_98a2d71201 audioplayer, final AudioItem audioitem) {
        super();
        this.activity = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackinfo) {
        this.activity.removeDialog(3);
        this.activity.endTrackInfoRequest();
        this.activity.infoTitle = this.item.title;
        // Without track info, artist, album and genre are blanked so that values from a previous
        // item are not shown.
        if (trackinfo != null) {
            this.activity.infoArtist = trackinfo.artist;
            this.activity.infoAlbum = trackinfo.album;
            this.activity.infoGenre = trackinfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The comment is cleared on both branches; the result never supplies it.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.showTrackInfo();
        // Set before showDialog so the dialog sees complete data.
        this.activity.infoReady = true;
        this.activity.refreshControls();
        this.activity.showDialog(2);
    }
}
