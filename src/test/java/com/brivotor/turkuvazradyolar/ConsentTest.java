/*
 * Drives the real start sequence against the stub backend and checks what the fetched config
 * leaves in preferences and on screen. startAndLoadConfig is the common entry: it clears the
 * policy URL, launches, and waits until the config's values are stored. The dialog and sheet tests
 * then depend on those stored values on a second launch inside the same test, since Robolectric
 * gives each test fresh preferences.
 */
package com.brivotor.turkuvazradyolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivotor.turkuvazradyolar.metadata.UtilHelper;
import com.brivotor.turkuvazradyolar.ui.ActivityMain;
import com.brivotor.turkuvazradyolar.ui.Preferences;
import com.renterix.sdk.RenterixGDPRView;
import com.renterix.sdk.RenterixHelper;
import com.renterix.sdk.VeriPolitikasiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/** The config saved at start, the about tab, the consent dialog and the GDPR sheet. */
public class ConsentTest extends AppTestBase {

    /** Starts the app and waits until the config it fetched is saved and handled. */
    private ActivityMain startAndLoadConfig() {
        // Cleared so the wait below sees this launch's config and not a value saved earlier in the
        // same test; the cast picks the String overload of save.
        Preferences.save(app(), "PRIVACY_POLICY_URL", (String) null);
        ActivityMain activity = launchMain();
        // The config counts as loaded only once both keys it stores are present.
        waitFor("the config", () -> Preferences.getString(app(), "StationVersion") != null
                && Preferences.getString(app(), "PRIVACY_POLICY_URL") != null);
        return activity;
    }

    private static RenterixGDPRView sheet(ActivityMain activity) {
        // The sheet is found among the activity's fragments; null when none is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RenterixGDPRView) return (RenterixGDPRView) fragment;
        }
        return null;
    }

    @Test
    public void startShowsTheDefaultTabsAndSavesTheConfigWhereItsReadersLook() throws Exception {
        ActivityMain activity = startAndLoadConfig();
        // The default build has four tabs and no Kur'an tab.
        assertEquals(4, ((com.google.android.material.bottomnavigation.BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu().size());
        assertNull(activity.findViewById(R.id.navigation_listen_kur_an));
        assertTrue(Preferences.getBoolean(app(), "FirebaseSaveEvents", false));
        // The config's gemius object is kept as its JSON text under GEMIUS_DATA.
        assertEquals("{\"active\":true,\"key\":\"brivotor-demo-key\"}", Preferences.getString(app(), "GEMIUS_DATA"));
        assertTrue(Preferences.getBoolean(app(), "GDPR_IS_ACTIVE", false));
        assertTrue(Preferences.getBoolean(app(), "KVKK_IS_ACTIVE", false));
        assertEquals("http://127.0.0.1:8089/policy", Preferences.getString(app(), "PRIVACY_POLICY_URL"));
        assertEquals("Gizlilik Politikası", Preferences.getString(app(), "PRIVACY_POLICY_TITLE"));
        // Version 3 and the 15000 ms refresh period also come from the stub config.
        assertEquals(3, RadioApplication.getStationVersion(app()));
        assertEquals(15000, RadioApplication.screenRefrestTimeDuration);
        RenterixGDPRView.CheckConfig checkConfig = new RenterixGDPRView.CheckConfig().get(app());
        assertTrue(checkConfig.active);
        assertEquals("http://127.0.0.1:8089/gdpr/config", checkConfig.config);
    }

    @Test
    public void aboutTabShowsTheAboutText() {
        ActivityMain activity = launchMain();
        // The notifications item opens the about tab.
        activity.findViewById(R.id.navigation_notifications).performClick();
        waitFor("the about text", () -> activity.findViewById(R.id.textViewAbout) != null
                && ((TextView) activity.findViewById(R.id.textViewAbout)).getText().toString().startsWith("Brivotor Radyolar Hakkında"));
        // Rendered HTML, so no raw paragraph tag remains in the text.
        assertFalse(((TextView) activity.findViewById(R.id.textViewAbout)).getText().toString().contains("<p>"));
    }

    @Test
    public void consentDialogShowsWhenGdprIsActiveUntilAccepted() {
        // The first launch stores the config with GDPR on; only the second launch, started with
        // that config in place, is expected to show the dialog.
        startAndLoadConfig();
        launchMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Accepting and idling the looper lets the click's posted work finish before the next
        // launch.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Reset so a dialog left from the earlier launch cannot be returned by the check below.
        ShadowAlertDialog.reset();
        launchMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noConsentDialogWhenGdprAndKvkkAreOff() {
        // Fresh preferences hold no GDPR or KVKK flag, and the check runs right after launch
        // without waiting for the config.
        Preferences.save(app(), "PRIVACY_POLICY_URL", "http://127.0.0.1:8089/policy");
        launchMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gdprSheetOutlivesARotationSavesTheChoicesOnceAndOpensThePolicy() {
        // Built directly instead of through launchMain, so the controller stays at hand for
        // recreate.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        startServices();
        waitFor("the GDPR sheet", () -> sheet(controller.get()) != null && sheet(controller.get()).getView() != null);
        // Recreate stands for a rotation; the sheet must come back as a restored fragment of the
        // new activity.
        controller.recreate();
        ActivityMain activity = controller.get();
        RenterixGDPRView sheet = sheet(activity);
        assertEquals("Kişisel verileriniz", ((TextView) sheet.getView().findViewById(R.id.textViewGDPRTitle)).getText().toString());
        // The policy link opens VeriPolitikasiActivity with the saved URL as its "url" extra.
        sheet.getView().findViewById(R.id.textViewGDPRUrl).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(VeriPolitikasiActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/policy", policy.getStringExtra("url"));

        ((CheckBox) sheet.getView().findViewById(R.id.checkBoxGdpr1)).setChecked(false);
        // Confirming with the first box unchecked turns statistics off, after which an event sent
        // through UtilHelper must leave no FirebaseAnalytics log.
        sheet.getView().findViewById(R.id.buttonGdprOk).performClick();
        assertFalse(RenterixHelper.isStatistic(app()));
        // Earlier logs are cleared so only the event sent below counts.
        ShadowLog.clear();
        UtilHelper.sendEventName(app(), "Refused", new HashMap<>());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        // A fresh launch with the config loaded, then half a second for a late sheet; none may
        // appear because the choices were already saved.
        ActivityMain again = startAndLoadConfig();
        settle();
        assertNull(sheet(again));
    }
}
