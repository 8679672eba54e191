/*
 * Player screen with the stock info fields; it only supplies its own callback classes, error
 * field, flag and playlist wiring. Its callbacks write loadErrorMessage and the info fields, and
 * set trackInfoReady when dialog 2 opens.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Sleep Mix" player screen. */
public class Audioplayer_1590716704_fbf20b191a extends AudioplayerActivity {
    /**
     * Set by the item loader listener for two error codes only, and returned by keptLoadError.
     */
    String loadErrorMessage;
    /**
     * Set to true by both info callbacks just before dialog 2 is shown.
     */
    boolean trackInfoReady;

    @Override
    String keptLoadError() {
        return loadErrorMessage;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590716704_fbf20b191a_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590716704_fbf20b191a_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590716704_fbf20b191a_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590716704_fbf20b191a_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590716704_fbf20b191a_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590716704_fbf20b191a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        // This manager's prefix accessor is named getActionPrefix, unlike the getPrefix used by
        // the other screens.
        return Audioplayer_1590716704_fbf20b191a_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590716704_fbf20b191a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590716704_fbf20b191a_PlaylistManager.setCurrentPlaylist(basePlaylist);
    }

    /**
     * The arrays come in the order files, titles, descriptions, track types, matching the other
     * playlist screens.
     */
    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590716704_fbf20b191a_files,
                R.array.audioplayer_1590716704_fbf20b191a_titles,
                R.array.audioplayer_1590716704_fbf20b191a_descriptions,
                R.array.audioplayer_1590716704_fbf20b191a_track_types};
    }
}
