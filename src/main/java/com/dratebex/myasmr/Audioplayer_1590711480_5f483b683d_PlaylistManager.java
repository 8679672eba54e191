/*
 * Loads, expands and saves a playlist on the IntentService worker thread and reports each outcome
 * to clients through local broadcasts. A load reads a file through a Playlist.PlaylistLoader,
 * checks its age and stores the result in a static current playlist. An expand builds a new
 * playlist from that current playlist plus four string-array resources, and can then save it; a
 * save writes the current playlist to a named file. Every stage change goes through setStatus,
 * which keeps the status in a field and commits it to private shared preferences, so the static
 * readStatus, isLoading, isBusy and isExpanding helpers can query it from any ContextWrapper
 * without a service instance. A cancel intent is caught in onStartCommand on the calling thread,
 * marks the flag and any active loader or expander as cancelled, and stops the service.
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

public class Audioplayer_1590711480_5f483b683d_PlaylistManager extends IntentService {
    // IntentService can perform, e.g. ACTION_LOAD
    private static final String ACTION_LOAD = "com.dratebex.myasmr.Audioplayer_1590711480_5f483b683d.PlaylistManager.action.LOAD";
    /**
     * Built from getActionPrefix(), so each action shares the prefix that also ends the
     * ACTION_LOAD literal; onHandleIntent matches actions with equals, so a sent intent must carry
     * the exact string.
     */
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Public because clients read it: it carries the file name in load, save and expand requests
     * and in the LOADED, NOT_LOADED, SAVED and ERROR broadcasts.
     */
    public static final String EXTRA_FILENAME = "com.dratebex.myasmr.PlaylistManager.extra.FILENAME";
    /**
     * If this extra is absent, onHandleIntent uses 86400000 ms (24 h); createLoadIntent always
     * sets 0, which turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.dratebex.myasmr.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.dratebex.myasmr.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * The four resource-id extras are read as ints defaulting to 0, and each is passed to
     * Resources.getStringArray during an expand.
     */
    private static final String EXTRA_FILES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when the filename extra is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dratebex.myasmr.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Holds status.name() in NOT_LOADED and ERROR broadcasts so receivers can tell why a request
     * ended.
     */
    public static final String EXTRA_STATUS = "com.dratebex.myasmr.PlaylistManager.extra.STATUS";

    // Broadcast actions that can be received by clients
    public static final String PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    /**
     * All broadcasts go through LocalBroadcastManager, so receivers must register with this app's
     * local manager; NOT_LOADED adds the status and file name, LOADED the file name and playlist
     * id.
     */
    public static final String PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String ERROR = getActionPrefix() + "broadcast.ERROR";

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * writes it on the worker thread; it starts as UNKNOWN in each instance, even if preferences
     * hold another value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Set when a cancel command has been received
    private volatile boolean cancelled;

    /**
     * Replaced on every load and every save, and stored in the field so the main thread can mark
     * it cancelled while the worker uses it.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Created per expand; onStartCommand and onDestroy call cancel() on it from the main thread.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;

    /**
     * Set only in onCreate; every broadcast method depends on it.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * The preferences file name is the action prefix with its trailing dot dropped by substring(0,
     * length - 1); readers and the writer all call this, so changing it loses the stored status.
     */
    private static SharedPreferences getStatusPreferences(Context context) {
        return context.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
    }

    private static String getStatusKeyLabel() {
        // Key to save the status in the shared preferences
        return "STATUS";
    }

    /**
     * Returns UNKNOWN when the preferences or the key are absent; otherwise valueOf turns the
     * stored name back into the enum and throws IllegalArgumentException if it matches no
     * constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus ret;

        SharedPreferences sharedPreferences = getStatusPreferences(context);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(getStatusKeyLabel())) {
                ret = PlaylistStatus.valueOf(sharedPreferences.getString(getStatusKeyLabel(), PlaylistStatus.UNKNOWN.name()));
            } else {
                ret = PlaylistStatus.UNKNOWN;
            }
        } else {
            ret = PlaylistStatus.UNKNOWN;
        }
        return ret;
    }

    static boolean isExpanding(ContextWrapper context) {
        boolean ret = false;

        if (readStatus(context) == PlaylistStatus.EXPANDING) {
            ret = true;
        }

        return ret;
    }

    /**
     * Counts EXPANDING as loading too; the answer is the last committed status, not whether the
     * service is alive.
     */
    static boolean isLoading(ContextWrapper context) {
        boolean ret = false;

        PlaylistStatus status = readStatus(context);
        if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Only SAVING and EXPANDING make this true; LOADING does not.
     */
    static boolean isBusy(ContextWrapper context) {
        boolean ret = false;

        PlaylistStatus status = readStatus(context);

        if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Ends with a dot so action and broadcast names can be appended directly and
     * getStatusPreferences can strip it.
     */
    static public String getActionPrefix()
    {
        return "com.dratebex.myasmr.Audioplayer_1590711480_5f483b683d.PlaylistManager.";
    }

    /**
     * Explicit intent aimed at this service; the caller still has to pass it to startService. The
     * max age of 0 means loadPlaylist never marks the result STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590711480_5f483b683d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * commit() writes synchronously, so the value is on disk before the next step runs; nothing is
     * written if the preferences or editor are null.
     */
    private static void saveStatus(Context context, String key, PlaylistStatus value) {
        SharedPreferences sharedPreferences = getStatusPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // Do not forget to commit to save the value
                editor.commit();
            }
        }
    }

    public Audioplayer_1590711480_5f483b683d_PlaylistManager() {
        // The name given to super names the IntentService worker thread.
        super("Audioplayer_1590711480_5f483b683d_PlaylistManager");
    }

    /**
     * Static, so it outlives a service instance and is shared with callers through the getter and
     * setter; a successful load or expand sets it, and expand and save read it.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1590711480_5f483b683d_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the data is
     * young enough. Status becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING; a failed or cancelled
     * load returns null without changing it, so it stays LOADING. FileNotFoundException must be
     * caught before IOException because it is a subclass.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist ret = null;

        // Assigned to the field before load() runs so a cancel arriving mid-load can reach it.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                long currentTimeMillisecs = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    ret = null;
                } else {
                    boolean expired = false;
                    // The time is taken before load(), so the age is the start time minus the
                    // loader's timestamp. With maxAge 86400000 and a timestamp 90000000 ms older,
                    // age 90000000 exceeds it and the result is STALE; a negative age is stale
                    // too; maxAge 0 or less skips the check.
                    long ageMillisecs = currentTimeMillisecs - playlistLoader.timestamp;
                    if (maxAgeMillisecs > 0) {
                        if ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs))
                        {
                            expired = true;
                        }
                    }
                    if (expired) {
                        setStatus(PlaylistStatus.STALE);
                        ret = null;
                    } else {
                        ret = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(ret);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return ret;
    }

    /**
     * Updates the field and then commits it, so the broadcasts and the static readers see the same
     * value; broadcastError reads this field, so setStatus must come before it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(this, getStatusKeyLabel(), this.status);
    }

    /**
     * A null or empty file name gives ERROR_SAVING and an error broadcast without saving.
     * Otherwise status moves SAVING, then SAVED with a saved broadcast, or ERROR_SAVING with an
     * error broadcast when save throws IOException. SAVING also tells onDestroy to leave the
     * loader running.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // The loader wrapping the playlist replaces the field, so a cancel from onStartCommand
            // marks this one.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                boolean playlistSaved = false;
                try {
                    playlistLoader.save(this, filename);
                    playlistSaved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (playlistSaved) {
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here, after super.onCreate(), so it exists before onHandleIntent sends any
        // broadcast.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is not interrupted
        if (status != PlaylistStatus.SAVING) {
            // Stop a running load
            if (playlistLoader != null) {
                // Only a pending or running loader is marked cancelled; the state field is set
                // directly, and this is skipped while the status is SAVING.
                if ((playlistLoader.isPending()) || (playlistLoader.isRunning())) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // Stop a running expansion
        if (playlistBuilder != null) {
            // The expander is cancelled whatever the status, before super.onDestroy() runs.
            if ((playlistBuilder.isPending()) || (playlistBuilder.isRunning())) {
                playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService hands intents here one at a time on its worker thread in arrival order, so
        // a load queued before an expand finishes first.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is committed before the file name is checked, so a bad request passes
                // through LOADING and then ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked before success, so a playlist that finished loading
                    // just as a cancel arrived is dropped and CANCELLED_LOADING is reported.
                    if (cancelled || ((playlistLoader != null) && playlistLoader.isCancelled()) || ((playlistBuilder != null) && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = loadedPlaylist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The status extra tells receivers why: STALE, NOT_FOUND, ERROR_LOADING,
                        // or LOADING when the loader failed without throwing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is committed first, so isBusy and isLoading report true through the
                // whole expand.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist base = currentPlaylist;
                if (base != null) {
                    final String id = base.id;
                    // A missing id defaults to 0, and getStringArray throws
                    // Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(Audioplayer_1590711480_5f483b683d_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(Audioplayer_1590711480_5f483b683d_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(Audioplayer_1590711480_5f483b683d_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(Audioplayer_1590711480_5f483b683d_PlaylistManager.EXTRA_FILENAME);
                    // "".equals(null) is false, so a null file name with the flag true still
                    // enables saving, and savePlaylist then reports ERROR_SAVING; only the empty
                    // string turns saving off.
                    final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist;
                    // A cancel received before the expansion starts ends the request here with
                    // CANCELLED_EXPANDING and skips the result checks.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, base.id);
                        expandedPlaylist = null;
                        return;
                    } else if (base != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistBuilder = new Playlist.PlaylistExpander(base.id, base.title);
                            if (playlistBuilder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlistBuilder.description = base.description;
                                playlistBuilder.language = base.language;
                                playlistBuilder.author = base.author;
                                playlistBuilder.copyright = base.copyright;
                                expandedPlaylist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // Cancellation is checked before the result, so a cancelled build reports
                    // CANCELLED_EXPANDING even if it returned a playlist.
                    if ((playlistBuilder != null) && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist != null) {
                        // AudioService is notified and currentPlaylist is replaced before
                        // PLAYLIST_EXPANDED goes out.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save runs on the same worker thread after the expanded broadcast, so
                        // the status then moves EXPANDED, SAVING, and SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    // With no current playlist there is nothing to expand; the error broadcast
                    // carries neither file name nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the static current playlist, which may be null; savePlaylist turns that
                // into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing, already handled in onStartCommand
            }
        }
    }

    /**
     * Carries the current status name, and adds the file name and playlist id only when they are
     * not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audioplayer_1590711480_5f483b683d_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(Audioplayer_1590711480_5f483b683d_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(Audioplayer_1590711480_5f483b683d_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    // Intent received: p.ex. explicit command to cancel the service
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before IntentService queues the intent, so a cancel reaches the
        // loader and expander while the worker is still inside them.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Cancel any running load or expansion
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // stopSelf() without a start id ends the service even with intents still queued,
                // and onDestroy then checks the workers again.
                stopSelf();
            }
        }

        // super queues every intent, a cancel included, which reaches the empty CANCEL branch of
        // onHandleIntent if the service is still running.
        return super.onStartCommand(intent, flags, startId);
    }
}
