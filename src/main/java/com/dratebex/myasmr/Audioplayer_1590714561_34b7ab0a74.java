/*
 * Player screen that keeps the base activity's info fields and showTrackInfo but supplies its own
 * load error field, dialog flag and callback classes, plus its own playlist manager and track
 * resources. Its callbacks write loadErrorMessage and infoDialogRequested. keptLoadError hands the
 * message back to the base activity.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Page Turning" player screen. */
public class Audioplayer_1590714561_34b7ab0a74 extends AudioplayerActivity {
    /**
     * Written by this screen's ItemLoaderListener only for ERROR_TRACK_TYPE or ERROR_ADDRESS;
     * nothing in this class clears it.
     */
    String loadErrorMessage;
    /**
     * Set true by the no-info runnable just before dialog 2 opens.
     */
    boolean infoDialogRequested;

    @Override
    String keptLoadError() {
        return loadErrorMessage;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590714561_34b7ab0a74_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590714561_34b7ab0a74_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590714561_34b7ab0a74_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590714561_34b7ab0a74_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590714561_34b7ab0a74_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590714561_34b7ab0a74_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        // getPrefix returns the manager's PREFIX, the start of every action and broadcast name
        // that manager uses.
        return Audioplayer_1590714561_34b7ab0a74_PlaylistManager.getPrefix();
    }

    @Override
    String extraPrefix() {
        // The same literal as that manager's EXTRA_PREFIX, so extra keys built from it, such as
        // those for FILENAME or STATUS, match the manager's.
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590714561_34b7ab0a74_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590714561_34b7ab0a74_PlaylistManager.setCurrentPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        // The manager's EXPAND reads four resource ids like these from its extras and passes the
        // arrays to addTracks in this same order.
        return new int[] {R.array.audioplayer_1590714561_34b7ab0a74_files,
                R.array.audioplayer_1590714561_34b7ab0a74_titles,
                R.array.audioplayer_1590714561_34b7ab0a74_descriptions,
                R.array.audioplayer_1590714561_34b7ab0a74_track_types};
    }
}
