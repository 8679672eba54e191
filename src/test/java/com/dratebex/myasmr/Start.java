/*
 * Picks the screen's activity class from the screen system property, registers the audio cache
 * service so the activity can bind it, and builds the activity through its lifecycle. It then lets
 * StartedServices run until the screen is ready, lays out and draws the decor view into a bitmap
 * at the configured display size, and saves that bitmap. Services are destroyed only after the
 * image is written.
 */
package com.dratebex.myasmr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not one of the tests: starts the app under Robolectric as
 * Android would, with the launcher or the player screen named by -Dscreen, runs the services it
 * starts, and writes a PNG of the screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // A missing or blank property gives MainActivity; otherwise the value is a simple class
        // name in this package, so AudioplayerActivity resolves to
        // com.dratebex.myasmr.AudioplayerActivity, and asSubclass throws if that class is no
        // Activity.
        String name = System.getProperty("screen", "").trim();
        Class<? extends Activity> screen = name.isEmpty() ? MainActivity.class
                : Class.forName(Start.class.getPackage().getName() + "." + name).asSubclass(Activity.class);
        StartedServices services = new StartedServices();
        // This must come before setup, so the activity's bind calls already receive this service's
        // binder.
        services.audioCache();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // For any other screen the condition holds at once, so await makes one pass; the player
        // screen is waited on until listed returns a non-empty collection, for up to 10 s.
        services.await(() -> !(activity instanceof AudioplayerActivity)
                || !PlayerScreensTest.listed((AudioplayerActivity) activity).isEmpty());

        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The views are measured and laid out here at the exact display size, 720 by 1280 pixels
        // for 360dp by 640dp at xhdpi's factor of 2, so draw has bounds to paint.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        File png = new File("target", screen.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
        services.destroyAll();
    }
}
