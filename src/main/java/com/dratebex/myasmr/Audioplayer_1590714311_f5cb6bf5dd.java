/*
 * Player screen with its own load error field, info path and ready flag, and its own item loader
 * and track info callbacks that write them along with the base info fields. showTrackInfo passes
 * the info fields to setTrackInfo with infoPath last. keptLoadError returns loadErrorMessage to
 * the base activity. The playlist hooks point at this screen's own manager class.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Night Rain" player screen. */
public class Audioplayer_1590714311_f5cb6bf5dd extends AudioplayerActivity {
    /**
     * Written only by this screen's ItemLoaderListener, for ERROR_TRACK_TYPE or ERROR_ADDRESS; a
     * later error of either kind overwrites it.
     */
    String loadErrorMessage;
    /**
     * Filled from item.path by both track info callbacks.
     */
    String infoPath;
    /**
     * Set true by both track info callbacks just before dialog 2 opens; nothing in this class
     * resets it.
     */
    boolean trackInfoReady;

    @Override
    void showTrackInfo() {
        // The last argument is infoPath; infoDescription is not passed on this screen.
        setTrackInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath);
    }

    @Override
    String keptLoadError() {
        return loadErrorMessage;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590714311_f5cb6bf5dd_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590714311_f5cb6bf5dd_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590714311_f5cb6bf5dd_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590714311_f5cb6bf5dd_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590714311_f5cb6bf5dd_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590714311_f5cb6bf5dd_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590714311_f5cb6bf5dd_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590714311_f5cb6bf5dd_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590714311_f5cb6bf5dd_PlaylistManager.setCurrentPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590714311_f5cb6bf5dd_files,
                R.array.audioplayer_1590714311_f5cb6bf5dd_titles,
                R.array.audioplayer_1590714311_f5cb6bf5dd_descriptions,
                R.array.audioplayer_1590714311_f5cb6bf5dd_track_types};
    }
}
