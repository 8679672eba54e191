/*
 * Callback that receives the TrackInfo for one AudioItem. It closes dialog 3 and ends the
 * track-info request, then fills the inherited info fields with the item's title and description
 * plus artist, album and genre from the TrackInfo. It shows the fields and sets trackInfoShown
 * before calling refreshControls and opening dialog 2.
 */
package com.dratebex.myasmr;

/**
 * Fills the info fields for one item and then shows dialog 2.
 */
final class Audioplayer_1590715646_4b870af82d_TrackInfoListener implements TrackInfoListener {
    final Audioplayer_1590715646_4b870af82d activity;
    final AudioItem item;

    Audioplayer_1590715646_4b870af82d_TrackInfoListener(Audioplayer_1590715646_4b870af82d activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.endTrackInfoRequest();
        activity.infoTitle = this.item.title;
        // Without track info, artist, album and genre are cleared, so values from an earlier item
        // are not shown.
        if (trackInfo != null) {
            // Values are copied as given; the title and comment of the TrackInfo are not read on
            // this screen.
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // The comment is always cleared, and the description always comes from the item.
        activity.infoComment = "";
        activity.infoDescription = this.item.description;
        activity.showTrackInfo();
        activity.trackInfoShown = true;
        activity.refreshControls();
        // Every field is assigned before the dialog is shown.
        activity.showDialog(2);
    }
}
