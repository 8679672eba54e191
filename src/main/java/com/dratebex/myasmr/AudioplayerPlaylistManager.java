/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread and
 * reports each outcome as an in-app local broadcast. Each request moves a PlaylistStatus through
 * setStatus, which keeps it in a field and also commits it to private shared preferences, so the
 * static helpers can read the current phase from any context. The last loaded or expanded playlist
 * sits in a static field: expand starts from it and save writes it out. A cancel request is caught
 * in onStartCommand on the main thread, where it flags the running loader or expander.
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

public class AudioplayerPlaylistManager extends IntentService {
    /**
     * Preference file that holds the status; readStatus and writeStatus must use this same name to
     * share the value.
     */
    private static final String PREFS_NAME =
            "com.example.myasmr.Audioplayer_1590711320_d91e5a39e1.PlaylistManager";
    private static final String STATUS_PREFERENCE = "STATUS";
    private static final String ACTION_LOAD =
            "com.example.myasmr.Audioplayer_1590711320_d91e5a39e1.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.example.myasmr.Audioplayer_1590711320_d91e5a39e1.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.example.myasmr.Audioplayer_1590711320_d91e5a39e1.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.example.myasmr.Audioplayer_1590711320_d91e5a39e1.PlaylistManager.action.CANCEL";
    /**
     * Extra keys use a shorter prefix than the actions, so the string from getPrefix matches the
     * action and broadcast names but not these keys.
     */
    private static final String EXTRA_FILENAME =
            "com.example.myasmr.PlaylistManager.extra" +
            ".FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            "com.example.myasmr.PlaylistManager.extra" +
            ".PLAYLIST_ID";
    private static final String EXTRA_FILE_ITEMS_RES_ID =
            "com.example.myasmr.PlaylistManager.extra" +
            ".FILES_RES_ID";
    private static final String EXTRA_TITLE_ITEMS_RES_ID =
            "com.example.myasmr.PlaylistManager.extra" +
            ".TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTION_ITEMS_RES_ID =
            "com.example.myasmr.PlaylistManager.extra" +
            ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.example.myasmr.PlaylistManager.extra" +
            ".TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.example.myasmr.PlaylistManager.extra" +
            ".SAVE_AFTER_EXPANDING";
    /**
     * Read as a long; a value of zero or below turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.example.myasmr.PlaylistManager.extra" +
            ".MAX_AGE_MILLISECS";
    /**
     * Carries the PlaylistStatus name on error and not-loaded broadcasts, so a receiver can tell,
     * for example, STALE from NOT_FOUND.
     */
    private static final String EXTRA_STATUS =
            "com.example.myasmr.PlaylistManager.extra" +
            ".STATUS";
    private static final String ACTION_PLAYLIST_LOADED =
            "com.example.myasmr.Audioplayer_1590711320_d91e5a39e1.PlaylistManager.broadcast" +
            ".PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.example.myasmr.Audioplayer_1590711320_d91e5a39e1.PlaylistManager.broadcast" +
            ".PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED =
            "com.example.myasmr.Audioplayer_1590711320_d91e5a39e1.PlaylistManager.broadcast" +
            ".PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            "com.example.myasmr.Audioplayer_1590711320_d91e5a39e1.PlaylistManager.broadcast" +
            ".PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR =
            "com.example.myasmr.Audioplayer_1590711320_d91e5a39e1.PlaylistManager.broadcast" +
            ".ERROR";

    /**
     * Static so it outlives each service instance, which IntentService stops once its queue is
     * empty; set after a load or expand, and read by save and expand.
     */
    private static Playlist loadedPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * These fields are written on the worker thread and read or written by onStartCommand and
     * onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Once set by a cancel request, it stays true for the rest of this instance.
     */
    private volatile boolean cancelled;

    /**
     * A max age of zero makes loadPlaylist accept the file however old it is; the one-day default
     * in onHandleIntent applies only when this extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }

    /**
     * Returns the playlist only when the load finished and passed the age check; every other path
     * returns null, leaving the reason in status for the caller's broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before loading, so the time spent reading the file does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A cancelled or failed load that throws nothing sets no status here and returns
                // null.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long playlistAge = now - playlistLoader.timestamp;
                    // Example: with a max age of 86,400,000 and a timestamp two hours before now,
                    // the age is 7,200,000, which passes; a timestamp later than now gives a
                    // negative age and counts as stale.
                    if (maxAgeMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs)) {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // The playlist stays null, so onHandleIntent sends PLAYLIST_NOT_LOADED
                        // carrying STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException ex) {
                // This catch must come before IOException because FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING; otherwise the
     * status goes SAVING, then SAVED or ERROR_SAVING, each with its broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        } else {
            setStatus(PlaylistStatus.SAVING);
        }

        // Wraps the playlist in a loader so that the loader's save routine writes it out.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader != null) {
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the error path below, which is reached only when save
                // throws.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the stored preference in step, so the static readers see the same phase
     * as this service.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus(STATUS_PREFERENCE, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void writeStatus(String preferenceName, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(preferenceName, status.name());
                // commit writes synchronously, so the status is stored before the next step runs
                // or a broadcast goes out.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status current at the time of the call, which the caller has just set to the
        // failure reason.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Gives UNKNOWN when nothing is stored; the stored string must be a PlaylistStatus constant
     * name, as writeStatus stores it, or valueOf throws.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains(STATUS_PREFERENCE)) {
            status = PlaylistStatus.valueOf(settings.getString(STATUS_PREFERENCE, PlaylistStatus
                    .UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The same prefix starts every action and broadcast name above.
     */
    public static String getPrefix() {
        return "com.example.myasmr.Audioplayer_1590711320_d91e5a39e1.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public AudioplayerPlaylistManager() {
        super("Audioplayer_1590711320_d91e5a39e1_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts go through a LocalBroadcastManager, so they reach only receivers registered
        // inside this app.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone so a save under way is not marked cancelled; an
        // expander is cancelled in any case.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null) {
                if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so isLoadingOrExpanding is true from the
                // start of the request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 1000 × 60 × 60 × 24 = 86,400,000 milliseconds, one day.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        1000L * 60 * 60 * 24);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked even when a playlist came back, so a cancel takes precedence over a
                // successful load.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast is sent, so a receiver calling
                        // getLoadedPlaylist gets this playlist.
                        loadedPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works only on the playlist kept from an earlier load or expand.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = loadedPlaylist;
                String playlistId, filename;
                Playlist expandedPlaylist = null;
                boolean saveAfterExpanding = false;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Each ID defaults to 0 and must name a string-array resource, since
                    // getStringArray throws Resources.NotFoundException for an ID it cannot find.
                    final int filesResId = intent
                            .getIntExtra(EXTRA_FILE_ITEMS_RES_ID, 0);
                    final int titlesResId = intent
                            .getIntExtra(EXTRA_TITLE_ITEMS_RES_ID, 0);
                    final int descriptionsResId = intent
                            .getIntExtra(EXTRA_DESCRIPTION_ITEMS_RES_ID, 0);
                    final int trackTypesResId = intent
                            .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off; a null filename with the flag set still
                    // gives true, and savePlaylist then ends in ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expanded playlist keeps the id, title and metadata of the loaded
                            // one and gains the tracks from the four resource arrays.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                String[] filesArray = resources.getStringArray(filesResId);
                                String[] titlesArray = resources.getStringArray(titlesResId);
                                String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                                String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                                playlistExpander.description = playlist.description;
                                playlistExpander.author = playlist.author;
                                playlistExpander.category = playlist.category;
                                playlistExpander.artwork = playlist.artwork;
                                // The four arrays are passed side by side as the files, titles,
                                // descriptions and track types of the added tracks.
                                expandedPlaylist = playlistExpander.addTracks(filesArray,
                                        titlesArray, descriptionsArray,
                                        trackTypesArray).build();
                            }
                        }
                    }
                } else {
                    // With no playlist kept from an earlier load, expansion fails without reading
                    // any extras.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Expansion cancelled from onStartCommand or onDestroy reports CANCELLED_EXPANDING
                // with the original playlist id.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the new playlist before the broadcast goes out and before
                    // loadedPlaylist is replaced.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // Saving runs after the broadcast, so the final status is SAVED or
                    // ERROR_SAVING rather than EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the static field holds; with no loaded playlist, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // reaches work already running instead of waiting behind it; super still queues the
            // intent, and onHandleIntent ignores it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    // The loader's state is set directly, which loadPlaylist reads back through
                    // isCancelled.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Asks the service to stop once the current work returns; onDestroy then cancels
                // any expander still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
