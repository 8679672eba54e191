/*
 * Player screen that plugs its own callback classes, playlist manager and resource arrays into
 * AudioplayerActivity through factory and accessor overrides. The callbacks built here hold this
 * activity and write its fields directly. The item loader listener sets trackErrorMessage, which
 * keptLoadError returns. The info callbacks fill the info fields and then call
 * updateTrackInfoDialog.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Whispered Reading" player screen. */
public class Audioplayer_1590716491_febf794075 extends AudioplayerActivity {
    /**
     * Written only by the item loader listener, and only for two error codes. Other errors leave
     * the earlier message in place.
     */
    String trackErrorMessage;
    /**
     * Passed as the fifth setTrackInfo argument. Both info callbacks set it to an empty string.
     */
    String infoExtra;

    /**
     * Passes the six info fields to setTrackInfo in this order, so callers must fill them before
     * calling.
     */
    void updateTrackInfoDialog() {
        setTrackInfo(infoTitle, infoArtist, infoAlbum,
                infoGenre, infoExtra, infoDescription);
    }

    /**
     * Lets the listener start playback without calling playTrack itself; the track plays with the
     * item the listener was built for.
     */
    void handleTrackLoaded(AudioItem item, AudioTrack track) {
        playTrack(item, track);
    }

    void stopTrackInfoRequest() {
        endTrackInfoRequest();
    }

    @Override
    String keptLoadError() {
        return trackErrorMessage;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590716491_febf794075_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590716491_febf794075_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590716491_febf794075_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590716491_febf794075_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590716491_febf794075_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590716491_febf794075_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590716491_febf794075_PlaylistManager.getPrefix();
    }

    @Override
    String extraPrefix() {
        // A fixed string, unlike managerPrefix, which is taken from this screen's playlist
        // manager.
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590716491_febf794075_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590716491_febf794075_PlaylistManager.setLoadedPlaylist(basePlaylist);
    }

    /**
     * The arrays come in the order files, titles, descriptions, track types, the same order the
     * other playlist screens return.
     */
    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590716491_febf794075_files,
                R.array.audioplayer_1590716491_febf794075_titles,
                R.array.audioplayer_1590716491_febf794075_descriptions,
                R.array.audioplayer_1590716491_febf794075_track_types};
    }
}
