/*
 * Player screen that gives the base activity its own playlist manager service, load intent, action
 * and extra prefixes, shared playlist, and the resource arrays that describe its tracks. Every
 * override only forwards to this screen's manager class or returns fixed values.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Gentle Hum" player screen. */
public class Audioplayer_1590714660_318667d953 extends AudioplayerActivity {
    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590714660_318667d953_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590714660_318667d953_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590714660_318667d953_PlaylistManager.actionPrefix();
    }

    /**
     * Fixed text, unlike the action prefix, which managerPrefix takes from the manager class.
     */
    @Override
    String extraPrefix() {
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    /**
     * The playlist is read and written through static methods of the manager class, so every
     * instance of this screen and the manager work on the same value.
     */
    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590714660_318667d953_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590714660_318667d953_PlaylistManager.setCurrentPlaylist(basePlaylist);
    }

    /**
     * A new array is built on each call, with ids in the order files, titles, descriptions, track
     * types.
     */
    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590714660_318667d953_files,
                R.array.audioplayer_1590714660_318667d953_titles,
                R.array.audioplayer_1590714660_318667d953_descriptions,
                R.array.audioplayer_1590714660_318667d953_track_types};
    }
}
