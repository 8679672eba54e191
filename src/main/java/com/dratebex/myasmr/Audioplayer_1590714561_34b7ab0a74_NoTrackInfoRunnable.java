/*
 * Fallback for an item with no track info: it closes dialog 3, ends the request and refreshes the
 * controls. It then writes the base info fields from the item, shows dialog 2 and marks
 * infoDialogRequested.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590714561_34b7ab0a74_NoTrackInfoRunnable implements Runnable {
    final Audioplayer_1590714561_34b7ab0a74 activity;
    final AudioItem item;

    Audioplayer_1590714561_34b7ab0a74_NoTrackInfoRunnable(Audioplayer_1590714561_34b7ab0a74 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // This follows the same steps as the TrackInfoListener with no track info, except that
        // refreshControls runs before the info fields are set.
        this.activity.removeDialog(3);
        this.activity.endTrackInfoRequest();
        this.activity.refreshControls();
        this.activity.infoTitle = this.item.title;
        // Artist, album, year and comment are blanked, so no values from a previous track remain.
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        // This screen blanks infoYear where the base activity's runnable blanks infoGenre, so
        // infoGenre keeps whatever value it held before.
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        // Description is copied from the item, as in the base runnable and unlike the screens that
        // show a path.
        this.activity.infoDescription = this.item.description;
        this.activity.showTrackInfo();
        this.activity.infoDialogRequested = true;
        this.activity.showDialog(2);
    }
}
