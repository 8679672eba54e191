/*
 * Player screen that plugs its own helpers into AudioplayerActivity. Each factory hook returns a
 * new listener or runnable bound to this activity, and those callbacks write the track fields and
 * the load error held here. The playlist hooks delegate to static methods of this screen's
 * PlaylistManager class, so the loaded playlist lives in that class rather than in the activity.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Cozy Evening" player screen. */
public class Audioplayer_1590715257_5e42df724b extends AudioplayerActivity {
    /**
     * Written by the loader listener's onError only for ERROR_TRACK_TYPE and ERROR_ADDRESS, and
     * returned by keptLoadError. It is null until the first such error, and nothing in this screen
     * clears it.
     */
    String lastFetchError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackComment;
    String trackDetails;
    String trackPath;
    boolean trackInfoReady;

    @Override
    void showTrackInfo() {
        // Here the fourth to sixth arguments are comment, details and path. The shown helpers
        // always set details to an empty string.
        setTrackInfo(trackTitle, trackArtist, trackAlbum, trackComment, trackDetails, trackPath);
    }

    @Override
    String keptLoadError() {
        return lastFetchError;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590715257_5e42df724b_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590715257_5e42df724b_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590715257_5e42df724b_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590715257_5e42df724b_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590715257_5e42df724b_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590715257_5e42df724b_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590715257_5e42df724b_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        // Every screen shown returns this same extra prefix, while the action prefix comes from
        // each screen's own manager.
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590715257_5e42df724b_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590715257_5e42df724b_PlaylistManager.setLoadedPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590715257_5e42df724b_files,
                R.array.audioplayer_1590715257_5e42df724b_titles,
                R.array.audioplayer_1590715257_5e42df724b_descriptions,
                R.array.audioplayer_1590715257_5e42df724b_track_types};
    }
}
