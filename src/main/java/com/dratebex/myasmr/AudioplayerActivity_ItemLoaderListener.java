/*
 * One listener instance is made per AudioItem being loaded, so each result reaches the activity
 * with its own item. A success goes to playTrack. A failure only touches the activity's
 * lastErrorMessage field, which a later kept error overwrites.
 */
package com.dratebex.myasmr;

/**
 * Listener for loading the track of one item. A loaded track is passed with the item to
 * playTrack.
 */
final class AudioplayerActivity_ItemLoaderListener implements ItemLoader.ItemLoaderListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity_ItemLoaderListener(
            AudioplayerActivity outer,
            AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(AudioTrack track) {
        // Because item is fixed at construction, a load that finishes late still reaches playTrack
        // with the item that started it, not a newer selection.
        outer.playTrack(item, track);
    }

    @Override
    public final void onError(String errorMessage, int responseCode) {
        // Only the error codes -3 and -1 keep their message
        if (responseCode == ItemLoader.ERROR_TRACK_TYPE
                || responseCode == ItemLoader.ERROR_ADDRESS) {
            // Any other error code is dropped without recording anything.
            outer.lastErrorMessage = errorMessage;
        }
    }
}
