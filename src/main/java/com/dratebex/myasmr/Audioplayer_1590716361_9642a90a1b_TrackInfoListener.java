/*
 * Receives a track's fetched info and writes it into the outer player's track fields, then opens
 * dialog 2. The title and description always come from the bound item, and only artist, album and
 * genre come from the info.
 */
package com.dratebex.myasmr;

/**
 * When track info arrives, removes dialog 3, fills the track text fields from the item and info,
 * and shows dialog 2.
 */
final class Audioplayer_1590716361_9642a90a1b_TrackInfoListener implements TrackInfoListener {
    final Audioplayer_1590716361_9642a90a1b outer;
    final AudioItem item;

    Audioplayer_1590716361_9642a90a1b_TrackInfoListener(Audioplayer_1590716361_9642a90a1b audioplayer,
                                    AudioItem audioItem) {
        outer = audioplayer;
        item = audioItem;
    }    
    
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        // The request is ended before any field is written, as in the no-info runnable.
        outer.endTrackInfoRequest();
        // initialize text
        outer.trackTitle = item.title;
        // If no info arrives, artist, album and genre become empty strings rather than null.
        if (trackinfo != null) {
            outer.trackArtist = trackinfo.artist;
            outer.trackAlbum = trackinfo.album;
            outer.trackGenre = trackinfo.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";                                                
        }
        // Details are blank on both branches; no value from the info reaches them.
        outer.trackDetails = "";
        outer.trackDescription = item.description;
        outer.showTrackInfo();
        // change flag for track info so that activity knows that it's being
        // displayed
        outer.trackInfoShown = true;
        // Here refreshControls runs after trackInfoShown is set, while the no-info runnable calls
        // it before any field changes.
        outer.refreshControls();
        outer.showDialog(2);
    }    
    
}
