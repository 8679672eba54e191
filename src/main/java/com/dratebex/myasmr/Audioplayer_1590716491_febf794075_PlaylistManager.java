/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step's status is kept both in memory and in private shared preferences, and results go out
 * as local broadcasts. A load reads a file through Playlist.PlaylistLoader, can reject it by age,
 * and stores the result in the static loadedPlaylist; it also notifies AudioService. An expand
 * builds a new playlist from loadedPlaylist plus four string-array resources, replaces it, and can
 * save it to a file afterwards, while a save writes whatever loadedPlaylist holds. Cancel intents
 * are acted on in onStartCommand, before queueing, so they can stop the loader or expander already
 * running.
 */
package com.dratebex.myasmr;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1590716491_febf794075_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names share this prefix, which getPrefix exposes to receivers; extras
     * below use a separate namespace, so senders must use those exact strings.
     */
    private static final String PREFIX = "com.dratebex.myasmr.Audioplayer_1590716491_febf794075.PlaylistManager.";
    private static final String PREFS_NAME = "com.dratebex.myasmr.Audioplayer_1590716491_febf794075.PlaylistManager";
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.dratebex.myasmr.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.dratebex.myasmr.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.dratebex.myasmr.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.dratebex.myasmr.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dratebex.myasmr.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * The single preferences key holding the current PlaylistStatus name, written by saveStatus
     * and read by getStatus.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * Static, so the playlist outlives this service instance and a later expand or save started in
     * a new instance still finds it.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel these
     * objects while onHandleIntent assigns them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Only ever set to true, by a cancel intent; once set, every later load or expand handled by
     * this instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the persisted status, used to fill the status extra of error and
     * not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * A maximum age of 0 switches off the staleness check in loadPlaylist, so a file of any age is
     * accepted; omitting the extra would give the one-day default instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590716491_febf794075_PlaylistManager.class);
        intent.putExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_FILENAME, fileName);
        intent.putExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Missing preferences or a missing key give UNKNOWN; otherwise the stored name is turned back
     * into the enum value written by setStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return (sharedPreferences == null || !sharedPreferences.contains(STATUS_KEY)) ? unknown : PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY, unknown.name()));
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1590716491_febf794075_PlaylistManager() {
        super("Audioplayer_1590716491_febf794075_PlaylistManager");
    }

    /**
     * Returns a playlist only if the load finished, was not cancelled, did not fail and was fresh
     * enough. It sets STALE, FRESH, NOT_FOUND or ERROR_LOADING; a cancelled or failed load returns
     * null without changing status, leaving the caller to decide.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist;
        // Stored in the field, not a local, so onStartCommand and onDestroy can cancel this
        // particular load.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The time is taken before loading, so a slow read does not make the file look
                // older.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (!this.loader.isCancelled()) {
                    if (!this.loader.hasFailed()) {
                        long timestamp = this.loader.timestamp;
                        // A positive maximum age rejects files older than that or dated in the future
                        if (maxAge > 0 && (currentTimeMillis - timestamp < 0 || currentTimeMillis - timestamp > maxAge)) {
                            // Example: maxAge 86400000, now 1000000000, timestamp 900000000 gives
                            // an age of 100000000, which is above the limit, so the load is STALE.
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                        playlist = this.loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before the caller stores it in
                        // loadedPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    }
                }
                return null;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Lets other code supply the playlist that later expand and save requests work on.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1590716491_febf794075_PlaylistManager.loadedPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name ends in ERROR_SAVING with an error broadcast.
     * An IOException also falls through to that path after printing its trace, while success sets
     * SAVED and broadcasts the file name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (!(playlist == null || fileName == null || "".equals(fileName))) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, and onDestroy skips cancelling it while the status is
            // SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    this.loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(fileName);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Writes both copies, so static checks from other components see the same value; commit is
     * synchronous, so each call hits storage on the worker thread.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus(Audioplayer_1590716491_febf794075_PlaylistManager.STATUS_KEY, playlistStatus);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get it.
     */
    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which step failed; file name and
     * playlist id are attached only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return Audioplayer_1590716491_febf794075_PlaylistManager.loadedPlaylist;
    }

    /**
     * These checks read the persisted status, so they still answer after the service has stopped,
     * returning the last value setStatus wrote.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Audioplayer_1590716491_febf794075_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus current = Audioplayer_1590716491_febf794075_PlaylistManager.getStatus(contextWrapper);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus current = Audioplayer_1590716491_febf794075_PlaylistManager.getStatus(contextWrapper);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast in onHandleIntent depends on this; onCreate runs before any intent is
        // delivered.
        this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancels the loader only when it exists, is pending or running, and no save is in
        // progress.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || (!this.loader.isPending() && !this.loader.isRunning()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled whenever it is pending or running, with no exception for
        // saving.
        if (!(this.expander == null || (!this.expander.isPending() && !this.expander.isRunning()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Playlist playlist;
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_FILENAME);
                // Without the extra, the maximum age is 86400000 ms, one day.
                long maxAge = intent.getLongExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist loaded = loadPlaylist(fileName, maxAge);
                // Cancellation wins over a successful result, so a playlist loaded but cancelled
                // is not stored. A cancelled expander left from an earlier intent also counts
                // here.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (loaded != null) {
                    if (loaded != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set only on success; a failed or stale load leaves the previous playlist
                        // in place.
                        Audioplayer_1590716491_febf794075_PlaylistManager.loadedPlaylist = loaded;
                        broadcast.putExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_FILENAME, fileName);
                        broadcast.putExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_PLAYLIST_ID, loaded.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    // The status sent is whatever loadPlaylist left: STALE, NOT_FOUND,
                    // ERROR_LOADING, or still LOADING when the loader failed without throwing.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_STATUS, this.status.name());
                    broadcast.putExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_FILENAME, fileName);
                    this.broadcastManager.sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the current loadedPlaylist; with none, it ends in
                // ERROR_EXPANDING with neither file name nor id.
                playlist = Audioplayer_1590716491_febf794075_PlaylistManager.loadedPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // All four ids must be supplied: a missing one reads as 0, which
                    // getStringArray rejects with Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_FILENAME);
                    // Saving needs the extra set to true and a non-empty file name; a null name
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) ? intent.getBooleanExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    Playlist expanded;
                    // A cancel seen before building returns at once with CANCELLED_EXPANDING.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        expanded = null;
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the id and title; the lines below copy the other
                            // metadata, so the result keeps the loaded playlist's details with
                            // tracks added from the resources.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = this.expander;
                                expander.description = playlist.description;
                                expander.artwork = playlist.artwork;
                                expander.author = playlist.author;
                                expander.settings = playlist.settings;
                                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }
                    // A cancel during building takes precedence over any built result.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before loadedPlaylist is replaced and the expanded
                        // broadcast goes out.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1590716491_febf794075_PlaylistManager.loadedPlaylist = expanded;
                            broadcast.putExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_PLAYLIST_ID, expanded.id);
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                        // Runs after the expanded broadcast, so status moves EXPANDED, then
                        // SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever loadedPlaylist holds now; when it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audioplayer_1590716491_febf794075_PlaylistManager.loadedPlaylist, intent.getStringExtra(Audioplayer_1590716491_febf794075_PlaylistManager.EXTRA_FILENAME));
            } else {
                // Cancelling is handled in onStartCommand
                ACTION_CANCEL.equals(action);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches work already
        // running on the worker thread. stopSelf() with no start id stops the service even with
        // intents still queued. The cancel intent is still passed to super, queued, and does
        // nothing in onHandleIntent.
        if (!(intent == null || !ACTION_CANCEL.equals(intent.getAction()))) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
