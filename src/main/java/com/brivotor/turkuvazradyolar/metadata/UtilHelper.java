/*
 * Static helpers: package-name checks tell which app build is running, getPx scales a size by
 * screen density, and sendEventName forwards analytics events to Firebase after a consent check.
 */
package com.brivotor.turkuvazradyolar.metadata;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivotor.turkuvazradyolar.ui.Preferences;
import com.renterix.sdk.RenterixGDPRView;
import com.renterix.sdk.RenterixHelper;
import com.renterix.sdk.RenterixParameter;

import java.util.HashMap;

public class UtilHelper {
    public static final String TAG = "<*>TurkuvzRadyo";

    public static String VAV_RADYO_BUNDLE_ID = "com.brivotor.vavradyo";
    public static String BRIVOTOR_RADYO_BUNDLE_ID = "com.brivotor.turkuvazradyolar";


    /**
     * Prefix match, so a package name with a suffix such as com.brivotor.vavradyo.debug still
     * counts.
     */
    public static boolean isVavRadyo(Context context) {
        return context.getPackageName().startsWith(VAV_RADYO_BUNDLE_ID);
    }

    public static boolean isBrivotorRadyo(Context context) {
        return context.getPackageName().startsWith(BRIVOTOR_RADYO_BUNDLE_ID);
    }


    /**
     * Multiplies by display density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 25 at density 1.5 gives 37.5 + 0.5 = 38.
     */
    public static int getPx(Activity activity, int imageSizePx) {
        float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (imageSizePx * scale + 0.5f);
    }


    /**
     * eventProps must be non-null because its keys are iterated. The event is logged the same way
     * whatever the FirebaseSaveEvents preference holds.
     */
    public static void sendEventName(Context context, String eventName, HashMap<String, String> eventProps) {

        // Skip logging when GDPR is active and the user has not allowed statistics
        try {
            // Only an active config with statistics disallowed stops the event. If reading the
            // config throws, the exception is swallowed and the event is logged anyway.
            RenterixGDPRView.CheckConfig checkConfig = new RenterixGDPRView.CheckConfig();
            if (checkConfig.get(context).active) {
                if (!RenterixHelper.isStatistic(context))
                    return;
            }
        } catch (Exception e) {
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        if (Preferences.getBoolean(context, "FirebaseSaveEvents", false)) {

            Bundle bundle = new Bundle();

            for (String key : eventProps.keySet()) {
                String value = eventProps.get(key);
                // Null or empty values are replaced with RenterixParameter.hata.
                if (value == null || value.equals("")) value = RenterixParameter.hata;
                bundle.putString(key, value);
            }
            firebaseAnalytics.logEvent(eventName, bundle);
        } else {

            Bundle bundle = new Bundle();
            for (String key : eventProps.keySet()) {
                String value = eventProps.get(key);
                if (value == null || value.equals("")) value = RenterixParameter.hata;
                bundle.putString(key, value);
            }
            firebaseAnalytics.logEvent(eventName, bundle);

        }
    }

}
