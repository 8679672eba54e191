/*
 * Shows track info built only from the item. It blanks artist, album, year and comment, then opens
 * dialog 2.
 */
package com.dratebex.myasmr;

final class TrackInfoReadyRunnable implements Runnable {

	final AudioplayerActivity outer;
    final AudioItem item;

    TrackInfoReadyRunnable(AudioplayerActivity parent, AudioItem audioItem) {
        outer = parent;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.endTrackInfoRequest();
        // Controls refresh here before trackInfoShown is set, which is the reverse of the
        // callback's order.
        outer.refreshControls();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;

        outer.showTrackInfo();
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }

}
