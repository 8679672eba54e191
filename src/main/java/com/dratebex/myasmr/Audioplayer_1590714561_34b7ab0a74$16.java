package com.dratebex.myasmr;

final class Audioplayer_1590714561_34b7ab0a74$16 implements ItemLoader.ItemLoaderListener {
    final Audioplayer_1590714561_34b7ab0a74 activity;
    final AudioItem item;

    Audioplayer_1590714561_34b7ab0a74$16(Audioplayer_1590714561_34b7ab0a74 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(AudioTrack track) {
        this.activity.playTrack(this.item, track);
    }

    @Override
    public final void onError(String errorMessage, int failSource) {
        // Only these two fail sources record the message; any other error is ignored and changes
        // nothing.
        if (failSource == -3 || failSource == -1) {
            this.activity.loadErrorMessage = errorMessage;
        }

    }
}
