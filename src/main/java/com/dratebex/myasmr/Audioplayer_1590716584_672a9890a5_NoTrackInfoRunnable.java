/*
 * Fallback when info cannot be fetched. It ends the request and refreshes the controls first, then
 * fills the info fields with the title and the path alone, and finally sets showingInfo and opens
 * dialog 2.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590716584_672a9890a5_NoTrackInfoRunnable implements Runnable {
    final Audioplayer_1590716584_672a9890a5 activity;
    final AudioItem item;

    Audioplayer_1590716584_672a9890a5_NoTrackInfoRunnable(Audioplayer_1590716584_672a9890a5 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Fallback that shows the info dialog with only the item's title and source, leaving
        // author, summary, details and comment empty.
        this.activity.removeDialog(3);
        this.activity.endTrackInfoRequest();
        // Refreshed before the fields change, unlike the info listener, which refreshes after
        // setting showingInfo.
        this.activity.refreshControls();
        this.activity.infoTitle = this.item.title;
        this.activity.infoAuthor = "";
        this.activity.infoSummary = "";
        this.activity.infoDetails = "";
        this.activity.infoComment = "";
        // The source is the item's path here, where other screens use a description.
        this.activity.infoSource = this.item.path;
        this.activity.showTrackInfo();
        this.activity.showingInfo = true;
        this.activity.showDialog(2);
    }
}
