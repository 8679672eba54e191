/*
 * Background worker that reads a saved playlist file into a Playlist, expands a base Playlist with
 * tracks from four string-array resources, and writes playlists back to a file. Each request first
 * passes onStartCommand, which acts on CANCEL at once, and then onHandleIntent, which dispatches
 * on the action. Results are kept in the static currentPlaylist, handed to AudioService, and sent
 * out as local broadcasts that carry status names. EXPAND and SAVE need a playlist left by an
 * earlier LOAD, EXPAND or setCurrentPlaylist. The loader and expander fields let cancel and
 * onDestroy reach work in progress.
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
 * IntentService that runs LOAD, EXPAND and SAVE requests one at a time on its worker thread. It
 * reports each outcome as a broadcast and writes the last status to shared preferences, so other
 * components can query it through readStatus.
 */
public class Audioplayer_1590714561_34b7ab0a74_PlaylistManager
		extends IntentService {

	/**
	 * The class name inside PREFIX keeps these action and broadcast names apart from those of
	 * other managers.
	 */
	private static final String PREFIX = "com.dratebex.myasmr.Audioplayer_1590714561_34b7ab0a74.PlaylistManager.";
	/**
	 * Unlike PREFIX, this carries no screen name, so every screen's intents use the same extra
	 * keys.
	 */
	private static final String EXTRA_PREFIX = "com.dratebex.myasmr.PlaylistManager.extra.";

	// shared preferences holding the last status
	private static final String PREFS_NAME = "com.dratebex.myasmr.Audioplayer_1590714561_34b7ab0a74.PlaylistManager";
	/**
	 * The status is stored as the enum's name() under this key and parsed back with valueOf in
	 * readStatus.
	 */
	private static final String PREFS_KEY_STATUS = "STATUS";

	// actions
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	// broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	/**
	 * NOT_LOADED carries the status name that loadPlaylist left, for example STALE or NOT_FOUND.
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	/**
	 * ERROR is sent for failures and cancellations alike; receivers tell them apart by the STATUS
	 * extra.
	 */
	private static final String BROADCAST_ERROR = PREFIX
			+ "broadcast.ERROR";

	// extras
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	/**
	 * A negative value also disables the age check, since loadPlaylist compares ages only when
	 * maxAge > 0.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	/**
	 * Sent in LOADED and EXPANDED broadcasts and in some ERROR broadcasts as the playlist's id
	 * string.
	 */
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";
	/**
	 * Holds status.name() as it stood when the broadcast was built.
	 */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	/**
	 * Set in onCreate; every broadcast method uses it, so none of them may run before onCreate.
	 */
	private LocalBroadcastManager broadcaster;
	/**
	 * volatile because setStatus writes it on the worker thread while onDestroy reads it on the
	 * main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * This field is static, so it outlives each service instance. EXPAND and SAVE work on whatever
	 * an earlier LOAD, EXPAND or setCurrentPlaylist left here.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced on every load and save; onStartCommand and onDestroy read it from the main thread
	 * to cancel the current loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Created for each EXPAND and kept afterwards; onStartCommand and onDestroy cancel it through
	 * this field.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set from onStartCommand on the main thread while the worker thread may be reading it. It is
	 * never reset within one instance.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1590714561_34b7ab0a74_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1590714561_34b7ab0a74_PlaylistManager");
	}
	
	static Intent createLoadIntent(Context context, String file) {
		// The class argument makes this an explicit intent addressed to this service.
		Intent loadIntent = new Intent(Audioplayer_1590714561_34b7ab0a74_PlaylistManager.ACTION_LOAD, null, 
				context, Audioplayer_1590714561_34b7ab0a74_PlaylistManager.class);
		loadIntent.putExtra(Audioplayer_1590714561_34b7ab0a74_PlaylistManager.EXTRA_FILENAME, file);
		// A max age of 0 turns off the staleness check in loadPlaylist, so this request reads the
		// file however old it is.
		loadIntent.putExtra(Audioplayer_1590714561_34b7ab0a74_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
	
	public static String getPrefix() {
		return PREFIX;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored first, so isLoadingOrExpanding reports true while the file is
				// being read.
				setStatus(PlaylistStatus.LOADING);
				String fname = intent.getStringExtra(EXTRA_FILENAME);
				// The default is one day: 1000 * 60 * 60 * 24 = 86,400,000 ms.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
				// A missing or empty filename skips loading entirely and ends as ERROR_LOADING
				// with an ERROR broadcast.
				if (fname != null && !"".equals(fname)) {
					Playlist fileResult = loadPlaylist(fname, maxAge);
					// Cancellation is checked only after loading returns, because a CANCEL can
					// arrive while loadPlaylist is still running.
					if (cancelled == true 
							|| (loader != null && loader.isCancelled()) 
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// broadcastError reads status, so setStatus must come first to put
						// CANCELLED_LOADING into the STATUS extra.
						broadcastError(fname, null);
					} else {
						// A null result leaves status as loadPlaylist set it (STALE, NOT_FOUND or
						// ERROR_LOADING). If the loader reported an error without throwing, status
						// is still LOADING.
						if (fileResult != null) {
							if (fileResult != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced only on success, so a failed LOAD
								// leaves the previous playlist for EXPAND and SAVE.
								currentPlaylist = fileResult;
								broadcastIntent.putExtra(EXTRA_FILENAME, fname);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, fileResult.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, fname);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					} 
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fname, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				int titlesId = 0;
				int descriptionsId = 0;
				int trackTypesId = 0;
				int filenamesId = 0;
				String fname = null;
				boolean saveAfterExpanding = false;
				Playlist expandedPlaylist = null;
				// Copied to a local so the whole expansion works on one playlist even if the
				// static field changes meanwhile.
				Playlist basePlaylist = currentPlaylist;
				// Without a base playlist nothing is read from the intent, and the request ends as
				// ERROR_EXPANDING with an ERROR broadcast that has neither filename nor id.
				if (basePlaylist != null) {
					String playlistId = basePlaylist.id;
					filenamesId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					titlesId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					descriptionsId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					fname = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename also reaches this branch. In that case savePlaylist rejects
					// it with ERROR_SAVING.
					if (!"".equals(fname)) {
						// saveAfterExpanding stays false for an empty filename, so an empty name
						// never triggers a save.
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}
	
					// This flag is checked once before building; a CANCEL arriving later is seen
					// only through expander.isCancelled below. Returning here leaves
					// currentPlaylist unchanged.
					if (cancelled == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						return;
					} else if (basePlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(
									basePlaylist.id,
									basePlaylist.title);
							if (expander != null) {
								// All four resource id extras are required. A missing one defaults
								// to 0, which getStringArray rejects with
								// Resources.NotFoundException.
								String[] trackFilenames = res.getStringArray(filenamesId);
								String[] trackTitles = res.getStringArray(titlesId);
								String[] trackDescriptions = res.getStringArray(descriptionsId);
								String[] trackTrackTypes = res.getStringArray(trackTypesId);
								if (expander != null) {
									expander.description = basePlaylist.description;
									expander.artwork = basePlaylist.artwork;
									expander.author = basePlaylist.author;
									expander.copyright = basePlaylist.copyright;
									// If build returns null, the request ends as ERROR_EXPANDING
									// below.
									expandedPlaylist = expander
											.addTracks(trackFilenames, 
													trackTitles, 
													trackDescriptions,
													trackTrackTypes).build();
								}
							}
						}
					}
					// Cancellation wins over a finished build: a cancelled expander gives
					// CANCELLED_EXPANDING even when expandedPlaylist is not null.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the expanded playlist before currentPlaylist
							// is replaced and before the broadcast goes out.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replacing currentPlaylist makes a later SAVE or EXPAND start
								// from the expanded playlist.
								currentPlaylist = expandedPlaylist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}
	
							// Saving runs after the EXPANDED broadcast, so status moves EXPANDED,
							// then SAVING, then SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								// savePlaylist sends its own SAVED or ERROR broadcast, so one
								// EXPAND request can send two broadcasts.
								savePlaylist(expandedPlaylist, fname);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the static playlist. A null playlist, or a missing or empty filename,
				// gives ERROR_SAVING.
				Playlist playlistToSave = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistToSave, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * This runs on the main thread before the intent is queued, so a CANCEL takes effect while an
	 * earlier request is still being handled. The CANCEL intent itself still reaches
	 * onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Because the flag stays set, any LOAD or EXPAND this instance handles afterwards
				// ends in a cancelled status.
				cancelled = true;
				if (loader != null) {
					// The loader's state is set directly; isCancelled on it is what loadPlaylist
					// and onHandleIntent check.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// When the service is destroyed, IntentService quits its worker looper, so
				// requests still queued behind the current one are dropped.
				stopSelf();
			}			
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader is cancelled
	 * or reports an error.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist result = null;
		// Stored in the field before load starts, so a CANCEL arriving meanwhile can mark this
		// loader cancelled.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before open, so time spent opening does not count toward the
				// age.
				long now = System.currentTimeMillis();
				// FileNotFoundException is caught before the wider IOException, so a missing file
				// gives NOT_FOUND rather than ERROR_LOADING.
				loader.load(this, fileName);
				if (!loader.isCancelled() && loader.hasFailed() == false) {
					long age = now - loader.timestamp;
					// A timestamp in the future also counts as stale: now 10,000 and timestamp
					// 12,000 give age -2,000. With the one-day default, a file 25 h old has age
					// 90,000,000 > 86,400,000, so it is STALE.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// getPlaylist runs only for a fresh file; FRESH is stored after it, and
						// AudioService learns of the result before onHandleIntent broadcasts it.
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist(Playlist playlist, String fileName) {
		// If any check fails, nothing is written and the request ends as ERROR_SAVING with an
		// ERROR broadcast, which includes the filename when it is not null.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			// SAVING is set again here because EXPAND calls this method directly after storing
			// EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			// Reusing the loader field lets a cancel or onDestroy reach the writer as well.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, fileName);
					// SAVED is committed before the broadcast, so a receiver calling readStatus
					// sees SAVED.
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Either argument may be null and is then left out, so receivers must handle a missing
	 * filename or id extra.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// LocalBroadcastManager delivers only within this app's process, so only in-app receivers
		// get these broadcasts.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is left running while status is SAVING, so destroying the service does not cut
		// a save short.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// The expander is cancelled whenever it is running or pending; the SAVING exception
		// applies only to the loader.
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The status is kept in memory for broadcasts and in preferences for readers in other
	 * components.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is written first, so a broadcast built right after carries the new status even
		// if the preferences write does not succeed.
		this.status = status;
		putStatus(PREFS_KEY_STATUS, status);
	}

	private void putStatus(String key, PlaylistStatus status) {
		// readStatus opens preferences under this same name, so both sides share one stored value.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				// commit writes synchronously, so the new value is stored before setStatus
				// returns.
				edit.commit();
			}
		}
	}
	
	/**
	 * These accessors are static, so screens reach the playlist without binding to or starting the
	 * service.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException if the
	 * stored text matches no PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
			// The contains check means the UNKNOWN default given to getString is never what gets
			// parsed.
			result = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * Each call reads preferences afresh, so the answer follows the last status the worker
	 * committed.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus st = readStatus(context);
		// Example: a stored EXPANDING gives true here, in isExpanding and in isSavingOrExpanding;
		// a stored SAVED gives false in all three.
		return st == PlaylistStatus.LOADING
				|| st == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus st = readStatus(context);
		return st == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus st = readStatus(context);
		return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
	}

}
