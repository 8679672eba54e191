/*
 * An Android IntentService that loads, expands and saves playlists one request at a time on its
 * worker thread, and reports each outcome to the rest of the app by local broadcast. Callers start
 * it with LOAD, EXPAND, SAVE or CANCEL intents. CANCEL is acted on in onStartCommand on the main
 * thread, so it can reach a load or expansion that is already running. Every status change is kept
 * both in a volatile field and in private SharedPreferences, so the static query methods can read
 * the current state from any context without the service instance. The static currentPlaylist
 * holds the latest playlist that was loaded or expanded.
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
 * The volatile fields below are written on the worker thread and read or changed from
 * onStartCommand and onDestroy on the main thread.
 */
public class Audioplayer_1590716004_a526fc1acd_PlaylistManager extends IntentService {
    
    /**
     * Name of the preferences file where setStatus stores the status as its enum name and
     * readStatus reads it back.
     */
    private static final String PREFS_SHARED_NAME = "com.dratebex.myasmr.Audioplayer_1590716004_a526fc1acd.PlaylistManager";

    private static final String PREFS_KEY_STATUS = "STATUS";
    
// extras
    
    private static final String EXTRA_FILENAME = "com.dratebex.myasmr.PlaylistManager.extra.FILENAME";

    /**
     * A value of 0 turns off the staleness check. If the extra is absent, onHandleIntent uses
     * 86400000 ms, which is one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.dratebex.myasmr.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * This and the next three extras hold resource ids of string arrays. A missing extra reads as
     * 0, which is not a valid id, so getStringArray would throw Resources.NotFoundException.
     */
    private static final String EXTRA_FILES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.TITLES_RES_ID";
    
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string. See the save computation in the
     * EXPAND branch.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dratebex.myasmr.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Carries status.name() in error and not-loaded broadcasts, so receivers can tell, for
     * example, STALE from NOT_FOUND.
     */
    private static final String EXTRA_STATUS = "com.dratebex.myasmr.PlaylistManager.extra.STATUS";

    private static final String EXTRA_PLAYLIST_ID = "com.dratebex.myasmr.PlaylistManager.extra.PLAYLIST_ID";

//actions    
    
    private static final String ACTION_LOAD = "com.dratebex.myasmr.Audioplayer_1590716004_a526fc1acd.PlaylistManager.action.LOAD";
   
    private static final String ACTION_EXPAND = "com.dratebex.myasmr.Audioplayer_1590716004_a526fc1acd.PlaylistManager.action.EXPAND";
    
    private static final String ACTION_SAVE = "com.dratebex.myasmr.Audioplayer_1590716004_a526fc1acd.PlaylistManager.action.SAVE";

    /**
     * Handled in onStartCommand. onHandleIntent ignores it.
     */
    private static final String ACTION_CANCEL = "com.dratebex.myasmr.Audioplayer_1590716004_a526fc1acd.PlaylistManager.action.CANCEL";
    
//signals
    
    private static final String BROADCAST_PLAYLIST_LOADED = "com.dratebex.myasmr.Audioplayer_1590716004_a526fc1acd.PlaylistManager.broadcast.PLAYLIST_LOADED";
    
    /**
     * Sent when a load returns no playlist and nothing was cancelled.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dratebex.myasmr.Audioplayer_1590716004_a526fc1acd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.dratebex.myasmr.Audioplayer_1590716004_a526fc1acd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
 
    private static final String BROADCAST_PLAYLIST_SAVED = "com.dratebex.myasmr.Audioplayer_1590716004_a526fc1acd.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR = "com.dratebex.myasmr.Audioplayer_1590716004_a526fc1acd.PlaylistManager.broadcast.ERROR";
    
    /**
     * Every ACTION_ and BROADCAST_ name above begins with this string. The EXTRA_ keys use a
     * different prefix.
     */
    public static String getActionPrefix() {
        return "com.dratebex.myasmr.Audioplayer_1590716004_a526fc1acd.PlaylistManager.";
    }
    
    // The playlist loader currently in use, if any
    private volatile Playlist.PlaylistLoader loader;
    // The playlist expander currently in use, if any
    private volatile Playlist.PlaylistExpander builder;    
    // Raised when a CANCEL action is received. Checked after loading and before and
    // after expanding.
    private volatile boolean cancelled;
    // Local Broadcast Manager instance used for broadcasting 
    private LocalBroadcastManager broadcaster;
    // The current playlist status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1590716004_a526fc1acd_PlaylistManager() {
        super("Audioplayer_1590716004_a526fc1acd_PlaylistManager");
    }

    /**
     * Global instance (reference) to the currently active playlist if any.
     */
   
    private static Playlist currentPlaylist;
    
    /**
     * Helper method to create a new Intent with action ACTION_LOAD
     * @param filename
     * @return
     */
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit intent, so it reaches only this service class.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590716004_a526fc1acd_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // loadPlaylist checks staleness only when the maximum age is greater than 0.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L /* don't check for staleness */);
        return intent;
    }
    
    /**
     * Load the entire playlist into memory. This method is invoked asynchronously via the intent
     * service in response to startService. 
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
        // Stays null on the cancelled, failed, stale and exception paths. onHandleIntent then
        // decides between the cancellation and not-loaded broadcasts.
        Playlist list = null;
        // Stored in the field so that onStartCommand and onDestroy can mark this loader cancelled
        // while load runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading. For example, with a maximum age of 86400000
                // and a file timestamp two days old, age is 172800000, which exceeds the limit, so
                // the status becomes STALE. A timestamp in the future gives a negative age, which
                // also counts as stale.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // if loading has been cancelled or has failed
                if ( loader.isCancelled() || loader.hasFailed() ) {
                    // no change to playlist status
                } else {
                    // age of the loaded playlist data
                    long age = now - loader.timestamp;
                    // stale file check if requested
                    if ((maxAgeMilliSeconds > 0) && ((age < 0) || (age > maxAgeMilliSeconds))) {
                        // No playlist is returned here, so onHandleIntent sends
                        // PLAYLIST_NOT_LOADED with status STALE.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // fresh file conditions met
                        list = loader.getPlaylist(this);
                        // The status is set before the audio service is notified, and before
                        // onHandleIntent broadcasts the result.
                        setStatus(PlaylistStatus.FRESH);
                        // inform the audio service about the loaded playlist
                        AudioService.onPlaylistLoaded(list);
                    }
                    
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of IOException. FileNotFoundException is a subclass
                // of IOException, so swapping them would report NOT_FOUND as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND); 
            } catch (IOException e) {          
                // When the loader fails or is cancelled without throwing, the status stays
                // LOADING.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            
        }
        return list;
    };
    
    /**
     * Reads the status from preferences and returns the Enum instance without updating the instance
     * variable.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Returns UNKNOWN when no status has been stored yet. Values are written with name(), so
        // valueOf reads them back.
        PlaylistStatus rc = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_SHARED_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(PREFS_KEY_STATUS)) {
                rc = PlaylistStatus.valueOf(settings.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return rc;       
    }
    
    /**
     * Set the currently active playlist to the one set by the caller. 
     */
    static void setCurrentPlaylist(Playlist plst) {
        // A plain static assignment with no synchronisation. Worker-thread handlers also replace
        // this reference after each successful load or expansion.
        currentPlaylist = plst;
    }
    
    /**
     * Save the playlist into the given file.
     * This method is either invoked from the SAVE handler or after playlist expansion if the 
     * SAVE_AFTER_EXPANDING extra flag was set to true.
     */
    private void savePlaylist(Playlist plst, String filename) {
        // A null playlist, a null filename or an empty filename ends with ERROR_SAVING and an
        // error broadcast, and nothing is written.
        if ( (plst == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        setStatus(PlaylistStatus.SAVING);
        
        // Wraps the playlist in a loader for writing. It replaces the loader field, which is why
        // onDestroy checks for SAVING before cancelling the loader.
        loader = new Playlist.PlaylistLoader(plst);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
            
        }
    }

    /**
     * The field feeds broadcastError and onDestroy. The stored copy feeds readStatus and the
     * static is... queries.
     */
    private void setStatus(PlaylistStatus stat) {
        status = stat;
        putStatus(PREFS_KEY_STATUS, stat);
    }
    
    private void broadcastSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        // broadcaster is set in onCreate, so this and the other broadcasts rely on onCreate having
        // run first.
        broadcaster.sendBroadcast(localIntent);
    }   
    
    private void putStatus(String key, PlaylistStatus status) {
        // commit writes synchronously. The new status is therefore stored before any broadcast
        // that follows a setStatus call.
        SharedPreferences settings = getSharedPreferences(PREFS_SHARED_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }       
    }


    
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);       
        // Reports whatever setStatus last recorded. Callers set the error status before calling
        // this method.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(localIntent);         
    } 
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Reads the stored status rather than the field, so it works from any component without a
     * service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = readStatus(context);
        return (stat == PlaylistStatus.LOADING) || (stat == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = readStatus(context);
        return (stat == PlaylistStatus.SAVING) || (stat == PlaylistStatus.EXPANDING);
    }
    
    

    @Override
    public void onCreate() {
        super.onCreate();
        // Gets a handle to the singleton local Broadcast Manager
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    
    
    
    @Override
    public void onDestroy() {
        // If the loader is still working and we are not saving, cancel it
        if ( (status != PlaylistStatus.SAVING)
                &&
             (loader != null) ) {
            if (loader.isPending() || loader.isRunning()) {
                // Marks the loader cancelled by setting its state directly. loadPlaylist and
                // onHandleIntent detect this through isCancelled.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        
        if (builder != null) {
            if ( (builder.isPending()) || (builder.isRunning()) ) {
                builder.cancel();
            }
        }
        
        super.onDestroy();
    }

    /**
     * Handle the actions of the triggering Intents.
     * Performed on the worker thread called by the service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers intents here one at a time, in the order they arrive, on a single
        // worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so isLoadingOrExpanding
                // reports true as soon as the request starts.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                long timeout = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ( (filename == null) || ("".equals(filename)) ) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist plst = loadPlaylist(filename, timeout);
                    // if cancel has been requested while loading or expanding
                    if ( cancelled
                            || ((loader != null) && loader.isCancelled()) 
                            || ((builder != null) && builder.isCancelled()) ) {
                        // Replaces any status that loadPlaylist set, FRESH included, even when a
                        // playlist was loaded.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);   
                        broadcastError(filename, null);
                    } else {
                        if (plst != null) {
                            if (plst != null) {
                                // local broadcast of the loaded playlist
                                Intent localIntent = new Intent();
                                localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                
                                // set the current playlist and intent extras
                                currentPlaylist = plst;
                                localIntent.putExtra(EXTRA_FILENAME, filename);
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, plst.id);
                                broadcaster.sendBroadcast(localIntent);
                                
                            }
                            
                        } else {
                            // local broadcast that the playlist could not be loaded
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Tells receivers why the load failed: for example STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING when the loader failed without throwing.
                            localIntent.putExtra(EXTRA_STATUS, status.name());
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(localIntent);       
                            
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
        
                Playlist plst = null;
                setStatus(PlaylistStatus.EXPANDING);
                // use a local copy of currentPlaylist so that changes to the static
                // reference do not affect processing
                Playlist rcurrent = currentPlaylist;
                String playlistId = null;
                if (rcurrent != null) {
                    playlistId = rcurrent.id;
                    // Missing resource-id extras read as 0. See the note at EXTRA_FILES_RES_ID.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test. If the flag is set,
                    // savePlaylist then rejects the null filename with ERROR_SAVING.
                    boolean save = ("".equals(filename) == false) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    
                    // if the cancelled flag has been raised before expanding started
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rcurrent.id);
                        return;
                    } else {
                        if (rcurrent != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The new playlist keeps the id and title of the current one. Its
                                // tracks come from four parallel string arrays, combined by
                                // addTracks.
                                builder = new Playlist.PlaylistExpander(rcurrent.id, rcurrent.title);
                                if (builder != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    // transfer playlist meta info from current to new one
                                    builder.description = rcurrent.description;
                                    builder.category = rcurrent.category;
                                    builder.author = rcurrent.author;
                                    builder.artwork = rcurrent.artwork;
                                    plst = builder.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                        
                    }
                    
                    // if cancel has been requested while expanding
                    if ( ((builder != null) && builder.isCancelled()) ) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);   
                        broadcastError(null, rcurrent.id);
                    } else {
                        
                        if (plst != null) {
                            // The audio service is notified before the local broadcast goes out
                            // and before any save starts.
                            setStatus(PlaylistStatus.EXPANDED);   
                            // inform the audio service about the expansion
                            AudioService.onPlaylistExpanded(plst);                        
                            if (plst != null) {
                                // local broadcast of the expanded playlist
                                Intent localIntent = new Intent();
                                localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                
                                // set the current playlist and intent extras
                                currentPlaylist = plst;
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, plst.id);
                                broadcaster.sendBroadcast(localIntent);
                            }
                            // Saving runs after the broadcast. The status then moves from EXPANDED
                            // to SAVING, and on to SAVED or ERROR_SAVING.
                            if (save) {
                                // write back playlist to file
                                savePlaylist(plst, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);                   
                            broadcastError(null, rcurrent.id);                            
                        }
                        
                    }
                } else {
                    // Without a current playlist there is nothing to expand. playlistId is still
                    // null here.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);                   
                    broadcastError(null, playlistId);                                                
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again. If currentPlaylist is null, it switches the
                // status to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // see onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Nothing in this class resets the flag. It stays raised for the rest of this
                // service instance's life.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                
                if (builder != null) {
                    builder.cancel();
                }
                
                // Stops the service. IntentService then shuts down its worker queue in onDestroy,
                // which also cancels any pending loader or builder.
                stopSelf();
            }
       
        }
        // The CANCEL intent is still passed on and queued. It reaches onHandleIntent, which does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);

    }

}
