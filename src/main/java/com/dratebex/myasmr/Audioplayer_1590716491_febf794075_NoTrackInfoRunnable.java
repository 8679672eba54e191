/*
 * Fallback for a missing track info. It ends the request and refreshes the controls, fills the
 * info fields from the item with blank metadata, and then sets showingTrackInfo and opens dialog
 * 2.
 */
package com.dratebex.myasmr;

/**
 * Shows the same dialog as when info loads, using only the item's own title and description and
 * blank metadata.
 */
final class Audioplayer_1590716491_febf794075_NoTrackInfoRunnable implements Runnable {
	final Audioplayer_1590716491_febf794075 activity;
	final AudioItem item;

	Audioplayer_1590716491_febf794075_NoTrackInfoRunnable(final Audioplayer_1590716491_febf794075 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.stopTrackInfoRequest();
		// Called before any info field changes, whereas the info listener calls it after setting
		// showingTrackInfo.
		this.activity.refreshControls();
		this.activity.infoTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoExtra = "";
		this.activity.infoDescription = this.item.description;
		// Runs after every info field is set, so the dialog shows no values from an earlier track.
		this.activity.updateTrackInfoDialog();
		// The flag is set only after the dialog text is in place.
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
