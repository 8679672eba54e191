/*
 * Copies fetched artist, album and year into Audioplayer_Activity and opens dialog 2. The title
 * and the path always come from the bound item.
 */
package com.dratebex.myasmr;

final class Audioplayer_Activity_TrackInfoListener implements TrackInfoListener {
    final Audioplayer_Activity activity;
    final AudioItem item;

    Audioplayer_Activity_TrackInfoListener(Audioplayer_Activity audioplayer, AudioItem audioitem) {
        activity = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown, so both are never open together.
        activity.removeDialog(3);
        // Ended before any field is written.
        activity.endTrackInfoRequest();
        activity.infoTitle = item.title;
        // A null track info still opens the dialog with artist, album and year blank. Title and
        // path always come from the item.
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoYear = trackinfo.year;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        // The comment is always blank here.
        activity.infoComment = "";
        // Taken from the item, so it is shown even when the info is null.
        activity.infoPath = item.path;
        activity.showTrackInfo();
        activity.showingTrackInfo = true;
        // Refreshed after the flag is set, the reverse of the no-info runnable.
        activity.refreshControls();
        activity.showDialog(2);
    }
}
