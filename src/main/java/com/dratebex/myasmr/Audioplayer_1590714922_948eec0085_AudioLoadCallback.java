/*
 * Loader listener tied to one item and one owner screen. A successful load goes to the owner's
 * handleFetchResult together with that item, which starts playback through playTrack. Errors only
 * update the owner's fetchErrorMessage.
 */
package com.dratebex.myasmr;

/**
 * Passes fetch results for one item to the owner. It records the message only for certain error codes.
 */
final class Audioplayer_1590714922_948eec0085_AudioLoadCallback implements ItemLoader.ItemLoaderListener {

    final Audioplayer_1590714922_948eec0085 owner;
    final AudioItem item;

    Audioplayer_1590714922_948eec0085_AudioLoadCallback(Audioplayer_1590714922_948eec0085 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onLoaded(AudioTrack fetchResult) {
        owner.handleFetchResult(item, fetchResult);
    }

    /**
     * No UI is touched on error; the stored message is read later through keptLoadError.
     */
    @Override
    public void onError(String message, int errorCode) {
        // Only error codes -3 and -1 are remembered.
        if (errorCode == ItemLoader.ERROR_TRACK_TYPE || errorCode == ItemLoader.ERROR_ADDRESS) {
            // Other error codes are ignored and leave the last stored message in place.
            owner.fetchErrorMessage = message;
        }
    }
}
