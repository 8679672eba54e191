/*
 * Runs playlist work one request at a time on an IntentService worker thread: loading a stored
 * playlist, expanding the current one with tracks from string-array resources, and saving it. Each
 * step records a PlaylistStatus both in the status field and in SharedPreferences, so the static
 * helpers such as readStatus and isExpanding can report progress to other components. The result
 * is reported as a local broadcast, and the playlist is kept in the static currentPlaylist. Expand
 * and save both work on currentPlaylist, so a load or setCurrentPlaylist must come first. Cancel
 * requests are handled in onStartCommand on the main thread, which flags the active loader or
 * expander; onHandleIntent checks those flags once the work returns.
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

public class Audioplayer_1590716704_fbf20b191a_PlaylistManager extends IntentService {

    // Status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // intent actions constants
    private static final String ACTION_PREFIX = "com.dratebex.myasmr.Audioplayer_1590716704_fbf20b191a.PlaylistManager.";
    /**
     * Actions accepted by onHandleIntent; ACTION_CANCEL is acted on in onStartCommand instead.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // local broadcasts constants
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    /**
     * Local broadcast actions sent back to the app with the result of each request.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    // intent extras constants
    private static final String EXTRA_PREFIX = "com.dratebex.myasmr.PlaylistManager.extra.";
    /**
     * Extra keys shared by the request intents and the result broadcasts.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    // SharedPreferences
    private static final String PREFS_NAME = "com.dratebex.myasmr.Audioplayer_1590716704_fbf20b191a.PlaylistManager";
    /**
     * Key under which setStatus stores the status name, and which readStatus reads back.
     */
    private static final String PREFS_STATUS = "STATUS";

    // Max age of playlist defaults
    private static final long DEFAULT_MAX_AGE_MILLISECS = android.text.format.DateUtils.DAY_IN_MILLIS;

    /**
     * Static, so it is shared across service instances and with callers of getCurrentPlaylist and
     * setCurrentPlaylist. It is replaced only after a successful load or expand.
     */
    private static Playlist currentPlaylist = null;

    private LocalBroadcastManager broadcastManager;

    // Playlist storage (read / write)
    private volatile Playlist.PlaylistLoader storage = null;

    /**
     * Kept in a field, like storage, so onStartCommand and onDestroy can cancel an expansion that
     * is still running.
     */
    private volatile Playlist.PlaylistExpander expander = null;
    /**
     * Set on the main thread by a cancel request and read by the worker thread after a load or
     * expand returns.
     */
    private volatile boolean cancelled = false;


    public Audioplayer_1590716704_fbf20b191a_PlaylistManager() {
        super("Audioplayer_1590716704_fbf20b191a_PlaylistManager");
    }

    /**
     * Sets a max age of 0, which loadPlaylist treats as no age limit, so any playlist read without
     * error counts as fresh.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i;
        i = new Intent(ACTION_LOAD, null, context, Audioplayer_1590716704_fbf20b191a_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns the playlist only when the read succeeded and its age is within the limit. It
     * returns null when the playlist is stale, the file is missing, or an IOException occurs, each
     * with its own status. If the loader ends cancelled or failed without throwing, the status is
     * left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Stored in the field before reading so a cancel arriving meanwhile can reach this loader.
        storage = new Playlist.PlaylistLoader();
        try {
            long nowTimestamp = System.currentTimeMillis();
            if (storage != null) {
                // trying to load playlist
                storage.load(this, filename);
                // A cancelled or failed read does not throw, so it is checked here and falls
                // through to return null.
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // successfully loaded playlist
                    long storageAge = nowTimestamp - storage.timestamp;
                    // Example: maxAge 86,400,000 and a playlist saved 90,000,000 ms ago gives
                    // STALE. A timestamp in the future gives a negative age, which is also stale
                    // unless maxAge is 0 or less.
                    if (maxAgeMillisecs <= 0 || (storageAge >= 0 && storageAge <= maxAgeMillisecs)) {
                        playlist = storage.getPlaylist(this);
                        // set status fresh
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // set status stale
                        setStatus(PlaylistStatus.STALE);
                        // Here playlist is still null, so a stale playlist is reported as not
                        // loaded.
                        return playlist;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // set status not found
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            // set status error loading
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. A stored string that is not a
     * PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(PREFS_STATUS))) {
            String statusStr = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets callers supply the playlist that a later expand or save works on, without loading one.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast; a
     * null filename is simply left out of the broadcast. Otherwise the playlist is wrapped in a
     * new loader and written. Success gives SAVED and PLAYLIST_SAVED; an IOException gives
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            // set status error saving
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        // set status saving
        setStatus(PlaylistStatus.SAVING);
        // Replaces storage, so cancel requests target this writer. While the status is SAVING,
        // onDestroy leaves it running.
        storage = new Playlist.PlaylistLoader(playlist);
        if (storage != null) {
            try {
                // saving playlist
                storage.save(this, filename);
                // set status saved
                setStatus(PlaylistStatus.SAVED);
                // send PLAYLIST SAVED with filename
                sendSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // set status error saving
        setStatus(PlaylistStatus.ERROR_SAVING);
        // send ERROR SAVING broadcast
        sendErrorBroadcast(filename, null);
    }

    /**
     * Updates the field and the stored copy together, so the broadcasts and readStatus agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_STATUS, status);
    }

    private void sendSavedBroadcast(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Puts the filename into the Intent
        localIntent.putExtra(EXTRA_FILENAME, filename);
        // Broadcasts the Intent to receivers in this app.
        broadcastManager.sendBroadcast(localIntent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // status as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * The filename and playlist id extras are added only when not null, so receivers must allow
     * for either being absent.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Puts the error status into the Intent
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            localIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        // Broadcasts the Intent to receivers in this app.
        broadcastManager.sendBroadcast(localIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the stored status, not the field. The result stays whatever was last
     * written, even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        // Every broadcast uses broadcastManager, and onCreate runs before any intent is handled.
        super.onCreate();
        // get a reference to the broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running read is cancelled, but not while the status is SAVING, so a write in progress
        // is not cut off. A running expansion is always cancelled.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            // try to stop reading or writing
            storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // try to cancel expansion
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // set status loading
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always supplies 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checked after the load returns, since a cancel only flags the loader. The
                    // expander check also catches an expansion cancelled earlier in this instance.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // set status loading cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // send ERROR CANCELLED broadcast
                        sendErrorBroadcast(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        // send PLAYLIST LOADED broadcast
                        Intent localIntent = null;
                        if (playlist != null) {
                            localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so a receiver calling
                            // getCurrentPlaylist gets the newly loaded playlist.
                            currentPlaylist = playlist;
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(localIntent);
                        }
                        return;
                    } else {
                        // send PLAYLIST NOT LOADED broadcast with status
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here tells receivers why loading failed: STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING if the loader failed without throwing.
                        localIntent.putExtra(EXTRA_STATUS, status.name());
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(localIntent);
                        return;
                    }
                } else {
                    // set status error loading
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // send ERROR LOADING broadcast
                    sendErrorBroadcast(filename, null);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // set status expanding
                setStatus(PlaylistStatus.EXPANDING);
                // grab playlist from currentPlaylist and expand
                Playlist oldPlaylist = currentPlaylist;
                Playlist playlist = null;
                String playlistId = null;
                Intent localIntent = null;
                if (oldPlaylist != null) {
                    // make a copy of playlistId so that at the end we can still identify it even if playlist is null
                    playlistId = oldPlaylist.id;
                    // Each id must name a string-array resource for getStringArray below; the
                    // default 0 names none.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // True only when the flag is set and the filename is not empty. A null
                    // filename passes this check, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this point skips building entirely.
                    if (cancelled) {
                        // set status expansion cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // send ERROR CANCELLED broadcast
                        sendErrorBroadcast(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before addTracks runs so a cancel can interrupt
                            // it. The old playlist's id, title and metadata are carried over into
                            // the expander.
                            expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.description = oldPlaylist.description;
                                expander.artwork = oldPlaylist.artwork;
                                expander.category = oldPlaylist.category;
                                expander.tags = oldPlaylist.tags;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Catches a cancel that interrupted addTracks during the build.
                    if (expander != null && expander.isCancelled()) {
                        // set status expansion cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // send ERROR CANCELLED broadcast
                        sendErrorBroadcast(null, oldPlaylist.id);
                        return;
                    }
                    if (playlist != null) {
                        // set status playlist expanded
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService gets the new playlist before currentPlaylist is replaced
                        // and before the broadcast.
                        AudioService.onPlaylistExpanded(playlist);

                        // send PLAYLIST EXPANDED broadcast
                        if (playlist != null) {
                            localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing currentPlaylist here means a later ACTION_SAVE writes the
                            // expanded playlist.
                            currentPlaylist = playlist;
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(localIntent);
                        }
                        // Runs after the EXPANDED broadcast, so the status moves on from EXPANDED
                        // to SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    } else {
                        // set status error expanding
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // send ERROR EXPANDING broadcast
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    // set status error expanding
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // send ERROR EXPANDING broadcast
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // set status saving
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again itself. A null currentPlaylist gives
                // ERROR_SAVING.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // this is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued. A cancel is therefore acted on at once
     * rather than waiting behind a running load or expand.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Read by onHandleIntent after the current work returns, so that work ends as
                // cancelled rather than as a success.
                cancelled = true;
                if (storage != null) {
                    // try to stop reading or writing
                    storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    // try to cancel expansion
                    expander.cancel();
                }
                // stop the service
                stopSelf();
            }
        }
        // The superclass queues every intent, CANCEL included; onHandleIntent then does nothing
        // with CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

}
