/*
 * Receives fetched info and copies it into the activity's info fields, then opens dialog 2. The
 * call order is dialog removal, request end, field writes, updateTrackInfoDialog, flag,
 * refreshControls, dialog.
 */
package com.dratebex.myasmr;

/**
 * Fills the track info fields and shows dialog 2 once info arrives, replacing dialog 3.
 */
final class Audioplayer_1590716491_febf794075_TrackInfoListener implements TrackInfoListener {
	final Audioplayer_1590716491_febf794075 activity;
	final AudioItem item;

	Audioplayer_1590716491_febf794075_TrackInfoListener(Audioplayer_1590716491_febf794075 player, AudioItem item) {
		this.activity = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.activity.removeDialog(3);
		this.activity.stopTrackInfoRequest();
		this.activity.infoTitle = this.item.title;
		// Null info still shows the dialog, with blank artist, album and genre. Title and
		// description always come from the item.
		if(info != null) {
			this.activity.infoArtist = info.artist;
			this.activity.infoAlbum = info.album;
			this.activity.infoGenre = info.genre;
		} else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}

		// The extra field is blank on both branches; the info never fills it.
		this.activity.infoExtra = "";
		this.activity.infoDescription = this.item.description;
		// The fields must be set before this call so the dialog shows them. The dialog is shown
		// last.
		this.activity.updateTrackInfoDialog();
		this.activity.showingTrackInfo = true;
		// Runs after the flag is set, the reverse of the no-info runnable, which refreshes before
		// writing any field.
		this.activity.refreshControls();
		this.activity.showDialog(2);
	}
}
