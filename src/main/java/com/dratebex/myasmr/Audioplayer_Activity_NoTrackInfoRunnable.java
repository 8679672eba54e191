/*
 * Fallback when info is unavailable. It ends the request and refreshes the controls first, then
 * fills the fields and shows dialog 2.
 */
package com.dratebex.myasmr;

/**
 * Opens dialog 2 with only the item's title and path. Every other info field is blank, as in the
 * null-info case.
 */
final class Audioplayer_Activity_NoTrackInfoRunnable implements Runnable {
    final Audioplayer_Activity activity;
    final AudioItem item;

    Audioplayer_Activity_NoTrackInfoRunnable(Audioplayer_Activity audioplayer, AudioItem audioitem) {
        activity = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.endTrackInfoRequest();
        // Refreshed before the fields change, unlike the info listener.
        activity.refreshControls();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        // Same path value the info listener uses, so both routes show the same location.
        activity.infoPath = item.path;
        activity.showTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
