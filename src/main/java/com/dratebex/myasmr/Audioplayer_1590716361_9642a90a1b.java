/*
 * Player screen that holds six track strings and the last load error. Its factory hooks return
 * helpers bound to this activity, and the loader listener writes loadErrorMessage. showTrackInfo
 * passes the six strings to setTrackInfo in their declared order. The playlist hooks delegate to
 * static getLoadedPlaylist and setLoadedPlaylist on this screen's manager, so the playlist is held
 * by that class rather than by the activity.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Rainy Window" player screen. */
public class Audioplayer_1590716361_9642a90a1b extends AudioplayerActivity {
    /**
     * Written by the loader listener's onError only for ERROR_TRACK_TYPE and ERROR_ADDRESS, and
     * returned by keptLoadError. It is null until the first such error.
     */
    String loadErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackDetails;
    String trackDescription;

    @Override
    void showTrackInfo() {
        setTrackInfo(trackTitle, trackArtist, trackAlbum,
                trackGenre, trackDetails, trackDescription);
    }

    @Override
    String keptLoadError() {
        return loadErrorMessage;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590716361_9642a90a1b_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590716361_9642a90a1b_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590716361_9642a90a1b_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590716361_9642a90a1b_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590716361_9642a90a1b_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590716361_9642a90a1b_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590716361_9642a90a1b_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        // Every screen shown returns this same extra prefix; only the action prefix comes from
        // each screen's manager.
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590716361_9642a90a1b_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590716361_9642a90a1b_PlaylistManager.setLoadedPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        // A new array is built on each call, always in the order files, titles, descriptions,
        // track types.
        return new int[] {R.array.audioplayer_1590716361_9642a90a1b_files,
                R.array.audioplayer_1590716361_9642a90a1b_titles,
                R.array.audioplayer_1590716361_9642a90a1b_descriptions,
                R.array.audioplayer_1590716361_9642a90a1b_track_types};
    }
}
