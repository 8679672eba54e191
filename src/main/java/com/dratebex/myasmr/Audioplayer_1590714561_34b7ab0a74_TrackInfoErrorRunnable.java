/*
 * Runnable bound to one activity instance that reports a failed track-info lookup: when run it
 * closes dialog 3 and raises a toast, changing no other state.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

final class Audioplayer_1590714561_34b7ab0a74_TrackInfoErrorRunnable implements Runnable {
    /**
     * The activity owns dialog 3 and also serves as the Context for the toast.
     */
    final Audioplayer_1590714561_34b7ab0a74 activity;

    Audioplayer_1590714561_34b7ab0a74_TrackInfoErrorRunnable(Audioplayer_1590714561_34b7ab0a74 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // On failure, dialog 3 is removed and only a toast is shown; no info dialog opens.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
