/*
 * Robolectric tests of the launcher screen, MainActivity. One test checks that its tiles
 * RecyclerView holds one tile per entry of MainActivity.SCREENS, that each tile shows that
 * screen's manifest label, and that clicking a tile starts that screen. The other reads the grid's
 * span count on the default configuration, on a wide one, and after the grid is detached and
 * reattached. tiles() builds a fresh activity on each call, so a qualifier change made before the
 * call applies to the activity it returns.
 */
package com.dratebex.myasmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void showsATileForEveryScreenAndATapOpensIt() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tiles = (RecyclerView) launcher.findViewById(R.id.tiles);
        assertEquals(MainActivity.SCREENS.size(), tiles.getAdapter().getItemCount());
        for (int i = 0; i < MainActivity.SCREENS.size(); i++) {
            Class<?> screen = MainActivity.SCREENS.get(i);
            // Scrolling and then idling the main looper lets the RecyclerView lay out and bind
            // position i; findViewHolderForAdapterPosition returns null for positions that are not
            // laid out.
            tiles.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView tile = (TextView) tiles.findViewHolderForAdapterPosition(i).itemView;
            // The expected text is the label the package manager loads for that activity, so the
            // tile must show exactly what the manifest gives.
            CharSequence label = launcher.getPackageManager().getActivityInfo(
                    new ComponentName(launcher, screen), 0)
                    .loadLabel(launcher.getPackageManager());
            assertEquals(label.toString(), tile.getText().toString());
            tile.performClick();
            // getNextStartedActivity removes the intent from Robolectric's queue, so each loop
            // pass sees only the start caused by its own click.
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(screen.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aWideWindowTakesMoreColumnsAndANarrowOneKeepsTheSpanCount() {
        // The default qualifiers must give exactly 2 columns. With w900dp-h400dp the count must be
        // above 2, and the count is the failure message.
        assertEquals(2, columns(tiles()));
        // setQualifiers affects only activities built after it, which is why a second activity is
        // built on the next line.
        RuntimeEnvironment.setQualifiers("w900dp-h400dp");
        RecyclerView tiles = tiles();
        int wide = columns(tiles);
        assertTrue(String.valueOf(wide), wide > 2);

        // Attached again, as a pager does with a page, the grid keeps its columns.
        ViewGroup parent = (ViewGroup) tiles.getParent();
        parent.removeView(tiles);
        parent.addView(tiles);
        // Idling runs any layout pass the reattach posted before the span count is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(wide, columns(tiles));
    }

    private RecyclerView tiles() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) launcher.findViewById(R.id.tiles);
    }

    private static int columns(RecyclerView tiles) {
        return ((GridLayoutManager) tiles.getLayoutManager()).getSpanCount();
    }
}
