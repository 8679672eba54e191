/*
 * Runs when track info can't be obtained: it removes dialog 3 and shows a long toast from a string
 * resource.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	final AudioplayerActivity outer;

    TrackInfoErrorRunnable(AudioplayerActivity parent) {
        outer = parent;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}
