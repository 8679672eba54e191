package com.dratebex.myasmr;

/**
 * Shows the same dialog as when info loads, using only the item's own title and description and
 * blank metadata.
 */
final class Audioplayer_1590716491_febf794075$18 implements Runnable {
	final Audioplayer_1590716491_febf794075 this$0;
	final AudioItem val$item;

	Audioplayer_1590716491_febf794075$18(final Audioplayer_1590716491_febf794075 param, final AudioItem item) {
		this.this$0 = param;
		this.val$item = item;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		this.this$0.stopTrackInfoRequest();
		this.this$0.refreshControls();
		this.this$0.infoTitle = this.val$item.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoExtra = "";
		this.this$0.infoDescription = this.val$item.description;
		// Runs after every info field is set, so the dialog shows no values from an earlier track.
		this.this$0.updateTrackInfoDialog();
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
