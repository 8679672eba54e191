/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, and
 * reports each outcome to receivers in the same app through local broadcasts. Each step records a
 * PlaylistStatus both in a field and in shared preferences, so other components can check progress
 * through the static readStatus helpers without binding to the service. A successful load or
 * expand replaces the static current playlist, which a later save request writes to a file; an
 * expand can also save straight away. Cancel requests are handled in onStartCommand on the main
 * thread and mark the shared loader and expander as cancelled, and onHandleIntent checks for this
 * after each long step.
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

/**
 * An {@link IntentService} subclass for saving and loading playlists
 * in the background.
 */
public class Audioplayer_PlaylistManager extends IntentService {
    public static final String ACTION_LOAD =
            "com.dratebex.myasmr.Audioplayer_1590711219_8006513e4b.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.dratebex.myasmr.Audioplayer_1590711219_8006513e4b.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.dratebex.myasmr.Audioplayer_1590711219_8006513e4b.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.dratebex.myasmr.Audioplayer_1590711219_8006513e4b.PlaylistManager.action.CANCEL";
    /**
     * Broadcast actions are sent through LocalBroadcastManager, so only receivers registered in
     * this app's process get them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.dratebex.myasmr.Audioplayer_1590711219_8006513e4b." +
                    "PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.dratebex.myasmr.Audioplayer_1590711219_8006513e4b." +
                    "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.dratebex.myasmr.Audioplayer_1590711219_8006513e4b." +
                    "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.dratebex.myasmr.Audioplayer_1590711219_8006513e4b." +
                    "PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
            "com.dratebex.myasmr.Audioplayer_1590711219_8006513e4b." +
                    "PlaylistManager.broadcast.ERROR";
    /**
     * EXTRA_STATUS carries status.name() in the error and not-loaded broadcasts; the resource ID
     * extras are read only by the expand request.
     */
    public static final String EXTRA_FILENAME =
            "com.dratebex.myasmr.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
            "com.dratebex.myasmr.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID =
            "com.dratebex.myasmr.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.dratebex.myasmr.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.dratebex.myasmr.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.dratebex.myasmr.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.dratebex.myasmr.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.dratebex.myasmr.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS =
            "com.dratebex.myasmr.PlaylistManager.extra.STATUS";
    /**
     * Status is stored under KEY_STATUS in this private preferences file, so readStatus can see it
     * from any context in the app.
     */
    private static final String PREFS_NAME =
            "com.dratebex.myasmr.Audioplayer_1590711219_8006513e4b.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    /**
     * The worker thread writes this and onDestroy reads it on the main thread, which is why it is
     * volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set from onStartCommand on the main thread and read by the worker thread; nothing in this
     * class clears it, so it stays set for the rest of this instance's requests.
     */
    private volatile boolean cancelled;
    /**
     * Loader and expander hold the work in progress so the cancel path and onDestroy can reach it;
     * savePlaylist also reuses the loader field.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives any single service instance and is shared with the get/set helpers
     * below.
     */
    private static Playlist currentPlaylist;

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // loadPlaylist treats a max age of 0 or less as no limit, so a saved playlist of any age
        // is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);    // force load
        return intent;
    }

    public Audioplayer_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1590711219_8006513e4b_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when no status has been saved yet; Enum.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS))
            savedStatus = PlaylistStatus.valueOf(prefs.
                    getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return savedStatus;
    }

    /**
     * These helpers reflect the last status written, which stays in preferences after the service
     * stops.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Get the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Set the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Matches the leading part of every ACTION_ and BROADCAST_ constant, but not the EXTRA_ keys.
     */
    public static String getActionPrefix() {
        return "com.dratebex.myasmr.Audioplayer_1590711219_8006513e4b.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast method depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // try to cancel loading or expanding the playlist
        // if the service was destroyed
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null &&
                (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handle intents received and process load, expand, save requests
     *
     * @param intent intent to process
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent when the service is restarted, so that case does
        // nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before the filename is validated, so isLoadingOrExpanding
                // reports true as soon as work begins.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // loadPlaylist sets the resulting status itself: FRESH, STALE, NOT_FOUND or
                // ERROR_LOADING.
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // Cancellation is checked only after loading returns, so a cancel that arrives
                // during the load overrides any result it produced.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The current playlist is replaced before the broadcast goes out, so receivers
                    // that call getCurrentPlaylist see the new one.
                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
                } else {
                    // A null playlist means stale, missing or failed; EXTRA_STATUS carries the
                    // status name so receivers can tell which.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist oldPlaylist = Audioplayer_PlaylistManager.getCurrentPlaylist();
                String oldPlaylistId = null;
                Playlist newPlaylist = null;
                if (oldPlaylist != null) {
                    oldPlaylistId = oldPlaylist.id;
                    // A missing extra gives an ID of 0, and getStringArray throws
                    // Resources.NotFoundException for an ID with no resource, which propagates out
                    // of onHandleIntent.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off, but a null one passes this test: with
                    // the extra set to true, saveAfterExpanding is true and savePlaylist then
                    // reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Checking before building skips the work when a cancel arrived earlier.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist takes its id, title, album, description and artwork
                            // from the current one; its added tracks come from the four parallel
                            // string arrays passed to addTracks.
                            expander = new Playlist.PlaylistExpander(oldPlaylist.id,
                                    oldPlaylist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.albumId = oldPlaylist.albumId;
                                expander.title = oldPlaylist.title;
                                expander.description = oldPlaylist.description;
                                expander.artwork = oldPlaylist.artwork;
                                newPlaylist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel can arrive while build runs, so the expander is checked again
                    // before the result is used.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    }
                    if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the new playlist before currentPlaylist is
                        // switched to it.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Switched before the broadcast, so receivers that read the current
                        // playlist get the expanded one.
                        currentPlaylist = newPlaylist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(broadcast);
                        if (saveAfterExpanding) {
                            // savePlaylist then moves the status on from EXPANDED to SAVING, then
                            // to SAVED or ERROR_SAVING.
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                } else {
                    // There was no current playlist to expand, so the error broadcast carries
                    // neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current at this moment, whether it was last loaded,
                // expanded or set through setCurrentPlaylist.
                final Playlist playlist = Audioplayer_PlaylistManager.getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancel requests are handled in onStartCommand()
            }
        }
    }

    /**
     * This runs on the main thread before the intent is queued, so a cancel takes effect at once
     * instead of waiting behind queued requests.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any loader or expander
                // that is still running.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, and it reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Load playlist from file given by name. If the saved playlist
     * is older than maxAgeMillis, then the playlist will not be loaded
     *
     * @param filename     name of file storing the playlist
     * @param maxAgeMillis if the saved playlist is older than this, it won't be loaded
     * @return playlist if playlist was successfully loaded; otherwise null
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // A new loader is created for each call and stored in the field so a cancel can reach it
        // while load runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so time spent reading the file does not count
                // toward the playlist's age.
                final long nowMillis = System.currentTimeMillis();
                loader.load(this, filename);
                // Returning here leaves the status as the caller set it.
                if (loader.isCancelled() || loader.hasFailed()) {
                    return null;
                }
                final long age = nowMillis - loader.timestamp;
                // With the one-day default, a playlist saved two hours ago has an age of 7200000
                // and is FRESH, while one dated after now has a negative age and is STALE.
                if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before onHandleIntent makes this playlist current.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Save the playlist to a file named by filename
     *
     * @param playlist playlist to save
     * @param filename name of file to use to save the playlist
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // On invalid input a null filename is left out of the error broadcast by broadcastError.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The loader wraps the playlist and replaces the field, which is why onDestroy skips
            // loader cancellation while SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit writes synchronously on the worker thread, so the status is stored before any
     * broadcast that follows it.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor == null) return;
            editor.putString(key, value.name());
            editor.commit();
        }
    }

    /**
     * The field feeds EXTRA_STATUS in the broadcasts, and the saved copy feeds readStatus in other
     * components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);

    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The status comes from the field, so callers call setStatus before this; null arguments are
     * left out rather than sent as null extras.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }
}
