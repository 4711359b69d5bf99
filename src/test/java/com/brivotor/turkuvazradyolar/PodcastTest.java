/*
 * Drives the podcast tab of ActivityMain under Robolectric. Each test starts on the category list,
 * taps rows to go down to sub-categories and episodes, and presses the back button to climb up
 * again. Every level is shown in the same RecyclerView id, so waitForList tells a new level from
 * the old one by its adapter instance, which it keeps in shown. Each tap or back press that
 * changes the level must be followed by waitForList, or the next wait would compare against a
 * stale adapter. Playback outcomes are read from RadioApplication.sDatabase and from the intents
 * the activity started.
 */
package com.brivotor.turkuvazradyolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivotor.turkuvazradyolar.discover.RetroClient;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.ui.ActivityMain;
import com.brivotor.turkuvazradyolar.ui.ActivityPodcast;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Podcast categories, sub-categories and episodes, and playing an episode. */
public class PodcastTest extends AppTestBase {

    private ActivityMain activity;
    private RecyclerView list;

    /**
     * Every test begins on the top category list, and the wait requires that list to have at least
     * two rows.
     */
    @Before
    public void openPodcasts() {
        activity = launchMain();
        activity.findViewById(R.id.navigation_podcast).performClick();
        waitForList(2);
    }

    /**
     * Adapter of the level last accepted by waitForList. It is null before the first wait, so any
     * adapter counts as new then.
     */
    private RecyclerView.Adapter<?> shown;

    /** Waits for the next list, of at least that many rows. */
    private void waitForList(int rows) {
        // Taken before waiting, because shown is only replaced after the condition holds.
        RecyclerView.Adapter<?> old = shown;
        // The view is looked up again on each poll instead of trusting list. A level counts as
        // loaded only when its adapter is a different instance from the previous one and holds
        // enough rows, so a new level with fewer rows than asked keeps the wait going.
        waitFor("a list of " + rows + " rows", () -> (list = activity.findViewById(R.id.rec_podcastCategoryList)) != null
                && list.getAdapter() != null && list.getAdapter() != old && list.getAdapter().getItemCount() >= rows);
        shown = list.getAdapter();
    }

    /**
     * Waits on the current adapter for an exact count, for paging that appends rows; unlike
     * waitForList it does not expect a new adapter.
     */
    private void waitForRows(int rows) {
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
    }

    /**
     * Idling the main looper lets the RecyclerView lay out the target row. The paging steps rely
     * on this scroll to make the next page load.
     */
    private void scrollTo(int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int position) {
        scrollTo(position);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which is
        // why tap scrolls first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String title(int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_podcastSoundTitle)).getText().toString();
    }

    private View backButton() {
        return activity.findViewById(R.id.imageViewBackButton);
    }

    @Test
    public void categoriesSubCategoriesAndPagedEpisodesWithBackSteps() {
        tap(0);
        waitForList(2);
        assertTrue(backButton().isShown());
        tap(0);
        waitForList(11); // the header and page 1
        // Reaching row 10 of the 11 rows brings page 2, giving 21 rows (the header plus 20
        // episodes). Row 20 then brings the last three episodes, for 24.
        scrollTo(10);
        waitForRows(21);
        scrollTo(20);
        waitForRows(24);
        scrollTo(23);
        settle();
        // After settling, no further page arrives, so 24 rows is the end of the list.
        assertEquals(24, list.getAdapter().getItemCount());
        // Row 0 is the header, so row 23 holds episode 23.
        assertEquals("Sabah Sohbetleri 23. Bölüm", title(23));

        backButton().performClick();
        waitForList(2);
        // A shown favourite checkbox means back returned to the sub-category level and not to the
        // top categories.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBoxFavori).isShown());
        backButton().performClick();
        waitForList(2);
        // Two back steps from the episodes reach the top level, where the back button is hidden.
        assertTrue(!backButton().isShown());

        tap(1); // a category without sub-categories lists its episodes at once
        waitForList(3);
        settle();
        backButton().performClick();
        waitForList(2);
        tap(0);
        waitForList(2);
        tap(1);
        waitForList(4);
        settle();
        backButton().performClick(); // still back to the sub-categories after a category without them
        waitForList(2);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBoxFavori).isShown());
    }

    @Test
    public void failedListsShowTheErrorAlsoAfterTheScreenWasLeft() {
        tap(0);
        waitForList(2);
        // Only requests made after this point go to a base URL that the test expects to fail. The
        // sub-categories are already on screen.
        RetroClient.setBaseUrl("http://127.0.0.1:9/");
        tap(0);
        waitFor("the error", () -> "Hata oluştu".equals(ShadowToast.getTextOfLatestToast()));
        backButton().performClick(); // the sub-categories again
        settle();
        backButton().performClick(); // the left screen's request fails after it is gone
        settle();
        // The second back press, made after the failing request, still reaches the top level.
        assertTrue(!backButton().isShown());
    }

    @Test
    public void anEpisodeTapPlaysTheEpisodesAndOpensThePodcastScreen() {
        tap(0);
        waitForList(2);
        tap(1);
        waitForList(4);
        tap(3);
        // Tapping an episode replaces the stored stations with the episodes of that list, each
        // tagged with the podcast title. Four rows give three stations, the first row being a
        // header.
        RadioApplication.sDatabase.getStations().forEach(s -> assertEquals("Radyo Programları", s.podcastTitle));
        assertEquals(3, RadioApplication.sDatabase.getStations().size());
        assertEquals("Radyonun İlk Yılları", RadioApplication.sDatabase.selectedStation.name);
        assertTrue(played(RadioApplication.sDatabase.selectedStation.streamURL));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPodcast.class.getName(), intent.getComponent().getClassName());

        // The screen is built from the captured intent, so it shows what ActivityMain sent it.
        ActivityPodcast screen = Robolectric.buildActivity(ActivityPodcast.class, intent).setup().get();
        assertEquals("Radyonun İlk Yılları", ((TextView) screen.findViewById(R.id.textViewDetailTitle)).getText().toString());
        assertEquals("Müzik Tarihi", ((TextView) screen.findViewById(R.id.textViewDetailSub)).getText().toString());
        // The same button toggles pause and play on the shared playbackState.
        screen.findViewById(R.id.imageViewDetailPlay).performClick();
        assertEquals(PlaybackEvent.PAUSE, RadioApplication.sDatabase.playbackState);
        screen.findViewById(R.id.imageViewDetailPlay).performClick();
        assertEquals(PlaybackEvent.PLAY, RadioApplication.sDatabase.playbackState);
    }

    @Test
    public void anEpisodeWithoutUrlShowsTheToastAndTheListStaysUsable() {
        tap(0);
        waitForList(2);
        tap(0);
        waitForList(11);
        // Row 7 has no stream URL: it shows the toast and starts no activity.
        tap(7);
        assertEquals("Podcast bulunamadı.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Row 8 still plays and opens the podcast screen, so the failed tap left the list working.
        tap(8);
        assertEquals("Sabah Sohbetleri 08. Bölüm", RadioApplication.sDatabase.selectedStation.name);
        assertTrue(played("http://127.0.0.1:8089/stream/podcast-11-08"));
        assertEquals(ActivityPodcast.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
