/*
 * Runs playlist jobs on a background worker thread: loading a saved playlist, expanding the
 * current playlist with tracks from string-array resources, and saving it. Callers send LOAD,
 * EXPAND or SAVE intents, and createLoadIntent builds a load one; onHandleIntent handles them one
 * at a time. A CANCEL intent is caught in onStartCommand, on the main thread, so it can flag a job
 * that is still running. Each step records a PlaylistStatus both in memory and in shared
 * preferences, where the static is...Expanding checks read it from other components. Results go
 * out as local broadcasts. The static currentPlaylist is shared state: EXPAND and SAVE read it,
 * and successful load and expand broadcasts replace it.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dratebex.myasmr.Playlist.PlaylistExpander;
import com.dratebex.myasmr.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1590714922_948eec0085_PlaylistManager extends IntentService {
    /**
     * Set by a CANCEL intent on the main thread and read by the worker thread between steps;
     * volatile makes the write visible to the worker.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each EXPAND job; volatile so onStartCommand and onDestroy on the main thread can
     * reach the expander the worker is using and cancel it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Replaced by each load or save; the main thread cancels it by setting its state, which the
     * worker then sees through isCancelled().
     */
    private volatile PlaylistLoader playlistStore;

    /**
     * In-memory copy of the last status; broadcasts put its name into EXTRA_STATUS, so it must be
     * set before the broadcast is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives a single service instance and stays shared between jobs and callers
     * within the process.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public static final java.lang.String BROADCAST_PLAYLIST_SAVED = "com.dratebex.myasmr.Audioplayer_1590714922_948eec0085.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final java.lang.String BROADCAST_PLAYLIST_LOADED = "com.dratebex.myasmr.Audioplayer_1590714922_948eec0085.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final java.lang.String BROADCAST_PLAYLIST_EXPANDED = "com.dratebex.myasmr.Audioplayer_1590714922_948eec0085.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final java.lang.String BROADCAST_PLAYLIST_NOT_LOADED = "com.dratebex.myasmr.Audioplayer_1590714922_948eec0085.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final java.lang.String BROADCAST_ERROR = "com.dratebex.myasmr.Audioplayer_1590714922_948eec0085.PlaylistManager.broadcast.ERROR";
    public static final java.lang.String ACTION_LOAD = "com.dratebex.myasmr.Audioplayer_1590714922_948eec0085.PlaylistManager.action.LOAD";
    public static final java.lang.String ACTION_EXPAND = "com.dratebex.myasmr.Audioplayer_1590714922_948eec0085.PlaylistManager.action.EXPAND";
    public static final java.lang.String ACTION_SAVE = "com.dratebex.myasmr.Audioplayer_1590714922_948eec0085.PlaylistManager.action.SAVE";
    public static final java.lang.String ACTION_CANCEL = "com.dratebex.myasmr.Audioplayer_1590714922_948eec0085.PlaylistManager.action.CANCEL";
    public static final java.lang.String EXTRA_FILENAME = "com.dratebex.myasmr.PlaylistManager.extra.FILENAME";
    public static final java.lang.String EXTRA_STATUS = "com.dratebex.myasmr.PlaylistManager.extra.STATUS";
    public static final java.lang.String EXTRA_PLAYLIST_ID = "com.dratebex.myasmr.PlaylistManager.extra.PLAYLIST_ID";
    public static final java.lang.String EXTRA_MAX_AGE_MILLISECS = "com.dratebex.myasmr.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final java.lang.String EXTRA_FILES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.FILES_RES_ID";
    public static final java.lang.String EXTRA_TITLES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.TITLES_RES_ID";
    public static final java.lang.String EXTRA_DESCRIPTIONS_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final java.lang.String EXTRA_TRACK_TYPES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final java.lang.String EXTRA_SAVE_AFTER_EXPANDING = "com.dratebex.myasmr.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Private preferences file holding only the status, under the PREF_STATUS key.
     */
    private static final java.lang.String PREFS_NAME = "com.dratebex.myasmr.Audioplayer_1590714922_948eec0085.PlaylistManager";

    private static final java.lang.String PREF_STATUS = "STATUS";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; used when a LOAD intent carries no max-age
     * extra.
     */
    private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;

    public Audioplayer_1590714922_948eec0085_PlaylistManager() {
        super("Audioplayer_1590714922_948eec0085_PlaylistManager");
    }

    /**
     * Passes a max age of 0, which loadPlaylist treats as no limit, so a saved playlist of any age
     * is accepted.
     */
    static Intent createLoadIntent(Context context, String filesName) {
        Intent intent = new Intent(Audioplayer_1590714922_948eec0085_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1590714922_948eec0085_PlaylistManager.class);
        intent.putExtra(Audioplayer_1590714922_948eec0085_PlaylistManager.EXTRA_FILENAME, filesName);
        intent.putExtra(Audioplayer_1590714922_948eec0085_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null whenever the playlist is stale, missing, unreadable, or the loader was
     * cancelled or failed; the reason is left in status. Only a fresh playlist is handed to
     * AudioService.
     */
    private Playlist loadPlaylist(String playlistId, long maxAgeMillisecs) {
        Playlist playlist = null;

        playlistStore = new PlaylistLoader();
        if (playlistStore != null) {
            try {
                long now = System.currentTimeMillis();

                // Blocks the worker thread until the load finishes, is cancelled or fails.
                playlistStore.load(this, playlistId);

                // On cancel or failure no status is set here, so it stays LOADING and null is
                // returned; onHandleIntent then sorts out the outcome.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long ageMillisecs = now - playlistStore.timestamp;

                    // a non-positive maximum age accepts a saved playlist of any age
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        // Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms
                        // before now, the age exceeds the limit and null is returned. A timestamp
                        // later than now gives a negative age and is also stale.
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }

                    playlist = playlistStore.getPlaylist(this);

                    setStatus(PlaylistStatus.FRESH);

                    // AudioService is told before the caller sends the loaded broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because it is a subclass; reversing the order would
                // turn a missing file into ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE jobs read.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty id skips the write and ends as ERROR_SAVING with an error
     * broadcast carrying that id.
     */
    private void savePlaylist(Playlist playlist, String playlistId) {
        boolean hasError = false;

        if (playlist != null && playlistId != null && !"".equals(playlistId)) {

            setStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistLoader(playlist);

            if (playlistStore == null) {
                return;
            }

            try {
                playlistStore.save(this, playlistId);

                // SAVED is recorded before the broadcast, so a receiver that calls loadStatus sees
                // the final state.
                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(playlistId);
            } catch (IOException e) {
                e.printStackTrace();
                hasError = true;
            }
        } else {
            hasError = true;
        }

        if (hasError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistId, null);
        }
    }

    /**
     * Matches the prefix of the action and broadcast names, not the shorter prefix used by the
     * extras.
     */
    public static String getPackagePrefix() {
        return "com.dratebex.myasmr.Audioplayer_1590714922_948eec0085.PlaylistManager.";
    }

    /**
     * Updates the in-memory status and the persisted one together, so the static checks agree with
     * what broadcasts report.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        saveStatus(PREF_STATUS, status);
    }

    /**
     * Static and context-based so components outside the service can read the last status. Gives
     * UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * commit() writes synchronously on the calling thread, so the value is stored before the next
     * step runs; its result is ignored.
     */
    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {

                editor.putString(key, status.name());

                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast method uses this manager, so it must exist before any intent is handled;
        // the service lifecycle calls onCreate first.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * While a save is running, the loader is left alone so the write can complete. Any pending or
     * running expander is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending()
                    || playlistStore.isRunning())) {
                playlistStore.state = PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending()
                || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time. A null intent or an unmatched action does
     * nothing, so CANCEL intents that reach this method have no effect here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;

        if (intent != null) {
            action = intent.getAction();

            if (Audioplayer_1590714922_948eec0085_PlaylistManager.ACTION_LOAD.equals(action)) {
                // LOADING is stored first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                String playlistId = intent.getStringExtra(Audioplayer_1590714922_948eec0085_PlaylistManager.EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(Audioplayer_1590714922_948eec0085_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);

                if (playlistId != null && !"".equals(playlistId)) {
                    Playlist playlist = loadPlaylist(playlistId, maxAgeMillisecs);

                    // Cancellation wins over the result. A playlist loaded just before the cancel
                    // is dropped, and currentPlaylist is left as it was.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistId, null);
                        return;
                    }

                    if (playlist != null) {
                        broadcastPlaylistLoaded(playlistId, playlist);
                        return;
                    }

                    // Covers STALE, NOT_FOUND, ERROR_LOADING and a failed loader; the status extra
                    // tells receivers which one happened.
                    broadcastPlaylistNotLoaded(playlistId);
                    return;
                }

                // Reached only when the filename extra is null or empty.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistId, null);
                return;
            }

            if (Audioplayer_1590714922_948eec0085_PlaylistManager.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;

                // The job works on this snapshot of the shared playlist; its id is reported in any
                // error broadcast.
                Playlist currentPlaylist = Audioplayer_1590714922_948eec0085_PlaylistManager.currentPlaylist;
                String playlistId = null;

                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.id;

                    // Each array resource id defaults to 0 when the extra is absent.
                    int filesResId = intent.getIntExtra(Audioplayer_1590714922_948eec0085_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(Audioplayer_1590714922_948eec0085_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(Audioplayer_1590714922_948eec0085_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(Audioplayer_1590714922_948eec0085_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

                    String playlistFile = intent.getStringExtra(Audioplayer_1590714922_948eec0085_PlaylistManager.EXTRA_FILENAME);

                    // True only if the flag is set and the filename is not empty. A null filename
                    // passes the empty check and then makes savePlaylist report ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(playlistFile) && intent.getBooleanExtra(Audioplayer_1590714922_948eec0085_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before any resources are read, so a cancel that arrives early skips
                    // the build.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (currentPlaylist != null) {

                        Resources resources = getResources();
                        if (resources != null) {

                            // Each expansion starts a new expander from the snapshot's id and
                            // title, then copies the remaining metadata across.
                            expander = new PlaylistExpander(currentPlaylist.id, currentPlaylist.title);

                            if (expander != null) {

                                String[] mediaFiles = resources.getStringArray(filesResId);
                                String[] mediaTitles = resources.getStringArray(titlesResId);
                                String[] mediaDescs = resources.getStringArray(descriptionsResId);
                                String[] mediaTrackTypes = resources.getStringArray(trackTypesResId);

                                expander.description = currentPlaylist.description;
                                expander.artwork = currentPlaylist.artwork;
                                expander.author = currentPlaylist.author;
                                expander.category = currentPlaylist.category;

                                // The four arrays are passed in matching order, one entry per
                                // track, and build() produces the expanded playlist.
                                playlist = expander.addTracks(mediaFiles, mediaTitles, mediaDescs, mediaTrackTypes).build();
                            }
                        }

                    }

                    // The main thread can call cancel() while the build runs; a cancelled expander
                    // overrides any playlist it produced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (playlist != null) {
                        // Status, AudioService and the broadcast come before the optional save.
                        // The broadcast also replaces currentPlaylist, so a save started later
                        // through SAVE sees the expanded playlist.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(playlist);

                        broadcastPlaylistExpanded(playlist);

                        if (saveAfterExpanding) {
                            savePlaylist(playlist, playlistFile);
                        }
                        return;
                    }

                }
                // Reached when there is no current playlist, no resources, or the build returned
                // null.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);

                return;
            }

            if (Audioplayer_1590714922_948eec0085_PlaylistManager.ACTION_SAVE.equals(action)) {
                // Saves the shared currentPlaylist under the filename extra; if either is missing,
                // savePlaylist ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = currentPlaylist;
                String playlistId = intent.getStringExtra(Audioplayer_1590714922_948eec0085_PlaylistManager.EXTRA_FILENAME);

                savePlaylist(playlist, playlistId);

                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;

        if (intent != null) {
            action = intent.getAction();

            if (Audioplayer_1590714922_948eec0085_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistStore != null) {
                    // Cancels by setting the state field directly; load and onHandleIntent see it
                    // through isCancelled().
                    playlistStore.state = PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Also makes the loaded playlist the shared current one, so later EXPAND and SAVE jobs work on
     * it.
     */
    private void broadcastPlaylistLoaded(String playlistId, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = playlist;

            intent.putExtra(EXTRA_FILENAME, playlistId);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = playlist;

            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Carries the status so receivers can tell a stale playlist from a missing or unreadable one.
     */
    private void broadcastPlaylistNotLoaded(String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Load and save errors pass the filename, and expand errors pass the playlist id. Each extra
     * is added only when it is not null, so receivers must handle either one being absent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }
}
