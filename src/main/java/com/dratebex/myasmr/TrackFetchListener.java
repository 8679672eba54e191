/*
 * Passes a loaded track, paired with the item it was requested for, to the activity. Errors are
 * stored only for two codes and otherwise dropped.
 */
package com.dratebex.myasmr;

final class TrackFetchListener implements ItemLoader.ItemLoaderListener {

	final AudioplayerActivity outer;
    final AudioItem item;

    TrackFetchListener(final AudioplayerActivity parent, final AudioItem audioItem) {
        outer = parent;
        item = audioItem;
    }

    @Override
    public final void onLoaded(AudioTrack fetchResult) {
        outer.onTrackFetched(item, fetchResult);
    }

    @Override
    public final void onError(String error, int code) {
        // Any other code leaves fetchError as it was.
        if (code == ItemLoader.ERROR_TRACK_TYPE || code == ItemLoader.ERROR_ADDRESS) {
            outer.fetchError = error;
        }
    }

}
