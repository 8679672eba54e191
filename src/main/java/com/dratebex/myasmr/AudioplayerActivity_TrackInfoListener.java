/*
 * Callback bound to one AudioItem that takes the result of a track info request, copies it into
 * the activity's shared info fields and shows dialog 2. The no-info runnable writes the same
 * fields, so the dialog shows whatever the last of them wrote.
 */
package com.dratebex.myasmr;

final class AudioplayerActivity_TrackInfoListener implements TrackInfoListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity_TrackInfoListener(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Dialog 3 is removed before info dialog 2 is shown. Null track info blanks artist, album and
     * genre, and the comment is always cleared.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.endTrackInfoRequest();
        // The title comes from the item rather than the TrackInfo, so it is filled even when
        // trackInfo is null.
        outer.infoTitle = item.title;
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.showTrackInfo();
        // showingTrackInfo is set before refreshControls, the reverse of the no-info runnable's
        // order.
        outer.showingTrackInfo = true;
        outer.refreshControls();
        outer.showDialog(2);
    }
}
