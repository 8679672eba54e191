/*
 * Fetch callback for one AudioItem. A loaded track goes to playTrack paired with the item captured
 * at construction. A qualifying error reason is stored in fetchErrorMessage for keptLoadError,
 * replacing any earlier one.
 */
package com.dratebex.myasmr;

/**
 * Fetch callback bound to one AudioItem; forwards results to the outer class.
 */
final class Audioplayer_1590716004_a526fc1acd_ItemLoaderListener implements ItemLoader.ItemLoaderListener {
	final Audioplayer_1590716004_a526fc1acd outer;

	final AudioItem item;

	Audioplayer_1590716004_a526fc1acd_ItemLoaderListener(Audioplayer_1590716004_a526fc1acd outer, AudioItem audioItem) {
		this.outer = outer;
		this.item = audioItem;
	}

	@Override
	public final void onLoaded(AudioTrack fetchResult) {
		outer.playTrack(item, fetchResult);
	}

	@Override
	public final void onError(String reason, int status) {
		// Only statuses -3 and -1 record the reason; every other error code is ignored.
		if (status == ItemLoader.ERROR_TRACK_TYPE || status == ItemLoader.ERROR_ADDRESS) {
			outer.fetchErrorMessage = reason;
		}
	}
}
