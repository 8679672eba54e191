/*
 * Player screen whose track fields are filled by its track-info helpers and handed to setTrackInfo
 * by showTrackInfo. The factory hooks return helpers bound to this activity, and the loader
 * listener writes fetchErrorMessage. The playlist hooks delegate to static getCurrentPlaylist and
 * setCurrentPlaylist on this screen's manager, so the playlist is held by that class.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Paper Sounds" player screen. */
public class Audioplayer_1590716004_a526fc1acd extends AudioplayerActivity {
    /**
     * Set by the loader listener's onError only for ERROR_TRACK_TYPE and ERROR_ADDRESS, and
     * returned by keptLoadError. It is null until the first such error.
     */
    String fetchErrorMessage;
    String trackUrl;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackImageUrl;
    String trackDescription;
    /**
     * Set true by both the listener and the no-info runnable and never reset in this screen; the
     * error runnable leaves it alone.
     */
    boolean trackInfoLoaded;

    @Override
    void showTrackInfo() {
        // Here the fourth to sixth arguments are image URL, description and URL. The shown helpers
        // always set the image URL to an empty string.
        setTrackInfo(trackTitle, trackArtist, trackAlbum,
                trackImageUrl, trackDescription, trackUrl);
    }

    @Override
    String keptLoadError() {
        return fetchErrorMessage;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590716004_a526fc1acd_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590716004_a526fc1acd_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590716004_a526fc1acd_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590716004_a526fc1acd_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590716004_a526fc1acd_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590716004_a526fc1acd_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590716004_a526fc1acd_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590716004_a526fc1acd_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590716004_a526fc1acd_PlaylistManager.setCurrentPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590716004_a526fc1acd_files,
                R.array.audioplayer_1590716004_a526fc1acd_titles,
                R.array.audioplayer_1590716004_a526fc1acd_descriptions,
                R.array.audioplayer_1590716004_a526fc1acd_track_types};
    }
}
