package com.dratebex.myasmr;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The items of one cache file by key (a track's address). Writing any member of a key the map
 * does not hold adds the item. The saver and the updater use a map on their own threads, so its
 * methods hold its lock; listeners are called outside it.
 */
public class AudioCacheMap {
    interface OnFileDeletedListener {
        void onFileDeleted(String key, String path, boolean deleted);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);
    /** The directory of the downloaded files, the same for every map. */
    private static volatile String directory = "";

    volatile AudioCacheInterface.OnStatusChangedListener statusListener;
    volatile OnFileDeletedListener deleteListener;
    private final Map<String, CacheItem> items;

    AudioCacheMap(int capacity, OnFileDeletedListener deleteListener) {
        this.items = new LinkedHashMap<>(capacity);
        this.deleteListener = deleteListener;
    }

    static void setDirectory(String path) {
        directory = path;
    }

    String getDirectory() {
        return directory;
    }

    synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item == null ? CacheItem.empty() : new CacheItem(item);
    }

    synchronized CacheItem.CacheStatus getStatus(String key) {
        return getItem(key).status;
    }

    synchronized boolean isDownloaded(String key) {
        return getItem(key).downloaded;
    }

    synchronized String getFileName(String key) {
        return getItem(key).fileName;
    }

    String getPath(String key) {
        String fileName = getFileName(key);
        return fileName.length() == 0 ? "" : new File(directory, fileName).getAbsolutePath();
    }

    /** A file name that no item of this map uses and no file of the directory has. */
    synchronized String createFileName(String key) {
        String base = key.substring(key.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (base.length() == 0 || base.startsWith(".")) {
            base = "audio" + base;
        }
        String name = base;
        for (int i = 1; isUsed(name) || new File(directory, name).exists(); i++) {
            name = i + "_" + base;
        }
        return name;
    }

    private boolean isUsed(String fileName) {
        for (CacheItem item : items.values()) {
            if (item.fileName.equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    synchronized void setFileName(String key, String fileName) {
        item(key).fileName = fileName;
    }

    synchronized void setDownloaded(String key, boolean downloaded) {
        item(key).downloaded = downloaded;
    }

    synchronized void setValue(String key, int value) {
        item(key).value = value;
    }

    void setValue(String key, int value, CacheItem.CacheStatus status) {
        setValue(key, value);
        setStatus(key, status);
    }

    void setStatus(String key, CacheItem.CacheStatus status) {
        synchronized (this) {
            item(key).status = status;
        }
        AudioCacheInterface.OnStatusChangedListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /**
     * Takes in the items of the map that was in use. For a key both hold, that map's item wins,
     * unless only this map's item is downloaded; a downloaded file that loses to another file is
     * deleted.
     */
    void merge(AudioCacheMap other) {
        Map<String, CacheItem> theirs = other.snapshot();
        Map<String, String> lost = new LinkedHashMap<>();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : theirs.entrySet()) {
                CacheItem mine = items.get(entry.getKey());
                CacheItem their = entry.getValue();
                if (mine == null || their.downloaded || !mine.downloaded) {
                    items.put(entry.getKey(), their);
                    if (mine != null && mine.downloaded && !mine.fileName.equals(their.fileName)) {
                        lost.put(entry.getKey(), new File(directory, mine.fileName).getAbsolutePath());
                    }
                }
            }
        }
        for (Map.Entry<String, String> entry : lost.entrySet()) {
            boolean deleted = new File(entry.getValue()).delete();
            OnFileDeletedListener listener = deleteListener;
            if (listener != null) {
                listener.onFileDeleted(entry.getKey(), entry.getValue(), deleted);
            }
        }
    }

    private synchronized Map<String, CacheItem> snapshot() {
        Map<String, CacheItem> copy = new LinkedHashMap<>();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            copy.put(entry.getKey(), new CacheItem(entry.getValue()));
        }
        return copy;
    }

    /** Writes the items to the app's file of this name. */
    void save(Context context, String filename) throws IOException {
        Map<String, CacheItem> copy = snapshot();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
            out.writeInt(copy.size());
            for (Map.Entry<String, CacheItem> entry : copy.entrySet()) {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.fileName);
                out.writeUTF(item.status == null ? "" : item.status.name());
                out.writeBoolean(item.downloaded);
                out.writeInt(item.value);
            }
        }
    }

    /** Reads a map from the app's file of this name; a missing file throws FileNotFoundException. */
    static AudioCacheMap load(Context context, String filename) throws IOException {
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                context.openFileInput(filename)))) {
            for (int count = in.readInt(); count > 0; count--) {
                CacheItem item = map.item(in.readUTF());
                item.fileName = in.readUTF();
                String status = in.readUTF();
                item.status = status.length() == 0 ? null : CacheItem.CacheStatus.valueOf(status);
                item.downloaded = in.readBoolean();
                item.value = in.readInt();
            }
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        return map;
    }
}
