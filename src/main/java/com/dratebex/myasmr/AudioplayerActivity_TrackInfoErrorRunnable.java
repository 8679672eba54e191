/*
 * Failure path of a track info request: it closes dialog 3 and shows a long toast that uses the
 * activity as its context, leaving the info fields and showingTrackInfo as they were.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

final class AudioplayerActivity_TrackInfoErrorRunnable implements Runnable {
    final AudioplayerActivity outer;

    AudioplayerActivity_TrackInfoErrorRunnable(AudioplayerActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
