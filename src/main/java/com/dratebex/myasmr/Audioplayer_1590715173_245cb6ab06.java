/*
 * Player screen that keeps its own track-detail fields and load error and links them to the base
 * activity through small helpers and callback factories. Its loader listener stores certain load
 * errors in loadErrorMessage for keptLoadError and hands loaded tracks to handleTrackLoaded, which
 * plays them. The other overrides name this screen's playlist manager, action prefix, shared
 * playlist and resource arrays; extraPrefix is not overridden here, so the base class supplies it.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Study Session" player screen. */
public class Audioplayer_1590715173_245cb6ab06 extends AudioplayerActivity {
    /**
     * Message from the last load error with one of the two kept codes; it is null until such an
     * error arrives.
     */
    String loadErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackDescription;
    boolean trackInfoReady;

    /**
     * Passes the six fields in a fixed order to setTrackInfo, with the description last.
     */
    void updateTrackDisplayText() {
        setTrackInfo(trackTitle, trackArtist, trackAlbum,
                trackGenre, trackComment, trackDescription);
    }

    void handleTrackLoaded(AudioItem item, AudioTrack track) {
        playTrack(item, track);
    }

    /**
     * The track-info request is ended first, and only then does playback resume.
     */
    void unpause() {
        endTrackInfoRequest();
        resumePlayback();
    }

    /**
     * Selecting statusView after the controls are refreshed is what starts marquee scrolling, if
     * it is a TextView set to marquee; a view that is not selected does not scroll.
     */
    void startScrollers() {
        refreshControls();
        statusView.setSelected(true);
    }

    @Override
    String keptLoadError() {
        return loadErrorMessage;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590715173_245cb6ab06_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590715173_245cb6ab06_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590715173_245cb6ab06_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590715173_245cb6ab06_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590715173_245cb6ab06_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590715173_245cb6ab06_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590715173_245cb6ab06_PlaylistManager.getPrefix();
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590715173_245cb6ab06_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590715173_245cb6ab06_PlaylistManager.setCurrentPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590715173_245cb6ab06_files,
                R.array.audioplayer_1590715173_245cb6ab06_titles,
                R.array.audioplayer_1590715173_245cb6ab06_descriptions,
                R.array.audioplayer_1590715173_245cb6ab06_track_types};
    }
}
