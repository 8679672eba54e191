/*
 * Runnable that holds the outer player and one AudioItem. When run, it closes dialog 3 and calls
 * unpause and startScrollers. It then fills the track fields from the item alone, refreshes the
 * display text and opens dialog 2.
 */
package com.dratebex.myasmr;

/**
 * Fills in the track details from the item alone, without track info.
 */
final class Audioplayer_1590715173_245cb6ab06_NoTrackInfoRunnable implements Runnable {
    final Audioplayer_1590715173_245cb6ab06 outer;
    final AudioItem item;

    Audioplayer_1590715173_245cb6ab06_NoTrackInfoRunnable(Audioplayer_1590715173_245cb6ab06 outer, final AudioItem _item) {
        this.outer = outer;
        item = _item;
    }
    @Override
    public final void run() {
        // Same result as the listener with no track info, except that the scrollers start before
        // the text is set.
        outer.removeDialog(3);
        outer.unpause();
        outer.startScrollers();

        outer.trackTitle = item.title;

        // Every detail except title and description is cleared to an empty string.
        outer.trackArtist = outer.trackAlbum = outer.trackGenre = outer.trackComment = "";
        outer.trackDescription = item.description;
        outer.updateTrackDisplayText();

        // Set only after updateTrackDisplayText, so the flag turns true only once the text shows
        // this item; dialog 2 opens after it.
        outer.trackInfoReady = true;

        outer.showDialog(2);
    }
}
