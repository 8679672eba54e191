package com.dratebex.myasmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
            tiles.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView tile = (TextView) tiles.findViewHolderForAdapterPosition(i).itemView;
            CharSequence label = launcher.getPackageManager().getActivityInfo(
                    new ComponentName(launcher, screen), 0)
                    .loadLabel(launcher.getPackageManager());
            assertEquals(label.toString(), tile.getText().toString());
            tile.performClick();
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(screen.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aWideWindowTakesMoreColumnsAndANarrowOneKeepsTheSpanCount() {
        assertEquals(2, columns());
        RuntimeEnvironment.setQualifiers("w900dp-h400dp");
        int wide = columns();
        assertTrue(String.valueOf(wide), wide > 2);
    }

    private int columns() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = (RecyclerView) launcher.findViewById(R.id.tiles);
        return ((GridLayoutManager) tiles.getLayoutManager()).getSpanCount();
    }
}
