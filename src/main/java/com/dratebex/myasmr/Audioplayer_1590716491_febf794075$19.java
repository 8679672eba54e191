package com.dratebex.myasmr;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a toast saying the track info could not be fetched.
 */
final class Audioplayer_1590716491_febf794075$19 implements Runnable {
	final Audioplayer_1590716491_febf794075 this$0;

	Audioplayer_1590716491_febf794075$19(Audioplayer_1590716491_febf794075 p) {
		this.this$0 = p;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
