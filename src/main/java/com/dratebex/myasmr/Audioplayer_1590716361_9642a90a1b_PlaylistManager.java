/*
 * Runs playlist work as a background IntentService. Callers start it with load, expand, save or
 * cancel intents, and it reports each outcome through in-process local broadcasts. Every state
 * change goes through setStatus, which stores the status in a volatile field and in
 * SharedPreferences, so the static query methods can read it from any component. The most recently
 * loaded or expanded playlist is kept in a static field. Expand and save both operate on that
 * field, so a load, or a call to setLoadedPlaylist, has to come first. Cancel intents are caught
 * in onStartCommand on the main thread, which flags the running loader or expander before the
 * queued work reaches onHandleIntent.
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
 * IntentService handles queued intents one at a time on a single worker thread, so load, expand
 * and save never overlap within one instance.
 */
public class Audioplayer_1590716361_9642a90a1b_PlaylistManager extends IntentService {

	/**
	 * Both the action names and the broadcast names are built on this prefix, and getActionPrefix
	 * exposes it to callers.
	 */
	public static final String ACTION_PREFIX = "com.dratebex.myasmr.Audioplayer_1590716361_9642a90a1b.PlaylistManager.";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Extra keys use their own prefix, so senders must use these constants rather than building
	 * keys from ACTION_PREFIX.
	 */
	private static final String EXTRA_PREFIX = "com.dratebex.myasmr.PlaylistManager.extra.";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered in the same
	 * process get them, and all of them carry CATEGORY_DEFAULT.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Holds the persisted PlaylistStatus under STATUS_KEY, which readStatus and the is... helpers
	 * read from outside the service.
	 */
	public static final String PREFS_NAME = "com.dratebex.myasmr.Audioplayer_1590716361_9642a90a1b.PlaylistManager";

	private static final String STATUS_KEY = "STATUS";

	// event broadcasting
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy, which
	 * run on the main thread, read them and mark them cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static, so it outlives any single service instance and is shared with callers through
	 * getLoadedPlaylist and setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1590716361_9642a90a1b_PlaylistManager() {
		super("Audioplayer_1590716361_9642a90a1b_PlaylistManager");
	}
	
	// Static factory method
	static Intent createLoadIntent(Context context, String filename) {
		// The max age is set to 0, which turns off the age check, so a load started from this
		// factory never ends as STALE.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590716361_9642a90a1b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Set only in onStartCommand when a cancel intent arrives, and read by the load and expand
	 * branches on the worker thread.
	 */
	private volatile boolean cancelled;

	// Loads the playlist from the given file.
	// Returns null if loading failed or was cancelled, or if the file is older
	// than maxAgePolicy milliseconds. A maxAgePolicy of zero or less disables the age check.
	private Playlist loadPlaylist(String fileName, long maxAgePolicy) {
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading starts, so the file's age is measured from the
				// moment the request began, not from when reading finished.
				final long startTime = System.currentTimeMillis();
				// load it from the specified file
				loader.load(this, fileName);
				if (loader.isCancelled() || loader.hasFailed()) {
					return null;
				}
				// determine if file has aged
				final long ageOfFile = startTime - loader.timestamp;
				// Example: startTime 1,000,000 and timestamp 900,000 give an age of 100,000 ms,
				// which passes a limit of 86,400,000. A timestamp later than startTime gives a
				// negative age, and that is also treated as stale.
				if (maxAgePolicy > 0 && (ageOfFile < 0 || ageOfFile > maxAgePolicy)) {
					// the stored playlist is too old
					setStatus(PlaylistStatus.STALE);
					return null;
				} else {
					final Playlist newPlaylist = loader.getPlaylist(this);
					final Playlist returnPlaylist = newPlaylist;
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told about the new playlist here, before onHandleIntent
					// stores it in loadedPlaylist and sends the loaded broadcast.
					AudioService.onPlaylistLoaded(returnPlaylist);
					return returnPlaylist;
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null && sp.contains(STATUS_KEY)) {
			// When the key exists, the stored enum name is turned back into a PlaylistStatus. When
			// it doesn't, the status stays UNKNOWN.
			status = PlaylistStatus.valueOf(sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	// saves the playlist to the specified filename
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips the save and falls through to the
		// ERROR_SAVING path below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);

				return;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached on invalid input or when save throws IOException. The error broadcast then
		// carries the ERROR_SAVING status.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The in-memory copy feeds broadcastError and onDestroy, and the persisted copy feeds
	 * readStatus in other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void writeStatus(String key, PlaylistStatus status) {
		final SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus that follows sees the new value at
				// once.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The error broadcast reports whichever status was set last, so callers must call
		// setStatus before this method.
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

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here, so callers that wait on isLoading also wait through an
	 * expand.
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING);
	}

	// current status of the playlist
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	@Override
	public void onCreate() {
		super.onCreate();

		// The broadcast helpers rely on this instance, and the service lifecycle creates it before
		// any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// stop the loader if loading is in progress,
		// however if saving is in progress allow it to finish
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// stop the expander if expanding is in progress
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);			
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is missing, the age limit defaults to 86,400,000 ms, which is 24
				// hours. createLoadIntent always supplies 0 instead.
				final long maxAgePolicy = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (fileName == null || "".equals(fileName)) {
					// can't load if no filename
					// broadcast error
					setStatus(PlaylistStatus.ERROR_LOADING);					
					broadcastError(fileName, null);
					return;
				}
				// load playlist
				Playlist playlist = loadPlaylist(fileName, maxAgePolicy);
				// if cancelled then broadcast error
				if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);					
					broadcastError(fileName, null);
				} else if (playlist != null) {
					// broadcast playlist loaded
					if(playlist != null) {
						final Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// remember the loaded playlist
						loadedPlaylist = playlist;
						loadedIntent.putExtra(EXTRA_FILENAME, fileName);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(loadedIntent);				
					}
				} else {
					// broadcast playlist could not be loaded
					final Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist.
					// It is still LOADING if the loader failed without throwing.
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcastManager.sendBroadcast(notLoadedIntent);
				}
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The shared static is copied into a local once, so the rest of the expand works
				// on a single playlist even if the static is reassigned.
				final Playlist playlistToExpand = loadedPlaylist;
				if (playlistToExpand == null) {
					// nothing to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistIdToExpand = playlistToExpand.id;

				Playlist playlist = null;
				// Each resource ID defaults to 0 when its extra is missing, and that value goes
				// straight to getStringArray.
				final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int typeOfTracksResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Save after expanding only when the flag is set and the filename is not empty. A
				// null filename gets past this check, but savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					// if expand cancelled then broadcast error
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);					
					broadcastError(null, playlistToExpand.id);
					return;
				} else if (playlistToExpand != null) {
					final Resources res = this.getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
						if (expander != null) {
							// load arrays of resources
							final String files[] = res.getStringArray(filesResID);
							final String titles[] = res.getStringArray(titlesResID);
							final String descriptions[] = res.getStringArray(descriptionsResID);
							final String typesOfTracks[] = res.getStringArray(typeOfTracksResID);
							// load expander with properties of playlist
							expander.description = playlistToExpand.description;
							expander.artwork = playlistToExpand.artwork;
							expander.author = playlistToExpand.author;
							expander.copyright = playlistToExpand.copyright;
							// expand the playlist from the resource arrays
							playlist = expander.addTracks(files, titles, descriptions, typesOfTracks).build();
						}
					}
				}
				// The expander can be cancelled from onStartCommand while addTracks or build runs,
				// so its flag is checked before the result is used.
				if (expander != null && expander.isCancelled()) {
					// if expand cancelled then broadcast error
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);					
					broadcastError(null, playlistIdToExpand);
				} else if(playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService receives the expanded playlist before it replaces
					// loadedPlaylist and before the expanded broadcast goes out.
					AudioService.onPlaylistExpanded(playlist);

					// broadcast playlist expanded
					if(playlist != null) {
						final Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// remember the expanded playlist
						loadedPlaylist = playlist;
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(loadedIntent);
					}
					// Saving runs after the expanded broadcast, so receivers see EXPANDED first
					// and then SAVED or an error.
					if (saveAfterExpanding) {
						savePlaylist(playlist, fileName); 
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);					
					broadcastError(null, playlistIdToExpand);
				}

			} else if(ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again only when its input is valid. Setting it here
				// first means isSavingOrExpanding is true right away.
				setStatus(PlaylistStatus.SAVING);				
				final Playlist playlist = loadedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);

			} else if(ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect while the worker thread is still busy. The cancel intent is still queued
		// afterwards and does nothing in onHandleIntent.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Flag action cancelled so playlist doesn't get loaded
			cancelled = true;
			// Flag any current loader to stop if one is running
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			// Flag any current expander to stop if one is running
			if (expander != null) {
				expander.cancel();
			}
			// stop the service
			stopSelf();		
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
