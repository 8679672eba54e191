/*
 * Binds one item to the activity's load results. A success plays the track with that item. An
 * error overwrites lastErrorMessage only for the two listed codes, so any other failure leaves an
 * earlier message in place.
 */
package com.dratebex.myasmr;

/**
 * Item load callback that keeps the activity and the requesting item, so the loaded track is
 * handed back together with that item.
 */
final class Audioplayer_1590716584_672a9890a5_ItemLoaderListener implements ItemLoader.ItemLoaderListener {
    final Audioplayer_1590716584_672a9890a5 activity;
    final AudioItem item;

    Audioplayer_1590716584_672a9890a5_ItemLoaderListener(Audioplayer_1590716584_672a9890a5 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(AudioTrack audioTrack) {
        // The listener keeps the item, so the track is played with the item that was requested and
        // not with whichever item is current.
        this.activity.playTrack(this.item, audioTrack);
    }

    @Override
    public final void onError(String message, int status) {
        // Only these two status codes keep the message
        if (status == ItemLoader.ERROR_TRACK_TYPE || status == ItemLoader.ERROR_ADDRESS) {
            this.activity.lastErrorMessage = message;
        }
    }
}
