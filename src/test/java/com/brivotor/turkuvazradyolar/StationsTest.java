/*
 * Exercises the home station list and the player around it in ActivityMain. Discovery fills the
 * list and the Station table; a tap selects a station and starts playback. The notification, the
 * bottom bar, headphone unplugging and car mode (ActivityRadioDetail) then all act on the same
 * state. That state lives in RadioApplication.sDatabase (selectedStation, playbackState) and is
 * also driven through RadioApplication.sBus, so most assertions read it right after an action.
 * Notification actions are fired through their PendingIntents, then the main looper is idled,
 * following the path a real tap takes.
 */
package com.brivotor.turkuvazradyolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.brivotor.turkuvazradyolar.discover.RetroClient;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.model.Station;
import com.brivotor.turkuvazradyolar.ui.ActivityMain;
import com.brivotor.turkuvazradyolar.ui.ActivityRadioDetail;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The station list, the player, its notification, next/previous, now playing, car mode. */
public class StationsTest extends AppTestBase {

    private ActivityMain activity;
    private ListView list;

    @Before
    public void startApp() {
        activity = launchMain();
        // list is assigned inside the condition, so it holds the shown ListView once discovery has
        // filled it.
        waitFor("the stations", () -> (list = activity.findViewById(R.id.listViewStations)) != null && list.getCount() > 0);
    }

    private void tapStation(int position) {
        // A view is built from the adapter to pass along with the click, and the row id is taken
        // as the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Returns only once playbackState is PLAY, so asserts after a tap see a started player.
        waitFor("the player", () -> RadioApplication.sDatabase.playbackState == PlaybackEvent.PLAY);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Only the first notification is checked. null means none is shown, which the stop tests
        // assert.
        return shown.isEmpty() ? null : shown.get(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Fires the shown notification's own action of that title, as the system does on a tap. */
    private void tapAction(String title) throws PendingIntent.CanceledException {
        // Titles change with the state (Duraklat and Oynat swap), so it waits until the wanted
        // action is present.
        waitFor("the " + title + " action", () -> action(title) != null);
        action(title).actionIntent.send();
        // Idling delivers what the PendingIntent triggered before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification.Action action(String title) {
        for (Notification.Action action : notification().actions) {
            if (action.title.toString().equals(title)) return action;
        }
        return null;
    }

    @Test
    public void stationListIsDiscoveredStoredAndATapPlaysTheStation() {
        // The test backend serves five stations. The stored list must match the table row for row,
        // showing that discovery also saved them in the same order.
        assertEquals(5, list.getCount());
        assertEquals("Radyo Turkuvaz", ((Station) RadioApplication.sDatabase.getStations().get(0)).name);
        // Selecting from the Station table returns the same stations in the same order as the
        // stored list.
        assertEquals(RadioApplication.sDatabase.getStations(), new Select().from(Station.class).execute());

        // Row 2 is A Haber Radyo. Title, notification and bottom bar all take its name.
        tapStation(2);
        assertEquals("A Haber Radyo", RadioApplication.sDatabase.selectedStation.name);
        assertTrue(played("http://127.0.0.1:8089/stream/8500"));
        assertEquals("A Haber Radyo", shadowOf(notification()).getContentTitle().toString());
        assertEquals("A Haber Radyo", text(R.id.textViewPlayBack));

        // A full back key press on the home tab finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rediscoveryKeepsOneTableRowForEachStation() {
        // Leaving the home tab and coming back runs discovery again. The table must still hold
        // five rows, not ten.
        activity.findViewById(R.id.navigation_dashboard).performClick();
        activity.findViewById(R.id.navigation_home).performClick();
        waitFor("the stations again", () -> ((ListView) activity.findViewById(R.id.listViewStations)).getCount() == 5);
        assertEquals(5, new Select().from(Station.class).execute().size());
    }

    @Test
    public void aDiscoveryErrorShowsTheSnackbar() {
        // The rediscovery triggered by the tab switch fails, and the failure is reported in a
        // snackbar.
        RetroClient.setBaseUrl("http://127.0.0.1:9/");
        activity.findViewById(R.id.navigation_dashboard).performClick();
        activity.findViewById(R.id.navigation_home).performClick();
        waitFor("the snackbar", () -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertTrue(text(com.google.android.material.R.id.snackbar_text).startsWith("İstasyonlar yüklenemedi"));
    }

    @Test
    public void fabPausesAndPlaysAndTheBarOpensCarMode() {
        tapStation(0);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(PlaybackEvent.PAUSE, RadioApplication.sDatabase.playbackState);
        // actions[1] is the play/pause action, and its title follows the state.
        assertEquals("Oynat", notification().actions[1].title.toString());
        activity.findViewById(R.id.fab).performClick();
        assertEquals(PlaybackEvent.PLAY, RadioApplication.sDatabase.playbackState);
        assertEquals("Duraklat", notification().actions[1].title.toString());

        activity.findViewById(R.id.relativeLayoutPlayBack).performClick();
        assertEquals(ActivityRadioDetail.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailingStreamShowsTheErrorAndStops() {
        // BROKEN_STREAM makes the player fail. playbackState is already STOP right after post
        // returns, so the failure is handled within the post.
        RadioApplication.sDatabase.selectedStation = new Station("9", "", "Bozuk", BROKEN_STREAM, "", "", false, true);
        RadioApplication.sBus.post(PlaybackEvent.PLAY);
        assertEquals(PlaybackEvent.STOP, RadioApplication.sDatabase.playbackState);
        waitFor("the snackbar", () -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertNull(notification());
    }

    @Test
    public void notificationActionsAndHeadphonesReachThePlayerOnce() throws Exception {
        // Starting on the last of the five stations, next wraps to the first (Radyo Turkuvaz) and
        // previous wraps back to Vav Radyo at position 4.
        tapStation(4);
        tapAction("İleri");
        assertEquals("Radyo Turkuvaz", RadioApplication.sDatabase.selectedStation.name);
        tapAction("Geri");
        assertEquals("Vav Radyo", RadioApplication.sDatabase.selectedStation.name);
        assertTrue(played("http://127.0.0.1:8089/stream/8550"));

        tapAction("Duraklat");
        assertEquals(PlaybackEvent.PAUSE, RadioApplication.sDatabase.playbackState);
        tapAction("Oynat");
        assertEquals(PlaybackEvent.PLAY, RadioApplication.sDatabase.playbackState);

        // Unplugging headphones sends this broadcast, and the player pauses.
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackEvent.PAUSE, RadioApplication.sDatabase.playbackState);

        // The delete intent runs when the notification is dismissed. It stops playback, removes
        // the notification and hides the bar.
        notification().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackEvent.STOP, RadioApplication.sDatabase.playbackState);
        assertNull(notification());
        assertFalse(activity.findViewById(R.id.relativeLayoutPlayBack).isShown());
    }

    @Test
    public void nextAndPreviousWrapAround() {
        tapStation(0);
        // From position 0, previous wraps to position 4 (Vav Radyo), and next from there wraps to
        // 0.
        RadioApplication.geriRadio();
        assertEquals("Vav Radyo", RadioApplication.sDatabase.selectedStation.name);
        RadioApplication.nextRadio();
        assertEquals("Radyo Turkuvaz", RadioApplication.sDatabase.selectedStation.name);
        // Stepping between stations keeps the player playing.
        assertEquals(PlaybackEvent.PLAY, RadioApplication.sDatabase.playbackState);
    }

    @Test
    public void theBarShowsTheSongOfTheTrackFeed() {
        tapStation(1);
        Station station = RadioApplication.sDatabase.selectedStation;
        // The same Station object gets SI and SO from the track feed. Either of two songs is
        // accepted, depending on when the feed is read.
        waitFor("the track feed", () -> station.SI != null);
        assertTrue(station.SI.equals("Sessiz Liman") || station.SI.equals("Mavi Pencere"));
        waitFor("the bar", () -> text(R.id.textViewPlayBack).equals(station.SI));
        assertEquals(station.SO, text(R.id.textViewPlayBackSub));
    }

    @Test
    public void carModeFollowsTheTrackFeedWhileShownThenTheBarDoes() {
        tapStation(1);
        Station station = RadioApplication.sDatabase.selectedStation;
        // The controller is kept so the test can pause, stop and destroy car mode later. The title
        // starts as the station name and then turns into the song.
        ActivityController<ActivityRadioDetail> car = Robolectric.buildActivity(ActivityRadioDetail.class).setup();
        TextView title = car.get().findViewById(R.id.textViewDetailTitle);
        assertEquals(station.name, title.getText().toString());
        waitFor("the song in car mode", () -> station.SI != null && title.getText().toString().equals(station.SI));
        assertEquals(station.SO, ((TextView) car.get().findViewById(R.id.textViewDetailSub)).getText().toString());

        car.get().findViewById(R.id.imageViewBackButton).performClick();
        // Once car mode is destroyed, the bar must again show the song.
        car.pause().stop().destroy();
        waitFor("the song in the bar", () -> text(R.id.textViewPlayBack).equals(station.SI));
    }

    @Test
    public void carModeShowsTheStationAndItsButtonsWork() {
        tapStation(0);
        ActivityRadioDetail car = Robolectric.buildActivity(ActivityRadioDetail.class).setup().get();
        TextView title = car.findViewById(R.id.textViewDetailTitle);
        assertEquals("Radyo Turkuvaz", title.getText().toString());
        assertEquals("Hayatın ritmi", ((TextView) car.findViewById(R.id.textViewDetailSub)).getText().toString());

        // Next from position 0 gives Radyo Soft, and previous returns to Radyo Turkuvaz.
        car.findViewById(R.id.imageViewDetailIleri).performClick();
        assertEquals("Radyo Soft", title.getText().toString());
        car.findViewById(R.id.imageViewDetailGeri).performClick();
        assertEquals("Radyo Turkuvaz", title.getText().toString());
        car.findViewById(R.id.imageViewDetailPlay).performClick();
        assertEquals(PlaybackEvent.PAUSE, RadioApplication.sDatabase.playbackState);
        car.findViewById(R.id.imageViewBackButton).performClick();
        // The back button in car mode finishes that screen.
        assertTrue(car.isFinishing());
    }
}
