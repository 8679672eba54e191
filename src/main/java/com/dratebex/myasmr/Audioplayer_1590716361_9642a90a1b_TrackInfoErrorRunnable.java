/*
 * Runs when a track info request fails. Unlike the other two info callbacks, it neither calls
 * endTrackInfoRequest nor sets trackInfoShown.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast instead of the details dialog. No track fields are
 * changed.
 */
final class Audioplayer_1590716361_9642a90a1b_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1590716361_9642a90a1b outer;

    Audioplayer_1590716361_9642a90a1b_TrackInfoErrorRunnable(Audioplayer_1590716361_9642a90a1b audioplayer) {
       outer = audioplayer;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        
    }
    
}
