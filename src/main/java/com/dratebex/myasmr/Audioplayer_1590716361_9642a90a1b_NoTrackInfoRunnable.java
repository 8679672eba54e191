/*
 * Runs when a track's info cannot be fetched, and fills the outer player's track fields from the
 * item alone before opening dialog 2. The order is fixed: the pending request is ended and the
 * controls are refreshed, then the six track fields are written, then showTrackInfo, the flag and
 * the dialog.
 */
package com.dratebex.myasmr;

/**
 * Shows dialog 2 using only the item's title and description. Artist, album, genre and details are
 * set to empty strings. Unlike the info listener, refreshControls runs before the text is set.
 */
final class Audioplayer_1590716361_9642a90a1b_NoTrackInfoRunnable implements Runnable {
    final Audioplayer_1590716361_9642a90a1b outer;
    final AudioItem item;

    Audioplayer_1590716361_9642a90a1b_NoTrackInfoRunnable(Audioplayer_1590716361_9642a90a1b audioplayer,
                                    AudioItem audioItem) {
        outer = audioplayer;
        item = audioItem;
    }    
    
    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.endTrackInfoRequest();
        outer.refreshControls();
        // initialize text
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";                                                
        outer.trackDetails = "";
        outer.trackDescription = item.description;
        // Every field is written before this call, so showTrackInfo never receives a value left
        // over from an earlier track.
        outer.showTrackInfo();
        // change flag for track info so that activity knows that it's being
        // displayed
        outer.trackInfoShown = true;
        outer.showDialog(2);
        
    }    
    
}
