/*
 * Player screen that plugs its own callbacks and playlist manager into AudioplayerActivity. Each
 * factory hook returns a new helper bound to this activity. Those helpers write the inherited info
 * fields and trackInfoShown, as well as the load error kept here. The playlist hooks delegate to
 * static getPlaylist and setPlaylist on this screen's manager, so the playlist is held by that
 * class.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Slow Brushing" player screen. */
public class Audioplayer_1590715646_4b870af82d extends AudioplayerActivity {
    /**
     * Written by the loader listener's onError only for ERROR_TRACK_TYPE and ERROR_ADDRESS, and
     * returned by keptLoadError. It stays null until the first such error.
     */
    String loadErrorMessage;

    @Override
    String keptLoadError() {
        return loadErrorMessage;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590715646_4b870af82d_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590715646_4b870af82d_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590715646_4b870af82d_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590715646_4b870af82d_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590715646_4b870af82d_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590715646_4b870af82d_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590715646_4b870af82d_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        // The same extra prefix string is used by every screen shown; only the action prefix comes
        // from each screen's own manager.
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590715646_4b870af82d_PlaylistManager.getPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590715646_4b870af82d_PlaylistManager.setPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590715646_4b870af82d_files,
                R.array.audioplayer_1590715646_4b870af82d_titles,
                R.array.audioplayer_1590715646_4b870af82d_descriptions,
                R.array.audioplayer_1590715646_4b870af82d_track_types};
    }
}
