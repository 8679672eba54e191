/*
 * Runnable that fills the base info fields for one item when no metadata is used: title and
 * description come from the item, every other field is blank, and then showTrackInfo runs,
 * infoReady is set and dialog 2 is shown. It first closes dialog 3, ends the request and refreshes
 * the controls, so here the refresh happens before the fields change.
 */
package com.dratebex.myasmr;

/**
 * Fallback that shows the info dialog with only the item's title and description.
 */
final class Audioplayer_1590715099_98a2d71201_NoTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1590715099_98a2d71201 activity;

    Audioplayer_1590715099_98a2d71201_NoTrackInfoRunnable(final Audioplayer_1590715099_98a2d71201 audioplayer, final AudioItem audioitem) {
        super();
        this.activity = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.endTrackInfoRequest();
        this.activity.refreshControls();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.showTrackInfo();
        this.activity.infoReady = true;
        this.activity.showDialog(2);
    }
}
