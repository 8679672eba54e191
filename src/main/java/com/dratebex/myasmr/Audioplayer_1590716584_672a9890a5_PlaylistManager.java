/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, one request
 * intent at a time, and reports each outcome as a local broadcast. Each step's status is written
 * to SharedPreferences, so other components can query it through readStatus, isLoading, isSaving
 * and isExpanding without binding to the service. The static currentPlaylist holds the last
 * playlist that was loaded or expanded. EXPAND and SAVE read it, so they depend on an earlier
 * LOAD, EXPAND or setCurrentPlaylist call. Cancellation arrives through onStartCommand on the main
 * thread and sets volatile flags that the worker thread checks between steps.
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

public class Audioplayer_1590716584_672a9890a5_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.dratebex.myasmr.Audioplayer_1590716584_672a9890a5.PlaylistManager.";
    /**
     * Extras use a shorter prefix than actions and broadcasts, so receivers must look up extras by
     * these constants rather than by building the names from ACTION_PREFIX.
     */
    private static final String EXTRA_PREFIX = "com.dratebex.myasmr.PlaylistManager.";
    // 24 hours
    private static final long EXPIRED_DURATION = 86400000L;

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * A value of zero or less turns off the age check in loadPlaylist. When the extra is absent,
     * onHandleIntent falls back to EXPIRED_DURATION.
     */
    public final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+"extra.MAX_AGE_MILLISECS";

    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * These four extras are array resource ids read with getStringArray during EXPAND. Each
     * defaults to 0 when absent, so callers must supply all of them.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+"extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"extra.TRACK_TYPES_RES_ID";
    /**
     * Ignored when EXTRA_FILENAME is an empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"extra.SAVE_AFTER_EXPANDING";

    // Broadcast actions:
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
            + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
            + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
            + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
            + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX
            + "broadcast.ERROR";

    private static final String PREFS = "com.dratebex.myasmr.Audioplayer_1590716584_672a9890a5.PlaylistManager";

    /**
     * Stores the name of a PlaylistStatus constant, which readStatus turns back into the enum with
     * valueOf.
     */
    private static final String KEY_STATUS = "STATUS";

    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    private LocalBroadcastManager contentManager;
    /**
     * Static, so it is shared by every service instance and outlives onDestroy. The worker thread
     * writes it after a successful load or expand.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by an ACTION_CANCEL intent in onStartCommand. It is checked before expanding and
     * after loading.
     */
    private volatile boolean cancelled;
    /**
     * Holds the value from the last setStatus call. Broadcasts report it as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1590716584_672a9890a5_PlaylistManager() {super("Audioplayer_1590716584_672a9890a5_PlaylistManager");}

    /**
     * Passing a max age of 0 means the saved file is used however old its timestamp is.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD,null,context,Audioplayer_1590716584_672a9890a5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is cancelled, failed, stale, missing or unreadable, and sets the
     * matching status. A cancel or failure without an exception leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long expiredAfter) {
        Playlist list = null;
        // The field is replaced on every call, so cancellation from onStartCommand or onDestroy
        // reaches the loader currently in use.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null)	{
            try {
                // The clock is read before opening, so time spent in load() does not add to the
                // file's age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled()) {
                    if (!playlistLoader.hasFailed()) {
                        long age = now - playlistLoader.timestamp;
                        // Example with expiredAfter 86400000: a timestamp two hours old gives an
                        // age of 7200000, which is FRESH. A timestamp later than now gives a
                        // negative age, which is STALE.
                        if (expiredAfter <= 0 || (age >= 0 && age <= expiredAfter)) {
                            list = playlistLoader.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService is notified here, before onHandleIntent sets
                            // currentPlaylist and broadcasts.
                            AudioService.onPlaylistLoaded(list);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to be told apart from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return list;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
     * the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            String key = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(key);
        }
        return status;
    }

    public static String getPrefix() {return ACTION_PREFIX;}

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist list) { currentPlaylist = list; }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as both loading and saving, and the preferences are read again on every
     * call.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcaster is fetched in onCreate because every broadcast in onHandleIntent relies
        // on it.
        contentManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader field holds the loader created by savePlaylist, so its state is
        // left as it is. A pending expander is cancelled in every status.
        if (status != PlaylistStatus.SAVING) {
            if(playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {return;}

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the file is read, so isLoading reports true while the load
            // runs.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Missing extra means a 24-hour limit; newLoadIntent always sends 0 instead.
            final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, EXPIRED_DURATION);
            // A null or empty name fails with ERROR_LOADING. The error broadcast has no filename
            // extra when the name is null.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist list = loadPlaylist(filename, maxAgeMs);

            // Cancellation is checked after the load, so even a successfully read list is
            // discarded and CANCELLED_LOADING is reported. An expander cancelled by an earlier
            // request also takes this branch.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
                    (playlistExpander != null && playlistExpander.isCancelled()) ) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (list != null) {

                if (list != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is assigned before sending, so receivers of the broadcast
                    // can fetch the list through getCurrentPlaylist.
                    currentPlaylist = list;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, list.id);
                    contentManager.sendBroadcast(broadcastIntent);
                }

            } else {
                // The status extra gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
                // when the loader failed or was cancelled without an exception.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                contentManager.sendBroadcast(broadcastIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist list = null;
            // The static value is copied once, so a setCurrentPlaylist call during expansion does
            // not change which playlist is expanded.
            final Playlist source = currentPlaylist;
            String playlistID = null;
            if (source == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            playlistID = source.id;
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename disables saving. A null filename still passes through, and
            // savePlaylist then reports ERROR_SAVING.
            final boolean saveAfter =
                    "".equals(filename) ? false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, source.id);
                return;
            } else {

                if (source != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // The expander starts from the source's id and title, and the remaining
                        // metadata is copied onto it before build.
                        playlistExpander = new Playlist.PlaylistExpander(source.id,source.title);
                        if (playlistExpander != null) {
                            final String[] files = res
                                    .getStringArray(filesResId);
                            final String[] titles = res
                                    .getStringArray(titlesResId);
                            final String[] descs = res
                                    .getStringArray(descResId);
                            final String[] types = res
                                    .getStringArray(trackTypesResId);

                            playlistExpander.description = source.description;
                            playlistExpander.artwork = source.artwork;
                            playlistExpander.author = source.author;
                            playlistExpander.category = source.category;

                            // The four arrays are passed in the order files, titles, descriptions,
                            // types. addTracks returns the expander, so build runs on that same
                            // object.
                            list = playlistExpander
                                    .addTracks(files, titles, descs, types)
                                    .build();
                        }
                    }
                }
            }

            // Catches a cancel sent from onStartCommand while the tracks were being built.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }

            if (list != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is given the expanded playlist, before currentPlaylist is replaced
                // with it.
                AudioService.onPlaylistExpanded(list);
                if (list != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded list replaces the source as currentPlaylist only after
                    // AudioService has received it.
                    currentPlaylist = list;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, list.id);
                    contentManager.sendBroadcast(broadcastIntent);
                }
                // Saving reuses the request's filename and sends its own SAVED or ERROR broadcast
                // after the EXPANDED one, moving the status from EXPANDED through SAVING.
                if (saveAfter) {
                    savePlaylist(list, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistID);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever currentPlaylist holds at this moment. A null playlist ends in
            // ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    /**
     * Checks its inputs, wraps the playlist in a loader and writes it. The loader is stored in the
     * shared field, where onDestroy recognises it by the SAVING status.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Set again here because an EXPAND request reaches this method without passing through
        // ACTION_SAVE.
        setStatus(PlaylistStatus.SAVING);
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader != null) {
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Asks the service to stop, and onDestroy then cancels any running expander.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * commit writes synchronously, so once setStatus returns the new value is visible to
     * readStatus in other components.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key,status.name());
                editor.commit();
            }
        }
    }
    /**
     * Keeps the in-memory field and the stored preference in step. Every status change goes
     * through this method.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(KEY_STATUS, status);
    }

    /**
     * Always includes the current status. The filename and playlist id are added only when they
     * are not null.
     */
    private void broadcastError(String filename, String id) {

        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        contentManager.sendBroadcast(broadcastIntent);

    }

    /**
     * The filename extra is always set, because savePlaylist only reaches here with a non-empty
     * name.
     */
    private void broadcastSaved(String filename) {

        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        contentManager.sendBroadcast(broadcastIntent);

    }

}
