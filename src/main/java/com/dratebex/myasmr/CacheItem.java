/*
 * Plain holder for one cache entry, with a copy constructor and a factory for an entry the cache
 * lacks.
 */
package com.dratebex.myasmr;

/** An item of the audio cache: its file name in the cache directory, status, flag and value. */
public class CacheItem {
    public enum CacheStatus { QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY }

    /**
     * Starts as an empty string, never null, for a new item.
     */
    public String fileName = "";
    /** Null while the item has been given none. */
    public CacheStatus status;
    public boolean downloaded;
    public int value;

    CacheItem() {
    }

    /**
     * Field-by-field copy. The name and status are immutable, so later changes to either object do
     * not reach the other.
     */
    CacheItem(CacheItem other) {
        fileName = other.fileName;
        status = other.status;
        downloaded = other.downloaded;
        value = other.value;
    }

    /** Stands for an item that the cache does not hold. */
    public static CacheItem empty() {
        // A new instance each call, with empty name, null status, false flag and zero value, so
        // callers may change it freely.
        return new CacheItem();
    }
}
