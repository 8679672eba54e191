/*
 * Runnable for a failed track-info request that holds only the activity. It calls neither
 * endTrackInfoRequest nor refreshControls, and it leaves the track fields and trackInfoReady as
 * they were.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

final class Audioplayer_1590715257_5e42df724b_TrackInfoErrorRunnable
  implements Runnable
{
  final Audioplayer_1590715257_5e42df724b activity;

  Audioplayer_1590715257_5e42df724b_TrackInfoErrorRunnable(Audioplayer_1590715257_5e42df724b activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first so it isn't left open behind the
    // message.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
