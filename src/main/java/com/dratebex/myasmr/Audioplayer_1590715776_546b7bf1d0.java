/*
 * Player screen that keeps its track strings in its own fields and exposes small wrappers that its
 * helper classes call instead of the base methods. The factory hooks return helpers bound to this
 * activity. Those helpers fill the fields, call displayTextInfo to pass them to setTrackInfo, and
 * set the inherited trackInfoShown flag. The playlist hooks delegate to static methods on this
 * screen's manager class.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Evening Hum" player screen. */
public class Audioplayer_1590715776_546b7bf1d0 extends AudioplayerActivity {
    /**
     * Set by the loader listener's onError only for ERROR_TRACK_TYPE and ERROR_ADDRESS, and
     * returned by keptLoadError. It is null until the first such error.
     */
    String lastError;
    String title;
    String artist;
    String album;
    String genre;
    String comment;
    String description;

    void displayTextInfo() {
        setTrackInfo(title, artist, album,
                genre, comment, description);
    }

    void playLoadedTrack(AudioItem item, AudioTrack track) {
        playTrack(item, track);
    }

    /**
     * Only calls endTrackInfoRequest. Both track-info helpers call it right after closing dialog
     * 3.
     */
    void showThumbnailImage() {
        endTrackInfoRequest();
    }

    /**
     * Only calls refreshControls. The listener calls it after setting trackInfoShown, and the
     * no-info runnable calls it before filling the fields.
     */
    void registerNotificationReceiver() {
        refreshControls();
    }

    @Override
    String keptLoadError() {
        return lastError;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590715776_546b7bf1d0_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590715776_546b7bf1d0_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590715776_546b7bf1d0_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590715776_546b7bf1d0_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590715776_546b7bf1d0_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590715776_546b7bf1d0_PlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590715776_546b7bf1d0_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590715776_546b7bf1d0_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590715776_546b7bf1d0_PlaylistManager.setLoadedPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590715776_546b7bf1d0_files,
                R.array.audioplayer_1590715776_546b7bf1d0_titles,
                R.array.audioplayer_1590715776_546b7bf1d0_descriptions,
                R.array.audioplayer_1590715776_546b7bf1d0_track_types};
    }
}
