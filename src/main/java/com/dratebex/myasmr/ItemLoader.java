/*
 * Resolves an AudioItem into an AudioTrack on a background thread and reports the result on the
 * main thread through ItemLoaderListener. load first rejects items whose trackType does not start
 * with "audio/". It then asks AudioCacheService for the map named by cacheFilename and prefers a
 * downloaded copy that exists as a file. Failing that, it uses the item's own path when isUsable
 * accepts it. cancel only sets a flag that is read when the result is posted, so the background
 * work still runs but the listener gets ERROR_CANCELLED.
 */
package com.dratebex.myasmr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Turns an AudioItem into an AudioTrack off the main thread, and answers on the main thread: the
 * cached file when the cache file named holds the item downloaded, else the item's address.
 */
public class ItemLoader {
    public interface ItemLoaderListener {
        void onLoaded(AudioTrack track);

        void onError(String message, int code);
    }

    static final int ERROR_ADDRESS = -1;
    static final int ERROR_CANCELLED = -2;
    static final int ERROR_TRACK_TYPE = -3;
    /**
     * One thread shared by all loaders, so loads run one at a time, in the order load was called.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final String cacheFilename;
    private volatile boolean cancelled;

    ItemLoader(Context context, String cacheFilename) {
        // Only the application context is kept, and it is used only to build the error strings.
        this.context = context.getApplicationContext();
        this.cacheFilename = cacheFilename;
    }

    void cancel() {
        cancelled = true;
    }

    void load(final AudioItem item, final ItemLoaderListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final AudioTrack track;
            final int code;
            if (item.trackType == null || !item.trackType.startsWith("audio/")) {
                track = null;
                code = ERROR_TRACK_TYPE;
            } else {
                AudioCacheMap cache = AudioCacheService.getCache(cacheFilename);
                // An empty string means no cached copy; the isFile check below still guards an
                // entry whose file no longer exists.
                String cached = cache != null && cache.isDownloaded(item.path) ? cache.getPath(item.path) : "";
                if (cached.length() > 0 && new File(cached).isFile()) {
                    track = new AudioTrack(item, cached);
                } else {
                    track = isUsable(item.path) ? new AudioTrack(item, item.path) : null;
                }
                code = ERROR_ADDRESS;
            }
            main.post(() -> {
                // Cancellation is checked on the main thread after the work is done, so it wins
                // even over a track that was found.
                if (cancelled) {
                    listener.onError(context.getString(R.string.track_load_cancelled), ERROR_CANCELLED);
                } else if (track != null) {
                    listener.onLoaded(track);
                } else if (code == ERROR_TRACK_TYPE) {
                    listener.onError(context.getString(R.string.unplayable_track_type, item.trackType), code);
                } else {
                    listener.onError(context.getString(R.string.unusable_address, item.path), code);
                }
            });
        });
    }

    /** An http or https address with a host, or an absolute file path. */
    private static boolean isUsable(String address) {
        if (address == null) {
            return false;
        }
        if (address.startsWith("/")) {
            return true;
        }
        try {
            URI uri = new URI(address);
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
