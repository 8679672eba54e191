package com.dratebex.myasmr;

/**
 * Passes loaded tracks on to the player. On error it records the message only for codes -3 and -1.
 */
final class Audioplayer_1590716491_febf794075$16 implements ItemLoader.ItemLoaderListener {
	final Audioplayer_1590716491_febf794075 this$0;
	final AudioItem val$item;

	Audioplayer_1590716491_febf794075$16(Audioplayer_1590716491_febf794075 param,final AudioItem item) {
		this.this$0 = param;
		this.val$item = item;
	}

	@Override
	public final void onLoaded(AudioTrack track) {
		this$0.handleTrackLoaded(val$item, track);
	}

	@Override
	public final void onError(String error, int errorCode) {
		// Any other error code is dropped, and trackErrorMessage keeps its previous value.
		if (errorCode == -3 || errorCode == -1) {
			this$0.trackErrorMessage = error;
		}
	}
}
