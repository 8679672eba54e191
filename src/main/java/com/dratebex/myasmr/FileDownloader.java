/*
 * Service that downloads files one at a time on a single worker thread, writing to a side file and
 * renaming it on success. Each intent becomes a Download queued on that worker, except CANCEL
 * intents, which flag matching downloads by FROM_URI. The volatile flag is checked before the
 * transfer, between reads and after, so even a queued download ends with a CANCELLED broadcast.
 * Each finished download removes itself from downloads and then asks the main thread to stop the
 * service once the list is empty.
 */
package com.dratebex.myasmr;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time. A request has no action; CANCEL
 * stops a queued or running download of the same address. Each download broadcasts DOWNLOADING,
 * PROGRESS, then one of DOWNLOADED, CANCELLED or ERROR, each with the request's extras.
 */
public class FileDownloader extends Service {
    static final String ACTION_CANCEL = "com.dratebex.myasmr.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.dratebex.myasmr.FileDownloader.broadcast.";
    private static final String EXTRA = "com.dratebex.myasmr.extra.";
    /**
     * For example, chunks arriving every 100 ms give a PROGRESS broadcast about every third chunk.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 250;
    /**
     * How long a read waits for the server before the download looks for a cancel again. The
     * response's headers must come within it; the body may pause for longer.
     */
    static final int READ_TIMEOUT_MILLIS = 2000;

    /**
     * One thread, so queued downloads run strictly in arrival order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** Queued and running downloads. */
    private final List<Download> downloads = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcastManager;
    /**
     * Kept so stopSelf matches only the newest start; a start that arrives later keeps the service
     * alive.
     */
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // Any non-null intent other than CANCEL is treated as a download request, whatever its
        // action.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String uri = intent.getStringExtra(EXTRA + "FROM_URI");
            for (Download download : downloads) {
                if (download.uri.equals(uri)) {
                    download.cancel();
                }
            }
            // Cancelled downloads stay in the list until the worker runs them, so this stops the
            // service only when nothing was queued.
            stopIfIdle();
        } else if (intent != null) {
            Download download = new Download(intent);
            downloads.add(download);
            worker.execute(download);
        }
        // Pending downloads are not redelivered if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        for (Download download : downloads) {
            download.cancel();
        }
        // shutdown does not interrupt; tasks already queued still run and broadcast, but see their
        // cancelled flag.
        worker.shutdown();
        super.onDestroy();
    }

    private void stopIfIdle() {
        if (downloads.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    private final class Download implements Runnable {
        final Intent request;
        final String uri;
        /**
         * Written on the main thread and read on the worker, so it must be volatile.
         */
        private volatile boolean cancelled;
        /**
         * Kept in a field so the finally block can disconnect it even after transfer throws.
         */
        private HttpURLConnection connection;

        Download(Intent request) {
            this.request = request;
            this.uri = request.getStringExtra(EXTRA + "FROM_URI");
        }

        /**
         * Returns at once: the worker sees the flag when its current read returns, at the latest
         * after READ_TIMEOUT_MILLIS. Closing the connection here would wait for that read, which
         * a stalled server never ends.
         */
        void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            String toPath = request.getStringExtra(EXTRA + "TO_PATH");
            // The file is written beside its target and renamed when complete, so no partial
            // file is ever left at TO_PATH.
            File part = new File(toPath + ".part");
            // Stays CANCELLED when the flag is seen before or after the transfer, or when an
            // exception follows a cancel.
            String result = "CANCELLED";
            String message = null;
            try {
                if (!cancelled) {
                    transfer(part);
                }
                if (!cancelled) {
                    if (!part.renameTo(new File(toPath))) {
                        throw new IOException(toPath);
                    }
                    result = "DOWNLOADED";
                }
            } catch (IOException e) {
                // A failure after a cancel is reported as CANCELLED with no message.
                if (!cancelled) {
                    result = "ERROR";
                    message = getString(R.string.download_failed, uri, e.getMessage());
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // After a successful rename the side file no longer exists, so this only removes
                // partial data.
                part.delete();
            }
            // Removed before the broadcast, so a receiver that asks for a new download sees this
            // one gone.
            downloads.remove(this);
            broadcast(result, message, 0, 0);
            // Posted to the main thread, where lastStartId and onStartCommand also run.
            mainHandler.post(FileDownloader.this::stopIfIdle);
        }

        private void transfer(File part) throws IOException {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            // No connect timeout is set here, only the read timeout.
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            String accept = request.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // Any status other than 200 fails, with a message such as "404 Not Found".
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            // "Text/HTML; charset=UTF-8" becomes "text/html". A missing header becomes an empty
            // string.
            String mimeType = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
            ArrayList<String> unacceptable =
                    request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            // Exact match against the lowercased type, so the listed types must be lowercase to
            // match.
            if (unacceptable != null && unacceptable.contains(mimeType)) {
                throw new IOException(mimeType);
            }
            // Sent only after the status and type checks pass, so a rejected response goes
            // straight to ERROR.
            broadcast("DOWNLOADING", null, 0, 0);
            // Is -1 when the server gives no length, and PROGRESS then carries -1 as the total.
            long total = connection.getContentLength();
            long bytes = 0;
            long lastProgress = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                // A read that times out returns 0, which writes nothing but lets the loop check
                // the cancel flag again.
                for (int n; !cancelled && (n = read(in, buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    bytes += n;
                    long now = SystemClock.uptimeMillis();
                    // lastProgress starts at 0, so the first chunk broadcasts at once; the uptime
                    // is far past 250 ms.
                    if (now - lastProgress >= PROGRESS_INTERVAL_MILLIS) {
                        lastProgress = now;
                        broadcast("PROGRESS", null, bytes, total);
                    }
                }
            }
            // A final PROGRESS with the full count, since the throttle may have skipped the last
            // chunks.
            if (!cancelled) {
                broadcast("PROGRESS", null, bytes, total);
            }
        }

        /** Reads what has come, or nothing when the server has sent nothing for a while. */
        private int read(InputStream in, byte[] buffer) throws IOException {
            try {
                return in.read(buffer);
            } catch (SocketTimeoutException e) {
                // Lets the caller's loop recheck the cancel flag instead of failing the download.
                return 0;
            }
        }

        private void broadcast(String name, String message, long bytes, long total) {
            Intent intent = new Intent(BROADCAST + name);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Copies every request extra, such as FROM_URI and TO_PATH, so receivers can tell
            // which download a broadcast belongs to.
            intent.putExtras(request);
            if ("PROGRESS".equals(name)) {
                intent.putExtra(EXTRA + "PROGRESS_BYTES", bytes);
                intent.putExtra(EXTRA + "TOTAL_BYTES", total);
            }
            if (message != null) {
                intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
            }
            broadcastManager.sendBroadcast(intent);
        }
    }
}
