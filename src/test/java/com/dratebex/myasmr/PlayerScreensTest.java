/*
 * Parameterized tests that run once per entry of MainActivity.SCREENS and open that
 * AudioplayerActivity subclass twice. The first open must list the titles from the screen's second
 * playlist array and leave a <playlistName>.playlist file behind. The second open must list the
 * same titles without starting any intent whose action ends in action.EXPAND. Fake metadata is
 * then added for the first file, and the test clicks the first track, checks that AudioService's
 * player plays that file, and checks the info dialog's title and message. Every controller is
 * kept, so tearDown can destroy all activities before services.destroyAll().
 */
package com.dratebex.myasmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Opens each player screen as Android does, plays its first track and shows its info. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerScreensTest {
    /**
     * Each row is {simple name, class}: the name fills {0} in the test name, and both values go to
     * the constructor.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        List<Object[]> rows = new ArrayList<>();
        for (Class<?> c : MainActivity.SCREENS) {
            rows.add(new Object[] {c.getSimpleName(), c});
        }
        return rows;
    }

    private final Class<? extends AudioplayerActivity> screen;
    private final StartedServices services = new StartedServices();
    private final List<ActivityController<? extends AudioplayerActivity>> opened = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public PlayerScreensTest(String name, Class<?> screen) {
        // The cast is unchecked, so a SCREENS entry that is not an AudioplayerActivity subclass
        // fails only when the built activity is used as one.
        this.screen = (Class<? extends AudioplayerActivity>) screen;
    }

    @Before
    public void setUp() {
        // Runs before any screen opens; unlike PlayerTest, this class does not keep the result.
        services.audioCache();
        // Every MediaPlayer source reports a 1000 ms duration and no preparation delay, so
        // playback can start without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends AudioplayerActivity> controller : opened) {
            controller.destroy();
        }
        services.destroyAll();
    }

    @Test
    public void listsItsTracksSavesThemAndLoadsThemWhenOpenedAgain() throws Exception {
        AudioplayerActivity first = open();
        List<String> titles = Arrays.asList(
                first.getResources().getStringArray(first.playlistArrays()[1]));
        // Two conditions must both hold: the list equals the titles, and the lookup for the
        // screen's playlistManager() class gives null. Only then is the saved file checked.
        services.await(() -> listed(first).equals(titles)
                && services.get(first.playlistManager()) == null);
        assertTrue(RuntimeEnvironment.getApplication()
                .getFileStreamPath(first.playlistName() + ".playlist").exists());

        // Intents at indexes from this size onward were started by the second open, not the first.
        int startedBefore = services.started.size();
        AudioplayerActivity second = open();
        services.await(() -> listed(second).equals(titles));
        for (Intent intent : services.started.subList(startedBefore, services.started.size())) {
            // The action string is the failure message, so a failure names the intent that
            // expanded.
            assertFalse(intent.getAction(), intent.getAction().endsWith("action.EXPAND"));
        }

        // The first track plays, and its info shows in dialog 2.
        String file = first.getResources().getStringArray(first.playlistArrays()[0])[0];
        // The metadata is keyed by the same DataSource the player is later expected to hold, so
        // the retriever answers for that file.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file),
                MediaMetadataRetriever.METADATA_KEY_TITLE, titles.get(0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file),
                MediaMetadataRetriever.METADATA_KEY_AUTHOR, "The Artist");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file),
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/x-wav");
        ListView tracks = (ListView) second.findViewById(R.id.tracks);
        // A null view and id 0 are enough for the list's item click handling to select position 0.
        tracks.performItemClick(null, 0, 0);
        services.await(() -> services.get(AudioService.class) != null
                && services.get(AudioService.class).player.isPlaying());
        assertEquals(DataSource.toDataSource(file),
                shadowOf(services.get(AudioService.class).player).getDataSource());
        second.findViewById(R.id.info).performClick();
        // A ProgressDialog may be the latest dialog for a while, so the wait lasts until the
        // latest dialog is some other AlertDialog.
        services.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(titles.get(0), shadowOf(info).getTitle().toString());
        String message = shadowOf(info).getMessage().toString();
        // The check passes if the message contains either the artist or the mime type.
        assertTrue(message, message.contains("The Artist") || message.contains("audio/x-wav"));
    }

    /**
     * Recording every controller lets tearDown destroy the first activity as well as the second.
     */
    private AudioplayerActivity open() {
        ActivityController<? extends AudioplayerActivity> controller =
                Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Static and package-visible, so PlayerTest uses it too. Every adapter item is cast to String,
     * so an item of any other type throws ClassCastException.
     */
    static List<String> listed(AudioplayerActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.tracks)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add((String) adapter.getItem(i));
        }
        return titles;
    }
}
