/*
 * Fills the activity's info fields from a track-info result and the item, then displays them. A
 * null result gives empty artist, album and year, while title and description still come from the
 * item.
 */
package com.dratebex.myasmr;

final class TrackInfoCallback implements TrackInfoListener {

	final AudioplayerActivity outer;
    final AudioItem item;

    TrackInfoCallback(AudioplayerActivity parent, AudioItem audioItem) {
        outer = parent;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.endTrackInfoRequest();
        outer.infoTitle = item.title;
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        // The comment is cleared on both paths, so no earlier value carries over.
        outer.infoComment = "";
        outer.infoDescription = item.description;

        outer.showTrackInfo();
        outer.trackInfoShown = true;
        outer.refreshControls();
        outer.showDialog(2);
    }

}
