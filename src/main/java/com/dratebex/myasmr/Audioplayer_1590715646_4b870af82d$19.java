package com.dratebex.myasmr;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports that track info is unavailable.
 */
final class Audioplayer_1590715646_4b870af82d$19 implements Runnable {
    final Audioplayer_1590715646_4b870af82d this$0;

    Audioplayer_1590715646_4b870af82d$19(Audioplayer_1590715646_4b870af82d audioplayer_1590715646_4b870af82d) {
        this.this$0 = audioplayer_1590715646_4b870af82d;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
