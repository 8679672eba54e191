/*
 * Runnable that closes dialog 3, ends the track-info request and refreshes controls. It then sets
 * the URL and description from the item, empties the remaining fields, shows them and opens dialog
 * 2.
 */
package com.dratebex.myasmr;

/**
 * Fallback with the same end state as a null TrackInfo in the TrackInfoListener. Here, though,
 * refreshControls runs before the fields are assigned.
 */
final class Audioplayer_1590716004_a526fc1acd_NoTrackInfoRunnable implements Runnable {
	final Audioplayer_1590716004_a526fc1acd outer;

	final AudioItem item;

	Audioplayer_1590716004_a526fc1acd_NoTrackInfoRunnable(Audioplayer_1590716004_a526fc1acd outer, AudioItem audioItem) {
		this.outer = outer;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);

		outer.endTrackInfoRequest();

		outer.refreshControls();

		// No track info available, so clear it
		outer.trackUrl = item.path;
		// The title is emptied rather than taken from the item, matching this screen's listener,
		// which reads the title from TrackInfo.
		outer.trackTitle = "";
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackImageUrl = "";
		outer.trackDescription = item.description;
		outer.showTrackInfo();
		// Set to true even with no info, so dialog 2 still opens with empty fields.
		outer.trackInfoLoaded = true;
		outer.showDialog(2);
	}
}
