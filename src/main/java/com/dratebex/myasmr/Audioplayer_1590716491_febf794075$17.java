package com.dratebex.myasmr;

/**
 * Fills the track info fields and shows dialog 2 once info arrives, replacing dialog 3.
 */
final class Audioplayer_1590716491_febf794075$17 implements TrackInfoListener {
	final Audioplayer_1590716491_febf794075 this$0;
	final AudioItem val$item;

	Audioplayer_1590716491_febf794075$17(Audioplayer_1590716491_febf794075 player, AudioItem item) {
		this.this$0 = player;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.this$0.removeDialog(3);
		this.this$0.stopTrackInfoRequest();
		this.this$0.infoTitle = this.val$item.title;
		// Null info still shows the dialog, with blank artist, album and genre. Title and
		// description always come from the item.
		if(info != null) {
			this.this$0.infoArtist = info.artist;
			this.this$0.infoAlbum = info.album;
			this.this$0.infoGenre = info.genre;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}

		this.this$0.infoExtra = "";
		this.this$0.infoDescription = this.val$item.description;
		// The fields must be set before this call so the dialog shows them. The dialog is shown
		// last.
		this.this$0.updateTrackInfoDialog();
		this.this$0.showingTrackInfo = true;
		this.this$0.refreshControls();
		this.this$0.showDialog(2);
	}
}
