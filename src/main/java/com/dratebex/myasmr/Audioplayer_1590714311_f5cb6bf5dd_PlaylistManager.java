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

public class Audioplayer_1590714311_f5cb6bf5dd_PlaylistManager extends IntentService {
	
	/* Broadcasts sent by this class */
	private final String PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private final String PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private final String PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private final String PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private final String ERROR = getActionPrefix() + "broadcast.ERROR";
	
	/* Prefix of the extras carried by the Intents of this class */
	private static final String EXTRA_PREFIX = "com.dratebex.myasmr.PlaylistManager.";
	
	/* Keeps track of the status of the current playlist */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set on the main thread in onStartCommand() and read on the worker thread in
	 * onHandleIntent(). Once set, it stays true for the rest of this instance.
	 */
	private volatile boolean cancelled;
	
	/* Used to load and save playlists. Used in onHandleIntent() and can be used externally to cancel the former */
	private volatile Playlist.PlaylistLoader playlistIo;
	/* Used to expand a playlist. Used in onHandleIntent() and can be used externally to cancel the former */
	private volatile Playlist.PlaylistExpander expander;
	
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so the playlist outlives each short-lived service instance. It is replaced only by
	 * the loaded and expanded broadcasts and setCurrentPlaylist().
	 */
	private static Playlist currentPlaylist;
	
	public Audioplayer_1590714311_f5cb6bf5dd_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1590714311_f5cb6bf5dd_PlaylistManager");
	}

	/**
	 * Creates the Intent which makes this Service load a Playlist, with no maximum age.
	 *
	 * @see IntentService
	 *
	 * @param context
	 * @param filename the filename of the playlist to be loaded
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1590714311_f5cb6bf5dd_PlaylistManager.class);
		i.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		// An explicit 0 overrides the 24h default applied in onHandleIntent(); loadPlaylist()
		// treats 0 as no expiry.
		i.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0l);

		return i;
	}
	
	/**
	 * Loads a file in a Playlist instance. Saves the loading status in the shared 
	 * preferences.
	 *
	 * @param filename the name of the file
	 * @param maxAgeMillis the maximum duration the playlist will be considered fresh, in
	 * milliseconds. 0 or less = no expiry date.
	 *
	 * @return a Playlist instance parsed from the file OR null if it is stale or an error occurred.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		playlistIo = new Playlist.PlaylistLoader();

		if (playlistIo != null) {
			try {
				// The time is taken before loading, so the file's timestamp is measured against
				// the moment the request started.
				long now = System.currentTimeMillis();
				
				playlistIo.load(this, filename);
				
				// A cancelled or failed load that throws nothing leaves the status unchanged and
				// returns null.
				if (!playlistIo.isCancelled() && !playlistIo.hasFailed()){
					long age = now - playlistIo.timestamp;
					// Example: maxAgeMillis 86400000 and a timestamp 1000 ms before now give age
					// 1000, so the playlist is fresh. A timestamp in the future gives a negative
					// age and counts as stale unless maxAgeMillis <= 0.
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = playlistIo.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					
						/* Enable player */
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Saves a playlist to a local file and broadcasts PLAYLIST_SAVED if successful or ERROR otherwise.
	 *
	 * @param playlist the playlist to save
	 * @param filename the name of the local file to save to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename falls through to ERROR_SAVING without
		// touching any file.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			playlistIo = new Playlist.PlaylistLoader(playlist);
			
			if (playlistIo == null) {
				return;
			}
			
			try {
				playlistIo.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning here skips the error broadcast below.
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Saves the loading status in the shared preferences, same status that will be broadcast.
	 * 
	 * @param status the playlist status
	 */
	private void setStatus(PlaylistStatus status) {
		// The field feeds broadcasts and onDestroy() in this instance. The persisted copy is what
		// the static getters read from other components.
		this.status = status;
		
		persistStatus("STATUS", status);
	}

	/**
	 *
	 * @param filename the name of the local file saved to
	 */
	private void broadcastPlaylistSaved(String filename) {		
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);		
	}

	/**
	 * Creates and sends the PLAYLIST_LOADED broadcast which notifies the various activities in the app
	 * that a playlist has been loaded and is ready to use. Replaces the current static Playlist member 
	 * (i.e. the current loaded playlist) with the new one.
	 *
	 * @param filename
	 * @param playlist
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {		
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Replaced before sending, so receivers calling getCurrentPlaylist() already see the new
		// playlist.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		// playlist must be non-null here.
		intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);
		broadcaster.sendBroadcast(intent);		
	}
	
	/**
	 * Creates and sends the PLAYLIST_NOT_LOADED broadcast with the playlist status.
	 *
	 * @param filename the file name
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status loading left, e.g. STALE, NOT_FOUND or LOADING.
		intent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
		intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Creates and sends the PLAYLIST_EXPANDED broadcast. Replaces the current static Playlist member 
	 * with the expanded one.
	 *
	 * @param playlist the expanded playlist
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Creates and sends the ERROR broadcast which notifies the various activities of the
	 * playlist status, along with the filename and the playlist id when they are given.
	 * 
	 * @param filename the file name
	 * @param playlistId the playlist id
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistId);

		broadcaster.sendBroadcast(intent);		
	}
	
	/**
	 * Persists a status under a key for this class in a dedicated file.
	 *
	 * @param key
	 * @param value
	 */
	private void persistStatus(String key, PlaylistStatus value) {
	    String valueString = value.name();
	
		// This file name must match the one read in getStatus().
		SharedPreferences preferences = getSharedPreferences("com.dratebex.myasmr.Audioplayer_1590714311_f5cb6bf5dd.PlaylistManager", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putString(key, valueString);
				// commit() writes synchronously, so getStatus() sees the new value as soon as
				// setStatus() returns.
				editor.commit();			
			}
		}
	}

	
	/**
	 * Gets the current playlist which is saved as a static field.
	 * 
	 * @return the Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Sets the current playlist which is saved as a static field.
	 * 
	 * @param playlist the Playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Indicates whether or not the PlaylistManager Service is expanding a playlist.
	 * 
	 * @param context a ContextWrapper to access preferences
	 * 
	 * @return true if in expanding process, false otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Indicates whether or not the PlaylistManager Service is loading a playlist.
	 * 
	 * @param context a ContextWrapper to access preferences
	 * 
	 * @return true if in loading process, false otherwise
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading here and as saving in isSaving(), because an expansion may
		// end with a save.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Indicates whether or not the PlaylistManager Service is saving a playlist.
	 * 
	 * @param context a ContextWrapper to access preferences
	 * 
	 * @return true if in saving process, false otherwise
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Gets the playlist status from the shared preferences.
	 * 
	 * @param context the context
	 * 
	 * @return the playlist status
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.dratebex.myasmr.Audioplayer_1590714311_f5cb6bf5dd.PlaylistManager", MODE_PRIVATE);

		// valueOf() throws IllegalArgumentException if the stored string is not a PlaylistStatus
		// name.
		if (preferences != null && preferences.contains("STATUS")) 
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}
	
	/**
	 * Returns the action prefix to all actions which should be executed 
	 * by the present Service.
	 *
	 * @return
	 */
	public static String getActionPrefix() {
		return "com.dratebex.myasmr.Audioplayer_1590714311_f5cb6bf5dd.PlaylistManager.";
	}
	

	/**
	 * Handles the LOAD, EXPAND and SAVE actions
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one queued Intent at a time.
		if (intent != null) {
			final String action = intent.getAction();
			
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
			    setStatus(PlaylistStatus.LOADING);

			    String broadcastFilename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");

			    // Default value of 24h
			    long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 86400000);

			    if (broadcastFilename != null && !"".equals(broadcastFilename)) {
			    	Playlist playlist = loadPlaylist(broadcastFilename, maxAgeMillis);

			    	// Cancellation is checked before the result, so a cancelled load reports
			    	// CANCELLED_LOADING even if a playlist came back. The expander check also
			    	// reacts to a cancelled expansion earlier in this instance.
			    	if (cancelled || (playlistIo != null && playlistIo.isCancelled()) || (expander != null && expander.isCancelled())) {
			    		setStatus(PlaylistStatus.CANCELLED_LOADING);
			    		broadcastError(broadcastFilename, null);
			    	} else if (playlist != null) {
			    		broadcastPlaylistLoaded(broadcastFilename, playlist);
			    	} else {
						broadcastPlaylistNotLoaded(broadcastFilename);
					}
			    } else {
			    	setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(broadcastFilename, null);
			    }	    
			} else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// Snapshot of the static field, so a concurrent setCurrentPlaylist() cannot change
				// the source mid-expansion.
				Playlist initialPlaylist = currentPlaylist;
				
				if (initialPlaylist != null) {
					
					String initialPlaylistId = initialPlaylist.id;
					
					/* String array resource with the track files */
					int filesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
					/* String array resource with the track titles */
					int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
					/* String array resource with the track descriptions */
					int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
					/* String array resource with the track types */
					int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
					String broadcastFilename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
					// An empty file name implies that the expanded playlist will not be saved
					boolean saveAfterExpanding = ("".equals(broadcastFilename) ? false : 
						intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false));
					
					// Checked once before any resource work; cancelling during addTracks() is caught
					// by expander.isCancelled() below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, initialPlaylist.id);
						return;
					} else if (initialPlaylist != null) {
						Resources res = getResources();

						if (res != null) {
							expander = new Playlist.PlaylistExpander(initialPlaylist.id, initialPlaylist.title);
							
					    	if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								/* Copy the playlist's details in the new Playlist */
								expander.description = initialPlaylist.description;
								expander.artwork = initialPlaylist.artwork;
								expander.author = initialPlaylist.author;
								expander.category = initialPlaylist.category;

								// addTracks() runs synchronously on this worker thread.
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					if (expander != null && expander.isCancelled()) {
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, initialPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist, as the broadcast below does.
						AudioService.onPlaylistExpanded(playlist);

						if (playlist != null)
							broadcastPlaylistExpanded(playlist);
						
						if (saveAfterExpanding) {
				        	// The save sets its own status, so the persisted status ends as SAVED
				        	// or ERROR_SAVING rather than EXPANDED.
				        	savePlaylist(playlist, broadcastFilename);
						}
					} else { 
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, initialPlaylistId);
					}				
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ((getActionPrefix() + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				String broadcastFilename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");

				// Saves whatever the static playlist holds at this moment; null leads to
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, broadcastFilename);
			} else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				// Intercepted by overridden onStartCommand but here for consistency
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// onStartCommand() runs on the main thread before the Intent is queued. This lets CANCEL
		// act at once instead of waiting behind the running task.
		if (intent != null && (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
    		cancelled = true;
			if (playlistIo != null)
				playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
		    // Without a start id, this stops the service even with other Intents still queued.
		    stopSelf();			
		}
		
		// CANCEL is still queued by the superclass and reaches onHandleIntent(), where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
    * Cancels the running loading and expanding tasks when the service is stopped.
    */
    @Override
    public void onDestroy() {
		// A running save is not interrupted, so a file write is not cut off by the service
		// stopping.
		if (status != PlaylistStatus.SAVING && playlistIo != null && (playlistIo.isRunning() || playlistIo.isPending()))
			playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
    	super.onDestroy();
    }
}
