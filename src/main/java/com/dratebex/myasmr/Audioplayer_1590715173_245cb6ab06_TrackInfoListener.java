/*
 * Callback that receives the TrackInfo for one AudioItem and copies it into the outer player's
 * track fields. Title and description always come from the item. Artist, album and genre come from
 * the TrackInfo when it is present. It then refreshes the display text, sets trackInfoReady,
 * starts the scrollers and opens dialog 2.
 */
package com.dratebex.myasmr;

/**
 * Listener that fills in the track details when the track info is obtained.
 */
final class Audioplayer_1590715173_245cb6ab06_TrackInfoListener implements TrackInfoListener {
    final Audioplayer_1590715173_245cb6ab06 outer;
    final AudioItem item;
    Audioplayer_1590715173_245cb6ab06_TrackInfoListener(Audioplayer_1590715173_245cb6ab06 outer, final AudioItem _item) {
        this.outer = outer;
        item = _item;
    }
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Missing track info yields empty strings, so artist, album and genre are never left null.
        outer.removeDialog(3);
        outer.unpause();
        outer.trackTitle = item.title;
        if(trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackGenre = trackInfo.genre;
        }
        else {
            outer.trackArtist = outer.trackAlbum = outer.trackGenre = "";
        }
        // Cleared on both branches because TrackInfo's comment is never read here.
        outer.trackComment = "";
        outer.trackDescription = item.description;
        outer.updateTrackDisplayText();

        // Set only after the display text is updated, and before the scrollers start.
        outer.trackInfoReady = true;

        outer.startScrollers();
        outer.showDialog(2);
    }
}
