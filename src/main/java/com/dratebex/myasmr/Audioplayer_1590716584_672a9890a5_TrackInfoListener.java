/*
 * Copies fetched author, summary and details into the activity and opens dialog 2. The title and
 * the source path always come from the bound item.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590716584_672a9890a5_TrackInfoListener implements TrackInfoListener {
    final Audioplayer_1590716584_672a9890a5 activity;
    final AudioItem item;

    Audioplayer_1590716584_672a9890a5_TrackInfoListener(Audioplayer_1590716584_672a9890a5 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Info fields are filled before the dialog is shown. A null info clears author, summary
        // and details, so no values from a previous item remain.
        this.activity.removeDialog(3);
        this.activity.endTrackInfoRequest();
        this.activity.infoTitle = this.item.title;
        if (info != null) {
            this.activity.infoAuthor = info.author;
            this.activity.infoSummary = info.summary;
            this.activity.infoDetails = info.details;
        } else {
            this.activity.infoAuthor = "";
            this.activity.infoSummary = "";
            this.activity.infoDetails = "";
        }
        // The comment is blank on both branches.
        this.activity.infoComment = "";
        // Same path value that the no-info runnable uses, so both routes show the same source.
        this.activity.infoSource = this.item.path;
        this.activity.showTrackInfo();
        this.activity.showingInfo = true;
        // Runs after showingInfo is set, while the no-info runnable refreshes before writing any
        // field.
        this.activity.refreshControls();
        this.activity.showDialog(2);
    }
}
