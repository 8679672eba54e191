package com.dratebex.myasmr;

final class Audioplayer_1590716584_672a9890a5$17 implements TrackInfoListener {
    final Audioplayer_1590716584_672a9890a5 this$0;
    final AudioItem val$item;

    Audioplayer_1590716584_672a9890a5$17(Audioplayer_1590716584_672a9890a5 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Info fields are filled before the dialog is shown. A null info clears author, summary
        // and details, so no values from a previous item remain.
        this.this$0.removeDialog(3);
        this.this$0.endTrackInfoRequest();
        this.this$0.infoTitle = this.val$item.title;
        if (info != null) {
            this.this$0.infoAuthor = info.author;
            this.this$0.infoSummary = info.summary;
            this.this$0.infoDetails = info.details;
        } else {
            this.this$0.infoAuthor = "";
            this.this$0.infoSummary = "";
            this.this$0.infoDetails = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoSource = this.val$item.path;
        this.this$0.showTrackInfo();
        this.this$0.showingInfo = true;
        this.this$0.refreshControls();
        this.this$0.showDialog(2);
    }
}
