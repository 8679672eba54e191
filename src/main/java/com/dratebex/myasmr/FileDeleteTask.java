/*
 * Deletes one file on a background thread and reports the result to a callback on the main thread.
 */
package com.dratebex.myasmr;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Deletes a file off the main thread and answers on the main thread. */
class FileDeleteTask {
    interface DeleteCallback {
        void onDeleteFinished(boolean deleted);
    }

    /**
     * Static and single-threaded, so deletions from all instances run one after another in
     * submission order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    void execute(final String path) {
        // Bound to the main looper rather than to the caller's thread, so execute may be called
        // from any thread and the callback still runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final boolean deleted = new File(path).delete();
            // Receives false when the file was absent or could not be removed.
            main.post(() -> callback.onDeleteFinished(deleted));
        });
    }
}
