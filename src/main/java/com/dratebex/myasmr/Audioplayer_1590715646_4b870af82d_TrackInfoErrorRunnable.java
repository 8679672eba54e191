/*
 * Runnable that holds only the activity. It neither ends the track-info request nor touches the
 * info fields or trackInfoShown, so whatever an earlier item left there stays in place.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports that track info is unavailable.
 */
final class Audioplayer_1590715646_4b870af82d_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1590715646_4b870af82d activity;

    Audioplayer_1590715646_4b870af82d_TrackInfoErrorRunnable(Audioplayer_1590715646_4b870af82d activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
