/*
 * Loader callback bound to one item. onLoaded forwards the track with that item to
 * handleTrackLoaded, which plays it. onError may overwrite the player's loadErrorMessage, the
 * value that keptLoadError later returns.
 */
package com.dratebex.myasmr;

/**
 * Listener that hands a loaded track to the player and keeps the reported message for some status
 * codes.
 */
final class Audioplayer_1590715173_245cb6ab06_ItemLoaderListener implements ItemLoader.ItemLoaderListener {
    final Audioplayer_1590715173_245cb6ab06 outer;
    final AudioItem item;
    Audioplayer_1590715173_245cb6ab06_ItemLoaderListener(Audioplayer_1590715173_245cb6ab06 outer, final AudioItem _item) {
        this.outer = outer;
        item = _item;
    }

    @Override
    public final void onLoaded(AudioTrack audioTrack) {
        outer.handleTrackLoaded(item, audioTrack);
    }

    /**
     * Neither branch touches the UI; reporting is left to whatever reads keptLoadError.
     */
    @Override
    public final void onError(String message, int responseCode) {
        // Only codes -3 and -1 keep the message. Any other code leaves the previous message in
        // place.
        final boolean kept = responseCode == ItemLoader.ERROR_TRACK_TYPE
                || responseCode == ItemLoader.ERROR_ADDRESS;

        if(kept) {
            outer.loadErrorMessage = message;
        }
    }
}
