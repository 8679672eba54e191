package com.dratebex.myasmr;

/**
 * Bound to one item; a successful fetch hands that item and the result back to the activity.
 */
final class Audioplayer_Activity$16 implements ItemLoader.ItemLoaderListener {
    final Audioplayer_Activity this$0;
    final AudioItem val$item;

    Audioplayer_Activity$16(Audioplayer_Activity audioplayer, AudioItem audioitem) {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void onLoaded(AudioTrack fetchresult) {
        this$0.playTrack(val$item, fetchresult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 keep their message; any other error code is ignored.
        if (code == -3 || code == -1) {
            this$0.errorMessage = message;
        }
    }
}
