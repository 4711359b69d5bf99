/*
 * Checks analytics dispatch and the SDK helper methods through Robolectric's log capture and
 * shadow services. Events are observed in ShadowLog. The FirebaseAnalytics tag gets each event
 * followed by a Pages_Views entry, and a second tag gets a page view only while the stored config
 * marks it active. Statistics consent comes from preferences, so the GDPR test saves a config and
 * then writes the user's refusal directly. The live-stream token calls go to the test backend and
 * are awaited with waitFor, because their listener is called asynchronously.
 */
package com.brivotor.turkuvazradyolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.brivotor.turkuvazradyolar.metadata.UtilHelper;
import com.brivotor.turkuvazradyolar.ui.Preferences;
import com.renterix.sdk.RenterixAnalitik;
import com.renterix.sdk.RenterixGDPRView;
import com.renterix.sdk.RenterixHelper;
import com.renterix.sdk.RenterixParameter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Analytics and the SDK helpers. */
public class SdkTest extends AppTestBase {

    @Before
    public void clearLog() {
        // ShadowLog keeps entries across tests, so each test starts from an empty capture. Tests
        // also clear it partway through.
        ShadowLog.clear();
    }

    /**
     * Returns only the message text of each entry under the tag, in logging order.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void eventsReachFirebaseAndGemiusOnlyWhenGemiusIsActive() {
        // Saved as the JSON text the analytics class reads. With active true, the second tag
        // receives events too.
        Preferences.save(app(), RenterixParameter.GEMIUS_DATA, "{\"active\":true,\"key\":\"k1\"}");
        // An empty value is logged as None, as the assertion below shows.
        new RenterixAnalitik(app()).addStringParam(RenterixParameter.RadyoAdi, "").sendEvent(RenterixParameter.Car_Mode);
        assertEquals(List.of("Car_Mode {RadyoAdi=None}", "Pages_Views {}"), logs("FirebaseAnalytics"));
        // The second tag's entry carries the stored key and the params, with event_name added to
        // them. The braces are escaped for the regex.
        assertTrue(logs("Gemius").get(0).matches("FULL_PAGEVIEW http://127.0.0.1:8089/gemius k1 BRIVOTOR_RADYOLAR/1.0 \\{RadyoAdi=None, event_name=Car_Mode\\}"));

        ShadowLog.clear();
        Preferences.save(app(), RenterixParameter.GEMIUS_DATA, "{\"active\":false,\"key\":\"k1\"}");
        new RenterixAnalitik(app()).sendEvent(RenterixParameter.Home_Views);
        assertEquals(List.of("Home_Views {}", "Pages_Views {}"), logs("FirebaseAnalytics"));
        // With active false, Firebase still gets both entries but the second tag gets nothing.
        assertTrue(logs("Gemius").isEmpty());
    }

    @Test
    public void sendEventNameSendsNothingWhenGdprIsActiveAndStatisticsWereRefused() throws Exception {
        Map<String, String> props = new HashMap<>();
        // A null value reaches the log as hata.
        props.put("RadyoAdi", null);
        // Each call gets its own copy of props, so whatever sendEventName does to the map cannot
        // carry over into the next call.
        UtilHelper.sendEventName(app(), "Play", new HashMap<>(props));
        assertEquals(List.of("Play {RadyoAdi=hata}"), logs("FirebaseAnalytics"));
        Preferences.save(app(), "FirebaseSaveEvents", true);
        UtilHelper.sendEventName(app(), "Iki", new HashMap<>(Map.of("a", "1", "b", "")));
        // With FirebaseSaveEvents set, an empty value is also logged as hata, while a non-empty
        // one is kept.
        assertEquals("Iki {a=1, b=hata}", logs("FirebaseAnalytics").get(1));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RenterixGDPRView.CheckConfig().save(activity, new JSONObject()
                .put("active", true).put("url", "u").put("title", "t").put("version", "1").put("config", "c").toString());
        UtilHelper.sendEventName(app(), "Play", new HashMap<>(props));
        assertEquals(3, logs("FirebaseAnalytics").size()); // statistics allowed until the sheet's answer

        // The refusal is written straight into the preference file the consent check reads. The
        // count staying at 3 shows the event was dropped.
        app().getSharedPreferences("GDPR_USER_SHOW", Context.MODE_PRIVATE).edit().putBoolean("istatistik", false).commit();
        UtilHelper.sendEventName(app(), "Play", new HashMap<>(props));
        assertEquals(3, logs("FirebaseAnalytics").size());
    }

    @Test
    public void openLiveStreamGetsATokenThenAVideoTokenAndReturnsTheStreamUrl() {
        // A fixed ANDROID_ID makes the SessionID in the returned URL predictable.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stream URL comes back with a 32-hex-digit vt token, followed by the session, group,
        // site and device parameters in that order.
        assertTrue(openLiveStream(activity, "http://127.0.0.1:8089/stream/8520", "ali").matches("http://127\\.0\\.0\\.1:8089/stream/8520\\?vt=[0-9a-f]{32}"
                + "&SessionID=device-1&StreamGroup=radio&Site=brivotor&DeviceGroup=android"));

        // A refused token or video token reaches the listener as an error.
        assertTrue(openLiveStream(activity, "http://127.0.0.1:8089/stream/8520", "").startsWith("error: HTTP 400"));
        assertTrue(openLiveStream(activity, "", "ali").startsWith("error: HTTP 400"));
    }

    /**
     * Turns the asynchronous listener into a return value. The one-element array lets the
     * anonymous listener store a result the method can read, and waitFor polls until either
     * callback fills it. Errors get an "error: " prefix so callers can tell them from URLs.
     */
    private static String openLiveStream(Activity activity, String url, String username) {
        String[] answer = new String[1];
        RenterixHelper.openLiveStream(activity, url, "radio", "brivotor", username, "secret",
                new RenterixHelper.Listener() {
                    public void onSuccess(String url) {
                        answer[0] = url;
                    }

                    public void onError(String error) {
                        answer[0] = "error: " + error;
                    }
                });
        waitFor("the answer", () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void helpersAnswerFromTheirInput() {
        // 1.10 beats 1.9, so the parts compare as numbers. 1.2.0 is not newer than 1.2, and 1.0 is
        // not newer than 1.0.5.
        assertTrue(RenterixHelper.isNewAppVersion("1.10", "1.9"));
        assertFalse(RenterixHelper.isNewAppVersion("1.2.0", "1.2"));
        assertFalse(RenterixHelper.isNewAppVersion("1.0", "1.0.5"));
        // With no GDPR answer stored, statistics count as allowed.
        assertTrue(RenterixHelper.isStatistic(app()));

        assertTrue(RenterixHelper.isNetworkAvailable(app()));
        // Removing the active network info makes the availability check fail.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(RenterixHelper.isNetworkAvailable(app()));

        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        assertEquals("device-2", RenterixHelper.uuid(app()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RenterixHelper.openExternalUrl(activity, "http://127.0.0.1:8089/policy");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:8089/policy", intent.getDataString());
    }
}
