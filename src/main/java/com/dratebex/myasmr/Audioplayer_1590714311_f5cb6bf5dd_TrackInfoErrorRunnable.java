/*
 * Failure callback of a track info request for this screen. Unlike its two sibling callbacks it
 * writes neither the info fields nor trackInfoReady, so values from an earlier item stay.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

final class Audioplayer_1590714311_f5cb6bf5dd_TrackInfoErrorRunnable
  implements Runnable
{
  final Audioplayer_1590714311_f5cb6bf5dd activity;

  Audioplayer_1590714311_f5cb6bf5dd_TrackInfoErrorRunnable(Audioplayer_1590714311_f5cb6bf5dd activity)
  {
    this.activity = activity;
  }

  /**
   * Failure path: closes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) instead
   * of the info dialog.
   */
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
