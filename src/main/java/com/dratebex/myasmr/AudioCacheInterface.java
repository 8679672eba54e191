package com.dratebex.myasmr;

import android.app.PendingIntent;

/** What a bound client asks of the audio cache. Keys are the tracks' addresses. */
public interface AudioCacheInterface {
    /** Told of every status that an item of the cache is given. */
    interface OnStatusChangedListener {
        void onStatusChanged(String key, CacheItem.CacheStatus status);
    }

    boolean download(String key);

    boolean download(String key, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    void cancelDownload(String key);

    boolean deleteItem(String key);

    CacheItem getItem(String key);

    boolean hasItem(String key);

    boolean isCached(String key);

    String getCachePath(String key);

    String getCacheFilename(String key);

    String getCacheDirectory();

    void setItemValue(String key, int value);

    void setItemValue(String key, int value, CacheItem.CacheStatus status);

    void setItemFlag(String key, boolean downloaded);

    void setItemStatus(String key, CacheItem.CacheStatus status);

    /** Adds the items of another cache file to the current cache, then deletes that file. */
    void mergeCache(String cacheFileName);

    /** Makes the cache file of this name the one that the cache reads and saves. */
    void setCurrentCache(String cacheFileName);
}
