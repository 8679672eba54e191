/*
 * Load callback for one AudioItem. onLoaded hands the loaded track and that item to playTrack.
 * onError stores the message on the activity, where keptLoadError returns it, and a later
 * qualifying error overwrites an earlier one.
 */
package com.dratebex.myasmr;

/**
 * Listener bound to one AudioItem for a single load.
 */
final class Audioplayer_1590715646_4b870af82d_ItemLoaderListener implements ItemLoader.ItemLoaderListener {
    final Audioplayer_1590715646_4b870af82d activity;
    final AudioItem item;

    Audioplayer_1590715646_4b870af82d_ItemLoaderListener(Audioplayer_1590715646_4b870af82d activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(AudioTrack audio) {
        this.activity.playTrack(this.item, audio);
    }

    @Override
    public final void onError(String msg, int errorCode) {
        // Only codes -3 and -1 store the message. Other error codes are ignored.
        if (errorCode == ItemLoader.ERROR_TRACK_TYPE || errorCode == ItemLoader.ERROR_ADDRESS) {
            this.activity.loadErrorMessage = msg;
        }
    }
}
