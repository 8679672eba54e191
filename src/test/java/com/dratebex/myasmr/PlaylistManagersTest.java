/*
 * Parameterized tests that run once for each of eighteen playlist manager IntentService classes.
 * Each run drives one manager with LOAD, EXPAND, SAVE and CANCEL intents and records the local
 * broadcasts it sends. All names come from the string that the manager's public static no-argument
 * String method returns: actions are prefix+"action.X", broadcasts are prefix+"broadcast.X", and
 * extras use a shortened prefix plus "myasmr.PlaylistManager.extra.". The manager's current
 * playlist and status are read and set through its static methods, found by signature with
 * reflection. run() handles each intent on a fresh instance and then idles the main looper, so the
 * broadcasts arrive before the checks.
 */
package com.dratebex.myasmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives each playlist manager with the intents a screen sends, and reads its broadcasts. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagersTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> managers() {
        List<Object[]> rows = new ArrayList<>();
        for (Class<?> c : Arrays.asList(AudioplayerPlaylistManager.class,
                Audioplayer_PlaylistManager.class,
                Audioplayer_1590711082_a901363d1e_PlaylistManager.class,
                Audioplayer_1590711480_5f483b683d_PlaylistManager.class,
                Audioplayer_1590714311_f5cb6bf5dd_PlaylistManager.class,
                Audioplayer_1590714561_34b7ab0a74_PlaylistManager.class,
                Audioplayer_1590714660_318667d953_PlaylistManager.class,
                Audioplayer_1590714922_948eec0085_PlaylistManager.class,
                Audioplayer_1590715099_98a2d71201_PlaylistManager.class,
                Audioplayer_1590715173_245cb6ab06_PlaylistManager.class,
                Audioplayer_1590715257_5e42df724b_PlaylistManager.class,
                Audioplayer_1590715646_4b870af82d_PlaylistManager.class,
                Audioplayer_1590715776_546b7bf1d0_PlaylistManager.class,
                Audioplayer_1590716004_a526fc1acd_PlaylistManager.class,
                Audioplayer_1590716361_9642a90a1b_PlaylistManager.class,
                Audioplayer_1590716491_febf794075_PlaylistManager.class,
                Audioplayer_1590716584_672a9890a5_PlaylistManager.class,
                Audioplayer_1590716704_fbf20b191a_PlaylistManager.class)) {
            rows.add(new Object[] {c.getSimpleName(), c});
        }
        return rows;
    }

    private final Class<? extends IntentService> manager;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The receiver fills this on the main looper. run() clears it, so it holds only the latest
     * intent's broadcasts. The cancel test clears it by hand.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };
    private String prefix;
    private String extra;

    @SuppressWarnings("unchecked")
    public PlaylistManagersTest(String name, Class<?> manager) {
        this.manager = (Class<? extends IntentService>) manager;
    }

    @Before
    public void listen() throws Exception {
        // The value of the manager's public static no-argument String method becomes the prefix
        // for every action and broadcast.
        prefix = (String) staticMethod(String.class).invoke(null);
        // Keeps the prefix up to and including the first dot at or after index 4. For a prefix
        // such as com.dratebex.myasmr.Foo., that gives com.dratebex., so the extra prefix becomes
        // com.dratebex.myasmr.PlaylistManager.extra.
        extra = prefix.substring(0, prefix.indexOf('.', 4) + 1) + "myasmr.PlaylistManager.extra.";
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + b);
        }
        // IntentFilter matches an intent only if every category the intent carries is in the
        // filter, so this lets broadcasts that carry the default category through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Every test starts with no current playlist in the manager's static state.
        setCurrentPlaylist(null);
    }

    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void loadsASavedFileAndReportsMissingAndStaleOnes() throws Exception {
        Playlist saved = new Playlist("saved-id", "Saved");
        saved.tracks.add(new AudioItem("One", "First", "http://localhost/one.wav", "audio/wav"));
        new Playlist.PlaylistLoader(saved).save(app, "saved.playlist");

        // The screen's load intent passes a max age of 0, which turns the age check off.
        run(load("saved.playlist", 0L));
        Intent loaded = last("PLAYLIST_LOADED");
        assertEquals("saved-id", loaded.getStringExtra(extra + "PLAYLIST_ID"));
        Playlist current = currentPlaylist();
        assertEquals("Saved", current.title);
        assertEquals("http://localhost/one.wav", current.tracks.get(0).path);

        // A missing file must report NOT_FOUND.
        run(load("missing.playlist", 0L));
        assertEquals("NOT_FOUND", last("PLAYLIST_NOT_LOADED").getStringExtra(extra + "STATUS"));

        // Sleeping 5 ms makes the saved file older than a max age of 1 ms, so the same file must
        // now report STALE.
        Thread.sleep(5);
        run(load("saved.playlist", 1L));
        assertEquals("STALE", last("PLAYLIST_NOT_LOADED").getStringExtra(extra + "STATUS"));

        // Bytes that do not parse as a playlist must give ERROR_LOADING.
        try (FileOutputStream out = app.openFileOutput("damaged.playlist", Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        run(load("damaged.playlist", 0L));
        assertEquals("ERROR_LOADING",
                last("PLAYLIST_NOT_LOADED").getStringExtra(extra + "STATUS"));
    }

    @Test
    public void expandsTheBasePlaylistFromTheArraysAndSavesIt() throws Exception {
        Playlist base = new Playlist("base-id", "Base");
        base.description = "From the arrays";
        setCurrentPlaylist(base);
        // The base playlist is the one being played.
        Field played = AudioService.class.getDeclaredField("playlist");
        played.setAccessible(true);
        // The field is static, so null is passed as the target.
        played.set(null, base);
        run(expand());
        // Expand and save must broadcast in that order, with nothing else in between.
        assertEquals(Arrays.asList(prefix + "broadcast.PLAYLIST_EXPANDED",
                prefix + "broadcast.PLAYLIST_SAVED"), actions());
        assertEquals("base-id", received.get(0).getStringExtra(extra + "PLAYLIST_ID"));
        // After expanding, the manager's current playlist must also be what AudioService holds.
        assertEquals(currentPlaylist(), played.get(null));
        // Reset, so the static field does not carry into later tests.
        played.set(null, null);

        // Cleared, so the playlist read below can only come from expanded.playlist.
        setCurrentPlaylist(null);
        run(load("expanded.playlist", 0L));
        Playlist loaded = currentPlaylist();
        assertEquals("base-id", loaded.id);
        String[] files = app.getResources().getStringArray(R.array.audioplayer_files);
        String[] titles = app.getResources().getStringArray(R.array.audioplayer_titles);
        String[] descriptions = app.getResources().getStringArray(R.array.audioplayer_descriptions);
        // Track i takes its path, title and description from index i of the three arrays.
        assertEquals(files.length, loaded.tracks.size());
        for (int i = 0; i < files.length; i++) {
            assertEquals(files[i], loaded.tracks.get(i).path);
            assertEquals(titles[i], loaded.tracks.get(i).title);
            assertEquals(descriptions[i], loaded.tracks.get(i).description);
        }
    }

    @Test
    public void savesTheCurrentPlaylistAndRefusesAnEmptyFilename() throws Exception {
        Playlist playlist = new Playlist("current-id", "Current");
        setCurrentPlaylist(playlist);
        Intent save = command("SAVE");
        save.putExtra(extra + "FILENAME", "current.playlist");
        run(save);
        assertEquals("current.playlist", last("PLAYLIST_SAVED").getStringExtra(extra + "FILENAME"));
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app, "current.playlist");
        assertEquals("current-id", loader.getPlaylist(app).id);

        // The same intent with an empty filename must fail with ERROR_SAVING, both in the
        // broadcast and in the stored status.
        save.putExtra(extra + "FILENAME", "");
        run(save);
        assertEquals("ERROR_SAVING", last("ERROR").getStringExtra(extra + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_SAVING, readStatus());
    }

    @Test
    public void aCancelEndsALoadOrAnExpandAsCancelled() throws Exception {
        new Playlist.PlaylistLoader(new Playlist("id", "Title")).save(app, "cancel.playlist");
        // Only create() is called, so the test decides when onHandleIntent runs and on which
        // instance.
        IntentService service = Robolectric.buildIntentService(manager,
                load("cancel.playlist", 0L)).create().get();
        // The cancel arrives through onStartCommand, as a real start would, before any work is
        // handled.
        service.onStartCommand(command("CANCEL"), 0, 1);
        // onHandleIntent is protected, so it is called by reflection on the same instance that got
        // the cancel.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, load("cancel.playlist", 0L));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("CANCELLED_LOADING", last("ERROR").getStringExtra(extra + "STATUS"));
        assertFalse(actions().contains(prefix + "broadcast.PLAYLIST_LOADED"));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, readStatus());

        // An expand that starts after the cancel reports that alone.
        received.clear();
        setCurrentPlaylist(new Playlist("id", "Title"));
        onHandleIntent.invoke(service, expand());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast, the cancel error, with no EXPANDED or SAVED.
        assertEquals(1, received.size());
        assertEquals("CANCELLED_EXPANDING", last("ERROR").getStringExtra(extra + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, readStatus());
    }

    private Intent command(String action) {
        // An explicit intent to the manager class, with no data URI.
        return new Intent(prefix + "action." + action, null, app, manager);
    }

    /** Expands from the screen's arrays and saves to expanded.playlist. */
    private Intent expand() {
        Intent expand = command("EXPAND");
        expand.putExtra(extra + "FILES_RES_ID", R.array.audioplayer_files);
        expand.putExtra(extra + "TITLES_RES_ID", R.array.audioplayer_titles);
        expand.putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.audioplayer_descriptions);
        expand.putExtra(extra + "TRACK_TYPES_RES_ID", R.array.audioplayer_track_types);
        expand.putExtra(extra + "FILENAME", "expanded.playlist");
        expand.putExtra(extra + "SAVE_AFTER_EXPANDING", true);
        return expand;
    }

    /**
     * maxAge is put as a long, matching the long the manager reads back.
     */
    private Intent load(String filename, long maxAge) {
        Intent intent = command("LOAD");
        intent.putExtra(extra + "FILENAME", filename);
        intent.putExtra(extra + "MAX_AGE_MILLISECS", maxAge);
        return intent;
    }

    /** Runs the intent on a new instance, as the service's worker does, and delivers replies. */
    private void run(Intent intent) {
        received.clear();
        // create, handleIntent and destroy all run on one new instance per intent, so only static
        // state carries between calls.
        Robolectric.buildIntentService(manager, intent).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Fails if nothing arrived, or if the latest broadcast is not the named one, and otherwise
     * returns it.
     */
    private Intent last(String broadcast) {
        assertFalse("no broadcast", received.isEmpty());
        Intent intent = received.get(received.size() - 1);
        assertEquals(prefix + "broadcast." + broadcast, intent.getAction());
        return intent;
    }

    /**
     * Returns the first declared static method with exactly the given return and parameter types,
     * and for String it must also be public. Inherited methods are not searched. The order of
     * getDeclaredMethods is unspecified, so if two methods match, either may be picked.
     */
    private Method staticMethod(Class<?> returns, Class<?>... parameters) {
        for (Method m : manager.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == returns
                    && Arrays.equals(m.getParameterTypes(), parameters)
                    && (returns != String.class || Modifier.isPublic(m.getModifiers()))) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new AssertionError("no such method in " + manager.getSimpleName());
    }

    private Playlist currentPlaylist() throws Exception {
        // The static no-argument method that returns Playlist.
        return (Playlist) staticMethod(Playlist.class).invoke(null);
    }

    private void setCurrentPlaylist(Playlist playlist) throws Exception {
        // The static void method that takes one Playlist.
        staticMethod(void.class, Playlist.class).invoke(null, playlist);
    }

    private PlaylistStatus readStatus() throws Exception {
        // The static method that takes a ContextWrapper and returns PlaylistStatus, called with
        // the Application.
        return (PlaylistStatus) staticMethod(PlaylistStatus.class, ContextWrapper.class)
                .invoke(null, app);
    }
}
