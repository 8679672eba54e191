package com.dratebex.myasmr;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast instead; no info dialog opens.
 */
final class Audioplayer_Activity$19 implements Runnable {
    final Audioplayer_Activity this$0;

    Audioplayer_Activity$19(Audioplayer_Activity audioplayer) {
        this$0 = audioplayer;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
