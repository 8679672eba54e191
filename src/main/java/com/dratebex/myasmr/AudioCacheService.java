/*
 * Keeps an in-memory map of audio items keyed by source URI inside an Android service, and hands
 * the slow work to other services: FileDownloader fetches files, AudioCacheLoader and
 * AudioCacheSaver read and write cache files, and AudioCacheUpdater records downloads for a cache
 * file that is not current. Their results come back as local broadcasts, which the inner receivers
 * turn into this service's own AudioCache broadcasts and status changes. A static name-to-map
 * registry is shared by every instance, and each load or save first publishes its map there under
 * the file name. Each started download raises pendingOperations and holds the service in the
 * foreground. Each DOWNLOADED, CANCELLED or ERROR result for a tracked key lowers the count, and
 * at zero the cache is saved if it changed and the foreground ends.
 */
package com.dratebex.myasmr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves AudioCacheInterface in two ways: through binding, where onBind wraps this instance, and
 * through started intents, which onStartCommand dispatches. The receivers are inner classes so
 * they can read and write this instance's fields directly, and LocalBroadcastManager delivers to
 * them on the main thread.
 */
public class AudioCacheService extends Service implements AudioCacheInterface {
    /**
     * Static, so the registry outlives any one service instance and is shared by every caller of
     * registerCache and getCache. It is created lazily as a ConcurrentHashMap on the first
     * registration with a non-empty name.
     */
    private static Map<String, AudioCacheMap> cachesByName;
    /**
     * Set in onCreate. Every incoming result and every outgoing broadcast of this service goes
     * through it, so no broadcast method may run before onCreate.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * When non-null, statusBroadcaster forwards each status change to it after the STATUS_CHANGE
     * broadcast has been sent.
     */
    private AudioCacheInterface.OnStatusChangedListener statusListener;
    /**
     * Name of the save in flight, or empty. startSaver refuses a second save of the same name, and
     * the saver receiver ignores results for any other name.
     */
    private String savingFilename;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name of the load started through startLoader, or empty. Loads started by mergeCache do not
     * set it, so their CANCELLED and ERROR results never match it.
     */
    private String loadingFilename;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Each receiver is registered once in onCreate and is unregistered and set to null in
     * onDestroy. The null checks in onCreate keep a receiver from being registered twice.
     */
    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private NotificationManager notificationManager;
    /**
     * Built once by getNotificationBuilder and then reused. Progress updates and new downloads
     * therefore change the same builder and the same notification id.
     */
    private NotificationCompat.Builder notificationBuilder;
    // Number of downloads holding the service in the foreground
    private int pendingOperations;
    /**
     * Stamped by every status broadcast and by every completed load or merge. isCacheChanged
     * compares it with lastSavedTime.
     */
    private long lastModifiedTime;
    /**
     * Takes savingStartedTime when a save succeeds. Example: a save starts at 1000, a status
     * changes at 1500, and the save ends at 2000. lastSavedTime becomes 1000, so 1500 > 1000 still
     * counts as a change.
     */
    private long lastSavedTime;
    // When the running save started; a status change after it is not in the saved file
    private long savingStartedTime;
    /**
     * URIs of downloads this instance started or saw begin. The set is null rather than empty when
     * nothing is tracked; isInProgress reads null as none, and every removal site resets the set
     * to null once it empties.
     */
    private Set<String> inProgressUrls;
    /**
     * Name under which this.cache is saved. Empty means nothing has been selected yet, which
     * setCurrentCache treats as a first selection that needs no save of the old map.
     */
    private String currentFilename = "";
    /**
     * When non-empty, it names a load that the saver receiver starts once the running save ends.
     * startLoader clears it when it starts a load of that name.
     */
    private String pendingFilename = "";
    /**
     * Reports deletions made by a map. A success becomes a DELETED broadcast, and a failure
     * becomes an ERROR broadcast that carries the key and a message naming the path.
     */
    private AudioCacheMap.OnFileDeletedListener deleteListener = new AudioCacheMap.OnFileDeletedListener() {
        @Override
        public final void onFileDeleted(String key, String path, boolean deleted) {
            if (deleted) {
                AudioCacheService.this.broadcastDeleted(key, path);
                return;
            }
            AudioCacheService.this.broadcastError(key, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
        }
    };
    /**
     * Created by the field initializer, so a map exists before onCreate runs. onCreate replaces it
     * only when it is null or AudioCacheMap.EMPTY, and it attaches statusBroadcaster.
     */
    private AudioCacheMap cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
    /**
     * Installed as statusListener on each map made current. It stamps lastModifiedTime first, so
     * the next saveCurrentCache sees a change. It then broadcasts the status name with the key and
     * forwards the change to statusListener.
     */
    private AudioCacheInterface.OnStatusChangedListener statusBroadcaster = new AudioCacheInterface.OnStatusChangedListener() {
        @Override
        public final void onStatusChanged(String key, CacheItem.CacheStatus status) {
            AudioCacheService.this.lastModifiedTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.dratebex.myasmr.extra.STATUS", status.name());
            intent.putExtra("com.dratebex.myasmr.extra.FILE", key);
            AudioCacheService.this.broadcastManager.sendBroadcast(intent);
            if (AudioCacheService.this.statusListener != null) {
                AudioCacheService.this.statusListener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Android creates services through a public no-argument constructor, so any setup is left to
     * onCreate.
     */
    public AudioCacheService() {
    }

    /**
     * Receives the outcome of AudioCacheUpdater work, which FileDownloaderReceiver starts for
     * downloads tagged with another cache file. Each outcome for a key still in inProgressUrls
     * releases that key's foreground slot.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        public AudioCacheUpdaterReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // SAVED means the updater stored the download. The autoplay intent is sent if
            // requested, and a DOWNLOADED broadcast goes out whether or not the key was tracked.
            if ("com.dratebex.myasmr.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.dratebex.myasmr.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.dratebex.myasmr.extra.PATH");
                    // A PendingIntent that was cancelled in the meantime throws CanceledException;
                    // it is swallowed so the slot release and the broadcast still happen.
                    if (intent.getBooleanExtra("com.dratebex.myasmr.extra.AUTOPLAY", false)) {
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.dratebex.myasmr.extra.AUTOPLAY_INTENT");
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException unused) {
                            }
                        }
                    }
                    // Only a tracked key holds a slot. Example: pendingOperations 2 becomes 1 and
                    // the service stays in the foreground; 1 becomes 0, the cache is saved if
                    // changed, and the foreground ends.
                    if (AudioCacheService.this.isInProgress(key)) {
                        if (AudioCacheService.this.inProgressUrls != null) {
                            AudioCacheService.this.inProgressUrls.remove(key);
                            if (AudioCacheService.this.inProgressUrls.isEmpty()) {
                                AudioCacheService.this.inProgressUrls = null;
                            }
                        }
                        AudioCacheService.this.broadcastDownloaded(key, path);
                        AudioCacheService.this.pendingOperations--;
                        // The counter is clamped at zero, so extra results cannot push it below
                        // zero. Otherwise the next download's result would not bring it back to
                        // zero.
                        if (AudioCacheService.this.pendingOperations <= 0) {
                            AudioCacheService.this.pendingOperations = 0;
                            // The save comes before stopForeground. saveCurrentCache starts
                            // AudioCacheSaver only when lastModifiedTime is later than
                            // lastSavedTime.
                            AudioCacheService.this.saveCurrentCache();
                            // Passing true also removes the download notification that
                            // showForegroundNotification posted.
                            AudioCacheService.this.stopForeground(true);
                            return;
                        }
                        return;
                    }
                    AudioCacheService.this.broadcastDownloaded(key, path);
                }
            } else if ("com.dratebex.myasmr.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.dratebex.myasmr.extra.KEY");
                if (key != null && key.length() > 0 && AudioCacheService.this.isInProgress(key)) {
                    if (AudioCacheService.this.inProgressUrls != null) {
                        AudioCacheService.this.inProgressUrls.remove(key);
                        if (AudioCacheService.this.inProgressUrls.isEmpty()) {
                            AudioCacheService.this.inProgressUrls = null;
                        }
                    }
                    AudioCacheService.this.pendingOperations--;
                    if (AudioCacheService.this.pendingOperations <= 0) {
                        AudioCacheService.this.pendingOperations = 0;
                        AudioCacheService.this.saveCurrentCache();
                        AudioCacheService.this.stopForeground(true);
                    }
                }
            } else if ("com.dratebex.myasmr.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.dratebex.myasmr.extra.KEY");
                if (key != null && key.length() > 0 && AudioCacheService.this.isInProgress(key)) {
                    if (AudioCacheService.this.inProgressUrls != null) {
                        AudioCacheService.this.inProgressUrls.remove(key);
                        if (AudioCacheService.this.inProgressUrls.isEmpty()) {
                            AudioCacheService.this.inProgressUrls = null;
                        }
                    }
                    AudioCacheService.this.pendingOperations--;
                    if (AudioCacheService.this.pendingOperations <= 0) {
                        AudioCacheService.this.pendingOperations = 0;
                        AudioCacheService.this.saveCurrentCache();
                        AudioCacheService.this.stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Receives FileDownloader progress and results. A result concerns this instance when its
     * AUDIO_CACHE_FILENAME equals currentFilename or when the current map already contains the
     * key.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public FileDownloaderReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cacheFilename = intent.getStringExtra("com.dratebex.myasmr.extra.AUDIO_CACHE_FILENAME");
            // The comparison uses currentFilename at the time the result arrives. download() tags
            // each request with the name that was current when it started, so results from before
            // a setCurrentCache switch fail this test.
            boolean isCurrentFile = cacheFilename != null && cacheFilename.equals(AudioCacheService.this.currentFilename);
            if ("com.dratebex.myasmr.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String key = intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI");
                // Sets the status to DOWNLOADING, tracks the key and broadcasts. Adding a key that
                // download() already tracked leaves the set unchanged.
                if (key != null && key.length() > 0 && (isCurrentFile || AudioCacheService.this.cache.contains(key))) {
                    String path = intent.getStringExtra("com.dratebex.myasmr.extra.TO_PATH");
                    AudioCacheService.this.cache.setStatus(key, CacheItem.CacheStatus.DOWNLOADING);
                    AudioCacheService.this.addInProgress(key);
                    AudioCacheService.this.broadcastDownloading(key, path);
                }
            }
            // A separate if rather than else-if. The action strings differ, so at most one of the
            // two blocks runs.
            if ("com.dratebex.myasmr.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String key = intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (isCurrentFile || AudioCacheService.this.cache.contains(key)) {
                        String path = intent.getStringExtra("com.dratebex.myasmr.extra.TO_PATH");
                        // The downloaded flag is set before the status changes to DOWNLOADED.
                        AudioCacheService.this.cache.setDownloaded(key, true);
                        AudioCacheService.this.cache.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
                        if (intent.getBooleanExtra("com.dratebex.myasmr.extra.AUTOPLAY", false)) {
                            PendingIntent pendingIntent = intent.getParcelableExtra("com.dratebex.myasmr.extra.AUTOPLAY_INTENT");
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException unused) {
                                }
                            }
                        }
                        // holdsSlot is computed before the key is removed, because removal would
                        // make isInProgress false. A result tagged with the current file counts as
                        // holding a slot even if its key was never tracked.
                        boolean holdsSlot = isCurrentFile || AudioCacheService.this.isInProgress(key);
                        if (AudioCacheService.this.inProgressUrls != null) {
                            AudioCacheService.this.inProgressUrls.remove(key);
                            if (AudioCacheService.this.inProgressUrls.isEmpty()) {
                                AudioCacheService.this.inProgressUrls = null;
                            }
                        }
                        AudioCacheService.this.broadcastDownloaded(key, path);
                        if (holdsSlot) {
                            AudioCacheService.this.pendingOperations--;
                            if (AudioCacheService.this.pendingOperations <= 0) {
                                AudioCacheService.this.pendingOperations = 0;
                                AudioCacheService.this.saveCurrentCache();
                                AudioCacheService.this.stopForeground(true);
                            }
                        }
                    }
                    // Runs for every DOWNLOADED result not tagged with the current file. This
                    // includes one just handled above because the current map contains the key.
                    if (!isCurrentFile) {
                        // The download belongs to another cache file: let the updater record it there
                        String path = intent.getStringExtra("com.dratebex.myasmr.extra.TO_PATH");
                        // Needs a non-empty file name, key and path. A result with no
                        // AUDIO_CACHE_FILENAME is not passed on.
                        if (cacheFilename != null && cacheFilename.length() > 0 && key != null && key.length() > 0 && path != null && path.length() > 0) {
                            // Copies every extra of the downloader result, so extras such as
                            // AUTOPLAY_INTENT go along, then sets the cache file name, KEY and
                            // PATH. ContextCompat.startForegroundService calls
                            // startForegroundService from API 26 and startService on older
                            // versions.
                            Intent updaterIntent = new Intent("com.dratebex.myasmr.AudioCacheUpdater.action.SET_DOWNLOADED", null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                updaterIntent.putExtras(intent.getExtras());
                            }
                            updaterIntent.putExtra("com.dratebex.myasmr.extra.AUDIO_CACHE_FILENAME", cacheFilename);
                            updaterIntent.putExtra("com.dratebex.myasmr.extra.KEY", key);
                            updaterIntent.putExtra("com.dratebex.myasmr.extra.PATH", path);
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
            } else if ("com.dratebex.myasmr.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String key = intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI");
                if (key != null && key.length() > 0 && (isCurrentFile || AudioCacheService.this.cache.contains(key))) {
                    // Missing progress or total extras default to 0. broadcastDownloadProgress
                    // only refreshes the notification and sends no broadcast.
                    long progressBytes = intent.getLongExtra("com.dratebex.myasmr.extra.PROGRESS_BYTES", 0L);
                    long totalBytes = intent.getLongExtra("com.dratebex.myasmr.extra.TOTAL_BYTES", 0L);
                    AudioCacheService.this.broadcastDownloadProgress(key, progressBytes, totalBytes, intent.getStringExtra("com.dratebex.myasmr.extra.TO_PATH"));
                }
            } else if ("com.dratebex.myasmr.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI");
                // A key tracked here releases its slot even after the selection changed and the
                // current map no longer holds it; only that map's status is left alone.
                if (key != null && key.length() > 0 && (isCurrentFile || AudioCacheService.this.cache.contains(key) || AudioCacheService.this.isInProgress(key))) {
                    // For example, a download started under file A whose result arrives after B
                    // became current sets no status in B's map. Because it is still tracked, it
                    // still releases its slot below.
                    if (isCurrentFile || AudioCacheService.this.cache.contains(key)) {
                        AudioCacheService.this.cache.setStatus(key, CacheItem.CacheStatus.CANCELLED);
                    }
                    if (isCurrentFile || AudioCacheService.this.isInProgress(key)) {
                        if (AudioCacheService.this.inProgressUrls != null) {
                            AudioCacheService.this.inProgressUrls.remove(key);
                            if (AudioCacheService.this.inProgressUrls.isEmpty()) {
                                AudioCacheService.this.inProgressUrls = null;
                            }
                        }
                        AudioCacheService.this.pendingOperations--;
                        if (AudioCacheService.this.pendingOperations <= 0) {
                            AudioCacheService.this.pendingOperations = 0;
                            AudioCacheService.this.saveCurrentCache();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
            } else if ("com.dratebex.myasmr.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI");
                // As for CANCELLED, a tracked key releases its slot after a change of selection.
                if (key != null && key.length() > 0 && (isCurrentFile || AudioCacheService.this.cache.contains(key) || AudioCacheService.this.isInProgress(key))) {
                    if (isCurrentFile || AudioCacheService.this.cache.contains(key)) {
                        AudioCacheService.this.cache.setStatus(key, CacheItem.CacheStatus.ERROR);
                    }
                    // Without a message, broadcastError sends ERROR with an empty FILE extra. With
                    // a message, only the message is sent. Neither broadcast carries the key.
                    String message = intent.getStringExtra("com.dratebex.myasmr.extra.ERROR_MESSAGE");
                    if (message == null || message.length() <= 0) {
                        AudioCacheService.this.broadcastError();
                    } else {
                        AudioCacheService.this.broadcastErrorMessage(message);
                    }
                    if (isCurrentFile || AudioCacheService.this.isInProgress(key)) {
                        if (AudioCacheService.this.inProgressUrls != null) {
                            AudioCacheService.this.inProgressUrls.remove(key);
                            if (AudioCacheService.this.inProgressUrls.isEmpty()) {
                                AudioCacheService.this.inProgressUrls = null;
                            }
                        }
                        AudioCacheService.this.pendingOperations--;
                        if (AudioCacheService.this.pendingOperations <= 0) {
                            AudioCacheService.this.pendingOperations = 0;
                            AudioCacheService.this.saveCurrentCache();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives AudioCacheLoader results. A plain LOADED takes effect only when its name is still
     * currentFilename, so a load that ends after the selection moved elsewhere is ignored.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        public AudioCacheLoaderReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dratebex.myasmr.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("com.dratebex.myasmr.extra.MERGE_AND_DELETE", false)) {
                        // mergeAndDeleteCache returns false for an empty name, for the current
                        // name, or when no map is registered under the name. In those cases
                        // nothing is stamped or broadcast.
                        if (AudioCacheService.this.mergeAndDeleteCache(filename)) {
                            AudioCacheService.this.lastModifiedTime = System.currentTimeMillis();
                            AudioCacheService.this.broadcastLoaded(filename);
                        }
                    } else if (filename.equals(AudioCacheService.this.currentFilename)) {
                        // loadingFilename is cleared only after this call. If no map is
                        // registered, startLoader inside selectCache sees the same name as
                        // loadingFilename and does not start a second load.
                        AudioCacheService.this.selectCache(filename, true);
                        if (filename.equals(AudioCacheService.this.pendingFilename)) {
                            AudioCacheService.this.pendingFilename = "";
                        }
                        AudioCacheService.this.lastModifiedTime = System.currentTimeMillis();
                        AudioCacheService.this.broadcastLoaded(filename);
                        AudioCacheService.this.loadingFilename = "";
                    }
                }
            } else if ("com.dratebex.myasmr.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.broadcastCancelled(filename);
                    AudioCacheService.this.loadingFilename = "";
                }
            } else if ("com.dratebex.myasmr.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if (intent.getBooleanExtra("com.dratebex.myasmr.extra.MERGE_AND_DELETE", false)) {
                    // A file missing during a merge is flagged in preferences, so later mergeCache
                    // calls skip it.
                    AudioCacheService.markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFilename = "";
                }
            } else if ("com.dratebex.myasmr.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                // Errors from merge loads are dropped. Those loads never set loadingFilename, so
                // there is nothing to reset.
                if (!intent.getBooleanExtra("com.dratebex.myasmr.extra.MERGE_AND_DELETE", false) && filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFilename = "";
                }
            }
        }
    }

    /**
     * Receives AudioCacheSaver results. Each result for savingFilename clears that name so a new
     * save of it may start, and then starts the load waiting in pendingFilename.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        public AudioCacheSaverReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dratebex.myasmr.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.savingFilename)) {
                    // Marks the cache as unchanged until the next status change after the save
                    // started.
                    AudioCacheService.this.lastSavedTime = AudioCacheService.this.savingStartedTime;
                    AudioCacheService.this.broadcastSaved(filename);
                    AudioCacheService.this.savingFilename = "";
                    if (AudioCacheService.this.pendingFilename != null && AudioCacheService.this.pendingFilename.length() > 0) {
                        // startLoader clears pendingFilename itself when it starts the load. The
                        // explicit clear also covers the case where startLoader skipped because
                        // that name was already loading.
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingFilename);
                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            } else if ("com.dratebex.myasmr.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.savingFilename)) {
                    // lastSavedTime is left as it was, so a cancelled save leaves the cache
                    // counted as changed.
                    AudioCacheService.this.broadcastCancelled(filename);
                    AudioCacheService.this.savingFilename = "";
                    if (AudioCacheService.this.pendingFilename != null && AudioCacheService.this.pendingFilename.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingFilename);
                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            } else if ("com.dratebex.myasmr.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.savingFilename)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.savingFilename = "";
                    if (AudioCacheService.this.pendingFilename != null && AudioCacheService.this.pendingFilename.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingFilename);
                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        // Must come before any download, because download() asks NetworkUtils.isAvailable.
        NetworkUtils.setContext(this);
        // Places downloaded audio under the "audio" folder of the app's private files directory.
        // download() creates this folder on demand.
        AudioCacheMap.setDirectory(new File(getFilesDir(), "audio").getAbsolutePath());
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on. With IMPORTANCE_LOW and VISIBILITY_SECRET the
        // download notification makes no sound and stays off the lock screen. The id "audio_cache"
        // must match the one used in getNotificationBuilder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }
        // The field initializer already made a map. This check only covers a map that is missing
        // or equal to AudioCacheMap.EMPTY.
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap(getDefaultCacheSize(), this.deleteListener);
        }
        // Without this listener, status changes would neither stamp lastModifiedTime nor reach
        // other components.
        this.cache.statusListener = this.statusBroadcaster;
        if (this.downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.dratebex.myasmr.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.dratebex.myasmr.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.dratebex.myasmr.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.dratebex.myasmr.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.dratebex.myasmr.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new FileDownloaderReceiver();
            if (this.downloaderReceiver != null) {
                this.broadcastManager.registerReceiver(this.downloaderReceiver, downloaderFilter);
            }
        }
        if (this.saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.dratebex.myasmr.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.dratebex.myasmr.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.dratebex.myasmr.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheSaverReceiver();
            if (this.saverReceiver != null) {
                this.broadcastManager.registerReceiver(this.saverReceiver, saverFilter);
                // Registering the saver receiver starts with no save in flight.
                this.savingFilename = "";
            }
        }
        if (this.loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.dratebex.myasmr.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.dratebex.myasmr.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.dratebex.myasmr.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.dratebex.myasmr.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            if (this.loaderReceiver != null) {
                this.broadcastManager.registerReceiver(this.loaderReceiver, loaderFilter);
                this.loadingFilename = "";
            }
        }
        if (this.updaterReceiver == null) {
            IntentFilter updaterFilter = new IntentFilter("com.dratebex.myasmr.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.dratebex.myasmr.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.dratebex.myasmr.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.updaterReceiver = new AudioCacheUpdaterReceiver();
            if (this.updaterReceiver != null) {
                this.broadcastManager.registerReceiver(this.updaterReceiver, updaterFilter);
            }
        }
    }

    /**
     * Dispatches started intents. START does nothing beyond bringing the service up, and SET_ITEM
     * and unknown actions are ignored. SAVE_CACHE and LOAD_CACHE fall back to currentFilename when
     * FILENAME is missing or empty.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (!action.equals("com.dratebex.myasmr.AudioCache.action.START")) {
            if (action.equals("com.dratebex.myasmr.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if ((filename == null || filename.length() == 0) && this.currentFilename != null && this.currentFilename.length() > 0) {
                    filename = this.currentFilename;
                }
                // Example: when ONLY_IF_CHANGED is absent it reads false, and the save runs
                // unconditionally. When it is true, the save runs only if lastModifiedTime is
                // later than lastSavedTime.
                if (!intent.getBooleanExtra("com.dratebex.myasmr.extra.ONLY_IF_CHANGED", false) || isCacheChanged()) {
                    saveCache(filename);
                }
            } else if (action.equals("com.dratebex.myasmr.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if ((filename == null || filename.length() == 0) && this.currentFilename != null && this.currentFilename.length() > 0) {
                    filename = this.currentFilename;
                }
                startLoader(filename);
            } else if (!action.equals("com.dratebex.myasmr.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.dratebex.myasmr.AudioCache.action.DOWNLOAD")) {
                    // Missing boolean extras default to false, and a missing AUTOPLAY_INTENT
                    // arrives as null.
                    download(intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI"), intent.getBooleanExtra("com.dratebex.myasmr.extra.OVERWRITE", false), intent.getBooleanExtra("com.dratebex.myasmr.extra.AUTOPLAY", false), intent.getParcelableExtra("com.dratebex.myasmr.extra.AUTOPLAY_INTENT"));
                } else if (action.equals("com.dratebex.myasmr.AudioCache.action.DELETE")) {
                    deleteItem(intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI"));
                }
            }
        }
        // With START_NOT_STICKY the system does not restart the service by itself after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, instead of onBind, when clients bind
        // again.
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    /**
     * Unregisters the receivers first, so no result reaches a half torn-down instance.
     * saveCurrentCache then registers the map and starts the saver, so the map stays reachable
     * through the registry after this.cache is nulled. The listeners are detached so that map no
     * longer calls back into this instance.
     */
    @Override
    public void onDestroy() {
        if (this.downloaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.savingFilename = "";
        }
        if (this.loaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loadingFilename = "";
        }
        if (this.updaterReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }
        saveCurrentCache();
        if (this.cache != null) {
            this.cache.statusListener = null;
            this.cache.deleteListener = null;
        }
        this.cache = null;
        super.onDestroy();
    }

    /**
     * Same as the full form without overwrite, autoplay or an autoplay intent.
     */
    @Override
    public final boolean download(String key) {
        return download(key, false, false, null);
    }

    @Override
    public final boolean download(String key, boolean overwrite, boolean autoplay, PendingIntent pendingIntent) {
        if (isInProgress(key)) {
            return true;
        }
        if (this.cache != null && key != null && key.length() > 0) {
            // A key flagged as downloaded whose file is gone from disk falls through to a fresh
            // download.
            if (!overwrite && this.cache.isDownloaded(key)) {
                String path = this.cache.getPath(key);
                if (new File(path).exists()) {
                    this.cache.setStatus(key, CacheItem.CacheStatus.READY);
                    broadcastAlreadyInCache(key, path);
                    return true;
                }
            }
            if (NetworkUtils.isAvailable()) {
                this.cache.setStatus(key, CacheItem.CacheStatus.QUEUED);
                File directory = new File(this.cache.getDirectory());
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // A new file name is stored in the map before getPath is read, so TO_PATH points
                // at that name.
                String fileName = this.cache.createFileName(key);
                this.cache.setFileName(key, fileName);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.dratebex.myasmr.extra.FROM_URI", key);
                intent.putExtra("com.dratebex.myasmr.extra.TO_PATH", this.cache.getPath(key));
                intent.putExtra("com.dratebex.myasmr.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.dratebex.myasmr.extra.AUTOPLAY", autoplay);
                // Tagging the request with the current file lets FileDownloaderReceiver tell
                // whether the result belongs to the map that is current when it arrives.
                intent.putExtra("com.dratebex.myasmr.extra.AUDIO_CACHE_FILENAME", this.currentFilename);
                intent.putExtra("com.dratebex.myasmr.extra.TIMESTAMP", System.currentTimeMillis());
                if (pendingIntent != null) {
                    intent.putExtra("com.dratebex.myasmr.extra.AUTOPLAY_INTENT", pendingIntent);
                }
                // The overwrite argument only decides whether the cached-copy check above is
                // skipped. The downloader itself is always sent false.
                intent.putExtra("com.dratebex.myasmr.extra.OVERWRITE", false);
                ArrayList<String> unacceptableTypes = new ArrayList<>();
                unacceptableTypes.add("text/html");
                intent.putStringArrayListExtra("com.dratebex.myasmr.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
                // Only a download that starts takes a foreground slot, which its result releases.
                showForegroundNotification(getNotificationBuilder().setContentText("").build());
                startService(intent);
                addInProgress(key);
                return true;
            }
        }
        return false;
    }

    @Override
    public final void cancelDownload(String key) {
        if (this.cache != null && key != null && key.length() > 0) {
            CacheItem.CacheStatus status = this.cache.getStatus(key);
            if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING) {
                Intent intent = new Intent("com.dratebex.myasmr.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.dratebex.myasmr.extra.FROM_URI", key);
                intent.putExtra("com.dratebex.myasmr.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.dratebex.myasmr.extra.AUDIO_CACHE_FILENAME", this.currentFilename);
                startService(intent);
            }
        }
    }

    @Override
    public final boolean deleteItem(final String key) {
        if (this.cache != null && key != null && key.length() > 0 && this.cache.isDownloaded(key)) {
            final String path = this.cache.getPath(key);
            if (path != null && path.length() > 0) {
                if (new File(path).exists()) {
                    // The map is updated and DELETED is broadcast only from the callback, after
                    // the deletion reports success. A failure sends ERROR with the path in the
                    // message.
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public void onDeleteFinished(boolean deleted) {
                            if (deleted) {
                                AudioCacheService.this.cache.setDownloaded(key, false);
                                AudioCacheService.this.cache.setStatus(key, CacheItem.CacheStatus.READY);
                                AudioCacheService.this.broadcastDeleted(key, path);
                                return;
                            }
                            AudioCacheService.this.broadcastError(key, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
                        }
                    }).execute(path);
                } else {
                    this.cache.setDownloaded(key, false);
                    this.cache.setStatus(key, CacheItem.CacheStatus.READY);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final CacheItem getItem(String key) {
        if (this.cache != null) {
            return this.cache.getItem(key);
        }
        return CacheItem.empty();
    }

    @Override
    public final boolean hasItem(String key) {
        if (this.cache != null) {
            return this.cache.contains(key);
        }
        return false;
    }

    @Override
    public final boolean isCached(String key) {
        if (this.cache != null) {
            return this.cache.isDownloaded(key);
        }
        return false;
    }

    @Override
    public final String getCachePath(String key) {
        if (this.cache != null) {
            return this.cache.getPath(key);
        }
        return "";
    }

    @Override
    public final String getCacheFilename(String key) {
        if (this.cache != null) {
            return this.cache.getFileName(key);
        }
        return "";
    }

    @Override
    public final String getCacheDirectory() {
        if (this.cache != null) {
            return this.cache.getDirectory();
        }
        return "";
    }

    @Override
    public final void setItemValue(String key, int value) {
        if (this.cache != null) {
            this.cache.setValue(key, value);
        }
    }

    @Override
    public final void setItemValue(String key, int value, CacheItem.CacheStatus status) {
        if (this.cache != null) {
            this.cache.setValue(key, value, status);
        }
    }

    @Override
    public final void setItemFlag(String key, boolean downloaded) {
        if (this.cache != null) {
            this.cache.setDownloaded(key, downloaded);
        }
    }

    @Override
    public final void setItemStatus(String key, CacheItem.CacheStatus status) {
        if (this.cache != null) {
            this.cache.setStatus(key, status);
        }
    }

    @Override
    public final void mergeCache(String cacheFileName) {
        if (cacheFileName.length() > 0) {
            boolean notFound = false;
            if (cacheFileName.length() > 0) {
                SharedPreferences sharedPreferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    notFound = sharedPreferences.getBoolean("notfound_" + cacheFileName, false);
                }
            }
            if (!notFound && !cacheFileName.equals(this.currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.dratebex.myasmr.extra.FILENAME", cacheFileName);
                intent.putExtra("com.dratebex.myasmr.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    @Override
    public final void setCurrentCache(String cacheFileName) {
        if (cacheFileName.length() > 0) {
            if (this.cache != null) {
                if (cacheFileName.equals(this.currentFilename)) {
                    return;
                }
                if (this.currentFilename == null || this.currentFilename.length() <= 0) {
                    selectCache(cacheFileName, true);
                    return;
                }
                // The save must start before selectCache replaces this.cache, because saveCache
                // always saves whatever map is current. If a save of the old name is already in
                // flight, startSaver skips this one.
                registerCache(this.currentFilename, this.cache);
                saveCache(this.currentFilename);
            }
            selectCache(cacheFileName, false);
        }
    }

    // Merges a loaded cache file into the current cache, then deletes that file
    private boolean mergeAndDeleteCache(String cacheFileName) {
        if (cacheFileName != null && cacheFileName.length() > 0 && !cacheFileName.equals(this.currentFilename)) {
            // null means nothing is registered under the merged file's name, and the method then
            // reports false.
            AudioCacheMap map = getCache(cacheFileName);
            if (map != null) {
                map.deleteListener = this.deleteListener;
                map.statusListener = this.statusBroadcaster;
                if (map != this.cache && this.cache != null) {
                    // Merges the current map into the loaded one, which then becomes current and
                    // is registered under currentFilename. If currentFilename is empty,
                    // registerCache ignores the name.
                    map.merge(this.cache);
                }
                this.cache = map;
                registerCache(this.currentFilename, this.cache);
                // getFileStreamPath resolves the name in the app's private files directory. The
                // deletion's result is ignored.
                File file = getFileStreamPath(cacheFileName);
                String path = file.getAbsolutePath();
                if (file.exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public void onDeleteFinished(boolean deleted) {
                        }
                    }).execute(path);
                }
                // Flagging the name keeps mergeCache from loading it again, and dropping it from
                // the registry releases the loaded map's entry under that name.
                markNotFound(this, cacheFileName);
                if (cacheFileName.length() > 0 && cachesByName != null) {
                    cachesByName.remove(cacheFileName);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the "audio_cache" channel created in onCreate. Ongoing and alert-once, so progress
     * updates replace the text without alerting again.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (this.notificationBuilder == null) {
            this.notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache").setContentTitle(getString(R.string.status_downloading)).setCategory(NotificationCompat.CATEGORY_SERVICE).setSmallIcon(android.R.drawable.stat_sys_download).setTicker("").setOnlyAlertOnce(true).setOngoing(true).setShowWhen(false);
        }
        return this.notificationBuilder;
    }

    /**
     * Every call counts one slot before startForeground. Reusing the same id makes several
     * downloads share one notification while each still holds a count.
     */
    private void showForegroundNotification(Notification notification) {
        this.pendingOperations++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Safe for a null set or a null key.
     */
    final boolean isInProgress(String key) {
        return this.inProgressUrls != null && key != null && this.inProgressUrls.contains(key);
    }

    /**
     * Recreates the set after it was reset to null on emptying. Adding a key twice keeps one
     * entry.
     */
    private void addInProgress(String key) {
        if (this.inProgressUrls == null) {
            this.inProgressUrls = new ArraySet<>();
        }
        this.inProgressUrls.add(key);
    }

    /**
     * Sent after a downloader or updater result. It carries the URI and the stored file path.
     */
    final void broadcastDownloaded(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dratebex.myasmr.extra.FROM_URI", key);
        intent.putExtra("com.dratebex.myasmr.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when FileDownloader reports DOWNLOADING for a key that concerns this instance.
     */
    private void broadcastDownloading(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dratebex.myasmr.extra.FROM_URI", key);
        intent.putExtra("com.dratebex.myasmr.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent instead of a download when the flagged file exists. It carries the existing path, and
     * the status is set to READY.
     */
    private void broadcastAlreadyInCache(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dratebex.myasmr.extra.FROM_URI", key);
        intent.putExtra("com.dratebex.myasmr.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String key, String path) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dratebex.myasmr.extra.FROM_URI", key);
        intent.putExtra("com.dratebex.myasmr.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(intent);
    }

    // Updates the download notification with the file name taken from the target path
    private void broadcastDownloadProgress(String key, long progressBytes, long totalBytes, String path) {
        // Starts empty, so a null path shows no text.
        String fileName = "";
        if (path != null) {
            fileName = path;
            // For example, "/cache/a/b.mp3" gives "b.mp3", and a path with neither separator is shown
            // whole.
            int separator = path.lastIndexOf('/');
            if (separator < 0) {
                separator = path.lastIndexOf('\\');
            }
            if (separator >= 0) {
                fileName = path.substring(separator + 1);
            }
        }
        // setProgress takes the maximum first: totalBytes is the total size and progressBytes the bytes
        // received so far.
        this.notificationManager.notify(R.id.audio_download_notification, getNotificationBuilder().setContentText(fileName).setProgress((int) totalBytes, (int) progressBytes, false).build());
    }

    /**
     * Carries an empty FILE extra and no message. Used for load and save failures and for
     * downloader errors without a message.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dratebex.myasmr.extra.FILE", "");
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the key and a message. Used when deleting a file fails.
     */
    final void broadcastError(String key, String message) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dratebex.myasmr.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.dratebex.myasmr.extra.FILE", key);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries only the message, with no FILE extra.
     */
    private void broadcastErrorMessage(String message) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dratebex.myasmr.extra.ERROR_MESSAGE", message);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent once a save of savingFilename succeeds.
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dratebex.myasmr.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent after both plain loads and merge loads, with the loaded file name.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dratebex.myasmr.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Shared by load and save cancellations. Receivers can tell them apart only by the file name.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dratebex.myasmr.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * When no map is registered for the name, an empty one, or with merge the map in use, is
     * registered under it and a load is started; the LOADED broadcast later merges in the file's
     * contents. currentFilename is set last, after this.cache has been replaced.
     */
    private void selectCache(String filename, boolean merge) {
        AudioCacheMap map = getCache(filename);
        if (map == null) {
            // With merge and an existing map, the current map itself is registered under the new
            // name, so its items stay in place until the load merges into them.
            if (!merge || this.cache == null) {
                this.cache = new AudioCacheMap(getDefaultCacheSize(), this.deleteListener);
            }
            this.cache.statusListener = this.statusBroadcaster;
            registerCache(filename, this.cache);
            startLoader(filename);
        } else {
            map.deleteListener = this.deleteListener;
            map.statusListener = this.statusBroadcaster;
            // The current map is merged into the registered one, not the other way round. The
            // registered map then becomes current.
            if (merge && this.cache != null && map != this.cache) {
                map.merge(this.cache);
            }
            this.cache = map;
        }
        this.currentFilename = filename;
    }

    /**
     * Uses currentFilename; when it is empty, startSaver does nothing.
     */
    private void saveCurrentCache() {
        if (isCacheChanged()) {
            startSaver(this.currentFilename, this.cache);
        }
    }

    /**
     * Saves the current map under any name without checking for changes.
     */
    private void saveCache(String filename) {
        startSaver(filename, this.cache);
    }

    /**
     * Registers the map under the name before starting AudioCacheSaver, whose intent carries only
     * the name. A request for the name already being saved is dropped, and savingStartedTime is
     * stored for the saver receiver.
     */
    private void startSaver(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0 && map != null && !filename.equals(this.savingFilename)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCache(filename, map);
            intent.putExtra("com.dratebex.myasmr.extra.FILENAME", filename);
            this.savingFilename = filename;
            this.savingStartedTime = System.currentTimeMillis();
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Only the name is passed to AudioCacheLoader. A request for the name already loading is
     * dropped, and pendingFilename is cleared when it names this load.
     */
    final void startLoader(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(this.loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.dratebex.myasmr.extra.FILENAME", filename);
            this.loadingFilename = filename;
            startService(intent);
            if (filename.equals(this.pendingFilename)) {
                this.pendingFilename = "";
            }
        }
    }

    /**
     * An empty name is ignored, and a null map removes the entry under that name.
     */
    public static void registerCache(String name, AudioCacheMap map) {
        if (name != null && name.length() > 0) {
            if (cachesByName == null) {
                cachesByName = new ConcurrentHashMap<>();
            }
            if (cachesByName != null) {
                if (map != null) {
                    cachesByName.put(name, map);
                } else {
                    cachesByName.remove(name);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, when no registry exists yet, or when nothing is registered
     * under the name.
     */
    public static AudioCacheMap getCache(String name) {
        Map<String, AudioCacheMap> map;
        if (name == null || name.length() <= 0 || (map = cachesByName) == null) {
            return null;
        }
        return map.get(name);
    }

    /**
     * Stores "notfound_" plus the name as true in the "AudioCacheService" preferences; mergeCache
     * reads that key. apply() writes the change in the background.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Both times start at 0, so the cache counts as unchanged until a status change or a load.
     * Equal times also count as unchanged.
     */
    private boolean isCacheChanged() {
        return this.lastModifiedTime > this.lastSavedTime;
    }

    /**
     * Passed as the size argument to every AudioCacheMap this service creates.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }
}
