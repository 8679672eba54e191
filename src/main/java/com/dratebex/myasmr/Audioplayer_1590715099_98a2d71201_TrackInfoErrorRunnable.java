/*
 * Failure action for a track-info request on its screen: run closes dialog 3 and shows a long
 * toast. It does not call endTrackInfoRequest and does not touch infoReady or the info fields.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure without opening the info dialog.
 */
final class Audioplayer_1590715099_98a2d71201_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1590715099_98a2d71201 activity;

    Audioplayer_1590715099_98a2d71201_TrackInfoErrorRunnable(final Audioplayer_1590715099_98a2d71201 audioplayer) {
        super();
        this.activity = audioplayer;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
