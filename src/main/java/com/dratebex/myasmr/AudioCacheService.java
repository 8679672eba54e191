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

public class AudioCacheService extends Service implements AudioCacheInterface {
    /**
     * Static, so it is shared by all service instances and outlives onDestroy. Maps cache file
     * names to their in-memory maps, so a map can still be found by name after it stops being the
     * current one.
     */
    private static Map<String, AudioCacheMap> cachesByName;
    LocalBroadcastManager broadcastManager;
    private AudioCacheInterface.OnStatusChangedListener statusListener;
    private String savingFilename;
    private AudioCacheSaverReceiver saverReceiver;
    private String loadingFilename;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    // Number of downloads holding the service in the foreground
    private int pendingOperations;
    /**
     * Compared with lastSavedTime by isCacheChanged; moved forward by every status change and by
     * each load or merge.
     */
    private long lastModifiedTime;
    private long lastSavedTime;
    // When the running save started; a status change after it is not in the saved file
    private long savingStartedTime;
    /**
     * Keys handed to FileDownloader that have not finished yet. Set to null when it becomes empty,
     * which isInProgress treats as empty.
     */
    private Set<String> inProgressUrls;
    /**
     * Kept non-null; receivers compare incoming file names against it with equals.
     */
    private String currentFilename = "";
    /**
     * A file to load once the running save reports back. Cleared when a loader is started for it.
     */
    private String pendingFilename = "";
    /**
     * Turns deletions that the map performs itself into DELETED or ERROR broadcasts.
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
     * Built during field initialization, so deleteListener must stay declared above this field or
     * the map gets a null listener. statusBroadcaster is declared later and is attached in
     * onCreate.
     */
    private AudioCacheMap cache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
    /**
     * Every status change marks the cache as modified, which makes isCacheChanged true so the next
     * saveCurrentCache writes it. The single optional statusListener is told after the broadcast.
     */
    private AudioCacheInterface.OnStatusChangedListener statusBroadcaster = new AudioCacheInterface.OnStatusChangedListener() {
        @Override
        public final void onStatusChanged(String key, CacheItem.CacheStatus status) {
            AudioCacheService.this.lastModifiedTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("com.dratebex.myasmr.extra.STATUS", status.name());
            intent.putExtra("com.dratebex.myasmr.extra.FILE", key);
            AudioCacheService.this.broadcastManager.sendBroadcast(intent);
            if (AudioCacheService.this.statusListener != null) {
                AudioCacheService.this.statusListener.onStatusChanged(key, status);
            }
        }
    };

    public AudioCacheService() {
    }

    /**
     * Handles results from AudioCacheUpdater, which records downloads into cache files other than
     * the selected one.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        public AudioCacheUpdaterReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dratebex.myasmr.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.dratebex.myasmr.extra.KEY");
                if (stringExtra != null && stringExtra.length() > 0) {
                    String stringExtra2 = intent.getStringExtra("com.dratebex.myasmr.extra.PATH");
                    // The autoplay intent fires whether or not this service tracks the key; a
                    // PendingIntent that was cancelled is ignored.
                    if (intent.getBooleanExtra("com.dratebex.myasmr.extra.AUTOPLAY", false)) {
                        PendingIntent pendingIntent = (PendingIntent) intent.getParcelableExtra("com.dratebex.myasmr.extra.AUTOPLAY_INTENT");
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException unused) {
                            }
                        }
                    }
                    // Only keys this service tracks release a foreground slot; a result for any
                    // other key is only announced.
                    if (AudioCacheService.this.isInProgress(stringExtra)) {
                        if (AudioCacheService.this.inProgressUrls != null) {
                            AudioCacheService.this.inProgressUrls.remove(stringExtra);
                            if (AudioCacheService.this.inProgressUrls.isEmpty()) {
                                AudioCacheService.this.inProgressUrls = null;
                            }
                        }
                        AudioCacheService.this.broadcastDownloaded(stringExtra, stringExtra2);
                        AudioCacheService audioCacheService = AudioCacheService.this;
                        // Each tracked key that finishes releases one slot taken in
                        // showForegroundNotification. At zero the cache is saved if it changed and
                        // the notification is removed; the clamp keeps extra releases from driving
                        // the count below zero.
                        audioCacheService.pendingOperations--;
                        if (AudioCacheService.this.pendingOperations <= 0) {
                            AudioCacheService.this.pendingOperations = 0;
                            AudioCacheService.this.saveCurrentCache();
                            AudioCacheService.this.stopForeground(true);
                            return;
                        }
                        return;
                    }
                    AudioCacheService.this.broadcastDownloaded(stringExtra, stringExtra2);
                }
            } else if ("com.dratebex.myasmr.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String stringExtra3 = intent.getStringExtra("com.dratebex.myasmr.extra.KEY");
                if (stringExtra3 != null && stringExtra3.length() > 0 && AudioCacheService.this.isInProgress(stringExtra3)) {
                    if (AudioCacheService.this.inProgressUrls != null) {
                        AudioCacheService.this.inProgressUrls.remove(stringExtra3);
                        if (AudioCacheService.this.inProgressUrls.isEmpty()) {
                            AudioCacheService.this.inProgressUrls = null;
                        }
                    }
                    AudioCacheService audioCacheService2 = AudioCacheService.this;
                    audioCacheService2.pendingOperations--;
                    if (AudioCacheService.this.pendingOperations <= 0) {
                        AudioCacheService.this.pendingOperations = 0;
                        AudioCacheService.this.saveCurrentCache();
                        AudioCacheService.this.stopForeground(true);
                    }
                }
            } else if ("com.dratebex.myasmr.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String stringExtra4 = intent.getStringExtra("com.dratebex.myasmr.extra.KEY");
                if (stringExtra4 != null && stringExtra4.length() > 0 && AudioCacheService.this.isInProgress(stringExtra4)) {
                    if (AudioCacheService.this.inProgressUrls != null) {
                        AudioCacheService.this.inProgressUrls.remove(stringExtra4);
                        if (AudioCacheService.this.inProgressUrls.isEmpty()) {
                            AudioCacheService.this.inProgressUrls = null;
                        }
                    }
                    AudioCacheService audioCacheService3 = AudioCacheService.this;
                    audioCacheService3.pendingOperations--;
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
     * Tracks FileDownloader results. Status is written to the current map before the matching
     * AudioCache broadcast goes out.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public FileDownloaderReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String stringExtra = intent.getStringExtra("com.dratebex.myasmr.extra.AUDIO_CACHE_FILENAME");
            // True when the broadcast names the cache file now selected. Results for any other
            // file are applied to the current map only if that map already holds the key.
            int i2 = stringExtra != null && stringExtra.equals(AudioCacheService.this.currentFilename) ? 1 : 0;
            if ("com.dratebex.myasmr.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String stringExtra2 = intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI");
                if (stringExtra2 != null && stringExtra2.length() > 0 && (i2 != 0 || AudioCacheService.this.cache.contains(stringExtra2))) {
                    String stringExtra3 = intent.getStringExtra("com.dratebex.myasmr.extra.TO_PATH");
                    AudioCacheService.this.cache.setStatus(stringExtra2, CacheItem.CacheStatus.DOWNLOADING);
                    AudioCacheService.this.addInProgress(stringExtra2);
                    AudioCacheService.this.broadcastDownloading(stringExtra2, stringExtra3);
                }
            }
            if ("com.dratebex.myasmr.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String stringExtra4 = intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI");
                if (stringExtra4 != null && stringExtra4.length() > 0) {
                    // The current map is updated only for the selected file or a key it already
                    // holds; the forwarding below still runs for other files.
                    if (i2 != 0 || AudioCacheService.this.cache.contains(stringExtra4)) {
                        String stringExtra5 = intent.getStringExtra("com.dratebex.myasmr.extra.TO_PATH");
                        // The downloaded flag is set before the status, so anything notified by
                        // the status change already sees the item as cached.
                        AudioCacheService.this.cache.setDownloaded(stringExtra4, true);
                        AudioCacheService.this.cache.setStatus(stringExtra4, CacheItem.CacheStatus.DOWNLOADED);
                        if (intent.getBooleanExtra("com.dratebex.myasmr.extra.AUTOPLAY", false)) {
                            PendingIntent pendingIntent = (PendingIntent) intent.getParcelableExtra("com.dratebex.myasmr.extra.AUTOPLAY_INTENT");
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException unused) {
                                }
                            }
                        }
                        // Evaluated before the key is removed from inProgressUrls below, since the
                        // removal makes isInProgress false and the foreground slot taken for this
                        // download would then never be released.
                        int i3 = i2 == 0 ? AudioCacheService.this.isInProgress(stringExtra4) ? 1 : 0 : 1;
                        if (AudioCacheService.this.inProgressUrls != null) {
                            AudioCacheService.this.inProgressUrls.remove(stringExtra4);
                            if (AudioCacheService.this.inProgressUrls.isEmpty()) {
                                AudioCacheService.this.inProgressUrls = null;
                            }
                        }
                        AudioCacheService.this.broadcastDownloaded(stringExtra4, stringExtra5);
                        if (i3 != 0) {
                            AudioCacheService audioCacheService = AudioCacheService.this;
                            audioCacheService.pendingOperations--;
                            if (AudioCacheService.this.pendingOperations <= 0) {
                                AudioCacheService.this.pendingOperations = 0;
                                AudioCacheService.this.saveCurrentCache();
                                AudioCacheService.this.stopForeground(true);
                            }
                        }
                    }
                    if (i2 == 0) {
                        // The download belongs to another cache file: let the updater record it there
                        String stringExtra6 = intent.getStringExtra("com.dratebex.myasmr.extra.TO_PATH");
                        // All three values are needed to record the download in the other file; if
                        // any is missing, that file is not updated.
                        if (stringExtra != null && stringExtra.length() > 0 && stringExtra4 != null && stringExtra4.length() > 0 && stringExtra6 != null && stringExtra6.length() > 0) {
                            Intent intent2 = new Intent("com.dratebex.myasmr.AudioCacheUpdater.action.SET_DOWNLOADED", null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // The copied extras carry the autoplay flag and intent along with
                                // the request.
                                intent2.putExtras(intent.getExtras());
                            }
                            intent2.putExtra("com.dratebex.myasmr.extra.AUDIO_CACHE_FILENAME", stringExtra);
                            intent2.putExtra("com.dratebex.myasmr.extra.KEY", stringExtra4);
                            intent2.putExtra("com.dratebex.myasmr.extra.PATH", stringExtra6);
                            ContextCompat.startForegroundService(AudioCacheService.this, intent2);
                        }
                    }
                }
            } else if ("com.dratebex.myasmr.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String stringExtra7 = intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI");
                if (stringExtra7 != null && stringExtra7.length() > 0 && (i2 != 0 || AudioCacheService.this.cache.contains(stringExtra7))) {
                    long longExtra = intent.getLongExtra("com.dratebex.myasmr.extra.PROGRESS_BYTES", 0L);
                    long longExtra2 = intent.getLongExtra("com.dratebex.myasmr.extra.TOTAL_BYTES", 0L);
                    AudioCacheService.this.broadcastDownloadProgress(stringExtra7, longExtra, longExtra2, intent.getStringExtra("com.dratebex.myasmr.extra.TO_PATH"));
                }
            } else if ("com.dratebex.myasmr.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String stringExtra8 = intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI");
                // A key tracked here releases its slot even after the selection changed and the
                // current map no longer holds it; only that map's status is left alone.
                if (stringExtra8 != null && stringExtra8.length() > 0 && (i2 != 0 || AudioCacheService.this.cache.contains(stringExtra8) || AudioCacheService.this.isInProgress(stringExtra8))) {
                    if (i2 != 0 || AudioCacheService.this.cache.contains(stringExtra8)) {
                        AudioCacheService.this.cache.setStatus(stringExtra8, CacheItem.CacheStatus.CANCELLED);
                    }
                    // A cancel for the selected file always releases a slot, even for a key not
                    // tracked here; the clamp at zero keeps the count from going negative.
                    if (i2 != 0 || AudioCacheService.this.isInProgress(stringExtra8)) {
                        if (AudioCacheService.this.inProgressUrls != null) {
                            AudioCacheService.this.inProgressUrls.remove(stringExtra8);
                            if (AudioCacheService.this.inProgressUrls.isEmpty()) {
                                AudioCacheService.this.inProgressUrls = null;
                            }
                        }
                        AudioCacheService audioCacheService2 = AudioCacheService.this;
                        audioCacheService2.pendingOperations--;
                        if (AudioCacheService.this.pendingOperations <= 0) {
                            AudioCacheService.this.pendingOperations = 0;
                            AudioCacheService.this.saveCurrentCache();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
            } else if ("com.dratebex.myasmr.FileDownloader.broadcast.ERROR".equals(action)) {
                String stringExtra9 = intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI");
                // As for CANCELLED, a tracked key releases its slot after a change of selection.
                if (stringExtra9 != null && stringExtra9.length() > 0 && (i2 != 0 || AudioCacheService.this.cache.contains(stringExtra9) || AudioCacheService.this.isInProgress(stringExtra9))) {
                    if (i2 != 0 || AudioCacheService.this.cache.contains(stringExtra9)) {
                        AudioCacheService.this.cache.setStatus(stringExtra9, CacheItem.CacheStatus.ERROR);
                    }
                    String stringExtra10 = intent.getStringExtra("com.dratebex.myasmr.extra.ERROR_MESSAGE");
                    // With no message supplied, a generic error is broadcast.
                    if (stringExtra10 == null || stringExtra10.length() <= 0) {
                        AudioCacheService.this.broadcastError();
                    } else {
                        AudioCacheService.this.broadcastErrorMessage(stringExtra10);
                    }
                    if (i2 != 0 || AudioCacheService.this.isInProgress(stringExtra9)) {
                        if (AudioCacheService.this.inProgressUrls != null) {
                            AudioCacheService.this.inProgressUrls.remove(stringExtra9);
                            if (AudioCacheService.this.inProgressUrls.isEmpty()) {
                                AudioCacheService.this.inProgressUrls = null;
                            }
                        }
                        AudioCacheService audioCacheService3 = AudioCacheService.this;
                        audioCacheService3.pendingOperations--;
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
     * Handles AudioCacheLoader results, both plain loads of the selected file and MERGE_AND_DELETE
     * loads of other files.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        public AudioCacheLoaderReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dratebex.myasmr.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if (stringExtra != null && stringExtra.length() > 0) {
                    if (intent.getBooleanExtra("com.dratebex.myasmr.extra.MERGE_AND_DELETE", false)) {
                        // A merge load is announced only when a map for that file was found and
                        // merged.
                        if (AudioCacheService.this.mergeAndDeleteCache(stringExtra)) {
                            AudioCacheService.this.lastModifiedTime = System.currentTimeMillis();
                            AudioCacheService.this.broadcastLoaded(stringExtra);
                        }
                    } else if (stringExtra.equals(AudioCacheService.this.currentFilename)) {
                        // Passing true merges the loaded map with the map in use, so items added
                        // while the file was loading are kept.
                        AudioCacheService.this.selectCache(stringExtra, true);
                        if (stringExtra.equals(AudioCacheService.this.pendingFilename)) {
                            AudioCacheService.this.pendingFilename = "";
                        }
                        AudioCacheService.this.lastModifiedTime = System.currentTimeMillis();
                        AudioCacheService.this.broadcastLoaded(stringExtra);
                        AudioCacheService.this.loadingFilename = "";
                    }
                }
            } else if ("com.dratebex.myasmr.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String stringExtra2 = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if (stringExtra2 != null && stringExtra2.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.broadcastCancelled(stringExtra2);
                    AudioCacheService.this.loadingFilename = "";
                }
            } else if ("com.dratebex.myasmr.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String stringExtra3 = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if (intent.getBooleanExtra("com.dratebex.myasmr.extra.MERGE_AND_DELETE", false)) {
                    // Records the missing file so mergeCache never asks the loader for it again.
                    AudioCacheService.markNotFound(AudioCacheService.this, stringExtra3);
                } else if (stringExtra3 != null && stringExtra3.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFilename = "";
                }
            } else if ("com.dratebex.myasmr.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String stringExtra4 = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                AudioCacheService audioCacheService = AudioCacheService.this;
                // Errors from a merge load are not reported.
                if (!intent.getBooleanExtra("com.dratebex.myasmr.extra.MERGE_AND_DELETE", false) && stringExtra4 != null && stringExtra4.equals(audioCacheService.loadingFilename)) {
                    audioCacheService.broadcastError();
                    audioCacheService.loadingFilename = "";
                }
            }
        }
    }

    /**
     * All three outcomes end the save and start the load queued in pendingFilename, so a load
     * waiting on a save still runs when the save fails or is cancelled.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        public AudioCacheSaverReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dratebex.myasmr.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if (stringExtra != null && stringExtra.equals(AudioCacheService.this.savingFilename)) {
                    // Marks the cache as unchanged until the next status change after the save
                    // started.
                    AudioCacheService.this.lastSavedTime = AudioCacheService.this.savingStartedTime;
                    AudioCacheService.this.broadcastSaved(stringExtra);
                    AudioCacheService.this.savingFilename = "";
                    if (AudioCacheService.this.pendingFilename != null && AudioCacheService.this.pendingFilename.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingFilename);
                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            } else if ("com.dratebex.myasmr.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String stringExtra2 = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if (stringExtra2 != null && stringExtra2.equals(AudioCacheService.this.savingFilename)) {
                    AudioCacheService.this.broadcastCancelled(stringExtra2);
                    AudioCacheService.this.savingFilename = "";
                    if (AudioCacheService.this.pendingFilename != null && AudioCacheService.this.pendingFilename.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.pendingFilename);
                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            } else if ("com.dratebex.myasmr.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String stringExtra3 = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if (stringExtra3 != null && stringExtra3.equals(AudioCacheService.this.savingFilename)) {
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

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        NetworkUtils.setContext(this);
        AudioCacheMap.setDirectory(new File(getFilesDir(), "audio").getAbsolutePath());
        this.notificationManager = (NotificationManager) getSystemService("notification");
        // Notification channels exist from API 26 on. Importance 2 is IMPORTANCE_LOW and -1 is
        // VISIBILITY_SECRET, so the download notification makes no sound and stays off the lock
        // screen. The id "audio_cache" must match the one used in getNotificationBuilder.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), 2);
            notificationChannel.setLockscreenVisibility(-1);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }
        AudioCacheMap audioCacheMap = this.cache;
        // Replaces a missing map or the shared EMPTY instance, so this service never writes into
        // AudioCacheMap.EMPTY.
        if (audioCacheMap == null || audioCacheMap == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap(getDefaultCacheSize(), this.deleteListener);
        }
        this.cache.statusListener = this.statusBroadcaster;
        // Each receiver is registered only once; onDestroy unregisters it and sets the field back
        // to null.
        if (this.downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.dratebex.myasmr.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.dratebex.myasmr.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.dratebex.myasmr.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.dratebex.myasmr.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.dratebex.myasmr.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new FileDownloaderReceiver();
            if (this.downloaderReceiver != null) {
                this.broadcastManager.registerReceiver(this.downloaderReceiver, intentFilter);
            }
        }
        if (this.saverReceiver == null) {
            IntentFilter intentFilter2 = new IntentFilter("com.dratebex.myasmr.AudioCacheSaver.broadcast.SAVED");
            intentFilter2.addAction("com.dratebex.myasmr.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter2.addAction("com.dratebex.myasmr.AudioCacheSaver.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheSaverReceiver();
            if (this.saverReceiver != null) {
                this.broadcastManager.registerReceiver(this.saverReceiver, intentFilter2);
                this.savingFilename = "";
            }
        }
        if (this.loaderReceiver == null) {
            IntentFilter intentFilter3 = new IntentFilter("com.dratebex.myasmr.AudioCacheLoader.broadcast.LOADED");
            intentFilter3.addAction("com.dratebex.myasmr.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter3.addAction("com.dratebex.myasmr.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter3.addAction("com.dratebex.myasmr.AudioCacheLoader.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            if (this.loaderReceiver != null) {
                this.broadcastManager.registerReceiver(this.loaderReceiver, intentFilter3);
                this.loadingFilename = "";
            }
        }
        if (this.updaterReceiver == null) {
            IntentFilter intentFilter4 = new IntentFilter("com.dratebex.myasmr.AudioCacheUpdater.broadcast.SAVED");
            intentFilter4.addAction("com.dratebex.myasmr.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter4.addAction("com.dratebex.myasmr.AudioCacheUpdater.broadcast.ERROR");
            intentFilter4.addCategory("android.intent.category.DEFAULT");
            this.updaterReceiver = new AudioCacheUpdaterReceiver();
            if (this.updaterReceiver != null) {
                this.broadcastManager.registerReceiver(this.updaterReceiver, intentFilter4);
            }
        }
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int i, int i2) {
        // START and SET_ITEM need no work here beyond keeping the service running.
        String action = intent.getAction();
        if (!action.equals("com.dratebex.myasmr.AudioCache.action.START")) {
            if (action.equals("com.dratebex.myasmr.AudioCache.action.SAVE_CACHE")) {
                String stringExtra = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                // A missing or empty file name falls back to the selected cache file.
                if ((stringExtra == null || stringExtra.length() == 0) && this.currentFilename != null && this.currentFilename.length() > 0) {
                    stringExtra = this.currentFilename;
                }
                // ONLY_IF_CHANGED skips the save when no status changed since the last SAVED
                // result.
                if (!intent.getBooleanExtra("com.dratebex.myasmr.extra.ONLY_IF_CHANGED", false) || isCacheChanged()) {
                    saveCache(stringExtra);
                }
            } else if (action.equals("com.dratebex.myasmr.AudioCache.action.LOAD_CACHE")) {
                String stringExtra2 = intent.getStringExtra("com.dratebex.myasmr.extra.FILENAME");
                if ((stringExtra2 == null || stringExtra2.length() == 0) && this.currentFilename != null && this.currentFilename.length() > 0) {
                    stringExtra2 = this.currentFilename;
                }
                startLoader(stringExtra2);
            } else if (!action.equals("com.dratebex.myasmr.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.dratebex.myasmr.AudioCache.action.DOWNLOAD")) {
                    download(intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI"), intent.getBooleanExtra("com.dratebex.myasmr.extra.OVERWRITE", false), intent.getBooleanExtra("com.dratebex.myasmr.extra.AUTOPLAY", false), (PendingIntent) intent.getParcelableExtra("com.dratebex.myasmr.extra.AUTOPLAY_INTENT"));
                } else if (action.equals("com.dratebex.myasmr.AudioCache.action.DELETE")) {
                    deleteItem(intent.getStringExtra("com.dratebex.myasmr.extra.FROM_URI"));
                }
            }
        }
        // 2 is START_NOT_STICKY: the system does not restart the service by itself after killing
        // it.
        return 2;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    @Override // android.app.Service, android.content.ComponentCallbacks2
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override // android.app.Service
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    @Override // android.app.Service
    public void onDestroy() {
        // Receivers are removed first, so results that arrive later no longer touch this instance.
        FileDownloaderReceiver fileDownloaderReceiver = this.downloaderReceiver;
        if (fileDownloaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            this.downloaderReceiver = null;
        }
        AudioCacheSaverReceiver audioCacheSaverReceiver = this.saverReceiver;
        if (audioCacheSaverReceiver != null) {
            this.broadcastManager.unregisterReceiver(audioCacheSaverReceiver);
            this.saverReceiver = null;
            this.savingFilename = "";
        }
        AudioCacheLoaderReceiver audioCacheLoaderReceiver = this.loaderReceiver;
        if (audioCacheLoaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(audioCacheLoaderReceiver);
            this.loaderReceiver = null;
            this.loadingFilename = "";
        }
        AudioCacheUpdaterReceiver audioCacheUpdaterReceiver = this.updaterReceiver;
        if (audioCacheUpdaterReceiver != null) {
            this.broadcastManager.unregisterReceiver(audioCacheUpdaterReceiver);
            this.updaterReceiver = null;
        }
        // Runs before the field is cleared. startSaver registers the map under its file name, so
        // the map stays reachable through the static registry afterwards.
        saveCurrentCache();
        AudioCacheMap audioCacheMap = this.cache;
        if (audioCacheMap != null) {
            // Unhooks the listeners so a map still held in the registry no longer calls back into
            // this destroyed instance.
            audioCacheMap.statusListener = null;
            this.cache.deleteListener = null;
        }
        this.cache = null;
        super.onDestroy();
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final boolean download(String str) {
        return download(str, false, false, null);
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final boolean download(String str, boolean z, boolean z2, PendingIntent pendingIntent) {
        // A second request for a key already in flight is ignored, so it does not take a second
        // foreground slot.
        if (isInProgress(str)) {
            return true;
        }
        AudioCacheMap audioCacheMap = this.cache;
        if (audioCacheMap != null && str != null && str.length() > 0) {
            // Without the overwrite flag, a file already marked downloaded and still on disk is
            // reused. If the file has disappeared, it is fetched again.
            if (!z && audioCacheMap.isDownloaded(str)) {
                String e = this.cache.getPath(str);
                if (new File(e).exists()) {
                    this.cache.setStatus(str, CacheItem.CacheStatus.READY);
                    broadcastAlreadyInCache(str, e);
                    return true;
                }
            }
            if (NetworkUtils.isAvailable()) {
                this.cache.setStatus(str, CacheItem.CacheStatus.QUEUED);
                File file = new File(this.cache.getDirectory());
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The new file name is stored before getPath is read, so TO_PATH points at that
                // name.
                String str2 = this.cache.createFileName(str);
                this.cache.setFileName(str, str2);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.dratebex.myasmr.extra.FROM_URI", str);
                intent.putExtra("com.dratebex.myasmr.extra.TO_PATH", this.cache.getPath(str));
                intent.putExtra("com.dratebex.myasmr.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.dratebex.myasmr.extra.AUTOPLAY", z2);
                // Tags the request with the selected cache file, so its results can still be
                // matched to that file after the selection changes.
                intent.putExtra("com.dratebex.myasmr.extra.AUDIO_CACHE_FILENAME", this.currentFilename);
                intent.putExtra("com.dratebex.myasmr.extra.TIMESTAMP", System.currentTimeMillis());
                if (pendingIntent != null) {
                    intent.putExtra("com.dratebex.myasmr.extra.AUTOPLAY_INTENT", pendingIntent);
                }
                // Always sent as false; the overwrite argument only controls the reuse check
                // above.
                intent.putExtra("com.dratebex.myasmr.extra.OVERWRITE", false);
                ArrayList<String> arrayList = new ArrayList<>();
                // Asks the downloader to reject responses of type text/html.
                arrayList.add("text/html");
                intent.putStringArrayListExtra("com.dratebex.myasmr.extra.UNACCEPTABLE_MIME_TYPES", arrayList);
                // Only a download that starts takes a foreground slot, which its result releases.
                showForegroundNotification(getNotificationBuilder().setContentText("").build());
                startService(intent);
                addInProgress(str);
                return true;
            }
        }
        return false;
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final void cancelDownload(String str) {
        if (this.cache != null && str != null && str.length() > 0) {
            CacheItem.CacheStatus d = this.cache.getStatus(str);
            if (d == CacheItem.CacheStatus.QUEUED || d == CacheItem.CacheStatus.DOWNLOADING) {
                Intent intent = new Intent("com.dratebex.myasmr.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.dratebex.myasmr.extra.FROM_URI", str);
                intent.putExtra("com.dratebex.myasmr.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.dratebex.myasmr.extra.AUDIO_CACHE_FILENAME", this.currentFilename);
                startService(intent);
            }
        }
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final boolean deleteItem(final String str) {
        if (this.cache != null && str != null && str.length() > 0 && this.cache.isDownloaded(str)) {
            final String e = this.cache.getPath(str);
            if (e != null && e.length() > 0) {
                if (new File(e).exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override // com.dratebex.myasmr.FileDeleteTask.DeleteCallback
                        public void onDeleteFinished(boolean z) {
                            if (z) {
                                AudioCacheService.this.cache.setDownloaded(str, false);
                                AudioCacheService.this.cache.setStatus(str, CacheItem.CacheStatus.READY);
                                AudioCacheService.this.broadcastDeleted(str, e);
                                return;
                            }
                            AudioCacheService audioCacheService = AudioCacheService.this;
                            audioCacheService.broadcastError(str, audioCacheService.getString(R.string.unable_to_delete_file, e));
                        }
                    }).execute(e);
                } else {
                    // If the file is already gone, only the flag and status are reset; no DELETED
                    // broadcast is sent.
                    this.cache.setDownloaded(str, false);
                    this.cache.setStatus(str, CacheItem.CacheStatus.READY);
                }
            }
            return true;
        }
        return false;
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final CacheItem getItem(String str) {
        AudioCacheMap audioCacheMap = this.cache;
        if (audioCacheMap != null) {
            return audioCacheMap.getItem(str);
        }
        return CacheItem.empty();
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final boolean hasItem(String str) {
        AudioCacheMap audioCacheMap = this.cache;
        if (audioCacheMap != null) {
            return audioCacheMap.contains(str);
        }
        return false;
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final boolean isCached(String str) {
        AudioCacheMap audioCacheMap = this.cache;
        if (audioCacheMap != null) {
            return audioCacheMap.isDownloaded(str);
        }
        return false;
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final String getCachePath(String str) {
        AudioCacheMap audioCacheMap = this.cache;
        if (audioCacheMap != null) {
            return audioCacheMap.getPath(str);
        }
        return "";
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final String getCacheFilename(String str) {
        AudioCacheMap audioCacheMap = this.cache;
        if (audioCacheMap != null) {
            return audioCacheMap.getFileName(str);
        }
        return "";
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final String getCacheDirectory() {
        AudioCacheMap audioCacheMap = this.cache;
        if (audioCacheMap != null) {
            return audioCacheMap.getDirectory();
        }
        return "";
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final void setItemValue(String str, int i) {
        AudioCacheMap audioCacheMap = this.cache;
        if (audioCacheMap != null) {
            audioCacheMap.setValue(str, i);
        }
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final void setItemValue(String str, int i, CacheItem.CacheStatus cacheStatus) {
        AudioCacheMap audioCacheMap = this.cache;
        if (audioCacheMap != null) {
            audioCacheMap.setValue(str, i, cacheStatus);
        }
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final void setItemFlag(String str, boolean z) {
        AudioCacheMap audioCacheMap = this.cache;
        if (audioCacheMap != null) {
            audioCacheMap.setDownloaded(str, z);
        }
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final void setItemStatus(String str, CacheItem.CacheStatus cacheStatus) {
        AudioCacheMap audioCacheMap = this.cache;
        if (audioCacheMap != null) {
            audioCacheMap.setStatus(str, cacheStatus);
        }
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final void mergeCache(String str) {
        if (str.length() > 0) {
            boolean z = false;
            if (str.length() > 0) {
                SharedPreferences sharedPreferences = getSharedPreferences("AudioCacheService", 0);
                if (sharedPreferences != null) {
                    z = sharedPreferences.getBoolean("notfound_" + str, false);
                }
            }
            if (!z && !str.equals(this.currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.dratebex.myasmr.extra.FILENAME", str);
                intent.putExtra("com.dratebex.myasmr.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    @Override // com.dratebex.myasmr.AudioCacheInterface
    public final void setCurrentCache(String str) {
        if (str.length() > 0) {
            AudioCacheMap audioCacheMap = this.cache;
            if (audioCacheMap != null) {
                if (str.equals(this.currentFilename)) {
                    return;
                }
                // With no file selected yet, the items gathered so far are merged with the chosen
                // file's map.
                if (this.currentFilename == null || this.currentFilename.length() <= 0) {
                    selectCache(str, true);
                    return;
                }
                // When switching away, the old map is registered and saved under its own name
                // before the new file is selected, and it is not merged into the new one.
                registerCache(this.currentFilename, audioCacheMap);
                saveCache(this.currentFilename);
            }
            selectCache(str, false);
        }
    }

    // Merges a loaded cache file into the current cache, then deletes that file
    private boolean mergeAndDeleteCache(String str) {
        if (str != null && str.length() > 0 && !str.equals(this.currentFilename)) {
            AudioCacheMap map = getCache(str);
            // Null when no map has been registered under this name.
            if (map != null) {
                map.deleteListener = this.deleteListener;
                map.statusListener = this.statusBroadcaster;
                if (map != this.cache && this.cache != null) {
                    map.merge(this.cache);
                }
                this.cache = map;
                // The merged map becomes the current one and is registered under the current name
                // in place of the old map.
                registerCache(this.currentFilename, this.cache);
                File fileStreamPath = getFileStreamPath(str);
                String absolutePath = fileStreamPath.getAbsolutePath();
                if (fileStreamPath.exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override // com.dratebex.myasmr.FileDeleteTask.DeleteCallback
                        public void onDeleteFinished(boolean z) {
                        }
                    }).execute(absolutePath);
                }
                // Marked not found so mergeCache does not request this file again after it is
                // deleted.
                markNotFound(this, str);
                if (str.length() > 0 && cachesByName != null) {
                    cachesByName.remove(str);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Built once and reused, so progress updates change only the text and the bar. The channel id
     * must match the one created in onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (this.notificationBuilder == null) {
            this.notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache").setContentTitle(getString(R.string.status_downloading)).setCategory("service").setSmallIcon(android.R.drawable.stat_sys_download).setTicker("").setOnlyAlertOnce(true).setOngoing(true).setShowWhen(false);
        }
        return this.notificationBuilder;
    }

    /**
     * Each call adds one to pendingOperations. Each release in the receivers undoes one, and
     * stopForeground runs once the count reaches zero.
     */
    private void showForegroundNotification(Notification notification) {
        this.pendingOperations++;
        startForeground(R.id.audio_download_notification, notification);
    }

    final boolean isInProgress(String str) {
        return this.inProgressUrls != null && str != null && this.inProgressUrls.contains(str);
    }

    private void addInProgress(String str) {
        if (this.inProgressUrls == null) {
            this.inProgressUrls = new ArraySet<>();
        }
        this.inProgressUrls.add(str);
    }

    final void broadcastDownloaded(String str, String str2) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.dratebex.myasmr.extra.FROM_URI", str);
        intent.putExtra("com.dratebex.myasmr.extra.TO_PATH", str2);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(String str, String str2) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.dratebex.myasmr.extra.FROM_URI", str);
        intent.putExtra("com.dratebex.myasmr.extra.TO_PATH", str2);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(String str, String str2) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.dratebex.myasmr.extra.FROM_URI", str);
        intent.putExtra("com.dratebex.myasmr.extra.TO_PATH", str2);
        this.broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String str, String str2) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.dratebex.myasmr.extra.FROM_URI", str);
        intent.putExtra("com.dratebex.myasmr.extra.TO_PATH", str2);
        this.broadcastManager.sendBroadcast(intent);
    }

    // Updates the download notification with the file name taken from the target path
    private void broadcastDownloadProgress(String str, long j, long j2, String str2) {
        String fileName = "";
        if (str2 != null) {
            fileName = str2;
            // 47 is '/' and 92 is '\'. For example, "/cache/a/b.mp3" gives "b.mp3", and a path
            // with neither separator is shown whole.
            int i = str2.lastIndexOf(47);
            if (i < 0) {
                i = str2.lastIndexOf(92);
            }
            if (i >= 0) {
                fileName = str2.substring(i + 1);
            }
        }
        // setProgress takes the maximum first: j2 is the total size and j the bytes received so
        // far.
        this.notificationManager.notify(R.id.audio_download_notification, getNotificationBuilder().setContentText(fileName).setProgress((int) j2, (int) j, false).build());
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.dratebex.myasmr.extra.FILE", "");
        this.broadcastManager.sendBroadcast(intent);
    }

    final void broadcastError(String str, String str2) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.dratebex.myasmr.extra.ERROR_MESSAGE", str2);
        intent.putExtra("com.dratebex.myasmr.extra.FILE", str);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastErrorMessage(String str) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.dratebex.myasmr.extra.ERROR_MESSAGE", str);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String str) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.dratebex.myasmr.extra.FILENAME", str);
        this.broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String str) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.dratebex.myasmr.extra.FILENAME", str);
        this.broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String str) {
        Intent intent = new Intent();
        intent.setAction("com.dratebex.myasmr.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.dratebex.myasmr.extra.FILENAME", str);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * When no map is registered for the name, an empty one, or with z the map in use, is
     * registered under it and a load is started; the LOADED broadcast later merges in the file's
     * contents. currentFilename is set last, after this.cache has been replaced.
     */
    private void selectCache(String str, boolean z) {
        AudioCacheMap map = getCache(str);
        if (map == null) {
            if (!z || this.cache == null) {
                this.cache = new AudioCacheMap(getDefaultCacheSize(), this.deleteListener);
            }
            this.cache.statusListener = this.statusBroadcaster;
            registerCache(str, this.cache);
            startLoader(str);
        } else {
            map.deleteListener = this.deleteListener;
            map.statusListener = this.statusBroadcaster;
            if (z && this.cache != null && map != this.cache) {
                map.merge(this.cache);
            }
            this.cache = map;
        }
        this.currentFilename = str;
    }

    private void saveCurrentCache() {
        // Writes only when a status change came after the last successful save.
        if (isCacheChanged()) {
            System.currentTimeMillis();
            startSaver(this.currentFilename, this.cache);
        }
    }

    private void saveCache(String str) {
        startSaver(str, this.cache);
    }

    private void startSaver(String str, AudioCacheMap audioCacheMap) {
        // A save already running for the same file is not restarted. savingFilename is the name
        // the saver receiver matches results against.
        if (str != null && str.length() > 0 && audioCacheMap != null && !str.equals(this.savingFilename)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // Registered before the saver starts, because its intent carries only the file name.
            registerCache(str, audioCacheMap);
            intent.putExtra("com.dratebex.myasmr.extra.FILENAME", str);
            this.savingFilename = str;
            this.savingStartedTime = System.currentTimeMillis();
            ContextCompat.startForegroundService(this, intent);
        }
    }

    final void startLoader(String str) {
        // A load already running for the same file is not restarted.
        if (str != null && str.length() > 0 && !str.equals(this.loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.dratebex.myasmr.extra.FILENAME", str);
            this.loadingFilename = str;
            startService(intent);
            // Starting the queued file directly also clears the queue.
            if (str.equals(this.pendingFilename)) {
                this.pendingFilename = "";
            }
        }
    }

    public static void registerCache(String str, AudioCacheMap audioCacheMap) {
        // A null map removes the entry; null or empty names are ignored.
        if (str != null && str.length() > 0) {
            if (cachesByName == null) {
                cachesByName = new ConcurrentHashMap<>();
            }
            if (cachesByName != null) {
                if (audioCacheMap != null) {
                    cachesByName.put(str, audioCacheMap);
                } else {
                    cachesByName.remove(str);
                }
            }
        }
    }

    public static AudioCacheMap getCache(String str) {
        Map<String, AudioCacheMap> map;
        // Null for an empty name, an unknown name, or before any map has been registered.
        if (str == null || str.length() <= 0 || (map = cachesByName) == null) {
            return null;
        }
        return map.get(str);
    }

    private static void markNotFound(Context context, String str) {
        // Stored in SharedPreferences as "notfound_" plus the name; mergeCache reads it back.
        if (str != null && str.length() > 0) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("AudioCacheService", 0);
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (edit != null) {
                    edit.putBoolean("notfound_" + str, true);
                    edit.apply();
                }
            }
        }
    }

    private boolean isCacheChanged() {
        // True only when a status change, load or merge happened after the last SAVED result.
        return this.lastModifiedTime > this.lastSavedTime;
    }

    /**
     * Capacity passed to every new AudioCacheMap.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }
}
