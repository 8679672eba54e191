package com.dratebex.myasmr;

/**
 * Listener bound to one AudioItem for a single load.
 */
final class Audioplayer_1590715646_4b870af82d$16 implements ItemLoader.ItemLoaderListener {
    final Audioplayer_1590715646_4b870af82d this$0;
    final AudioItem val$item;

    Audioplayer_1590715646_4b870af82d$16(Audioplayer_1590715646_4b870af82d audioplayer_1590715646_4b870af82d, AudioItem audioItem) {
        this.this$0 = audioplayer_1590715646_4b870af82d;
        this.val$item = audioItem;
    }

    @Override
    public final void onLoaded(AudioTrack audio) {
        this.this$0.playTrack(this.val$item, audio);
    }

    @Override
    public final void onError(String msg, int errorCode) {
        // Only codes -3 and -1 store the message. Other error codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.this$0.loadErrorMessage = msg;
        }
    }
}
