/*
 * Shows a two-column grid with one tile per activity class in SCREENS and starts that class when
 * its tile is tapped. TileAdapter binds each position to the label the package manager holds for
 * that class, so tile text comes from the manifest, not from code. TileHolder reads its adapter
 * position at click time. The order of SCREENS is therefore the single source for both the labels
 * and the targets.
 */
package com.dratebex.myasmr;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/** The launcher: a grid with a tile for each player screen, which a tap opens. */
public class MainActivity extends Activity {
    /**
     * A class's index in this list is its tile's position in the grid; every entry must be
     * declared as an activity in the manifest, or binding its tile throws.
     */
    static final List<Class<? extends AudioplayerActivity>> SCREENS = Arrays.asList(
            AudioplayerActivity.class, Audioplayer_Activity.class,
            Audioplayer_1590711082_a901363d1e.class, Audioplayer_1590711219_8006513e4b.class,
            Audioplayer_1590711480_5f483b683d.class, Audioplayer_1590714311_f5cb6bf5dd.class,
            Audioplayer_1590714561_34b7ab0a74.class, Audioplayer_1590714660_318667d953.class,
            Audioplayer_1590714922_948eec0085.class, Audioplayer_1590715099_98a2d71201.class,
            Audioplayer_1590715173_245cb6ab06.class, Audioplayer_1590715257_5e42df724b.class,
            Audioplayer_1590715646_4b870af82d.class, Audioplayer_1590715776_546b7bf1d0.class,
            Audioplayer_1590716004_a526fc1acd.class, Audioplayer_1590716361_9642a90a1b.class,
            Audioplayer_1590716491_febf794075.class, Audioplayer_1590716584_672a9890a5.class,
            Audioplayer_1590716704_fbf20b191a.class);
    /** Columns at the display's reference width. */
    private static final int COLUMNS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        RecyclerView tiles = (RecyclerView) findViewById(R.id.tiles);
        // COLUMNS is handed to the layout manager as the column count.
        tiles.setLayoutManager(new ColumnGridLayoutManager(this, COLUMNS));
        tiles.setAdapter(new TileAdapter());
    }

    private final class TileAdapter extends RecyclerView.Adapter<TileHolder> {
        @Override
        public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TileHolder((TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tile, parent, false));
        }

        @Override
        public void onBindViewHolder(TileHolder holder, int position) {
            PackageManager packageManager = getPackageManager();
            try {
                // getActivityInfo looks the class up in the manifest, and loadLabel gives the
                // activity's label, or the application's label when the activity has none.
                holder.title.setText(packageManager.getActivityInfo(new ComponentName(
                        MainActivity.this, SCREENS.get(position)), 0).loadLabel(packageManager));
            } catch (PackageManager.NameNotFoundException e) {
                // A listed class with no manifest entry fails loudly here instead of showing a
                // blank tile.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int getItemCount() {
            return SCREENS.size();
        }
    }

    private final class TileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        TileHolder(TextView title) {
            super(title);
            this.title = title;
            // The holder is its own listener, so one listener per tile view serves every position
            // the view is later bound to.
            title.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read on each click rather than stored, because a recycled view is
            // rebound to other positions.
            startActivity(new Intent(MainActivity.this, SCREENS.get(getAdapterPosition())));
        }
    }
}
