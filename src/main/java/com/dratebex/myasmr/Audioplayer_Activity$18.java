package com.dratebex.myasmr;

/**
 * Opens dialog 2 with only the item's title and path. Every other info field is blank, as in the
 * null-info case.
 */
final class Audioplayer_Activity$18 implements Runnable {
    final Audioplayer_Activity this$0;
    final AudioItem val$item;

    Audioplayer_Activity$18(Audioplayer_Activity audioplayer, AudioItem audioitem) {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.endTrackInfoRequest();
        this$0.refreshControls();
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoPath = val$item.path;
        this$0.showTrackInfo();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
