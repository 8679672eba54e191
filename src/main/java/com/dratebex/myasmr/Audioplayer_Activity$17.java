package com.dratebex.myasmr;

final class Audioplayer_Activity$17 implements TrackInfoListener {
    final Audioplayer_Activity this$0;
    final AudioItem val$item;

    Audioplayer_Activity$17(Audioplayer_Activity audioplayer, AudioItem audioitem) {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown, so both are never open together.
        this$0.removeDialog(3);
        this$0.endTrackInfoRequest();
        this$0.infoTitle = val$item.title;
        // A null track info still opens the dialog with artist, album and year blank. Title and
        // path always come from the item.
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        // The comment is always blank here.
        this$0.infoComment = "";
        this$0.infoPath = val$item.path;
        this$0.showTrackInfo();
        this$0.showingTrackInfo = true;
        this$0.refreshControls();
        this$0.showDialog(2);
    }
}
