/*
 * Per-item loader callback for its screen. onLoaded plays the loaded track with the bound item
 * through playTrack, and onError writes to the activity's lastError field for two codes.
 */
package com.dratebex.myasmr;

import com.dratebex.myasmr.ItemLoader.ItemLoaderListener;

/**
 * Loader callback bound to one item; a loaded track is handed to the activity together with that
 * item.
 */
final class Audioplayer_1590715099_98a2d71201_ItemLoaderListener implements ItemLoaderListener {
    final AudioItem item;
    final Audioplayer_1590715099_98a2d71201 activity;

    Audioplayer_1590715099_98a2d71201_ItemLoaderListener(final Audioplayer_1590715099_98a2d71201 audioplayer, final AudioItem audioitem) {
        super();
        this.activity = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void onLoaded(final AudioTrack audiotrack) {
        this.activity.playTrack(this.item, audiotrack);
    }

    /**
     * Codes that don't match neither clear lastError nor notify the user, so keptLoadError keeps
     * returning the earlier message.
     */
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 record the message; any other code is ignored.
        if (code == ItemLoader.ERROR_TRACK_TYPE || code == ItemLoader.ERROR_ADDRESS) {
            this.activity.lastError = message;
        }
    }
}
