package com.dratebex.myasmr;

import android.widget.Toast;

final class Audioplayer_1590715257_5e42df724b$19
  implements Runnable
{
  final Audioplayer_1590715257_5e42df724b this$0;

  Audioplayer_1590715257_5e42df724b$19(Audioplayer_1590715257_5e42df724b activity)
  {
    this$0 = activity;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first so it isn't left open behind the
    // message.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
