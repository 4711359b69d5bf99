/*
 * Runs one launch of ActivityMain and picks the views it waits for by UtilHelper.isVavRadyo,
 * because the two builds have different home layouts. Native graphics mode makes decor.draw render
 * real pixels. The qualifiers fix the screen at 360x640 dp at xhdpi, so each run produces a
 * picture of the same size.
 */
package com.brivotor.turkuvazradyolar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotor.turkuvazradyolar.metadata.UtilHelper;
import com.brivotor.turkuvazradyolar.ui.ActivityMain;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as a user would, in the build whose resources it runs with: launches
 * ActivityMain, waits until the home tab has its data, prints the texts on the screen and saves
 * a picture of it under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        ActivityMain activity = launchMain();
        boolean vav = UtilHelper.isVavRadyo(activity);
        // The Vav home is ready once its station title has text. The default home is ready once
        // its station list has rows.
        waitFor("the home tab's data", vav
                ? () -> ((TextView) activity.findViewById(R.id.textViewStationTitle)).getText().length() > 0
                : () -> ((ListView) activity.findViewById(R.id.listViewStations)).getCount() > 0);
        int logo = vav ? R.id.imageRadioImage : R.id.imageViewSpinnerLogo;
        // The logo is loaded asynchronously, so the picture waits for its drawable as well.
        waitFor("the logo", () -> ((ImageView) activity.findViewById(logo)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Picasso's fade-in

        View decor = activity.getWindow().getDecorView();
        System.out.println((vav ? "Vav" : "Default") + " build, " + activity.getPackageName() + ", on the screen: " + texts(decor));
        // At xhdpi (twice the dp size), the bitmap is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Naming the file after the build keeps the picture from the other build when both are
        // run.
        File out = new File("target/screen-" + (vav ? "vav" : "default") + ".png");
        try (OutputStream stream = new FileOutputStream(out)) {
            // compress returns false if it could not write the PNG, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println("Screen saved to " + out.getAbsolutePath());
    }
}
