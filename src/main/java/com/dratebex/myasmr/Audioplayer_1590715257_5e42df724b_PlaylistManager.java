/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. Every phase is stored as a
 * PlaylistStatus in both the status field and shared preferences, so other components can query
 * progress through readStatus and the isLoading, isExpanding and isSaving helpers. The static
 * loadedPlaylist links the requests: LOAD fills it, EXPAND reads it and replaces it, and SAVE
 * writes it out, so EXPAND and SAVE need a playlist loaded first or set through setLoadedPlaylist.
 * CANCEL is handled in onStartCommand on the main thread and sets volatile flags that the worker
 * checks between steps.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1590715257_5e42df724b_PlaylistManager extends IntentService {

    /**
     * Broadcast receivers need this prefix to build the action strings, so getActionPrefix exposes
     * it; extras use the separate extraPrefix.
     */
    private static final String actionPrefix =
            "com.dratebex.myasmr.Audioplayer_1590715257_5e42df724b.PlaylistManager.";

    private static final String extraPrefix = "com.dratebex.myasmr.PlaylistManager.";

    private static final String ACTION_LOAD = actionPrefix + "action.LOAD";
    private static final String ACTION_EXPAND = actionPrefix + "action.EXPAND";
    private static final String ACTION_SAVE = actionPrefix + "action.SAVE";
    private static final String ACTION_CANCEL = actionPrefix + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = actionPrefix + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = actionPrefix + "broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED = actionPrefix + "broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR = actionPrefix + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = extraPrefix + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = extraPrefix + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = extraPrefix + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = extraPrefix + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = extraPrefix + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = extraPrefix + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = extraPrefix + "extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_PLAYLIST_ID = extraPrefix + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = extraPrefix + "extra.STATUS";

    /**
     * One preferences file holds only the last status under PREFS_KEY_STATUS, and any
     * ContextWrapper in the app can read it.
     */
    private static final String PREFS_NAME = "com.dratebex.myasmr.Audioplayer_1590715257_5e42df724b.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives a single service instance and carries the playlist from a LOAD to
     * later EXPAND and SAVE requests.
     */
    private static Playlist loadedPlaylist;
    /**
     * These fields are volatile because the worker thread writes them in onHandleIntent while
     * onStartCommand and onDestroy read or change them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Once CANCEL sets this, no shown code clears it, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last setStatus value; broadcastError and the LOAD failure broadcast send its
     * name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1590715257_5e42df724b_PlaylistManager() {
        super("Audioplayer_1590715257_5e42df724b_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist. A LOAD intent without this
     * extra gets the 24-hour default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590715257_5e42df724b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when the load was not cancelled, did not fail and is not stale. It
     * sets FRESH, STALE, NOT_FOUND or ERROR_LOADING. If the loader cancels or fails, the status is
     * left as the caller's LOADING. Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms
     * before now, staleness exceeds the limit, so null is returned with STALE. A timestamp in the
     * future gives negative staleness and also counts as stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist;
        PlaylistStatus errStatus = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // now is read before load, so the time spent loading does not add to the
                // playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // A non-positive maximum age means the file never goes stale.
                    long stalenessMillisecs = now - loader.timestamp;
                    boolean isStale = maxAgeMillisecs > 0 &&
                            (stalenessMillisecs < 0 ||
                                    stalenessMillisecs > maxAgeMillisecs);
                    if (!isStale) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist here, before onHandleIntent stores it
                        // in loadedPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    playlist = null;
                }
            } catch (FileNotFoundException e) {
                playlist = null;
                errStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                playlist = null;
                errStatus = PlaylistStatus.ERROR_LOADING;
            }
        } else {
            playlist = null;
        }
        // Both exception paths record their status at this one point, after the try block.
        if (errStatus != null) setStatus(errStatus);
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing is stored. Otherwise it parses the string that saveStatus wrote
     * with status.name().
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    public static String getActionPrefix() {
        return actionPrefix;
    }

    /**
     * Lets other code supply the playlist that a later EXPAND or SAVE will use.
     */
    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1590715257_5e42df724b_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Saves only when the playlist is non-null and the filename is non-empty. Success gives SAVED
     * and a saved broadcast. An IOException or invalid input falls through to ERROR_SAVING and an
     * error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is stored before the save starts, so isSaving reports true during it and
            // onDestroy leaves this loader running.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the preferences together, so an in-process reader and readStatus
     * agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_KEY_STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(key, status.name());
                // commit writes synchronously, so the new status is stored by the time setStatus
                // returns.
                ed.commit();
            }
        }
    }

    /**
     * Sends the current status field as EXTRA_STATUS, so each caller runs setStatus first. A null
     * filename or playlist id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers read the persisted status, not the field, so they work without a running
     * instance and show the last value written.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        // EXPANDING counts as loading here and as saving in isSaving.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent reaches onHandleIntent, so the broadcast manager is set
        // before any broadcast is sent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is not cancelled here, so the save can finish. A pending or
        // running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, used when the intent carries no
                // max age.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    String errStatus;
                    // The load counts as cancelled if the cancel flag is set, or if the loader or
                    // an expander left over from an earlier EXPAND reports cancelled.
                    if (!cancelled && (loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            return;
                        } else {
                            // An uncancelled null result sends NOT_LOADED with whatever status
                            // loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
                            // after a failed load.
                            errStatus = BROADCAST_PLAYLIST_NOT_LOADED;
                        }
                    } else {
                        errStatus = BROADCAST_ERROR;
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                    }
                    // One broadcast covers both the not-loaded and the cancelled cases. Its action
                    // is chosen above, and it carries the status and the filename.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(errStatus);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    // Reached when the filename extra is missing or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored before the null check, so the loading and saving helpers
                // report true until this branch sets a final status.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = loadedPlaylist;
                if (playlist != null) {
                    final String plistId = playlist.id;
                    final int def = 0;
                    final boolean saveAfter;
                    // An absent extra yields 0. All four ids must name string arrays for the
                    // getStringArray calls below to succeed.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, def);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, def);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, def);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, def);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    Playlist expandedPlaylist = null;
                    // Only an empty filename forces saveAfter off. A missing filename still reads
                    // the flag, and savePlaylist then turns a null name into ERROR_SAVING.
                    if ("".equals(filename)) saveAfter = false;
                    else
                        saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources r = this.getResources();
                        if (r != null) {
                            // The expander is given the loaded playlist's id, title and playback
                            // state, so the expanded playlist keeps the shuffle, repeat, index and
                            // position.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                final String[] filenames = r.getStringArray(filesId);
                                final String[] titles = r.getStringArray(titlesId);
                                final String[] descriptions = r.getStringArray(descriptionsId);
                                final String[] trackTypes = r.getStringArray(trackTypesId);
                                expander.shuffle = playlist.shuffle;
                                expander.currentIndex = playlist.currentIndex;
                                expander.repeat = playlist.repeat;
                                expander.currentPosition = playlist.currentPosition;
                                // Tracks come from four arrays taken from resources and passed in
                                // the same order.
                                expandedPlaylist = expander
                                        .addTracks(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked after the build, because onStartCommand can cancel
                    // the expander while addTracks or build is running.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the expanded playlist before loadedPlaylist is
                        // switched to it.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedPlaylist = expandedPlaylist;
                            // The broadcast carries only the id; receivers get the playlist
                            // through getLoadedPlaylist.
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                            if (saveAfter) {
                                // The save runs after the expanded broadcast and replaces EXPANDED
                                // with SAVED or ERROR_SAVING.
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever loadedPlaylist holds; if it is null, savePlaylist records
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
