/*
 * Runs playlist jobs one at a time on the IntentService worker thread: load a playlist from a
 * file, expand the current playlist with tracks taken from string-array resources, save it to a
 * file, or cancel. Each step records a PlaylistStatus both in a field and in private shared
 * preferences, so other components can query it through the static helpers, and each outcome is
 * reported as a local broadcast. A successfully loaded or expanded playlist is kept in a static
 * field and also handed to AudioService. Cancellation arrives through onStartCommand on the main
 * thread, which sets volatile flags that onHandleIntent checks after the work returns.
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

public class Audioplayer_1590714660_318667d953_PlaylistManager extends IntentService {

    private final static String PACKAGE_PREFIX = "com.dratebex.myasmr.";
    /**
     * TAG also names the shared-preferences file that holds the stored status, so changing it
     * loses the status already written.
     */
    private final static String TAG = PACKAGE_PREFIX + "Audioplayer_1590714660_318667d953" + ".PlaylistManager";
    private final static String ACTION_PREFIX = TAG + ".";
    private final static String EXTRA_PREFIX = PACKAGE_PREFIX + "PlaylistManager.extra.";
    private final static String BROADCAST_PREFIX = TAG + ".broadcast.";
    private final static String LOAD_ACTION = ACTION_PREFIX + "action.LOAD";
    private final static String EXPAND_ACTION = ACTION_PREFIX + "action.EXPAND";
    private final static String SAVE_ACTION = ACTION_PREFIX + "action.SAVE";
    private final static String CANCEL_ACTION = ACTION_PREFIX + "action.CANCEL";
    private final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    // Maximum allowed age of playlist file (if we're loading it) in milliseconds.
    // If the value is 0, it means the file is to be loaded regardless of age.
    private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private final static String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Static, so it outlives this service instance; it is set by a successful load, replaced by
     * the expanded playlist, and read by the expand and save jobs.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;
    /**
     * broadcastError and the not-loaded reply copy this value into EXTRA_STATUS, so the specific
     * status must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel the running job.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a cancel intent and never cleared in this class, so later jobs handled by the
     * same instance also report cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1590714660_318667d953_PlaylistManager() {
        super(Audioplayer_1590714660_318667d953_PlaylistManager.class.getSimpleName());
    }

    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1590714660_318667d953_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 turns off the age check in load; without this extra onHandleIntent would
        // default to one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }

    /**
     * Returns null whenever nothing usable was read: stale, missing or unreadable file, or a
     * loader that was cancelled or failed. In those last two cases no status is written here, so
     * it stays LOADING.
     */
    private Playlist load(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        PlaylistStatus errorStatus = null;

        // Stored in the field rather than a local so that a cancel on the main thread can reach
        // this loader while it reads.
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return null;

        try {
            // Taken before reading, so time spent reading does not count toward the file's age.
            long now = System.currentTimeMillis();
            loader.load(this, fileName);

            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;
                // Example: maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before now give
                // age 90,000,000, which is too old, so STALE. A timestamp later than now (negative
                // age) is also treated as stale.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
                    errorStatus = PlaylistStatus.STALE;
                else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist before onHandleIntent stores it in
                    // currentPlaylist and broadcasts.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            // Caught ahead of IOException because FileNotFoundException is a subclass of it.
            errorStatus = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            errorStatus = PlaylistStatus.ERROR_LOADING;
        }

        if (errorStatus != null)
            setStatus(errorStatus);

        return playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty file name. If either check fails, or writing
     * throws, the status becomes ERROR_SAVING and an error broadcast carries the name, which may
     * be null.
     */
    private void save(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field while status is SAVING; onDestroy checks that status and leaves
            // this loader running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;

            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    public static String actionPrefix() { return ACTION_PREFIX; }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Reads from preferences rather than the field, so it works from any component and after this
     * service has been destroyed; UNKNOWN when no status was ever stored.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(TAG, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS"))
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus s = getStoredStatus(contextWrapper);
        // EXPANDING counts as both loading and saving, since an expand job may end with a save.
        return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus s = getStoredStatus(contextWrapper);
        return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    private void putStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEd = prefs.edit();
            if (prefsEd != null) {
                prefsEd.putString(key, status.name());
                // commit writes synchronously, so the stored status is already on disk when the
                // following broadcast reaches receivers that call getStoredStatus.
                prefsEd.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
            intent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }
    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so it exists before any intent is handled; every broadcast method relies on
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // An unfinished load is cancelled on destroy, but not while saving, so a save in progress
        // is not interrupted.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty name fails at once with ERROR_LOADING, without creating a
                // loader.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = load(fileName, maxAgeMillis);

                // Cancellation is checked before the result, so a cancelled job reports
                // CANCELLED_LOADING even if a playlist was read. A cancelled expander left over
                // from an earlier expand job also counts.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (playlist == null) {
                    Intent reply = new Intent();
                    reply.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    reply.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status load left behind: STALE, NOT_FOUND, ERROR_LOADING, or
                    // still LOADING when the loader failed without throwing.
                    reply.putExtra(EXTRA_STATUS, status.name());
                    reply.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(reply);
                } else if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Only a successful load replaces the static playlist; failed loads keep the
                    // previous one.
                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, fileName);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if (EXPAND_ACTION.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;

                // A local snapshot, so the whole expansion works on one playlist even though the
                // static field is replaced further down.
                final Playlist currentPlaylist = this.currentPlaylist;

                boolean save = false;
                String fileName = null;

                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = currentPlaylist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null name passes this check, so save becomes true; save() then rejects the
                    // null and reports ERROR_SAVING after the expansion succeeds.
                    if (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        save = true;
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else {
                        Resources resources = null;
                        if (currentPlaylist != null && ((resources = getResources()) != null)) {
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {
                                String[] filenames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                expander.description = currentPlaylist.description;
                                expander.category = currentPlaylist.category;
                                expander.author = currentPlaylist.author;
                                expander.artwork = currentPlaylist.artwork;
                                // The new playlist keeps the current playlist's id, title and
                                // metadata and adds the tracks from the four resource arrays.
                                playlist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Expander cancellation (from onStartCommand or onDestroy) wins over any partly
                    // built result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first, then the static playlist is replaced and
                        // broadcast, and the optional save runs last, moving the status from
                        // EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1590714660_318667d953_PlaylistManager.currentPlaylist = playlist;  // at this point currentPlaylist becomes the expanded version.
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        if (save)
                            save(playlist, fileName);
                    }
                }
            } else if (SAVE_ACTION.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the static field holds; if nothing was loaded or expanded, save
                // reports ERROR_SAVING.
                save(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (CANCEL_ACTION.equals(action)) {
                // Nothing to do here: onStartCommand already acted on the cancel when it arrived,
                // and this queued copy only reaches the worker afterwards.
                return;
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect on the running
     * job immediately instead of waiting behind it; stopSelf then leads to onDestroy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && CANCEL_ACTION.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
