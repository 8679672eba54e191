/*
 * Runnable for a failed track-info request, holding only the outer player. When run, it closes
 * dialog 3 and shows a long toast, and it leaves every track field unchanged.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

final class Audioplayer_1590715173_245cb6ab06_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1590715173_245cb6ab06 outer;
    Audioplayer_1590715173_245cb6ab06_TrackInfoErrorRunnable(Audioplayer_1590715173_245cb6ab06 outer) {
        this.outer = outer;
    }
    @Override
    public final void run() {
        // Only closes dialog 3 and shows a message. It neither unpauses nor sets trackInfoReady.
        outer.removeDialog(3);

        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
