/*
 * Each test starts the main screen and waits until five stations are known, then works through the
 * news tab, the news detail or the Test spinner screen. Answers come from the stub backend, so
 * every check on loaded content goes through waitFor. Analytics events are checked through the
 * FirebaseAnalytics log lines.
 */
package com.brivotor.turkuvazradyolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivotor.turkuvazradyolar.discover.RetroClient;
import com.brivotor.turkuvazradyolar.model.NewsResponse;
import com.brivotor.turkuvazradyolar.ui.ActivityMain;
import com.brivotor.turkuvazradyolar.ui.ActivityNewsDetail;
import com.brivotor.turkuvazradyolar.ui.FragmentNews;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The news tab, a news detail, and the station spinner screen. */
public class NewsTest extends AppTestBase {

    private ActivityMain activity;

    @Before
    public void startApp() {
        activity = launchMain();
        // Five stations must be in the database before any news screen opens.
        waitFor("the stations", () -> RadioApplication.sDatabase.getStations().size() == 5);
    }

    private Spinner openNews() {
        // The dashboard item opens the news tab, whose spinner appears once the fragment is
        // attached.
        activity.findViewById(R.id.navigation_dashboard).performClick();
        waitFor("the news tab", () -> activity.findViewById(R.id.spinnerRadioList) != null);
        return activity.findViewById(R.id.spinnerRadioList);
    }

    private ListView newsList() {
        ListView list = activity.findViewById(R.id.listViewNews);
        // The list counts as loaded once it is shown and has an adapter.
        waitFor("the news", () -> list.isShown() && list.getAdapter() != null);
        return list;
    }

    private static boolean logged(String event) {
        // Log lines begin with the event name followed by its parameters, as in "News_Views
        // {NewsId=102, RadyoAdi=Radyo Turkuvaz}".
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith(event));
    }

    @Test
    public void newsTabListsTheNewsOfTheSelectedStationNewestFirst() {
        // The station at index 2 is expected at spinner position 1; the spinner holds four of the
        // five stations.
        RadioApplication.sDatabase.selectedStation = RadioApplication.sDatabase.getStations().get(2);
        Spinner spinner = openNews();
        waitFor("the preselected station", () -> spinner.getSelectedItemPosition() == 1);
        assertEquals(4, spinner.getCount());
        assertEquals("A Haber Radyo", spinner.getSelectedItem());
        ListView list = newsList();
        // Two news for that station, the newest first.
        assertEquals(2, list.getCount());
        assertEquals("Hava durumu uyarısı", ((NewsResponse.News) list.getItemAtPosition(0)).getTitle());
        assertEquals("Hava durumu uyarısı", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewNewsTitle)).getText().toString());
        assertTrue(logged("Category_News_Views"));

        // Choosing another entry reloads the list, whose new adapter holds three items.
        spinner.setSelection(0);
        waitFor("the other station's news", () -> list.getAdapter().getCount() == 3);
        assertEquals("Hafta sonu konser takvimi", ((NewsResponse.News) list.getItemAtPosition(0)).getTitle());

        // A recycled row whose news has no picture shows none, not the previous row's.
        NewsResponse.News noPicture = new Gson().fromJson("{\"Title\":\"Kısa haber\",\"Description\":\"\"}", NewsResponse.News.class);
        FragmentNews news = (FragmentNews) activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        // An inner-class adapter made on the fragment's instance, fed a real news item and one
        // without a picture.
        ArrayAdapter<NewsResponse.News> adapter = news.new NewsAdapter(activity, R.id.listViewNews, List.of((NewsResponse.News) list.getItemAtPosition(0), noPicture));
        View row = adapter.getView(0, null, list);
        ImageView picture = row.findViewById(R.id.imageViewNews);
        // The first row must finish loading its picture before it is reused.
        waitFor("the picture", () -> picture.getDrawable() != null);
        // Rebinds that same row for the item without a picture.
        adapter.getView(1, row, list);
        // Gives any late picture load time to land before the check.
        settle();
        assertNull(picture.getDrawable());
    }

    @Test
    public void aFailedRequestShowsTheErrorAndStopsTheProgress() {
        // Points the API at a base URL where every request fails, before the tab opens.
        RetroClient.setBaseUrl("http://127.0.0.1:9/");
        openNews();
        waitFor("the error", () -> "Hata oluştu".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar must be hidden after the failure too.
        assertFalse(activity.findViewById(R.id.progressBar2).isShown());
    }

    @Test
    public void aStationWithoutNewsShowsTheToast() {
        Spinner spinner = openNews();
        waitFor("the spinner", () -> spinner.getCount() == 4);
        // Position 2 has no news in the stub data.
        spinner.setSelection(2);
        waitFor("the toast", () -> "Hiç haber yok".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTapOpensTheNewsDetailWhoseBackButtonClosesIt() {
        openNews();
        ListView list = newsList();
        // Tapping row 0 starts ActivityNewsDetail, which Robolectric records instead of launching.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityNewsDetail.class.getName(), intent.getComponent().getClassName());

        // The detail is built from the recorded intent, so it gets the same extras.
        ActivityNewsDetail detail = Robolectric.buildActivity(ActivityNewsDetail.class, intent).setup().get();
        assertEquals("Hafta sonu konser takvimi", ((TextView) detail.findViewById(R.id.textViewNewsDetailTitle)).getText().toString());
        // The view event carries the news id and the station name.
        assertTrue(logged("News_Views {NewsId=102, RadyoAdi=Radyo Turkuvaz}"));
        detail.findViewById(R.id.imageViewBackButton).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void spinnerScreenPreselectsTheSelectedNewsStation() {
        RadioApplication.sDatabase.selectedStation = RadioApplication.sDatabase.getStations().get(4);
        // Fully qualified because the imported org.junit.Test annotation takes the short name.
        com.brivotor.turkuvazradyolar.ui.Test screen = Robolectric.buildActivity(com.brivotor.turkuvazradyolar.ui.Test.class).setup().get();
        Spinner spinner = screen.findViewById(R.id.spinnerRadioList);
        // Index 4 maps to spinner position 3, the same shift as in the news tab.
        waitFor("the preselected station", () -> spinner.getSelectedItemPosition() == 3);
        assertEquals("Vav Radyo", spinner.getSelectedItem());
    }
}
