package com.dratebex.myasmr;

/**
 * Shows dialog 2 with only the item's title and description.
 */
final class Audioplayer_1590715646_4b870af82d$18 implements Runnable {
    final Audioplayer_1590715646_4b870af82d this$0;
    final AudioItem val$item;

    Audioplayer_1590715646_4b870af82d$18(Audioplayer_1590715646_4b870af82d audioplayer_1590715646_4b870af82d, AudioItem audioItem) {
        this.this$0 = audioplayer_1590715646_4b870af82d;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.endTrackInfoRequest();
        this$0.refreshControls();
        this$0.infoTitle = this.val$item.title;
        // Artist, album, genre and comment are cleared, so values from an earlier item are not
        // shown.
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = this.val$item.description;
        this$0.showTrackInfo();
        this$0.trackInfoShown = true;
        // Every field is assigned before the dialog is shown.
        this$0.showDialog(2);
    }
}
