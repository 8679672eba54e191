/*
 * Error path for info requests. It neither ends the request nor sets showingTrackInfo.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast instead; no info dialog opens.
 */
final class Audioplayer_Activity_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_Activity activity;

    Audioplayer_Activity_TrackInfoErrorRunnable(Audioplayer_Activity audioplayer) {
        activity = audioplayer;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
