/*
 * When run, it closes dialog 3 and ends the track-info request. It sets URL and description from
 * the item, sets title, artist and album from the TrackInfo or to empty strings, and always
 * empties the image URL. It then shows the fields, sets trackInfoLoaded, refreshes controls and
 * opens dialog 2.
 */
package com.dratebex.myasmr;

/**
 * Fills the outer track fields for one AudioItem once its TrackInfo arrives, then shows dialog 2.
 */
final class Audioplayer_1590716004_a526fc1acd_TrackInfoListener implements TrackInfoListener {
	final Audioplayer_1590716004_a526fc1acd outer;

	final AudioItem item;

	Audioplayer_1590716004_a526fc1acd_TrackInfoListener(Audioplayer_1590716004_a526fc1acd outer, AudioItem audioItem) {
		this.outer = outer;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);

		outer.endTrackInfoRequest();
		// The URL and description always come from the item, even when trackInfo is present.
		outer.trackUrl = item.path;
		if (trackInfo != null) {
			// Of the screens shown, only this one takes the title from TrackInfo; the others use
			// the item's title.
			outer.trackTitle = trackInfo.title;
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
		} else {
			// Cleared rather than left alone, so no values from a previous track carry over.
			outer.trackTitle = "";
			outer.trackArtist = "";
			outer.trackAlbum = "";
		}
		outer.trackImageUrl = "";
		outer.trackDescription = item.description;
		outer.showTrackInfo();
		outer.trackInfoLoaded = true;

		outer.refreshControls();

		// Shown only after trackInfoLoaded is set.
		outer.showDialog(2);
	}
}
