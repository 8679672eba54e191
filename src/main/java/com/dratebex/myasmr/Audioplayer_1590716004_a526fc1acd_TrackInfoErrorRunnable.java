/*
 * Runnable that holds only the activity. Unlike the no-info path, it calls neither
 * endTrackInfoRequest nor refreshControls, and its toast shows the unable_to_get_track_info
 * string.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

/**
 * Error path: closes dialog 3 and shows a toast, leaving the track fields and trackInfoLoaded
 * untouched.
 */
final class Audioplayer_1590716004_a526fc1acd_TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1590716004_a526fc1acd outer;

	Audioplayer_1590716004_a526fc1acd_TrackInfoErrorRunnable(Audioplayer_1590716004_a526fc1acd outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
