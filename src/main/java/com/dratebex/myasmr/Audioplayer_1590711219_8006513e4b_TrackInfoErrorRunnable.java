/*
 * Failure counterpart of this screen's track info listener and no-info runnable; it reports the
 * failure in a long toast that uses the screen as its context.
 */
package com.dratebex.myasmr;

import android.widget.Toast;

final class Audioplayer_1590711219_8006513e4b_TrackInfoErrorRunnable implements Runnable {
  final Audioplayer_1590711219_8006513e4b activity;

  Audioplayer_1590711219_8006513e4b_TrackInfoErrorRunnable(Audioplayer_1590711219_8006513e4b activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // Only dialog 3 is removed. No track info fields change and dialog 2 is not shown.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
