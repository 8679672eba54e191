package com.dratebex.myasmr;

final class Audioplayer_1590716584_672a9890a5$18 implements Runnable {
    final Audioplayer_1590716584_672a9890a5 this$0;
    final AudioItem val$item;

    Audioplayer_1590716584_672a9890a5$18(Audioplayer_1590716584_672a9890a5 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        // Fallback that shows the info dialog with only the item's title and source, leaving
        // author, summary, details and comment empty.
        this.this$0.removeDialog(3);
        this.this$0.endTrackInfoRequest();
        this.this$0.refreshControls();
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoAuthor = "";
        this.this$0.infoSummary = "";
        this.this$0.infoDetails = "";
        this.this$0.infoComment = "";
        this.this$0.infoSource = this.val$item.path;
        this.this$0.showTrackInfo();
        this.this$0.showingInfo = true;
        this.this$0.showDialog(2);
    }
}
