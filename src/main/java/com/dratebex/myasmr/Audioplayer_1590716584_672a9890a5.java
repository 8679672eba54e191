/*
 * Player screen whose dialog shows author, summary, details, comment and source in place of
 * artist, album and genre. Its own fields and showTrackInfo override carry this layout, and its
 * callback classes fill those fields. Playlist wiring points at this screen's manager and array
 * resources.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Intent;

/** The "Deep Focus" player screen. */
public class Audioplayer_1590716584_672a9890a5 extends AudioplayerActivity {
    /**
     * Set from the info's author, or blank when no info arrived.
     */
    String infoAuthor;
    String infoSummary;
    String infoDetails;
    /**
     * Always the item's path, in both info callbacks.
     */
    String infoSource;
    /**
     * Set to true by both info callbacks just before dialog 2 opens.
     */
    boolean showingInfo;

    @Override
    void showTrackInfo() {
        // The arguments go in this order: title, author, summary, details, comment, source. Both
        // callbacks blank the comment, so the fifth slot is always empty from them.
        setTrackInfo(infoTitle, infoAuthor, infoSummary, infoDetails, infoComment, infoSource);
    }

    @Override
    String keptLoadError() {
        // The item loader listener writes lastErrorMessage for two codes only.
        return lastErrorMessage;
    }

    @Override
    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new Audioplayer_1590716584_672a9890a5_ItemLoaderListener(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1590716584_672a9890a5_TrackInfoListener(this, item);
    }

    @Override
    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1590716584_672a9890a5_NoTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoErrorRunnable() {
        return new Audioplayer_1590716584_672a9890a5_TrackInfoErrorRunnable(this);
    }

    @Override
    Class<? extends IntentService> playlistManager() {
        return Audioplayer_1590716584_672a9890a5_PlaylistManager.class;
    }

    @Override
    Intent newLoadIntent(String filename) {
        return Audioplayer_1590716584_672a9890a5_PlaylistManager.newLoadIntent(this, filename);
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1590716584_672a9890a5_PlaylistManager.getPrefix();
    }

    @Override
    String extraPrefix() {
        return "com.dratebex.myasmr.PlaylistManager.extra.";
    }

    @Override
    Playlist managerPlaylist() {
        return Audioplayer_1590716584_672a9890a5_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist basePlaylist) {
        Audioplayer_1590716584_672a9890a5_PlaylistManager.setCurrentPlaylist(basePlaylist);
    }

    /**
     * The arrays come in the order files, titles, descriptions, track types, as on the other
     * playlist screens.
     */
    @Override
    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_1590716584_672a9890a5_files,
                R.array.audioplayer_1590716584_672a9890a5_titles,
                R.array.audioplayer_1590716584_672a9890a5_descriptions,
                R.array.audioplayer_1590716584_672a9890a5_track_types};
    }
}
