/*
 * Bridges ItemLoader results for one item back to Audioplayer_Activity. A success plays, and an
 * error is kept only for two codes.
 */
package com.dratebex.myasmr;

/**
 * Bound to one item; a successful fetch hands that item and the result back to the activity.
 */
final class Audioplayer_Activity_ItemLoaderListener implements ItemLoader.ItemLoaderListener {
    final Audioplayer_Activity activity;
    final AudioItem item;

    Audioplayer_Activity_ItemLoaderListener(Audioplayer_Activity audioplayer, AudioItem audioitem) {
        activity = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(AudioTrack fetchresult) {
        // The bound item, not any later selection, is played with the result.
        activity.playTrack(item, fetchresult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 keep their message; any other error code is ignored.
        if (code == ItemLoader.ERROR_TRACK_TYPE || code == ItemLoader.ERROR_ADDRESS) {
            activity.errorMessage = message;
        }
    }
}
