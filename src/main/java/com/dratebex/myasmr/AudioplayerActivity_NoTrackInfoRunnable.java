/*
 * Fallback for an item with no track metadata: it ends the pending track info request and fills
 * the activity's info fields from the item alone. Title and description are set, the rest are
 * blanked, and dialog 2 opens.
 */
package com.dratebex.myasmr;

final class AudioplayerActivity_NoTrackInfoRunnable implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity_NoTrackInfoRunnable(AudioplayerActivity outer,
            AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.endTrackInfoRequest();
        // refreshControls runs before the fields change, whereas the track info listener calls it
        // after setting showingTrackInfo.
        outer.refreshControls();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.showTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
