/*
 * Runnable that removes dialog 3 from its owner and shows a long toast saying track information
 * could not be retrieved.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

final class Audioplayer_1590714922_948eec0085_TrackInfoErrorTask implements Runnable {

    private final Audioplayer_1590714922_948eec0085 owner;

    Audioplayer_1590714922_948eec0085_TrackInfoErrorTask(Audioplayer_1590714922_948eec0085 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
