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
 * An IntentService which handles loading of, and saving of Playlists, and expanding of file list playlists.
 * See the {@link #loadPlaylist} method which loads a playlist, {@link #savePlaylist(Playlist, String)} method which
 * saves the {@link #loadedPlaylist} to a file, and {@link #onHandleIntent(Intent)} method which expands
 * {@link #loadedPlaylist} and optionally saves it, in addition to loading a playlist.
 * @see Playlist
 * @see Playlist.PlaylistLoader
 * @see Playlist.PlaylistExpander
 * @see PlaylistStatus
 */
public class Audioplayer_1590715776_546b7bf1d0_PlaylistManager extends IntentService {

	/**
	 * Doubles as the action prefix and as the SharedPreferences file name for the persisted
	 * status. Changing it orphans any status already stored under the old name. The extras below
	 * use a different prefix.
	 */
	private static final String NAMESPACE = "com.dratebex.myasmr.Audioplayer_1590715776_546b7bf1d0.PlaylistManager";

	private static final String KEY_STATUS = "STATUS";


	// Actions
	/**
	 * Action for loading a playlist from a file and broadcasting {@link #ACTION_PLAYLIST_LOADED} if successful, or
	 * {@link #ACTION_PLAYLIST_NOT_LOADED} if loading failed.
	 */
	private static final String ACTION_LOAD = NAMESPACE + ".action.LOAD";
	/**
	 * Action for canceling the loading, or expanding of the playlist
	 */
	private static final String ACTION_CANCEL = NAMESPACE + ".action.CANCEL";
	/**
	 * Action for expanding the {@link #loadedPlaylist} and broadcasting {@link #ACTION_PLAYLIST_EXPANDED} iif
	 * successful.
	 */
	private static final String ACTION_EXPAND = NAMESPACE + ".action.EXPAND";
	/**
	 * Action to save the {@link #loadedPlaylist} to a file and broadcast {@link #ACTION_PLAYLIST_SAVED} iif
	 * successful.
	 */
	private static final String ACTION_SAVE = NAMESPACE + ".action.SAVE";


	// Broadcast actions
	/**
	 * Broadcast sent when {@link #ACTION_LOAD} successfully loaded a playlist
	 */
	public static final String ACTION_PLAYLIST_LOADED = NAMESPACE + ".broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast sent when {@link #ACTION_EXPAND} successfully expanded a file list playlist
	 */
	public static final String ACTION_PLAYLIST_EXPANDED = NAMESPACE + ".broadcast.PLAYLIST_EXPANDED";
	/**
	 * Broadcast sent when {@link #ACTION_LOAD} failed to load a playlist
	 */
	public static final String ACTION_PLAYLIST_NOT_LOADED = NAMESPACE + ".broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Broadcast sent when {@link #ACTION_SAVE} successfully saved {@link #loadedPlaylist}
	 */
	public static final String ACTION_PLAYLIST_SAVED = NAMESPACE + ".broadcast.PLAYLIST_SAVED";
	/**
	 * Broadcast sent when an action failed or was cancelled, with the current status in {@link #EXTRA_STATUS}
	 */
	public static final String ACTION_ERROR = NAMESPACE + ".broadcast.ERROR";

	private static final String EXTRA_FILES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.dratebex.myasmr.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dratebex.myasmr.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.dratebex.myasmr.PlaylistManager.extra.MAX_AGE_MILLISECS";
	// Param extras
	/**
	 * Extra param for either {@link #ACTION_SAVE} or {@link #ACTION_LOAD} which indicates the filename to save the
	 * playlist to, or load the playlist from.
	 */
	public static final String EXTRA_FILENAME = "com.dratebex.myasmr.PlaylistManager.extra.FILENAME";
	// Return extras
	/**
	 * Extra returned by {@link #ACTION_LOAD} which indicates the {@link Playlist#id} of the {@link #loadedPlaylist}
	 * or {@link #ACTION_EXPAND} to indicate what {@link Playlist} has been expanded
	 */
    public static final String EXTRA_PLAYLIST_ID = "com.dratebex.myasmr.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Extra returned with a broadcast when an error broadcast is sent, indicates the current {@link PlaylistStatus}
	 */
	public static final String EXTRA_STATUS = "com.dratebex.myasmr.PlaylistManager.extra.STATUS";
	/**
	 * Status is set from the worker thread in onHandleIntent and read from the main thread in
	 * onDestroy. Every change is also written to SharedPreferences so that the static isLoading,
	 * isSaving and isExpanding can read it without a service instance.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once set, it stays true for the rest of this instance's life. Every intent still queued
	 * behind a cancel sees it too.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so it outlives each service instance in the same process. It is null until the first
	 * successful load or an explicit setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcastManager;

	// Intent with ACTION_LOAD, a max age of 0 means no age limit
	static Intent buildLoadIntent(Context context, String filename) {
		Intent serviceIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590715776_546b7bf1d0_PlaylistManager.class);

		serviceIntent.putExtra(EXTRA_FILENAME, filename);
		// An explicit 0 is needed here because onHandleIntent falls back to one day (1000 * 3600 *
		// 24 = 86,400,000 ms) when this extra is absent.
		serviceIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return serviceIntent;
	}

	/**
	 * Loads a static {@link Playlist} from a file.
	 * @param filename The filename of the playlist.
	 * @param maxAgeMillisecs The max age of a the playlist file in milliseconds. If zero, then no age limit.
	 * @return The {@link Playlist}, or NULL if the playlist could not be loaded (if the playlist was too old, or there
	 * was an error while reading).
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;

		try {
			playlistFile = new Playlist.PlaylistLoader();
			if (playlistFile != null) {
				// The time is taken before reading, so a slow read does not count toward the
				// playlist's age.
				long timeLoaded = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled or failed load returns null without changing the status, so it stays
				// at LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long timeSinceLoaded = timeLoaded - playlistFile.timestamp;
					// A negative age means the file timestamp is in the future, and that also
					// counts as stale. For example, a 86,400,000 ms limit with a timestamp
					// 90,000,000 ms old gives STALE and a null return.
					if (maxAgeMillisecs > 0 && (timeSinceLoaded < 0 || timeSinceLoaded > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// get NOT_FOUND instead of ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return loadedPlaylist;
	}

	/**
	 * Saves a {@link Playlist} to a file.
	 * @param playlist The playlist to save to file.
	 * @param filename The file to save the playlist under.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename falls through to ERROR_SAVING and an error
		// broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The in-memory field must be set before broadcastError, which reads this.status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(KEY_STATUS, this.status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(NAMESPACE, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(KEY_STATUS)) {
			// valueOf throws if the stored string is no longer a PlaylistStatus constant. Renaming
			// a constant therefore breaks statuses persisted under the old name.
			status = PlaylistStatus.valueOf(sharedPrefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences sharedPrefs = getSharedPreferences(NAMESPACE, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			if (sharedPrefsEditor != null) {
				sharedPrefsEditor.putString(key, value.name());
				// commit() writes synchronously, so another component calling readStatus right
				// afterwards sees the new value.
				sharedPrefsEditor.commit();
			}
		}
	}

	/**
	 * Loads a static {@link Playlist} from a file and optionally, expands it.
	 * @see #ACTION_LOAD
	 * @see #ACTION_EXPAND
	 * @see #ACTION_SAVE
	 */
	public Audioplayer_1590715776_546b7bf1d0_PlaylistManager() {
		super("Audioplayer_1590715776_546b7bf1d0_PlaylistManager");
	}

	/**
	 * Gets the last playlist that was loaded from file, or expanded, if either action was successful.
	 * @return The loaded/expanded playlist, or NULL if no playlist was loaded/expanded yet this session.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and as saving in isSaving.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public static String getActionPrefix() {
		return NAMESPACE + ".";
	}

	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		Audioplayer_1590715776_546b7bf1d0_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Interrupt the loader and expander
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect while
		// an earlier intent is still being handled. The cancel intent itself is still queued and
		// ignored in onHandleIntent.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (playlistFile != null) {
					// Interrupt the loader
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					// Interrupt the expander
					expander.cancel();
				}
				stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
	 * Handles each action posted by a received {@link Intent} and broadcasts the appropriate results from the action.
	 * @param intent
	 * @see #ACTION_CANCEL
	 * @see #ACTION_EXPAND
	 * @see #ACTION_LOAD
	 * @see #ACTION_CANCEL
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
		}
        final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day when the extra is absent; buildLoadIntent passes 0 for no limit.
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 3600 * 24);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
			// Checked after loading, so a cancel arriving mid-load wins over a successful result.
			if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
                return;
			}
			if (loadedPlaylist == null) {
				// Failed to load playlist
				Intent i = new Intent();
				i.setAction(ACTION_PLAYLIST_NOT_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries STALE, NOT_FOUND, ERROR_LOADING, or LOADING if the loader failed or was
				// cancelled.
				i.putExtra(EXTRA_STATUS, status.name());
				i.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(i);
			} else {
				if (loadedPlaylist != null) {
					// Loaded playlist
					Intent i = new Intent();
					i.setAction(ACTION_PLAYLIST_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast so receivers calling getLoadedPlaylist get this
					// playlist.
					Audioplayer_1590715776_546b7bf1d0_PlaylistManager.loadedPlaylist = loadedPlaylist;
					i.putExtra(EXTRA_FILENAME, filename);
					i.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
					broadcastManager.sendBroadcast(i);
				}
			}
        } else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Snapshot of the static field, so a concurrent setLoadedPlaylist cannot swap the
			// playlist mid-expansion.
			final Playlist playlistToExpand = loadedPlaylist;
			if (playlistToExpand == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String loadedPlaylistId = playlistToExpand.id;
			// All four resource ids must be supplied. With the default 0, getStringArray throws
			// Resources.NotFoundException.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this check, and savePlaylist then reports ERROR_SAVING.
			boolean autoSave = !"".equals(filename) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			final Playlist expandedPlaylist;
			if (cancelled) { // If the expansion has been cancelled, don't proceed
				expandedPlaylist = null;
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistToExpand.id);
				return;
			} else {
				if (playlistToExpand != null) {
					Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(
								playlistToExpand.id, playlistToExpand.title);
						if (expander != null) {
							String[] filesArray = resources.getStringArray(filesResId);
							String[] titlesArray = resources.getStringArray(titlesResId);
							String[] descriptionsArray = resources.getStringArray(descriptionsResId);
							String[] trackTypesArray = resources.getStringArray(trackTypesResId);
							// These are reference assignments, so the expanded playlist shares
							// these objects with the original.
							expander.metadata = playlistToExpand.metadata;
							expander.extras = playlistToExpand.extras;
							expander.details = playlistToExpand.details;
							expander.info = playlistToExpand.info;
							expandedPlaylist = expander
									.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
									.build();
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
				} else {
					expandedPlaylist = null;
				}
			}
			// Catches a cancel from onStartCommand that arrived while addTracks() was running.
			if (expander != null && expander.isCancelled()) {
				// If the expander was cancelled, don't proceed
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, loadedPlaylistId);
				return;
			}
			if (expandedPlaylist == null) {
				// Error expanding playlist
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, loadedPlaylistId);
			} else {
				setStatus(PlaylistStatus.EXPANDED);

				// Receives the expanded playlist.
				AudioService.onPlaylistExpanded(expandedPlaylist);

				if (expandedPlaylist != null) {
					// Expanded playlist
					Intent i = new Intent();
					i.setAction(ACTION_PLAYLIST_EXPANDED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before the broadcast, so getLoadedPlaylist and a later ACTION_SAVE
					// use the expanded playlist.
					Audioplayer_1590715776_546b7bf1d0_PlaylistManager.loadedPlaylist = expandedPlaylist;
					i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(i);
				}

				// Only save playlist after it's been expanded and broadcast is sent
				if (autoSave) {
					savePlaylist(expandedPlaylist, filename);
				}
			}
        } else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(loadedPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
    }

	/**
	 * Sends whatever status was last set, so callers set the status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}
}
