/*
 * Player screen that overrides only showTrackInfo, the kept error and the callback factories, and
 * takes its playlist wiring from AudioplayerActivity. Its dialog shows a year and the item's path.
 */
package com.dratebex.myasmr;

/**
 * The full player screen under another name: the same playlist manager, playlist file and arrays,
 * with its own helpers.
 */
public class Audioplayer_Activity extends AudioplayerActivity {
    String errorMessage;
    /**
     * Always the item's path, written by both info callbacks.
     */
    String infoPath;

    @Override
    void showTrackInfo() {
        // The arguments go in this order: title, artist, album, year, comment, path.
        setTrackInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath);
    }

    @Override
    String keptLoadError() {
        return errorMessage;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_Activity_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_Activity_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_Activity_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_Activity_TrackInfoErrorRunnable(this);
    }
}
