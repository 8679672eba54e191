/*
 * Player screen that keeps its own six track info fields instead of the base ones and supplies its
 * own item loader and track info callbacks, which write those fields and lastErrorMessage.
 * showTrackInfo and keptLoadError read these values back, so the callbacks set the fields before
 * calling showTrackInfo. The playlist hooks use Audioplayer_PlaylistManager.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Soft Tapping" player screen. */
public class Audioplayer_1590711219_8006513e4b extends AudioplayerActivity {
    /**
     * Filled by this screen's track info listener and no-info runnable; both set notes to an empty
     * string.
     */
    String trackInfoTitle;
    String trackInfoDuration;
    String trackInfoFormat;
    String trackInfoSize;
    String trackInfoNotes;
    String trackInfoLocation;

    @Override
    void showTrackInfo() {
        // setTrackInfo takes the values by position, so this order of title, duration, format,
        // size, notes and location decides which slot gets which value.
        setTrackInfo(trackInfoTitle, trackInfoDuration, trackInfoFormat,
                trackInfoSize, trackInfoNotes, trackInfoLocation);
    }

    @Override
    String keptLoadError() {
        // Returns the latest message stored by this screen's ItemLoaderListener for
        // ERROR_TRACK_TYPE or ERROR_ADDRESS; other errors leave it unchanged.
        return lastErrorMessage;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590711219_8006513e4b_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590711219_8006513e4b_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590711219_8006513e4b_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590711219_8006513e4b_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        // Unlike the other screens, this one uses Audioplayer_PlaylistManager rather than a
        // manager named after the screen.
        return Audioplayer_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_PlaylistManager.setCurrentPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590711219_8006513e4b_files,
                R.array.audioplayer_1590711219_8006513e4b_titles,
                R.array.audioplayer_1590711219_8006513e4b_descriptions,
                R.array.audioplayer_1590711219_8006513e4b_track_types};
    }
}
