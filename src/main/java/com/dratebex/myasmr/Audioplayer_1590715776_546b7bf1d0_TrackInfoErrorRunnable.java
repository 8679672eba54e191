/*
 * Runnable for a failed track-info request. It closes dialog 3 and shows a long toast, but it
 * calls neither showThumbnailImage nor any field setter, so trackInfoShown and the track strings
 * keep their earlier values.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

final class Audioplayer_1590715776_546b7bf1d0_TrackInfoErrorRunnable
    implements Runnable
{

    final Audioplayer_1590715776_546b7bf1d0 audioplayer;

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1590715776_546b7bf1d0_TrackInfoErrorRunnable(Audioplayer_1590715776_546b7bf1d0 audioplayer1)
    {
        audioplayer = audioplayer1;
    }
}
