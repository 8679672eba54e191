package com.dratebex.myasmr;

final class Audioplayer_1590714561_34b7ab0a74$17 implements TrackInfoListener {
    final Audioplayer_1590714561_34b7ab0a74 activity;
    final AudioItem item;

    Audioplayer_1590714561_34b7ab0a74$17(Audioplayer_1590714561_34b7ab0a74 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.activity.removeDialog(3);
        Audioplayer_1590714561_34b7ab0a74.access$5300(this.activity);
        this.activity.infoTitle = this.item.title;
        // Without track info, artist, album and year become empty strings rather than null.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        // The comment is always cleared, whether or not track info arrived.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1590714561_34b7ab0a74.access$5100(this.activity);
        // The flag is set before access$5500 runs; the $18 fallback calls access$5500 before the
        // fields are filled.
        this.activity.infoDialogRequested = true;
        Audioplayer_1590714561_34b7ab0a74.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
