/*
 * Player screen that overrides only the hooks tying AudioplayerActivity to its playlist manager
 * service and its track resources. Track info display, listeners and playback come from the base
 * class.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Quiet Library" player screen. */
public class Audioplayer_1590711082_a901363d1e extends AudioplayerActivity {
    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590711082_a901363d1e_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590711082_a901363d1e_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590711082_a901363d1e_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        // The same literal as EXTRA_PREFIX in Audioplayer_1590714561_34b7ab0a74_PlaylistManager,
        // so extra keys built from it match that manager's keys.
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590711082_a901363d1e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590711082_a901363d1e_PlaylistManager.setCurrentPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        // Four string-array resource ids in the order files, titles, descriptions, track types,
        // the same order every screen uses.
        return new int[] {R.array.audioplayer_1590711082_a901363d1e_files,
                R.array.audioplayer_1590711082_a901363d1e_titles,
                R.array.audioplayer_1590711082_a901363d1e_descriptions,
                R.array.audioplayer_1590711082_a901363d1e_track_types};
    }
}
