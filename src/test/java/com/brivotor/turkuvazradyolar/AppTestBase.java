/*
 * Gives every test one backend server on port 8089, a Picasso that can start, a fake media layer
 * that records and answers stream URLs, and a way to run the services the app started. Tests
 * launch the main screen through launchMain, then use waitFor or settle to run the main looper in
 * real time while network answers arrive on other threads. The played list belongs to each test
 * instance and is filled by the media provider set in setUpHost.
 */
package com.brivotor.turkuvazradyolar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotor.turkuvazradyolar.service.RadioService;
import com.brivotor.turkuvazradyolar.ui.ActivityMain;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part, as a device would do it: the backend replacement, Picasso's provider, the
 * device's media for the stream URLs, and the services that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** A stream that the device cannot play. */
    public static final String BROKEN_STREAM = "http://127.0.0.1:8089/stream/broken";

    @BeforeClass
    public static void startBackend() {
        try {
            // Serves the stub data folder on port 8089; started once per test class.
            BackendServer.start(8089, Paths.get("stubs/backend/data"));
        } catch (RuntimeException e) {
            // Only a bind failure is ignored; any other start error fails the class.
            if (!(e.getCause() instanceof BindException)) throw e; // already running
        }
    }

    /** The media that the app asked the device to play. */
    protected final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUpHost() {
        // Picasso normally gets its context from this content provider, which Robolectric does not
        // start by itself; without it Picasso.get() could not work.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Every data source the app sets is recorded before its media info is returned.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // The broken stream gets no media info, which the shadow player treats as unplayable;
            // every other source plays as an hour-long stream that takes 10 ms to prepare.
            return source.equals(DataSource.toDataSource(BROKEN_STREAM)) ? null : new ShadowMediaPlayer.MediaInfo(3_600_000, 10);
        });
    }

    protected boolean played(String url) {
        // Compares as DataSource, so the string must match exactly what the app passed.
        return played.contains(DataSource.toDataSource(url));
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates the services that the app asked for. */
    protected void startServices() {
        Intent intent;
        // Drains the queue of start requests; only RadioService is created and started, with flags
        // 0 and start id 1, and all others are dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (RadioService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(RadioService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    protected ActivityMain launchMain() {
        // setup takes the activity through create, start and resume before the services it asked
        // for are started.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        startServices();
        return controller.get();
    }

    /** Runs the main looper until the condition holds, at most 10 s of real time. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Real time, because answers come from the backend on threads that the looper clock does
        // not drive.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Each turn sleeps 10 ms for those threads and then moves the looper clock 100 ms, so
            // delayed posts fire too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper for half a second of real time, so that late answers would arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        // The condition depends only on the clock, so waitFor serves here as a timed loop that
        // never fails early.
        waitFor("half a second", () -> System.currentTimeMillis() > end);
    }

    /** The texts on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view and all its children yield nothing, and an empty text is skipped.
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, so a parent's own text comes before its children's.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
