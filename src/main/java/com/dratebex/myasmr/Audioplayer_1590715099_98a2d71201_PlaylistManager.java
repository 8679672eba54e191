/*
 * An IntentService that loads, expands and saves a playlist on its worker thread and reports each
 * outcome through local broadcasts. A load reads a file through Playlist.PlaylistLoader, checks
 * its age, and keeps the result in the static loadedPlaylist. Expand and save both start from that
 * static field, so a successful load or a setLoadedPlaylist call has to come first. Each step
 * records a PlaylistStatus in a volatile field and in private SharedPreferences, so other
 * components can poll progress through readStatus and the isX helpers. Cancel intents are caught
 * in onStartCommand on the main thread, which sets flags the worker checks.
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

public class Audioplayer_1590715099_98a2d71201_PlaylistManager extends IntentService {
    /**
     * Replaced by a new loader on every load and save. onStartCommand and onDestroy read it from
     * the main thread to mark it cancelled, which is why it is volatile.
     */
    private volatile Playlist.PlaylistLoader playlistStorage;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Mirrors the last value written by setStatus. broadcastError and the NOT_LOADED broadcast
     * send its name as EXTRA_STATUS. It starts as UNKNOWN for each new service instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Preferences file shared by saveStatus and readStatus; renaming it drops the stored status.
     */
    private static final String SP_ID = "com.dratebex.myasmr.Audioplayer_1590715099_98a2d71201" + "." + "PlaylistManager";
    /**
     * Ends with a dot, so appended names form values such as "...PlaylistManager.action.LOAD".
     */
    private static final String ACTION_PREFIX = "com.dratebex.myasmr.Audioplayer_1590715099_98a2d71201" + "." + "PlaylistManager" + ".";

    static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";
    static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND";
    static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";
    static final String ACTION_CANCEL_PLAYLIST = ACTION_PREFIX + "action.CANCEL";

    static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    public static final String EXTRA_MAX_AGE_MILLISECS = "com.dratebex.myasmr.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME = "com.dratebex.myasmr.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = "com.dratebex.myasmr.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dratebex.myasmr.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.dratebex.myasmr.PlaylistManager.extra.STATUS";

    /* Local broadcast */
    private LocalBroadcastManager broadcaster;

    /**
     * Set only by onStartCommand and never reset in this instance. Once true, later load and
     * expand intents handled by this instance end as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives the service instance while the process lives and is shared with
     * callers through getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

    private static final String STATUS = "STATUS";

    public Audioplayer_1590715099_98a2d71201_PlaylistManager() {
        // The name passed to super becomes the name of the worker thread.
        super("Audioplayer_1590715099_98a2d71201" + "_" + "PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Also true during EXPANDING, because an expand can end in a save when
     * EXTRA_SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSaving(ContextWrapper cw) {
        PlaylistStatus currentStatus = readStatus(cw);
        return ((currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * EXPANDING counts as loading too.
     */
    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus currentStatus = readStatus(cw);
        return ((currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus currentStatus = readStatus(cw);
        return ((currentStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. The stored value is written by
     * saveStatus as an enum name; a string that is not a constant name would make valueOf throw.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(SP_ID, Context.MODE_PRIVATE);
        if(sp != null && sp.contains(STATUS)) {
            currentStatus = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return currentStatus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any intent is handled, because every broadcast path uses it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, the loader is not marked cancelled, so a write in progress
        // is left alone. The expander below is cancelled in every case.
        if(status != PlaylistStatus.SAVING) {
            if (playlistStorage != null) {
                if(playlistStorage.isRunning() || playlistStorage.isPending()) {
                    playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if(playlistExpander != null) {
            if(playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is persisted before validation, so pollers see the request at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms is 24 hours. createLoadIntent passes 0, which turns
                // off the age check in loadPlaylist.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null filename leaves the filename extra out of the error broadcast. An empty
                // filename is sent as "".
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // This local variable shadows the static field; the static field changes only
                // through setLoadedPlaylist below.
                Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                // Cancellation is checked after reading, so a playlist that was already read is
                // thrown away and the static field keeps its old value.
                // AudioService.onPlaylistLoaded may already have been called inside loadPlaylist.
                if (cancelled || (playlistStorage != null && playlistStorage.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())
                        ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if(loadedPlaylist != null) {
                    if(loadedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is stored before the broadcast, so receivers calling
                        // getLoadedPlaylist get the new one.
                        setLoadedPlaylist(loadedPlaylist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // A null result without cancellation carries whatever loadPlaylist set: STALE,
                    // NOT_FOUND or ERROR_LOADING. If the loader reported failure without throwing,
                    // the status is still LOADING. EXTRA_STATUS tells receivers which case
                    // occurred.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            }
            else if(ACTION_SAVE_PLAYLIST.equals(action)) {
                // Saves the static loadedPlaylist. savePlaylist sets SAVING again and turns a null
                // playlist into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            }
            else if(ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Takes a snapshot, so a concurrent setLoadedPlaylist cannot swap the playlist in
                // the middle of expansion.
                final Playlist thisPlaylist = loadedPlaylist;
                Playlist expandedPlaylist = null;
                final String playlistId = thisPlaylist != null ? thisPlaylist.id : null;
                if(thisPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else {
                    // The ids default to 0, which names no resource, and getStringArray throws
                    // Resources.NotFoundException for it. Callers must supply all four array ids.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String outputFile = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag to be true and outputFile to be something other than
                    // "". A null outputFile passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(outputFile) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived earlier stops the work before any resources are read.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, thisPlaylist.id);
                        return;
                    }
                    else {
                        Resources resources = thisPlaylist != null ? getResources() : null;
                        if(resources != null) {
                            playlistExpander = new Playlist.PlaylistExpander(thisPlaylist.id, thisPlaylist.title);

                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descs = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // These settings are copied so the expanded playlist keeps the
                                // source playlist's playback options.
                                playlistExpander.seekAmount = thisPlaylist.seekAmount;
                                playlistExpander.deleteAfterPlayingOption = thisPlaylist.deleteAfterPlayingOption;
                                playlistExpander.repeatMode = thisPlaylist.repeatMode;
                                playlistExpander.playlistType = thisPlaylist.playlistType;

                                expandedPlaylist = playlistExpander.addTracks(files, titles, descs, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation wins even when build returned a playlist; the static field is
                    // then left unchanged.
                    if(playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if(expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is told before the static field is replaced and the
                        // broadcast is sent.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if(expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setLoadedPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }

                        // With saving on, the status moves EXPANDED, then SAVING, then SAVED or
                        // ERROR_SAVING. A PLAYLIST_SAVED broadcast follows the EXPANDED one.
                        if(saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, outputFile);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }
            else if(ACTION_CANCEL_PLAYLIST.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when it was read without failure or cancellation and is fresh. In
     * every other case it sets a reason status and returns null.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        Playlist loadedPlaylist = null;
        playlistStorage = new Playlist.PlaylistLoader();
        if (playlistStorage != null) {
            try {
                // The time is taken before reading, so the time spent loading does not count
                // toward the playlist's age.
                final long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
                    long playlistAge = now - playlistStorage.timestamp;
                    // For example, with a max age of 86400000 and a timestamp 90000000 ms old, the
                    // age exceeds the limit, the status becomes STALE and null is returned. A
                    // negative age, meaning a timestamp in the future, is also stale. A max age of
                    // 0 or less skips the check.
                    if(maxAgeMilliseconds > 0 && (playlistAge < 0l || playlistAge > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        loadedPlaylist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // Only the fresh path notifies AudioService.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    }
                }

            } catch (FileNotFoundException fnfe) {
                // This catch must stay ahead of the IOException catch; FileNotFoundException is
                // its subclass, so reversing them would report ERROR_LOADING for missing files.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Sends exactly one outcome broadcast: PLAYLIST_SAVED on success, or ERROR on bad input or an
     * IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);

            // The new wrapping loader replaces playlistStorage, so a cancel request arriving now
            // targets this loader.
            playlistStorage = new Playlist.PlaylistLoader(playlist);
            if (playlistStorage != null) {
                try {
                    playlistStorage.save(this, filename);
                    // SAVED is set only after save returns without throwing.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // the worker is busy. The cancel intent is still queued and does nothing in
        // onHandleIntent.
        if(intent != null && ACTION_CANCEL_PLAYLIST.equals(intent.getAction())) {
            cancelled = true;
            if(playlistStorage != null) {
                playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if(playlistExpander != null) {
                playlistExpander.cancel();
            }
            // stopSelf leads to onDestroy, which also cancels a running expander.
            stopSelf(); // stop immediately
        }
        // super is what queues the intent for onHandleIntent, so it must run for every action.
        return super.onStartCommand(intent, startFlags, startId);
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Sets the field first, because broadcastError reads it right after. Every call site sets the
     * status before broadcasting.
     */
    private void setStatus(PlaylistStatus _status) {
        status = _status;
        saveStatus(STATUS, status);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(SP_ID, Context.MODE_PRIVATE);
        if(sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus in another component sees the value
                // as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audioplayer_1590715099_98a2d71201_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so setStatus must be called before this method.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if(filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if(playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(broadcastIntent);
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1590715099_98a2d71201_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check, so an old file still loads.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // do not discard
        return loadIntent;
    }

}
