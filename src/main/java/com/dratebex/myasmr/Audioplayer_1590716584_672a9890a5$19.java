package com.dratebex.myasmr;

import android.widget.Toast;

final class Audioplayer_1590716584_672a9890a5$19 implements Runnable {
    final Audioplayer_1590716584_672a9890a5 this$0;

    Audioplayer_1590716584_672a9890a5$19(Audioplayer_1590716584_672a9890a5 activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a long toast, since duration 1 is Toast.LENGTH_LONG.
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
