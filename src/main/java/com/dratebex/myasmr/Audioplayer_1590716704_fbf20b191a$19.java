package com.dratebex.myasmr;

import android.widget.Toast;

final class Audioplayer_1590716704_fbf20b191a$19 implements Runnable
{
  final Audioplayer_1590716704_fbf20b191a this$0;

  Audioplayer_1590716704_fbf20b191a$19(Audioplayer_1590716704_fbf20b191a paramAudioplayer_1590716704_fbf20b191a)
  {
    this.this$0 = paramAudioplayer_1590716704_fbf20b191a;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // Closes dialog 3, then shows a long toast (1 is Toast.LENGTH_LONG).
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
