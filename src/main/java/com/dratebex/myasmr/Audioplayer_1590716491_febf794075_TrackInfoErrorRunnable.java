/*
 * Error path for info requests. It neither calls stopTrackInfoRequest nor sets showingTrackInfo,
 * so only dialog 3 and the toast change.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a toast saying the track info could not be fetched.
 */
final class Audioplayer_1590716491_febf794075_TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1590716491_febf794075 activity;

	Audioplayer_1590716491_febf794075_TrackInfoErrorRunnable(Audioplayer_1590716491_febf794075 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
