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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is handled
 * at once in onStartCommand on the main thread. Status is kept in shared preferences so the static
 * is... helpers can read it without an instance.
 */
public class Audioplayer_1590715646_4b870af82d_PlaylistManager extends IntentService {
    private static final String PREFS_NAME = "com.dratebex.myasmr.Audioplayer_1590715646_4b870af82d.PlaylistManager";
    private static final String PREFS_STATUS_KEY = "STATUS";
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the cached playlist outlives any one service instance and is shared by
     * getPlaylist and setPlaylist.
     */
    private static Playlist playlist;

    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set on the main thread by CANCEL and read on the worker thread. Nothing here clears it, so
     * it stays set for the rest of this instance.
     */
    private volatile boolean cancelled;

    /*
    * Function: createLoadIntent
    * Description: Creates an intent to load a playlist file without a maximum age.
    * Parameters:
    *   context  The context that the intent should contain.
    *   pathname The pathname of the playlist file to load.
    * Returns: An intent containing the context and pathname specified.
    */
    static Intent createLoadIntent(Context context, String pathname) {
        Intent intent = new Intent("com.dratebex.myasmr.Audioplayer_1590715646_4b870af82d.PlaylistManager.action.LOAD", null, context, Audioplayer_1590715646_4b870af82d_PlaylistManager.class);
        intent.putExtra("com.dratebex.myasmr.PlaylistManager.extra.FILENAME", pathname);
        // An explicit 0 turns the age check off. Without this extra, onHandleIntent would apply
        // its 24 hour default.
        intent.putExtra("com.dratebex.myasmr.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /*
    * Function: loadPlaylist
    * Description: Loads a playlist from a file unless the file is older than the maximum age.
    * Parameters:
    *   pathname   The pathname of the file from which to load the play list.
    *   maxAgeMillisecs  The maximum age of the loaded playlist in milliseconds or 0 if there is no maximum age.
    * Returns: The loaded playlist or null if the playlist could not be loaded.
    */
    private Playlist loadPlaylist(String pathname, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Stored in the field so that onDestroy and CANCEL can mark this load as cancelled.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Age is measured from before the load starts. Example: timestamp 90,000,000 ms
                // before now with a maximum of 86,400,000 gives STALE.
                long now = System.currentTimeMillis();
                loader.load(this, pathname);

                // If the playlist was cancelled or aborted, return null
                if(loader.isCancelled() || loader.hasFailed()){
                    // Status is left at LOADING here. A cancelled load is then reported by
                    // onHandleIntent as CANCELLED_LOADING. An aborted one goes out as
                    // PLAYLIST_NOT_LOADED carrying LOADING.
                    return null;
                }

                long age = now - loader.timestamp;
                // A maximum of 0 or less disables the check. A negative age, meaning a
                // modification time in the future, also counts as stale.
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    playlist = null;
                } else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before onHandleIntent stores the playlist in the static
                    // cache.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
                playlist = null;
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                playlist = null;
            }
        }

        return playlist;
    }

    /*
    * Function: readStatus
    * Description: Reads the playlist manager status from local shared preferences.
    * Parameters:
    *   context    The context to get the shared preferences from.
    * Returns: The playlist manager status.
    */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Returned when nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS_KEY)) {
            // valueOf throws IllegalArgumentException unless the stored text is an enum constant
            // name. Renaming a constant makes previously saved values unreadable.
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        // Shared start of the action and broadcast strings used below.
        return "com.dratebex.myasmr.Audioplayer_1590715646_4b870af82d.PlaylistManager.";
    }
    static void setPlaylist(Playlist playlist) {
        Audioplayer_1590715646_4b870af82d_PlaylistManager.playlist = playlist;
    }

    /*
    * Function: savePlaylist
    * Description: Saves a playlist to file and broadcasts the save status of the file.
    * Parameters:
    *   playlist The playlist to save.
    *   pathname The pathname of the file that the playlist should be saved to.
    * Returns: Nothing.
    */
    private void savePlaylist(Playlist playlist, String pathname) {
        // A null playlist, or a null or empty pathname, skips the save. It ends in ERROR_SAVING
        // plus an error broadcast, and the pathname may be null there.
        if (playlist != null && pathname != null && !"".equals(pathname)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader lets CANCEL reach the save in progress.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, pathname);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(pathname);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(pathname, null);
    }

    /*
    * Function: setStatus
    * Description: Sets the current playlist manager status and persists it in local shared preferences.
    * Parameters:
    *   status   The status to save.
    * Returns: Nothing.
    */
    private void setStatus(PlaylistStatus status) {
        // The field is updated first, then persisted. commit writes synchronously, so readStatus
        // sees the new value once this returns.
        this.status = status;
        writeStatus(PREFS_STATUS_KEY, status);
    }

    /*
    * Function: broadcastPlaylistSaved
    * Description: Broadcasts a playlist has been successfully saved.
    * Parameters:
    *   pathname The pathname of the file that the playlist was saved to.
    * Returns: Nothing.
    */
    private void broadcastPlaylistSaved(String pathname) {
        // Broadcast that a playlist has been saved
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.dratebex.myasmr.Audioplayer_1590715646_4b870af82d.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.dratebex.myasmr.PlaylistManager.extra.FILENAME", pathname);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /*
    * Function: writeStatus
    * Description: Writes the current playlist manager status to shared preferences.
    * Parameters:
    *   key      The shared preferences key to use.
    *   status   The status to write.
    * Returns: Nothing.
    */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /*
    * Function: broadcastError
    * Description: Broadcasts that an error has occurred while loading, expanding, or saving a playlist.
    * Parameters:
    *   pathname The pathname of the playlist that was being loaded or saved.
    *   playlistId   The ID of the playlist that was being expanded.
    * Returns: Nothing.
    */
    private void broadcastError(String pathname, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.dratebex.myasmr.Audioplayer_1590715646_4b870af82d.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status the caller set just before. Every caller sets a status first.
        broadcastIntent.putExtra("com.dratebex.myasmr.PlaylistManager.extra.STATUS", status.name());
        if (pathname != null) {
            broadcastIntent.putExtra("com.dratebex.myasmr.PlaylistManager.extra.FILENAME", pathname);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.dratebex.myasmr.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /*
    * Function: getPlaylist
    * Description: Gets the cached playlist.
    * Parameters: None.
    * Returns: The cached playlist.
    */
    static Playlist getPlaylist() {
        return playlist;
    }

    /*
    * Function: isExpanding
    * Description: Indicates if a playlist is being expanded.
    * Parameters:
    *   context    The context to read the status from.
    * Returns: true if a playlist is being expanded, false otherwise.
    */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /*
    * Function: isLoadingOrExpanding
    * Description: Indicates if a playlist is being loaded, or expanded.
    * Parameters:
    *   context    The context to read the status from.
    * Returns: true if a playlist is being loaded or expanded, false otherwise.
    */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /*
    * Function: isSavingOrExpanding
    * Description: Indicates if a playlist is being saved or expanded.
    * Parameters:
    *   context    The context to read the status from.
    * Returns: true if a playlist is being saved or expanded, false otherwise.
    */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    public Audioplayer_1590715646_4b870af82d_PlaylistManager(){
        // Name of the worker thread.
        super("Audioplayer_1590715646_4b870af82d_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Save broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A save is not marked cancelled on destroy. Only an explicit CANCEL marks it.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            // A playlist is being loaded or saved so cancel the operation
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            // A playlist is being expanded so cancel the expansion
            expander.cancel();
        }
        super.onDestroy();
    }
    
    /*
    * Function: onHandleIntent (required override)
    * Description: Handles the LOAD, EXPAND, and SAVE actions and broadcasts how they executed.
    *   Only one LOAD, EXPAND, or SAVE request will be executed at a time from the work queue. Any additional requests while
    *   an existing request is already being executed will be queued and executed after the current one is either completed or
    *   cancelled.
    * Parameters:
    *   intent  The intent indicating which action to execute with what data.
    * Returns: Nothing.
    *
    * Broadcasts: A broadcast event indicating the status of each operation. If the operation completed normally
    *   then the broadcast event will contain the data that was requested.
    */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand a null intent here when the service is restarted.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if ("com.dratebex.myasmr.Audioplayer_1590715646_4b870af82d.PlaylistManager.action.LOAD".equals(action)) { // Playlist is loaded from a file
            // Set before validation so isLoadingOrExpanding reports true right away.
            setStatus(PlaylistStatus.LOADING);
            final String pathname = intent.getStringExtra("com.dratebex.myasmr.PlaylistManager.extra.FILENAME");
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, used only when the extra is absent.
            final long maxAgeMillisecs = intent.getLongExtra("com.dratebex.myasmr.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

            if (pathname == null || "".equals(pathname)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(pathname, null);
                return;
            }

            final Playlist playlist = loadPlaylist(pathname, maxAgeMillisecs);

            // A cancelled expander left over from an earlier request also makes this load report
            // CANCELLED_LOADING.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(pathname, null);
                return;
            }

            if(playlist != null) {
                if(playlist != null) {
                    // Broadcast that a playlist has been loaded from a file
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.dratebex.myasmr.Audioplayer_1590715646_4b870af82d.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The cache is updated before the broadcast, so receivers calling getPlaylist
                    // get the new playlist.
                    Audioplayer_1590715646_4b870af82d_PlaylistManager.playlist = playlist;
                    broadcastIntent.putExtra("com.dratebex.myasmr.PlaylistManager.extra.FILENAME", pathname);
                    broadcastIntent.putExtra("com.dratebex.myasmr.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }else{
                // Broadcast that a playlist has not been loaded
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.dratebex.myasmr.Audioplayer_1590715646_4b870af82d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Here STATUS is one of STALE, NOT_FOUND, ERROR_LOADING, or LOADING for an aborted
                // load.
                broadcastIntent.putExtra("com.dratebex.myasmr.PlaylistManager.extra.STATUS", status.name());
                broadcastIntent.putExtra("com.dratebex.myasmr.PlaylistManager.extra.FILENAME", pathname);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        } else if ("com.dratebex.myasmr.Audioplayer_1590715646_4b870af82d.PlaylistManager.action.EXPAND".equals(action)) { // Playlist is expanded into a new model
            setStatus(PlaylistStatus.EXPANDING);
            // Snapshot, so a concurrent setPlaylist cannot change the source partway through.
            final Playlist fromPlaylist = playlist;
            if (fromPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            Playlist toPlaylist = null;
            String playlistId = fromPlaylist.id;

            // All four resource ids are required. The default 0 is never a valid resource id, and
            // getStringArray throws Resources.NotFoundException for it.
            int filesResId = intent.getIntExtra("com.dratebex.myasmr.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.dratebex.myasmr.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.dratebex.myasmr.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.dratebex.myasmr.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

            final String filename = intent.getStringExtra("com.dratebex.myasmr.PlaylistManager.extra.FILENAME");
            boolean autoSave = false;
            // A null filename passes this test. savePlaylist then rejects it with ERROR_SAVING.
            if (!"".equals(filename) && intent.getBooleanExtra("com.dratebex.myasmr.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                autoSave = true;
            }

            // A CANCEL that arrives before this point skips building entirely.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else {
                Resources res = getResources();
                if (res != null) {
                    // Stored in the field so that CANCEL and onDestroy can reach this expansion.
                    expander = new Playlist.PlaylistExpander(fromPlaylist.id, fromPlaylist.title);
                    if(expander != null){
                        final String[] files = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        
                        expander.position = fromPlaylist.position;
                        expander.shuffle = fromPlaylist.shuffle;
                        expander.repeat = fromPlaylist.repeat;
                        expander.volume = fromPlaylist.volume;

                        toPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            
            if(toPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist, which is also cached below.
                AudioService.onPlaylistExpanded(toPlaylist);
                if(toPlaylist != null) {
                    // Broadcast that a playlist has been expanded into a model
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.dratebex.myasmr.Audioplayer_1590715646_4b870af82d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    Audioplayer_1590715646_4b870af82d_PlaylistManager.playlist = toPlaylist;
                    broadcastIntent.putExtra("com.dratebex.myasmr.PlaylistManager.extra.PLAYLIST_ID", toPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                
                if (autoSave) {
                    // Runs after the EXPANDED broadcast, so status then moves on to SAVING and
                    // then SAVED or ERROR_SAVING.
                    savePlaylist(toPlaylist, filename);
                }
            }else{
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if ("com.dratebex.myasmr.Audioplayer_1590715646_4b870af82d.PlaylistManager.action.SAVE".equals(action)) { // Playlist is saved to file
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is cached. A null cache ends in ERROR_SAVING.
            Playlist playlist = Audioplayer_1590715646_4b870af82d_PlaylistManager.playlist;
            String pathname = intent.getStringExtra("com.dratebex.myasmr.PlaylistManager.extra.FILENAME");
            savePlaylist(playlist, pathname);
        }
    }

    /*
    * Function: onStartCommand
    * Description: Handles the CANCEL action by cancelling any load, save, or expansion in progress and stopping the
    *   service. All other requests are queued for onHandleIntent.
    * Parameters:
    *   intent  The intent indicating that an operation should be cancelled.
    *   flags   Additional data about the request.
    *   startId Unique integer representing this specific request to start.
    * Returns: The value returned by IntentService.onStartCommand.
    */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dratebex.myasmr.Audioplayer_1590715646_4b870af82d.PlaylistManager.action.CANCEL".equals(action)) {
                // Runs on the main thread, outside the work queue, so it can interrupt the request
                // in progress.
                cancelled = true;
                if (loader != null) {
                    // A Playlist is being loaded or saved so cancel the load operation
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    // A Playlist is being expanded so cancel the expansion
                    expander.cancel();
                }
                // Stopping an IntentService quits its looper, so requests still queued are
                // dropped.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued, but onHandleIntent has no branch for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
