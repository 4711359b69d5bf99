/*
 * Sends each analytics event to two backends at once: Gemius audience measurement and Firebase
 * Analytics. The constructor reads stored Gemius settings from preferences. Only when they parse
 * and are marked active does it configure the Gemius SDK and create the event object; otherwise
 * only Firebase receives data. Callers chain addStringParam calls, which copy each normalized
 * value into both the Gemius event and a Firebase bundle, then call sendEvent with a name to fire
 * both events with the collected parameters.
 */
package com.renterix.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brivotor.turkuvazradyolar.model.Gemius.Gemius;
import com.brivotor.turkuvazradyolar.ui.Preferences;

public class RenterixAnalitik {

    private static final String EVENT_NAME = "event_name";
    private static final String VIEW_PAGE = "Pages_Views";


    /**
     * Stays null unless stored Gemius data exists and is active; every use checks for null, so
     * Gemius sending is simply skipped otherwise.
     */
    private AudienceEvent mGemiusEvent;
    private final FirebaseAnalytics mFirebaseAnalytics;
    private final Bundle mFirebaseBundle;
    /**
     * Holds the name from the latest sendEvent call; addStringParam logs this value, so before the
     * first send it logs "None".
     */
    private String mEventName = "None";
    private final Context mContext;
    /**
     * Set by addStringParam and never cleared, so once any parameter was added sendEvent no longer
     * logs the event name itself.
     */
    private boolean isAddParameter = false;

    public RenterixAnalitik(Context context) {

        String versionName = "None";
        mContext = context;
        mFirebaseBundle = new Bundle();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        try {
            // If the package lookup fails, versionName keeps "None" and Gemius receives that as
            // the app version.
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String data = Preferences.getString(context, RenterixParameter.GEMIUS_DATA);

        // A missing or empty preference skips all Gemius setup.
        if (data != null && !data.isEmpty()) {
            Gson gson = new Gson();
            Gemius gemius = gson.fromJson(data, Gemius.class);

            if (gemius != null) {
                if (gemius.isActive()) {
                    String key = gemius.getKey();
                    String gemiusServer = RenterixParameter.GEMIUS_SERVER_HOST;

                    // These calls change SDK-wide settings (Config and the AudienceConfig
                    // singleton), so each new instance with active data overwrites them for the
                    // whole process; the event object also gets the key and host directly.
                    Config.setAppInfo(getAppName(context), versionName);
                    Config.enableCookies();

                    AudienceConfig.getSingleton().setHitCollectorHost(gemiusServer);
                    AudienceConfig.getSingleton().setScriptIdentifier(key);

                    mGemiusEvent = new AudienceEvent(context);
                    mGemiusEvent.setScriptIdentifier(key);
                    mGemiusEvent.setHitCollectorHost(gemiusServer);

                }
            }
        }
    }

    /**
     * Bu [addStringParam] metodu bir parametre alır. Gemius ve firebase tarafında tanımlanması
     * için geliştiriciler tarafından kullanılabilir.
     *
     * @param keyName  parametre adı.
     * @param keyValue parametre değeri, örnek: addStringParam("keyName", "keyValue")
     * @return zincirleme kullanım için aynı nesne.
     */

    public RenterixAnalitik addStringParam(String keyName, String keyValue) {
        this.isAddParameter = true;
        // Normalizing first gives both backends the same string: null or empty becomes "None" and
        // long text is cut to 99 characters.
        keyValue = getSafeValue(keyValue);

        if (mGemiusEvent != null) {
            mGemiusEvent.addExtraParameter(keyName, keyValue);
        }

        // Neither the bundle nor the Gemius parameters are cleared, so values from earlier calls
        // go out again with later events from the same instance.
        if (mFirebaseBundle != null) {
            mFirebaseBundle.putString(keyName, keyValue);
        }

        sendLog("PARAMETERS:  [Key] ->  " + keyName + " [Value] -> " + keyValue);
        sendLog("FIREBASE:    [Event Name] -> " + mEventName);

        return this;
    }

    /**
     * [sendEvent] bir parametre alan metod. Bu metod gemius ve firebase olayını çalıştırarak analitik
     * sistemine veri gönderir. Firebase de tüm parametrelerde aynı eventName ile gönderilir.
     *
     * @param eventName Parametrelerin altında toplanacağı analitik olay adı.
     */

    public void sendEvent(String eventName) {
        mEventName = eventName;

        if (mContext == null) {
            return;
        }

        // A null or empty name sends nothing to either backend and only logs a message.
        if (mEventName != null && !TextUtils.isEmpty(mEventName)) {
            // Gemius Event
            try {
                if (mGemiusEvent != null) {
                    // Gemius receives the event name as an extra parameter under "event_name", and
                    // every event is sent as a full page view.
                    mGemiusEvent.addExtraParameter(EVENT_NAME, mEventName);
                    mGemiusEvent.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
                    mGemiusEvent.sendEvent();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Firebase Event
            if (mFirebaseAnalytics != null) {
                // Firebase gets two events per call: the named one with all collected parameters
                // and a generic page-view event with an empty bundle.
                mFirebaseAnalytics.logEvent(mEventName, mFirebaseBundle);
                mFirebaseAnalytics.logEvent(VIEW_PAGE, new Bundle());

                if (!this.isAddParameter)
                    sendLog("FIREBASE:    [Event Name] -> " + mEventName);
            }

            sendLog("COMPLETED");

        } else {
            sendLog("EventName cannot be empty!");
        }
    }

    private String getAppName(Context context) {
        String packageName = context.getApplicationInfo().packageName;

        switch (packageName) {
            case "com.brivotor.turkuvazradyolar":
                return "BRIVOTOR_RADYOLAR";
            case "com.brivotor.vavradyo":
                return "VAV_RADYO";
        }

        return "NONE";
    }

    private String getSafeValue(String keyValue) {
        // Example: a 150-character value returns its first 99 characters; a value of exactly 99
        // comes back whole, since substring(0, 99) keeps it all.
        if (TextUtils.isEmpty(keyValue)) return "None";

        if (keyValue.length() >= 99) {
            keyValue = keyValue.substring(0, 99);
        }

        return keyValue;
    }

    private void sendLog(String message) {
        // All messages, success notices included, are logged at error level.
        Log.e(RenterixAnalitik.class.getSimpleName(), message);
    }
}
