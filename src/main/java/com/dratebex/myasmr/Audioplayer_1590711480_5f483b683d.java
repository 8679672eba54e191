/*
 * Player screen that keeps all track info and loading behaviour of AudioplayerActivity and only
 * names its own playlist manager service and track resource arrays.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Brushing Sounds" player screen. */
public class Audioplayer_1590711480_5f483b683d extends AudioplayerActivity {
    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590711480_5f483b683d_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590711480_5f483b683d_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590711480_5f483b683d_PlaylistManager.getActionPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        // getCurrentPlaylist and setCurrentPlaylist are called statically, so the screen reaches
        // the manager's playlist without a running service instance.
        return Audioplayer_1590711480_5f483b683d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590711480_5f483b683d_PlaylistManager.setCurrentPlaylist(basePlaylist);
    }

    @Override
    int[] playlistArrays() {
        // Four string-array ids holding the file names, titles, descriptions and track types of
        // this screen's tracks, in the order shared by all screens.
        return new int[] {R.array.audioplayer_1590711480_5f483b683d_files,
                R.array.audioplayer_1590711480_5f483b683d_titles,
                R.array.audioplayer_1590711480_5f483b683d_descriptions,
                R.array.audioplayer_1590711480_5f483b683d_track_types};
    }
}
