/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome through local broadcasts. A static current playlist is shared between requests: a load
 * sets it, an expand reads and replaces it, and a save writes it out. This means an expand needs
 * an earlier load or a setCurrentPlaylist call. Every status change is kept in a field and also
 * persisted to SharedPreferences, so other components can query progress through the static
 * helpers. A cancel request arrives through onStartCommand on the main thread and raises volatile
 * flags that the worker checks.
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
 * Background service that loads, expands and saves playlists.
 */

public class Audioplayer_1590715173_245cb6ab06_PlaylistManager extends IntentService {

    /**
     * Passed to super in the constructor as the name of the worker thread.
     */
    private static final String CLASSNAME = Audioplayer_1590715173_245cb6ab06_PlaylistManager.class.getSimpleName();
    /**
     * Common prefix for all action and broadcast names. PKG_PREFIX is initialised from it during
     * static initialisation.
     */
    public static String getPrefix() {
        return "com.example.myasmr.Audioplayer_1590715173_245cb6ab06.PlaylistManager.";
    }

    private static final String PKG_PREFIX = getPrefix();
    private static final String ACTION_PREFIX = PKG_PREFIX;

    /**
     * Compared against the incoming intent action in onHandleIntent and onStartCommand.
     * ACTION_SAVE is public so other classes can build save requests.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Extra keys use their own prefix, which differs from the one used for actions.
     */
    private static final String EXTRA_PREFIX = "com.example.myasmr.PlaylistManager.extra.";

    // Parameters for ACTION_LOAD
    // Name of playlist file to load
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    // Max age in millisecs of a stored playlist that may still be used, default 24 hours.
    // Use 0 for no limit, just use what we've got even if it's very stale
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    // Parameters for ACTION_EXPAND
    // Resource ids of file track info - required
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    /**
     * Like the files id, each of these ids defaults to 0 when absent. Each is handed to
     * getStringArray during expansion, and the four arrays are passed together to addTracks.
     */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    // true if save expanded playlist after expansion
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // Broadcasts
    private static final String BCAST_PREFIX =
            ACTION_PREFIX + "broadcast.";
    /**
     * LOADED carries the filename and playlist id, and NOT_LOADED carries the status and filename.
     * EXPANDED carries the playlist id, and SAVED carries the filename.
     */
    private static final String ACTION_PLAYLIST_LOADED =
            BCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            BCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            BCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED =
            BCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * Carries the status name plus the filename or playlist id when either is known.
     */
    private static final String ACTION_ERROR =
            BCAST_PREFIX + "ERROR";
    /**
     * Holds PlaylistStatus.name(), so receivers can recover the enum with valueOf.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * These fields are volatile because onStartCommand and onDestroy read and change them on the
     * main thread while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true, so once a cancel arrives every later request handled by this instance
     * ends as cancelled.
     */
    private volatile boolean cancelled;
    // Shared storage variables
    private static Playlist currentPlaylist;
    /**
     * Assigned in onCreate, so broadcasts depend on onCreate having run.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Returns null when the load is cancelled or fails, or when the playlist is stale, missing or
     * unreadable. It records STALE, NOT_FOUND or ERROR_LOADING as it goes, but leaves the status
     * at LOADING when the loader reports cancellation or failure.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return playlist;
        }
        try {
            // Taken before the load, so age is measured from the start of the request.
            long timeNow = System.currentTimeMillis();
            loader.load(this, filename);
            if (loader.isCancelled() || loader.hasFailed()) {
                return playlist;
            }
            // With the default 86400000 ms, a playlist stamped 25 hours ago has an age of 90000000
            // ms and is rejected as STALE. A timestamp in the future gives a negative age and is
            // rejected too. A maxAge of 0 skips the check.
            long age = timeNow - loader.timestamp;
            if (maxAgeMillisecs > 0 &&
                    (age < 0 || age > maxAgeMillisecs)) {
                // Indicate the stored playlist is too old
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService hears of the playlist here, before onHandleIntent checks for
            // cancellation.
            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * A null or empty playlist or filename yields ERROR_SAVING and an error broadcast, and no file
     * is written. Otherwise the status goes SAVING, then SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename) ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // The loader field is replaced here, so a cancel arriving during the save marks this save
        // loader.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(bcastIntent);
    }

    private static final String STATUS_PREFS_NAME = "com.example.myasmr.Audioplayer_1590715173_245cb6ab06.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Every status change goes through here, so the field and the persisted copy change together.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus(STATUS_KEY, newStatus);
    }

    /**
     * Static so any component with a context can query progress without binding. It returns
     * UNKNOWN when no status has been stored yet. Values are written only with name(), so valueOf
     * gets back the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = context.getSharedPreferences(STATUS_PREFS_NAME,
                Context.MODE_PRIVATE);

        if (sharedPreferences != null && sharedPreferences.contains(STATUS_KEY)) {
            currentStatus =
                    PlaylistStatus.valueOf(
                            sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return currentStatus;
    }

    /**
     * commit() writes synchronously on the calling thread, which is normally the worker thread.
     */
    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPreferences = getSharedPreferences(STATUS_PREFS_NAME,
                Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, value.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Reads the status field, so every caller sets the failing status before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(ACTION_ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(bcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1590715173_245cb6ab06_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * These helpers read the persisted status rather than the field, so they work from a context
     * other than this service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return currentStatus == PlaylistStatus.LOADING ||
                currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return currentStatus == PlaylistStatus.SAVING ||
                currentStatus == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1590715173_245cb6ab06_PlaylistManager() {
        super(CLASSNAME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained once per instance, before any intent is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader in use for saving is left alone, while loading and expanding are cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                // We have no option but to cancel loading if we're being destroyed by Android
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // We have no option but to cancel expanding if we're being destroyed by Android
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService delivers intents here one at a time, in arrival order, on its worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded even before validation, so an empty filename passes from
                // LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the limit is 24 hours. createLoadIntent always supplies
                // 0 instead.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation outranks a successful load, so the loaded playlist is discarded and
                // CANCELLED_LOADING is broadcast.
                if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A loaded playlist becomes the current one before LOADED is broadcast. A null
                // result sends NOT_LOADED with whatever status loadPlaylist left behind.
                if (playlist != null) {
                    if (playlist != null) {
                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        bcastIntent.putExtra(EXTRA_FILENAME, filename);
                        bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(bcastIntent);
                    }
                } else {
                    Intent bcastIntent = new Intent();
                    bcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bcastIntent.putExtra(EXTRA_STATUS, status.name());
                    bcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(bcastIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Expansion builds on the current playlist, so it fails with ERROR_EXPANDING if
                // nothing has been loaded or set.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                String playlistId = null;
                currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                playlistId = currentPlaylist.id;
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String storedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty filename forces this to false. A null filename with the flag set
                // still reaches savePlaylist, which then reports ERROR_SAVING.
                boolean saveAfterExpanding = "".equals(storedPlaylistFilename) ? false :
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // A cancel already received stops the request before any resources are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else if (currentPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander starts from the current playlist's id and title and copies
                        // its description, artwork, author and category, so the expanded playlist
                        // keeps that metadata alongside the new tracks.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descrs = resources.getStringArray(descrResId);
                            String[] trackTypeStrs = resources.getStringArray(trackTypesResId);
                            expander.description = currentPlaylist.description;
                            expander.artwork = currentPlaylist.artwork;
                            expander.author = currentPlaylist.author;
                            expander.category = currentPlaylist.category;
                            playlist = expander.addTracks(files, titles, descrs, trackTypeStrs).build();
                        }
                    }
                }
                // A cancelled expander outranks any built result.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (playlist != null) {
                    // On success, AudioService is told first, then the current playlist is
                    // replaced and EXPANDED is broadcast. An optional save then moves the status
                    // on to SAVING and then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(bcastIntent);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, storedPlaylistFilename);
                    }
                    return;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current, and an absent one ends in ERROR_SAVING.
                currentPlaylist = getCurrentPlaylist();
                String storedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, storedPlaylistFilename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // This action is handled by onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread as soon as an intent arrives, so a cancel takes effect while the
     * worker is still busy. The cancel intent is still passed to super, queued, and later ignored
     * by onHandleIntent.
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
                // Stop the service in any case no matter what state we're in
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Passes a max age of 0, so any stored playlist is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1590715173_245cb6ab06_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
}
