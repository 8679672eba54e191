package com.dratebex.myasmr;

/**
 * Fills the info fields for one item and then shows dialog 2.
 */
final class Audioplayer_1590715646_4b870af82d$17 implements TrackInfoListener {
    final Audioplayer_1590715646_4b870af82d this$0;
    final AudioItem val$item;

    Audioplayer_1590715646_4b870af82d$17(Audioplayer_1590715646_4b870af82d audioplayer_1590715646_4b870af82d, AudioItem audioItem) {
        this.this$0 = audioplayer_1590715646_4b870af82d;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        this$0.endTrackInfoRequest();
        this$0.infoTitle = this.val$item.title;
        // Without track info, artist, album and genre are cleared, so values from an earlier item
        // are not shown.
        if (trackInfo != null) {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoAlbum = trackInfo.album;
            this$0.infoGenre = trackInfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        // The comment is always cleared, and the description always comes from the item.
        this$0.infoComment = "";
        this$0.infoDescription = this.val$item.description;
        this$0.showTrackInfo();
        this$0.trackInfoShown = true;
        this$0.refreshControls();
        // Every field is assigned before the dialog is shown.
        this$0.showDialog(2);
    }
}
