/*
 * Error path for info requests. It neither ends the request nor sets showingInfo; only dialog 3
 * and the toast are affected.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

final class Audioplayer_1590716584_672a9890a5_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1590716584_672a9890a5 activity;

    Audioplayer_1590716584_672a9890a5_TrackInfoErrorRunnable(Audioplayer_1590716584_672a9890a5 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a long toast, since duration 1 is Toast.LENGTH_LONG.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
