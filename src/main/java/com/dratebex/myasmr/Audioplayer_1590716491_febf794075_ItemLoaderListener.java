/*
 * Forwards one item's load outcome to its activity. A success plays the track together with the
 * bound item. An error updates trackErrorMessage only for the two listed codes.
 */
package com.dratebex.myasmr;

/**
 * Passes loaded tracks on to the player. On error it records the message only for codes -3 and -1.
 */
final class Audioplayer_1590716491_febf794075_ItemLoaderListener implements ItemLoader.ItemLoaderListener {
	final Audioplayer_1590716491_febf794075 activity;
	final AudioItem item;

	Audioplayer_1590716491_febf794075_ItemLoaderListener(Audioplayer_1590716491_febf794075 activity,final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(AudioTrack track) {
		// Goes through handleTrackLoaded, which only forwards to playTrack.
		activity.handleTrackLoaded(item, track);
	}

	@Override
	public final void onError(String error, int errorCode) {
		// Any other error code is dropped, and trackErrorMessage keeps its previous value.
		if (errorCode == ItemLoader.ERROR_TRACK_TYPE || errorCode == ItemLoader.ERROR_ADDRESS) {
			activity.trackErrorMessage = error;
		}
	}
}
