/*
 * Exercises AudioCacheService end to end under Robolectric. Each test binds the service through
 * its ServiceBinder, downloads from an HTTP server on a free localhost port, and checks the
 * resulting broadcasts, files, notifications and item states. The receiver registered in setUp
 * collects every cache broadcast into received, which the helpers has, last and statuses search by
 * action, filename or key. services.await waits for a condition to hold while started work runs.
 * tearDown releases the stalled /slow.wav handler before destroying services and stopping the
 * server, so no thread stays blocked.
 */
package com.dratebex.myasmr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Drives AudioCacheService as a bound client does, against an audio server on localhost. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Action prefix of the service's broadcasts; has, last and statuses append the suffix.
     */
    private static final String CACHE = "com.dratebex.myasmr.AudioCache.broadcast.";
    /**
     * Prefix for the extras read from those broadcasts, such as FILENAME, FILE, STATUS and
     * ERROR_MESSAGE.
     */
    private static final String EXTRA = "com.dratebex.myasmr.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartedServices services = new StartedServices();
    private final List<Intent> received = new ArrayList<>();
    private final List<ServiceController<AudioCacheService>> bound = new ArrayList<>();
    /**
     * Counts requests to /rain.wav, so a test can show that a cached track was not fetched again.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Holds /slow.wav after its first 1000 bytes until a test or tearDown counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * 65536 bytes: far more than the 1000 that /slow.wav sends before pausing, so a download from
     * there is seen mid-transfer.
     */
    private final byte[] audio = new byte[64 * 1024];
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < audio.length; i++) {
            // A varied pattern rather than zeros, so a file of the right length but wrong content
            // fails the byte comparisons.
            audio[i] = (byte) (i * 31);
        }
        // Port 0 lets the system choose a free port; url reads it back from the server's address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/rain.wav", exchange -> {
            hits.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            // The declared length is the full 65536, which the progress notification's maximum is
            // later compared against.
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        // A 200 reply with an HTML content type, which the service must refuse; the test expects
        // "text/html" in the error message.
        server.createContext("/page.html", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("<p/>".getBytes("UTF-8"));
            }
        });
        server.createContext("/slow.wav", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Only the first 1000 bytes are sent and flushed, so the client reaches
                // DOWNLOADING before the body stalls on release.
                out.write(audio, 0, 1000);
                out.flush();
                release.await();
                out.write(audio, 1000, audio.length - 1000);
            } catch (Exception e) {
                // The client went away.
            }
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        // Every action the tests look for must be listed; one missing here would never reach
        // received.
        for (String b : new String[] {"STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED",
                "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED", "LOADED", "CANCELLED"}) {
            filter.addAction(CACHE + b);
        }
        // A filter must contain every category a broadcast carries, so adding the default category
        // lets broadcasts sent with it match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // Counted down first, so a handler blocked in release.await returns before the server
        // stops.
        release.countDown();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        for (ServiceController<AudioCacheService> controller : bound) {
            controller.destroy();
        }
        services.destroyAll();
        server.stop(0);
    }

    @Test
    public void downloadsATrackIntoTheCacheFile() throws Exception {
        AudioCacheService cache = bind();
        cache.setCurrentCache("download.cache");
        String key = url("/rain.wav");
        List<Notification> progress = new ArrayList<>();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        IntentFilter progressFilter = new IntentFilter("com.dratebex.myasmr.FileDownloader.broadcast.PROGRESS");
        progressFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(shadowOf(notifications).getNotification(R.id.audio_download_notification));
            }
        }, progressFilter);

        // download returns true once the request is accepted; the work finishes later, so the test
        // waits for the cache file's SAVED broadcast.
        assertTrue(cache.download(key));
        services.await(() -> has("SAVED", "download.cache"));

        // Exactly these three STATUS_CHANGE broadcasts for the key, in this order.
        assertEquals("[QUEUED, DOWNLOADING, DOWNLOADED]", statuses(key).toString());
        assertTrue(cache.isCached(key));
        assertArrayEquals(audio, Files.readAllBytes(new File(cache.getCachePath(key)).toPath()));
        // The notification captured at the last PROGRESS broadcast must show 65536 of 65536, and
        // none may remain once the download ends.
        Notification last = progress.get(progress.size() - 1);
        assertEquals(audio.length, last.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(audio.length, last.extras.getInt(Notification.EXTRA_PROGRESS));
        assertNull(shadowOf(notifications).getNotification(R.id.audio_download_notification));

        // A new instance reads the saved cache file.
        bound.remove(0).destroy();
        AudioCacheService.registerCache("download.cache", null);
        // The new instance is expected to learn the key from the saved file, as its LOADED
        // broadcast confirms.
        AudioCacheService again = bind();
        again.setCurrentCache("download.cache");
        services.await(() -> has("LOADED", "download.cache"));
        assertTrue(again.isCached(key));
    }

    @Test
    public void aTrackAlreadyCachedIsNotFetchedAgain() throws Exception {
        AudioCacheService cache = bind();
        String key = url("/rain.wav");
        download(cache, key);
        // Cleared so has sees only broadcasts from the second download call.
        received.clear();

        assertTrue(cache.download(key));
        services.await(() -> has("ALREADY_IN_CACHE", null));
        // Still one request: the second call was answered from the cache without contacting the
        // server.
        assertEquals(1, hits.get());
        // Even with nothing fetched, the service must leave the foreground and drop the download
        // notification.
        assertTrue(shadowOf(cache).isForegroundStopped());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(R.id.audio_download_notification));
    }

    @Test
    public void deletesADownloadedTrack() throws Exception {
        AudioCacheService cache = bind();
        String key = url("/rain.wav");
        download(cache, key);
        File file = new File(cache.getCachePath(key));

        assertTrue(cache.deleteItem(key));
        services.await(() -> has("DELETED", null));
        assertFalse(file.exists());
        assertFalse(cache.isCached(key));
    }

    @Test
    public void aRefusedDownloadEndsInAnErrorWithItsMessage() throws Exception {
        AudioCacheService cache = bind();
        // /missing.wav has no context on the server, which answers 404; /page.html answers 200 but
        // with text/html.
        for (String path : new String[] {"/missing.wav", "/page.html"}) {
            String key = url(path);
            // Cleared each round, so has and last see only this address's broadcasts.
            received.clear();
            assertTrue(cache.download(key));
            services.await(() -> has("ERROR", null));
            String message = last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE");
            assertTrue(message, message.contains(path.endsWith("html") ? "text/html" : "404"));
            assertEquals(CacheItem.CacheStatus.ERROR, cache.getItem(key).status);
            assertFalse(cache.isCached(key));
        }
        // Neither refused download may leave a file, partial or empty, in the cache directory.
        assertEquals(0, new File(cache.getCacheDirectory()).list().length);
    }

    @Test
    public void cancelsADownloadWhoseServerHasStalled() throws Exception {
        AudioCacheService cache = bind();
        String key = url("/slow.wav");
        assertTrue(cache.download(key));
        // By now the server has sent 1000 bytes and holds the rest, so the download is
        // mid-transfer.
        services.await(() -> cache.getItem(key).status == CacheItem.CacheStatus.DOWNLOADING);

        cache.cancelDownload(key);
        // FileDownloader takes the cancel on a thread that the test can give up on: the server
        // sends nothing more until tearDown, so a cancel that waits for the read never returns.
        FutureTask<Void> cancel = new FutureTask<>(() -> {
            services.runStarted();
            return null;
        });
        new Thread(cancel).start();
        // get throws TimeoutException after one second, failing the test instead of letting it
        // hang.
        cancel.get(1, TimeUnit.SECONDS);
        services.await(() -> cache.getItem(key).status == CacheItem.CacheStatus.CANCELLED);
        assertFalse(cache.isCached(key));
        // The partial file must be gone after the cancel.
        assertEquals(0, new File(cache.getCacheDirectory()).list().length);
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void aDownloadGoesOnAfterItsServerPauses() throws Exception {
        AudioCacheService cache = bind();
        String key = url("/slow.wav");
        assertTrue(cache.download(key));
        services.await(() -> cache.getItem(key).status == CacheItem.CacheStatus.DOWNLOADING);

        // Longer than a read waits before the download looks for a cancel.
        Thread.sleep(FileDownloader.READ_TIMEOUT_MILLIS + 500);
        release.countDown();
        services.await(() -> has("DOWNLOADED", null));
        assertArrayEquals(audio, Files.readAllBytes(new File(cache.getCachePath(key)).toPath()));
    }

    @Test
    public void switchesCacheFilesAndMergesAnOlderOne() throws Exception {
        AudioCacheService cache = bind();
        // Items set now belong to first.cache; switching to second.cache is expected to write
        // first.cache to the app's files and start second.cache empty.
        cache.setCurrentCache("first.cache");
        cache.setItemValue("first-key", 1, CacheItem.CacheStatus.READY);
        cache.setCurrentCache("second.cache");
        services.await(() -> app.getFileStreamPath("first.cache").exists());
        assertFalse(cache.hasItem("first-key"));
        cache.setItemValue("second-key", 2, CacheItem.CacheStatus.READY);

        // Switching back saves second.cache and restores first.cache's items without
        // second.cache's.
        cache.setCurrentCache("first.cache");
        services.await(() -> has("SAVED", "second.cache"));
        assertTrue(cache.hasItem("first-key"));
        assertFalse(cache.hasItem("second-key"));

        // Merging loads second.cache into the current map and is expected to delete that file
        // afterwards, as the await checks.
        cache.mergeCache("second.cache");
        services.await(() -> has("LOADED", "second.cache")
                && !app.getFileStreamPath("second.cache").exists());
        assertTrue(cache.hasItem("first-key"));
        assertEquals(2, cache.getItem("second-key").value);
    }

    @Test
    public void aDownloadThatFailsAfterASwitchReleasesItsSlot() throws Exception {
        AudioCacheService cache = bind();
        cache.setCurrentCache("first.cache");
        String key = url("/missing.wav");
        assertTrue(cache.download(key));
        // Switched right after download was accepted, so the failing download belongs to a cache
        // that is no longer current; the service must still leave the foreground and forget the
        // key.
        cache.setCurrentCache("second.cache");

        services.await(() -> shadowOf(cache).isForegroundStopped());
        assertFalse(cache.isInProgress(key));
        assertFalse(cache.hasItem(key));
    }

    @Test
    public void itemsGatheredBeforeTheFirstSelectionAreMergedWithIt() throws Exception {
        // Saved straight through AudioCacheMap before the service is bound, as a cache file from
        // an earlier run would be.
        AudioCacheMap saved = new AudioCacheMap(1, null);
        saved.setValue("saved-key", 1);
        saved.save(app, "chosen.cache");
        AudioCacheService cache = bind();
        // Set before any setCurrentCache call; the test expects this early item to survive
        // selecting chosen.cache alongside the saved one.
        cache.setItemValue("early-key", 2, CacheItem.CacheStatus.READY);

        cache.setCurrentCache("chosen.cache");
        services.await(() -> has("LOADED", "chosen.cache"));
        assertEquals(1, cache.getItem("saved-key").value);
        assertEquals(2, cache.getItem("early-key").value);
    }

    /**
     * Acts as a bound client: creates the service, calls onBind and casts the returned binder to
     * reach the instance; the controller is kept so tearDown destroys it.
     */
    private AudioCacheService bind() {
        ServiceController<AudioCacheService> controller =
                Robolectric.buildService(AudioCacheService.class).create();
        bound.add(controller);
        AudioCacheService service = controller.get();
        // The cast is unchecked because the generic type is erased at run time; it holds while
        // onBind returns a ServiceBinder of this service.
        @SuppressWarnings("unchecked")
        ServiceBinder<AudioCacheService> binder =
                (ServiceBinder<AudioCacheService>) service.onBind(new Intent(app, AudioCacheService.class));
        return binder.getService();
    }

    /**
     * Waits on DOWNLOADED for any file, so callers clear received when they need a fresh signal.
     */
    private void download(AudioCacheService cache, String key) throws Exception {
        assertTrue(cache.download(key));
        services.await(() -> has("DOWNLOADED", null));
    }

    private String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /**
     * A null filename matches on the action alone; otherwise the FILENAME extra must equal it.
     */
    private boolean has(String broadcast, String filename) {
        for (Intent intent : received) {
            if (intent.getAction().equals(CACHE + broadcast) && (filename == null
                    || filename.equals(intent.getStringExtra(EXTRA + "FILENAME")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the latest match, since received is in arrival order, and fails the test when there
     * is none.
     */
    private Intent last(String broadcast) {
        Intent found = null;
        for (Intent intent : received) {
            if (intent.getAction().equals(CACHE + broadcast)) {
                found = intent;
            }
        }
        assertNotNull(found);
        return found;
    }

    /**
     * Collects the STATUS extra of each STATUS_CHANGE for this key, in arrival order.
     */
    private List<String> statuses(String key) {
        List<String> statuses = new ArrayList<>();
        for (Intent intent : received) {
            if (intent.getAction().equals(CACHE + "STATUS_CHANGE")
                    && key.equals(intent.getStringExtra(EXTRA + "FILE"))) {
                statuses.add(intent.getStringExtra(EXTRA + "STATUS"));
            }
        }
        return statuses;
    }
}
