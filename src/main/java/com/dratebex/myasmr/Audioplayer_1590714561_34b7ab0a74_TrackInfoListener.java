/*
 * Callback for one item's track-info request that copies the result into the activity's info
 * fields and then opens dialog 2. The steps run in a fixed order: close dialog 3, end the pending
 * request, fill the fields from the item and the result, push them to the display with
 * showTrackInfo, mark the dialog as requested, refresh the controls, and finally show dialog 2.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590714561_34b7ab0a74_TrackInfoListener implements TrackInfoListener {
    final Audioplayer_1590714561_34b7ab0a74 activity;
    /**
     * The item's title and description fill the dialog, and this field is final, so the callback
     * always describes the item it was built for.
     */
    final AudioItem item;

    Audioplayer_1590714561_34b7ab0a74_TrackInfoListener(Audioplayer_1590714561_34b7ab0a74 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.activity.removeDialog(3);
        this.activity.endTrackInfoRequest();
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
        this.activity.showTrackInfo();
        // The flag is set before refreshControls runs; the NoTrackInfoRunnable fallback calls
        // refreshControls before the fields are filled.
        this.activity.infoDialogRequested = true;
        this.activity.refreshControls();
        this.activity.showDialog(2);
    }
}
