/*
 * Runs playlist work on the single background thread of an IntentService, one queued intent at a
 * time, and reports each outcome through local broadcasts. A LOAD reads a playlist file and
 * rejects it if it is too old. An EXPAND takes the current playlist and builds a fuller one from
 * four string-array resources, and can then save it. A SAVE writes the current playlist to a named
 * file. The static current playlist is shared with callers, and each status change is also written
 * to shared preferences so that the static query helpers can read it without binding to the
 * service. A CANCEL is handled in onStartCommand on the main thread, which sets a flag and cancels
 * the active loader or expander while the worker is still busy.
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
 * Loads, expands and saves playlists on a worker thread and reports the
 * results through local broadcasts.
 */
public class Audioplayer_1590711082_a901363d1e_PlaylistManager extends IntentService
{
  // Constants
  private static final long ONE_DAY_IN_MILLISECS = (1000 * 60 * 60 * 24);
  /**
   * Action names start with SHARED_PREFS plus a dot, so getActionPrefix matches every action and
   * broadcast name below.
   */
  private static final String LOAD_ACTION   = "com.dratebex.myasmr.Audioplayer_1590711082_a901363d1e.PlaylistManager.action.LOAD";
  private static final String EXPAND_ACTION = "com.dratebex.myasmr.Audioplayer_1590711082_a901363d1e.PlaylistManager.action.EXPAND";
  private static final String SAVE_ACTION   = "com.dratebex.myasmr.Audioplayer_1590711082_a901363d1e.PlaylistManager.action.SAVE";
  private static final String CANCEL_ACTION = "com.dratebex.myasmr.Audioplayer_1590711082_a901363d1e.PlaylistManager.action.CANCEL";
  private static final String SHARED_PREFS = "com.dratebex.myasmr.Audioplayer_1590711082_a901363d1e.PlaylistManager";
  private static final String STATUS_KEY = "STATUS";
  private static final String PLAYLIST_LOADED_BROADCAST_PUBLISHED 
                              = "com.dratebex.myasmr.Audioplayer_1590711082_a901363d1e.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String PLAYLIST_NOT_LOADED_BROADCAST_PUBLISHED 
                              = "com.dratebex.myasmr.Audioplayer_1590711082_a901363d1e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String PLAYLIST_EXPANDED_BROADCAST_PUBLISHED 
                              = "com.dratebex.myasmr.Audioplayer_1590711082_a901363d1e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String PLAYLIST_SAVED_BROADCAST_PUBLISHED 
                              = "com.dratebex.myasmr.Audioplayer_1590711082_a901363d1e.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String ERROR_BROADCAST_PUBLISHED 
                              = "com.dratebex.myasmr.Audioplayer_1590711082_a901363d1e.PlaylistManager.broadcast.ERROR";
  /**
   * Extra keys use a shorter prefix than the actions, so getActionPrefix does not match them.
   */
  private static final String FILE_NAME_EXTRA = "com.dratebex.myasmr.PlaylistManager.extra.FILENAME";
  private static final String MAX_AGE_MILLISECS_EXTRA = "com.dratebex.myasmr.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String STATUS_EXTRA = "com.dratebex.myasmr.PlaylistManager.extra.STATUS";
  private static final String PLAYLIST_ID_EXTRA = "com.dratebex.myasmr.PlaylistManager.extra.PLAYLIST_ID";
  private static final String FILES_RES_ID_EXTRA = "com.dratebex.myasmr.PlaylistManager.extra.FILES_RES_ID";
  private static final String TITLES_RES_ID_EXTRA = "com.dratebex.myasmr.PlaylistManager.extra.TITLES_RES_ID";
  private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.dratebex.myasmr.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String TRACK_TYPES_RES_ID_EXTRA = "com.dratebex.myasmr.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.dratebex.myasmr.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  
  // Static variables
  // Holds the most recently loaded or expanded playlist.
  private static Playlist currentPlaylist = null;
  
  // Member variables
  private LocalBroadcastManager broadcastManager;
  // Set when a CANCEL action arrives.
  private volatile boolean cancelled;
  /**
   * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
   * Broadcasts copy its name into STATUS_EXTRA, so it must be set before any broadcast is sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  // Kept so that they can be cancelled when the service is stopped.
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  
  /**
   * The name passed to super names the worker thread.
   */
  public Audioplayer_1590711082_a901363d1e_PlaylistManager()
  {
    super("Audioplayer_1590711082_a901363d1e_PlaylistManager");
  }

  /**
   * Without this extra, onHandleIntent falls back to one day, so intents built here never treat a
   * file as stale.
   */
  static Intent createLoadIntent(Context ctx, String fileName) {
    Intent i = new Intent(LOAD_ACTION, null, ctx,
                          Audioplayer_1590711082_a901363d1e_PlaylistManager.class);
    i.putExtra(FILE_NAME_EXTRA, fileName);
    // A maximum age of 0 disables the staleness check.
    i.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
    return i;
  }
  
  /**
   * Loads a playlist from the passed in playlist file.  If a maximum age is
   * given and the file timestamp is older than that (or in the future), the
   * playlist is considered stale and is not used.
   * @param fileName the published playlist file name.
   * @param maxAgeInMillisecs the maximum age of a valid play list, 0 for no limit.
   * @return the loaded playlist, or null.
   */
  private Playlist loadPlaylist(String fileName,
                                long maxAgeInMillisecs)
  {
    // Returns null when loading is cancelled, fails, finds the file stale or throws, and sets a
    // status for each of these cases except cancel and failure. In those two cases the LOADING
    // status set by the caller is left in place.
    Playlist result = null;
    
    // Stored in the field so that onStartCommand and onDestroy can cancel it from the main thread.
    loader = new Playlist.PlaylistLoader();
    
    if (loader != null) {
      try {
          // The time is read before the load, so age is measured from when loading began.
          long now = System.currentTimeMillis(); 
      
          loader.load(this, fileName);

          if (!loader.isCancelled() && !loader.hasFailed()) { 
            // Worked example: maxAge 86,400,000 and a timestamp 90,000,000 ms before now give age
            // 90,000,000, which is greater than maxAge, so the file is STALE and null is returned.
            // A timestamp after now gives a negative age, which is also rejected.
            long age = now - loader.timestamp;
            if (maxAgeInMillisecs > 0 && (age < 0 || age > maxAgeInMillisecs)) {
              // The stale playlist is discarded.
              setStatus(PlaylistStatus.STALE); 
            } else {
              result = loader.getPlaylist(this);
              setStatus(PlaylistStatus.FRESH);
              // AudioService is told before onHandleIntent broadcasts the result.
              AudioService.onPlaylistLoaded(result);
            }
          }
      } catch (FileNotFoundException fnfe) {
        // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so receivers of the
        // not-loaded broadcast can tell the two apart.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return result;
  }

  /**
   * Reads the status that setStatus last saved, so it works from any context, even when this
   * service is not running. Gives UNKNOWN when nothing has been saved yet.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences aps = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    
    if (aps != null) {
      if (aps.contains(STATUS_KEY)) {
        String statusString = aps.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
        // Stored strings come only from putStatus using name(), so valueOf gets back the same
        // constant.
        result = PlaylistStatus.valueOf(statusString);
      }
    }
    
    return result;
  }
  
  /**
   * Returns the common prefix of the action and broadcast names.
   */
  public static String getActionPrefix() {
    return SHARED_PREFS + ".";
  }

  /**
   * Sets the playlist that later EXPAND and SAVE intents read, in place of one from LOAD.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    Audioplayer_1590711082_a901363d1e_PlaylistManager.currentPlaylist = playlist;
  }
  
  private void broadcastPlaylistSaved(String fileName) {
    Intent intent = new Intent();
    intent.setAction(PLAYLIST_SAVED_BROADCAST_PUBLISHED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(FILE_NAME_EXTRA, fileName);
    broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * @param playlist The current expanded play list.
   * @param playlistNameOrPath the name or path to save the playlist to.
   */
  private void savePlaylist(Playlist playlist,
                              String playlistNameOrPath)
  {
    // Null playlist, null name and empty name all fall through to ERROR_SAVING and an error
    // broadcast. A null name adds no file-name extra to that broadcast.
    boolean success = false;
    
    if (playlist != null && playlistNameOrPath != null && 
        !"".equals(playlistNameOrPath))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader field. Because status is SAVING while this runs, onDestroy does not
      // cancel it.
      loader = new Playlist.PlaylistLoader(playlist);
      
      if (loader != null) {
        try {
          loader.save(this, playlistNameOrPath);
          // Reached only when save returns without throwing. An IOException leaves success false
          // and takes the error path below.
          success = true;
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(playlistNameOrPath);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
        
    if (!success) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(playlistNameOrPath, null);
    }
  }
  
  /**
   * Keeps the in-memory status and the persisted one in step. Because putStatus commits before
   * returning, the static helpers see the new value as soon as this returns.
   */
  private void setStatus(PlaylistStatus statusVal) {
    status = statusVal;
    putStatus(STATUS_KEY, statusVal);
  }

  /**
   * Makes the loaded playlist the current one and announces it.
   * @param publishedFileName the file the playlist was loaded from.
   * @param playlist the loaded playlist.
   */
  private void broadcastPlaylistLoaded(String publishedFileName, Playlist playlist) {
    Intent intent = new Intent();
    intent.setAction(PLAYLIST_LOADED_BROADCAST_PUBLISHED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The static playlist is set before sending, so a receiver that calls getCurrentPlaylist gets
    // this playlist.
    Audioplayer_1590711082_a901363d1e_PlaylistManager.currentPlaylist = playlist;
    intent.putExtra(FILE_NAME_EXTRA, publishedFileName);
    intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistNotLoaded(String publishedFileName) {
    Intent intent = new Intent();
    intent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_PUBLISHED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status says why nothing was loaded, for example STALE, NOT_FOUND or ERROR_LOADING.
    intent.putExtra(STATUS_EXTRA, status.name());
    intent.putExtra(FILE_NAME_EXTRA, publishedFileName);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistExpanded(Playlist playlist) {
    Intent intent = new Intent();
    intent.setAction(PLAYLIST_EXPANDED_BROADCAST_PUBLISHED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Overwrites the loaded playlist with the expanded one, so a later SAVE or EXPAND works on the
    // expanded version.
    Audioplayer_1590711082_a901363d1e_PlaylistManager.currentPlaylist = playlist;
    intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Broadcasts an error when an operation is cancelled, not started, 
   * when there is no playlist to expand, when an unrecoverable error occurs.
   * @param extraFileName the file name extra, or null for none.
   * @param extraPlaylistId the playlist id extra, or null for none.
   */
  private void broadcastError(String extraFileName, String extraPlaylistId) {
    Intent intent = new Intent();
    intent.setAction(ERROR_BROADCAST_PUBLISHED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries whichever status the caller set just before, which is how receivers tell cancel,
    // load, expand and save errors apart.
    intent.putExtra(STATUS_EXTRA, status.name());
    if (extraFileName != null) {
      intent.putExtra(FILE_NAME_EXTRA, extraFileName);
    }
    if (extraPlaylistId != null) {
      intent.putExtra(PLAYLIST_ID_EXTRA, extraPlaylistId);
    }
    broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist() {
    return Audioplayer_1590711082_a901363d1e_PlaylistManager.currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) 
  {
    PlaylistStatus status = readStatus(context);
    // Reads the persisted value, so the answer reflects the last status saved, not whether a
    // thread is running right now.
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }  

  static boolean isSavingOrExpanding(ContextWrapper context) 
  {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  private void putStatus(String key, PlaylistStatus status)
  {
    SharedPreferences aps = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    
    if (aps != null) { 
      SharedPreferences.Editor editor = aps.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, unlike apply, so readers on other threads see the value as
        // soon as setStatus returns.
        editor.commit();
      }
    }
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before any broadcast. The service calls onCreate before it delivers any intent to
    // onHandleIntent.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // Do not interrupt the loader while a playlist is being saved.
    if (status != PlaylistStatus.SAVING && loader != null) {
      // Runs on the main thread while the worker may still be inside load, so it sets the loader's
      // state field directly to CANCELLED.
      if ((loader.isPending() || loader.isRunning())) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    // Stop a running expansion.
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Called on the worker thread, one intent at a time, in the order the intents arrived.
    if (intent != null) {
      final String action = intent.getAction();

      // LOAD
      if (LOAD_ACTION.equals(action)) {
        Playlist playlist = null;

        // Set before the checks below, so isLoadingOrExpanding is true for the whole load.
        setStatus(PlaylistStatus.LOADING);

        // Extract the file name.
        final String publishedFileName = intent.getStringExtra(FILE_NAME_EXTRA);
        // Extract maxAgeInMillisecs.
        final long maxAgeInMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA,
                                                           ONE_DAY_IN_MILLISECS);
        
        // Without a file name nothing is loaded. The error broadcast then carries ERROR_LOADING
        // and whatever name arrived, possibly none.
        if (publishedFileName == null || "".equals(publishedFileName)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(publishedFileName, null);
        } else {
          playlist = loadPlaylist(publishedFileName, 
                                  maxAgeInMillisecs);
          // Cancellation is checked before the result, so a cancelled load is reported as
          // CANCELLED_LOADING even if a playlist came back.
          if (cancelled || (loader != null && loader.isCancelled()) ||
              (expander != null && expander.isCancelled())) 
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(publishedFileName, null);
          } else if (playlist == null) {
            broadcastPlaylistNotLoaded(publishedFileName);
          } else {
            broadcastPlaylistLoaded(publishedFileName, playlist);
          }
        }
      // EXPAND
      } else if (EXPAND_ACTION.equals(action)) {
        Playlist playlist = null;
        setStatus(PlaylistStatus.EXPANDING);
        // EXPAND needs an earlier LOAD or setCurrentPlaylist. Otherwise it reports ERROR_EXPANDING
        // with no extras.
        Playlist tmpPlayList = getCurrentPlaylist();
        if (tmpPlayList == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        } else {
          // Saved so that the error broadcasts below can name the playlist even when expansion
          // fails.
          String tmpPlaylistId = tmpPlayList.id;
        
          // Extract resIds and saveAfterExpanding.
          final int filesResId = 
                      intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
          final int titlesResId =
                    intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
          final int descriptionsResId =
                  intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 
                                     0);
          final int trackTypesResId =
                    intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 
                                       0);
          final String fileName = 
            intent.getStringExtra(FILE_NAME_EXTRA);
          // A null file name gives "".equals(null) as false, so this can still be true.
          // savePlaylist then rejects the null and reports ERROR_SAVING.
          final boolean saveAfterExpanding = 
            (!"".equals(fileName) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false));
        
          // The cancelled flag is set by onStartCommand. Checking it here avoids building a
          // playlist after a CANCEL has already arrived.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, tmpPlayList.id);
            return;
          } else {
            if (tmpPlayList != null) {
              final Resources res = getResources();
              if (res != null) {
                // Create the object that will expand the playlist.
                expander = new Playlist.PlaylistExpander(tmpPlayList.id, tmpPlayList.title);
                if (expander != null) {
                  final String[] playlistTrackFiles = res.getStringArray(filesResId);
                  final String[] playlistTrackTitles = res.getStringArray(titlesResId);
                  final String[] playlistTrackDescriptions = res.getStringArray(descriptionsResId);
                  final String[] playlistTrackTypes = res.getStringArray(trackTypesResId);
                  expander.description = tmpPlayList.description;
                  expander.category = tmpPlayList.category;
                  expander.author = tmpPlayList.author;
                  expander.version = tmpPlayList.version;
                  playlist =
                    expander.addTracks(playlistTrackFiles, playlistTrackTitles, 
                                playlistTrackDescriptions,
                                playlistTrackTypes).build();
                }
              }
            } 
          }
          // Checked again after build, because a cancel can arrive while addTracks runs.
          if ((expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, tmpPlaylistId);
          } else if (playlist != null) {
            // The order is status, then AudioService, then the broadcast that makes this playlist
            // current, and only then the optional save, which uses this same playlist.
            setStatus(PlaylistStatus.EXPANDED);
            // Provide the expanded playlist to the AudioService.
            AudioService.onPlaylistExpanded(playlist);
            broadcastPlaylistExpanded(playlist);
            if (saveAfterExpanding) {
              savePlaylist(playlist, fileName);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, tmpPlaylistId);
          }
        }
      // SAVE
      } else if (SAVE_ACTION.equals(action)) {
          // Set before savePlaylist, so isSavingOrExpanding is true even when savePlaylist rejects
          // its arguments at once.
          setStatus(PlaylistStatus.SAVING);
          savePlaylist(getCurrentPlaylist(), 
                       intent.getStringExtra(FILE_NAME_EXTRA));
      } else if (CANCEL_ACTION.equals(action)) {
        // Cancelling is handled in onStartCommand.
      }
    }
  }

  /**
   * Runs on the main thread before the intent is queued, so a CANCEL takes effect at once instead
   * of waiting behind the running LOAD or EXPAND.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    boolean cancelling = false;
    if (intent != null) {
        final String action = intent.getAction();
        cancelling = CANCEL_ACTION.equals(action);
    }
    
    // Cancellation is flagged here so that the work in onHandleIntent
    // can detect it.
    if (cancelling) { 
      // The flag stays set for the life of this service instance, so any later EXPAND delivered to
      // the same instance sees it.
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    // super queues the intent for onHandleIntent, including a CANCEL intent.
    return (super.onStartCommand(intent, flags, startId));
  }
}
