/*
 * Robolectric tests of the base AudioplayerActivity screen, driven through its track list,
 * play/pause button, info view and menu. A test opens the screen either directly, so it lists the
 * tracks from the audioplayer arrays, or through open(Playlist), which first saves the given
 * playlist as AudioplayerPlaylistManager.playlist and then waits for that many rows. The tests tap
 * tracks and then check the AudioService player's data source and state, the status text, dialogs
 * 2 and 3, toasts, and the audio cache. The download test serves four bytes from a local
 * HttpServer, so a real HTTP fetch completes. tearDown destroys the activity, if one was built,
 * before services.destroyAll().
 */
package com.dratebex.myasmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Uses the full player screen as a listener does: plays, pauses, reads info, downloads. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StartedServices services = new StartedServices();
    /**
     * Kept from setUp, so the download test can ask it whether a key is cached and where the file
     * lives.
     */
    private AudioCacheService audioCache;
    /**
     * Stays null until open() runs, so tearDown has to check it.
     */
    private ActivityController<AudioplayerActivity> controller;
    private AudioplayerActivity screen;

    @Before
    public void setUp() {
        audioCache = services.audioCache();
        // Every source reports 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        services.destroyAll();
    }

    @Test
    public void playsTheTappedTrackPausesResumesAndGoesOnToTheNext() throws Exception {
        open();
        String[] files = app.getResources().getStringArray(R.array.audioplayer_files);
        String[] titles = app.getResources().getStringArray(R.array.audioplayer_titles);
        // Both the full list and a non-null cache map for this playlist are needed, because the
        // map is used just below.
        services.await(() -> PlayerScreensTest.listed(screen).size() == files.length
                && AudioCacheService.getCache(screen.playlistName() + ".cache") != null);
        // The first track is in the cache.
        AudioCacheMap cache = AudioCacheService.getCache(screen.playlistName() + ".cache");
        // Marking files[0] as downloaded under rain.wav and creating an empty file at its cache
        // path means the tap must play that local path, not the address.
        cache.setFileName(files[0], "rain.wav");
        cache.setDownloaded(files[0], true);
        File cached = new File(cache.getPath(files[0]));
        // mkdirs and createNewFile both return false when the path already exists, so a leftover
        // directory or file makes this assertion fail.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());

        tap(0);
        services.await(() -> player() != null && player().isPlaying());
        assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(player()).getDataSource());
        assertEquals(app.getString(R.string.now_playing, titles[0]), status());

        Button playPause = (Button) screen.findViewById(R.id.play_pause);
        playPause.performClick();
        // After the pause, the button must show the play text. A second click must resume the same
        // player.
        services.await(() -> !player().isPlaying());
        assertEquals(app.getString(R.string.play), playPause.getText().toString());
        playPause.performClick();
        services.await(() -> player().isPlaying());

        // Keeping the first player lets the wait below tell a new player from it. Firing its
        // completion listener must start files[1], which is not marked downloaded, so the player
        // uses the address itself.
        MediaPlayer first = player();
        shadowOf(first).invokeCompletionListener();
        services.await(() -> player() != first && player().isPlaying());
        assertEquals(DataSource.toDataSource(files[1]), shadowOf(player()).getDataSource());
        assertEquals(app.getString(R.string.now_playing, titles[1]), status());
    }

    @Test
    public void aTrackThatCannotBeLoadedShowsTheKeptErrorAndPlaysNothing() throws Exception {
        // One track has an address the screen cannot use, and the other has a video type. Each tap
        // must set its own status text, and neither may start AudioService.
        Playlist playlist = new Playlist("AudioplayerPlaylistManager", "Broken");
        playlist.tracks.add(new AudioItem("No address", "", "not an address", "audio/wav"));
        playlist.tracks.add(new AudioItem("A film", "", "http://localhost/film.mp4", "video/mp4"));
        open(playlist);

        tap(0);
        services.await(() -> status().equals(app.getString(R.string.unusable_address, "not an address")));
        tap(1);
        services.await(() -> status().equals(app.getString(R.string.unplayable_track_type, "video/mp4")));
        assertNull(services.get(AudioService.class));
    }

    @Test
    public void showsTrackInfoOrTheTitleAloneOrAToast() throws Exception {
        Playlist playlist = new Playlist("AudioplayerPlaylistManager", "Info");
        playlist.tracks.add(new AudioItem("Rain", "", "http://localhost/rain.wav", "audio/wav"));
        playlist.tracks.add(new AudioItem("No address", "", "not an address", "audio/wav"));
        open(playlist);
        // The metadata is added after open but before the tap. Artist and album are expected in
        // the message, joined by a newline.
        DataSource rain = DataSource.toDataSource("http://localhost/rain.wav");
        ShadowMediaMetadataRetriever.addMetadata(rain, MediaMetadataRetriever.METADATA_KEY_ARTIST, "An artist");
        ShadowMediaMetadataRetriever.addMetadata(rain, MediaMetadataRetriever.METADATA_KEY_ALBUM, "An album");
        tap(0);
        services.await(() -> player() != null && player().isPlaying());

        screen.findViewById(R.id.info).performClick();
        // Dialog 3, a ProgressDialog, must be showing as soon as info is clicked. awaitInfoDialog
        // then waits for it to be gone and for dialog 2 to show.
        assertTrue(shadowOf(screen).getDialogById(3) instanceof ProgressDialog);
        assertTrue(shadowOf(screen).getDialogById(3).isShowing());
        AlertDialog info = awaitInfoDialog();
        assertEquals("Rain", shadowOf(info).getTitle().toString());
        assertEquals("An artist\nAn album", shadowOf(info).getMessage().toString());

        // The selected track is not the loaded one: its title alone.
        info.dismiss();
        tap(1);
        services.await(() -> status().equals(app.getString(R.string.unusable_address, "not an address")));
        screen.findViewById(R.id.info).performClick();
        info = awaitInfoDialog();
        assertEquals("No address", shadowOf(info).getTitle().toString());
        // With the title alone, the message is empty, not missing.
        assertEquals("", shadowOf(info).getMessage().toString());

        info.dismiss();
        // From here on, the retriever throws for Rain's source, so the info request must end in a
        // toast and not a dialog.
        ShadowMediaMetadataRetriever.addException(rain, new IllegalArgumentException("unreadable"));
        tap(0);
        // Tapping Rain again may leave info disabled for a while, so the click waits until it is
        // enabled.
        services.await(() -> screen.findViewById(R.id.info).isEnabled());
        screen.findViewById(R.id.info).performClick();
        services.await(() -> app.getString(R.string.unable_to_get_track_info)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Dialog 3 must be absent on this failure path too.
        assertNull(shadowOf(screen).getDialogById(3));
    }

    @Test
    public void downloadsTheSelectedTrackAndDeletesTheDownloadFromTheMenu() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the track
        // key.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/rain.wav", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            // The length 4 sent in the header matches the four bytes written.
            exchange.sendResponseHeaders(200, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[] {1, 2, 3, 4});
            }
        });
        server.start();
        try {
            String key = "http://localhost:" + server.getAddress().getPort() + "/rain.wav";
            Playlist playlist = new Playlist("AudioplayerPlaylistManager", "Downloads");
            playlist.tracks.add(new AudioItem("Rain", "", key, "audio/wav"));
            open(playlist);
            // The tap selects the track that the download menu item then acts on.
            tap(0);

            shadowOf(screen).clickMenuItem(R.id.download);
            // Once isCached turns true, the file at getCachePath must exist.
            services.await(() -> audioCache.isCached(key));
            File file = new File(audioCache.getCachePath(key));
            assertTrue(file.exists());

            shadowOf(screen).clickMenuItem(R.id.delete_download);
            // Deleting must clear both the cache entry and the file.
            services.await(() -> !audioCache.isCached(key) && !file.exists());
        } finally {
            // Runs even when an assertion fails, and a delay of 0 stops the server at once.
            server.stop(0);
        }
    }

    private void open(Playlist saved) throws Exception {
        // The file is saved before the activity is built, so the screen's first load can find it.
        new Playlist.PlaylistLoader(saved).save(app, "AudioplayerPlaylistManager.playlist");
        open();
        services.await(() -> PlayerScreensTest.listed(screen).size() == saved.tracks.size());
    }

    private void open() {
        controller = Robolectric.buildActivity(AudioplayerActivity.class).setup();
        screen = controller.get();
    }

    /**
     * position is passed as both the position and the id.
     */
    private void tap(int position) {
        ((ListView) screen.findViewById(R.id.tracks)).performItemClick(null, position, position);
    }

    /**
     * Null whenever AudioService is not found.
     */
    private MediaPlayer player() {
        AudioService service = services.get(AudioService.class);
        return service == null ? null : service.player;
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.status)).getText().toString();
    }

    /**
     * Dialog 3 must be gone and dialog 2 showing. The cast fails if dialog 2 is not an
     * AlertDialog.
     */
    private AlertDialog awaitInfoDialog() throws Exception {
        services.await(() -> shadowOf(screen).getDialogById(3) == null
                && shadowOf(screen).getDialogById(2) != null
                && shadowOf(screen).getDialogById(2).isShowing());
        return (AlertDialog) shadowOf(screen).getDialogById(2);
    }
}
