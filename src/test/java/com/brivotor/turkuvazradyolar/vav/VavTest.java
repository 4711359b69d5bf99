/*
 * Runs ActivityMain in the Vav build, whose home shows one selected station with its own play,
 * next, previous, volume, message and car-mode controls instead of a list. Setup waits until that
 * home shows Vav Radyo. Tests then click views by id and check RadioApplication.sDatabase, the
 * shadow toasts and dialogs, and the AudioManager. Leaving the home tab is checked by counting
 * timer threads by name and by collecting Rx errors through RxJavaPlugins, which is reset
 * afterwards so the handler does not reach other tests. Requests meant to fail use a base URL set
 * through RetroClient.setBaseUrl.
 */
package com.brivotor.turkuvazradyolar.vav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivotor.turkuvazradyolar.AppTestBase;
import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.discover.RetroClient;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.metadata.UtilHelper;
import com.brivotor.turkuvazradyolar.model.Station;
import com.brivotor.turkuvazradyolar.ui.ActivityMain;
import com.brivotor.turkuvazradyolar.ui.ActivityRadioDetail;
import com.brivotor.turkuvazradyolar.ui.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

/** The Vav build (application id com.brivotor.vavradyo): its home, volume keys, messages and tabs. */
public class VavTest extends AppTestBase {

    private ActivityMain activity;

    @Before
    public void startVav() {
        activity = launchMain();
        // Fails at once when the build under test is not the Vav one, since every test below
        // depends on its layout.
        assertTrue(UtilHelper.isVavRadyo(activity));
        waitFor("the vav station", () -> activity.findViewById(R.id.textViewStationTitle) != null
                && text(R.id.textViewStationTitle).equals("Vav Radyo"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void homePlaysPausesStepsStationsAndOpensCarMode() {
        assertEquals("Gönüllerin radyosu", text(R.id.textViewStationSubTitle));
        // The reference is kept because the track feed later fills SI on this same object.
        Station vav = RadioApplication.sDatabase.selectedStation;
        // The first press plays the selected stream, and the second pauses it.
        click(R.id.imageButtonPlayWithPause);
        assertEquals(PlaybackEvent.PLAY, RadioApplication.sDatabase.playbackState);
        assertTrue(played("http://127.0.0.1:8089/stream/8550"));
        click(R.id.imageButtonPlayWithPause);
        assertEquals(PlaybackEvent.PAUSE, RadioApplication.sDatabase.playbackState);

        // Next and then previous return the home to the station it started on.
        click(R.id.imageButtonIleri);
        assertEquals("Radyo Turkuvaz", text(R.id.textViewStationTitle));
        click(R.id.imageButtonGeri);
        assertEquals("Vav Radyo", text(R.id.textViewStationTitle));

        waitFor("the track feed", () -> vav.SI != null);
        // Posting PLAY again makes the home refresh its subtitle from the song now stored in SI.
        RadioApplication.sBus.post(PlaybackEvent.PLAY);
        assertEquals(vav.SI, text(R.id.textViewStationSubTitle));

        click(R.id.imageAracModu);
        assertEquals(ActivityRadioDetail.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static long timers() {
        // Counts live threads named with the Timer- prefix that java.util.Timer gives its threads
        // by default.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private void leaveHomeFor(int tab) {
        click(tab);
        // Runs the pending fragment change now, so the home fragment is removed before anything
        // waits on its cleanup.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void leavingHomeStopsItsSubtitleTimerAndItsStationFetch() {
        // Snapshot taken while the home is shown. Leaving it must bring the count below this.
        long running = timers();
        leaveHomeFor(R.id.navigation_notifications);
        waitFor("the subtitle timer to stop", () -> timers() < running);

        List<Throwable> crashes = new ArrayList<>();
        // Errors RxJava cannot deliver, such as a failure that arrives after disposal, go to this
        // handler. An empty list means the fetch ended quietly.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            RetroClient.setBaseUrl("http://127.0.0.1:9/");
            click(R.id.navigation_home); // fetches the stations again
            leaveHomeFor(R.id.navigation_notifications); // before the fetch fails
            settle();
            assertEquals(List.of(), crashes);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void volumeKeysMoveTheBarAndTheMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // Moving the bar sets the music volume. A volume-up key then takes both from 3 to 4, and
        // two volume-down keys take them to 2.
        seekBar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // true means the activity consumed the volume key itself.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(4, seekBar.getProgress());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(2, seekBar.getProgress());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Opens the message dialog, fills name and text and submits. The dialog is returned so the
     * caller can wait for it to close.
     */
    private Dialog send(String name, String message) {
        click(R.id.imageMesajGonder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextMesajGonderAdSoyad)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextMesajGonderText)).setText(message);
        dialog.findViewById(R.id.buttonMesaGonder).performClick();
        return dialog;
    }

    @Test
    public void messageIsCheckedPostedAndAnswered() throws Exception {
        send("A", "Merhaba radyo");
        // "A" is one character, below the name minimum of 2. "Mrb" is three characters, below the
        // message minimum of 5.
        assertEquals("Adınız en az 2 karakter olmalıdır.", ShadowToast.getTextOfLatestToast());
        send("Ali", "Mrb");
        assertEquals("Yorumunuz en az 5 karakter olmalıdır.", ShadowToast.getTextOfLatestToast());

        Dialog dialog = send("Ali", "Merhaba radyo");
        // The dialog closes only after the backend answered.
        waitFor("the answer", () -> !dialog.isShowing());
        assertEquals("Teşekkürler Ali, mesajınız alındı: \"Merhaba radyo\"", ShadowToast.getTextOfLatestToast());
        // The test backend appends each message as a tab-separated row to this file, which is read
        // relative to the working directory.
        assertTrue(Files.readString(Paths.get("stubs/backend/data/messages.tsv")).contains("\tAli\tMerhaba radyo\t"));

        RetroClient.setBaseUrl("http://127.0.0.1:9/");
        Dialog failed = send("Ali", "Merhaba radyo");
        waitFor("the failure", () -> !failed.isShowing());
        // With the failing base URL, the dialog closes and the failure toast is shown instead.
        assertEquals("Mesajınız Gönderilememiştir. Daha sonra tekrar deneyiniz.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kuranTabPlaysTheConfiguredStream() {
        // The Kur'an tab reads its stream from this saved config, so the test waits until it is
        // stored.
        waitFor("the config", () -> Preferences.getString(activity, "kuranOkuma") != null);
        click(R.id.navigation_listen_kur_an);
        waitFor("the Kur'an tab", () -> activity.findViewById(R.id.imageViewKuranPlay) != null);
        assertEquals("Kur'an-ı Kerim Tilaveti", text(R.id.textViewKuranTitle));
        click(R.id.imageViewKuranPlay);
        assertEquals("http://127.0.0.1:8089/stream/kuran", RadioApplication.sDatabase.selectedStation.streamURL);
        assertEquals(PlaybackEvent.PLAY, RadioApplication.sDatabase.playbackState);
        assertTrue(played("http://127.0.0.1:8089/stream/kuran"));
        // The same button then pauses the stream.
        click(R.id.imageViewKuranPlay);
        assertEquals(PlaybackEvent.PAUSE, RadioApplication.sDatabase.playbackState);
    }

    @Test
    public void newsTabShowsOnlyTheVavStation() {
        click(R.id.navigation_dashboard);
        waitFor("the news", () -> activity.findViewById(R.id.listViewNews) != null
                && ((ListView) activity.findViewById(R.id.listViewNews)).getCount() == 2);
        // In this build the news spinner offers only the Vav station and cannot be changed.
        Spinner spinner = activity.findViewById(R.id.spinnerRadioList);
        assertEquals(1, spinner.getCount());
        assertEquals("Vav Radyo", spinner.getItemAtPosition(0));
        assertFalse(spinner.isEnabled());
    }
}
