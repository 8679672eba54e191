/*
 * Per-item load callback for this screen: a loaded track goes with its item to playTrack, and an
 * error with a kept code is stored in loadErrorMessage, which keptLoadError returns.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590714561_34b7ab0a74_ItemLoaderListener implements ItemLoader.ItemLoaderListener {
    final Audioplayer_1590714561_34b7ab0a74 activity;
    final AudioItem item;

    Audioplayer_1590714561_34b7ab0a74_ItemLoaderListener(Audioplayer_1590714561_34b7ab0a74 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(AudioTrack track) {
        this.activity.playTrack(this.item, track);
    }

    @Override
    public final void onError(String errorMessage, int code) {
        // Only these two codes record the message; any other error is ignored and changes
        // nothing.
        if (code == ItemLoader.ERROR_TRACK_TYPE || code == ItemLoader.ERROR_ADDRESS) {
            this.activity.loadErrorMessage = errorMessage;
        }

    }
}
