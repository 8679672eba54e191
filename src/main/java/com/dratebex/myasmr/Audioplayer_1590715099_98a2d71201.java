/*
 * Player screen that plugs its own callback objects and playlist manager into the base activity.
 * Load errors reported by its loader listener land in lastError, and keptLoadError returns them to
 * the base class. The track-info listener and the no-info runnable fill the base info fields and
 * set infoReady before dialog 2 is shown, while the error runnable only shows a toast. Unlike the
 * other screens, it reads and writes the manager's playlist through getLoadedPlaylist and
 * setLoadedPlaylist.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Tapping and Rain" player screen. */
public class Audioplayer_1590715099_98a2d71201 extends AudioplayerActivity {
    /**
     * Holds the message from the last load error whose code is ERROR_TRACK_TYPE or ERROR_ADDRESS;
     * it is null until such an error arrives.
     */
    String lastError;
    /**
     * Both info paths set this to true before dialog 2 is shown; nothing in this screen resets it.
     */
    boolean infoReady;

    @Override
    String keptLoadError() {
        return lastError;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590715099_98a2d71201_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590715099_98a2d71201_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590715099_98a2d71201_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590715099_98a2d71201_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590715099_98a2d71201_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590715099_98a2d71201_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590715099_98a2d71201_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590715099_98a2d71201_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590715099_98a2d71201_PlaylistManager.setLoadedPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590715099_98a2d71201_files,
                R.array.audioplayer_1590715099_98a2d71201_titles,
                R.array.audioplayer_1590715099_98a2d71201_descriptions,
                R.array.audioplayer_1590715099_98a2d71201_track_types};
    }
}
