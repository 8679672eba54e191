/*
 * Player screen that keeps its own copy of the fetched track details and wires per-item callbacks
 * into the base activity. The loader callback stores some error messages in fetchErrorMessage,
 * which keptLoadError hands back to the base class. The track-info callback and the no-info task
 * fill the track fields, push them out through applyTrackDetails, and show dialog 2 after
 * removeTrackDialog has dropped the old one. The remaining overrides point the base class at this
 * screen's playlist manager, prefixes and resource arrays.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Whisper Stories" player screen. */
public class Audioplayer_1590714922_948eec0085 extends AudioplayerActivity {
    /**
     * Message from the last load error with one of the two kept codes; it stays null until one
     * arrives and is only ever overwritten, never reset, by this screen's classes.
     */
    String fetchErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackLocation;
    /**
     * Both dialog paths set this to true just before dialog 2 is shown; nothing in this screen
     * sets it back to false.
     */
    boolean showingTrackDialog;

    void applyTrackDetails() {
        setTrackInfo(trackTitle, trackArtist, trackAlbum,
                trackGenre, trackComment, trackLocation);
    }

    void handleFetchResult(AudioItem item, AudioTrack track) {
        playTrack(item, track);
    }

    void resetTrackDetails() {
        endTrackInfoRequest();
    }

    /**
     * refreshControls runs before dialog 2 is removed, so a showDialog(2) that follows builds the
     * dialog anew rather than reusing the old instance.
     */
    void removeTrackDialog() {
        refreshControls();
        removeDialog(2);
    }

    @Override
    String keptLoadError() {
        return fetchErrorMessage;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590714922_948eec0085_AudioLoadCallback(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590714922_948eec0085_TrackInfoCallback(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590714922_948eec0085_ShowTrackDialogTask(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590714922_948eec0085_TrackInfoErrorTask(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590714922_948eec0085_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590714922_948eec0085_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590714922_948eec0085_PlaylistManager.getPackagePrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590714922_948eec0085_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590714922_948eec0085_PlaylistManager.setCurrentPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590714922_948eec0085_files,
                R.array.audioplayer_1590714922_948eec0085_titles,
                R.array.audioplayer_1590714922_948eec0085_descriptions,
                R.array.audioplayer_1590714922_948eec0085_track_types};
    }
}
