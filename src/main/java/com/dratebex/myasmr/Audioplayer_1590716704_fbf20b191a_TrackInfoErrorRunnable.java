/*
 * Error path for info requests. It neither ends the request nor sets trackInfoReady.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

final class Audioplayer_1590716704_fbf20b191a_TrackInfoErrorRunnable implements Runnable
{
  final Audioplayer_1590716704_fbf20b191a activity;

  Audioplayer_1590716704_fbf20b191a_TrackInfoErrorRunnable(Audioplayer_1590716704_fbf20b191a activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // Closes dialog 3, then shows a long toast (1 is Toast.LENGTH_LONG).
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
