/*
 * Static helpers for consent state, the consent popup flow, live stream URL retrieval, and small
 * device and version utilities. The consent flags and the last accepted policy version live in the
 * GDPR_USER_SHOW preferences, which RenterixGDPRView.CheckConfig shares. gdprViewShow reads the
 * stored CheckConfig, fetches the server Config through RenterixApi, then runs a country lookup.
 * It shows the sheet only when every step succeeds and the country is listed. openLiveStream
 * chains two RenterixApi requests and passes the final URL or an error to the caller's Listener.
 */
package com.renterix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import java.io.StringReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RenterixHelper {

    private static final String CONFIG_GDPR_ACTIVE = "configGDPRActive";
    private static final String CONFIG_GDPR_VERSION = "configGDPRVersion";

    private static final String GDPR_USER_SHOW = "GDPR_USER_SHOW";
    private static final String IS_STATISTIC = "istatistik";
    private static final String IS_ADVERTISEMENT = "reklam";
    private static final String LOCAL_GDPR_VERSION = "localGDPRVersion";

    /**
     * Benzersiz bir datayı olarak Id döndürür
     *
     **/
    public static String uuid(Context context) {
        // Returns the device's ANDROID_ID, which openLiveStream appends as SessionID; the value is
        // also written to the debug log.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("<*>Renterix", androidId);
        return androidId;
    }

    /**
     * Cihazın Tablet olup olmadığını kontrol ediyoruz.
     */
    public static boolean isTablet() {
        // Always reports false; no device check is made.
        return false;
    }

    /**
     * Kaydedilen istatistik iznini döndürür, varsayılan true.
     */
    public static boolean isStatistic(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(GDPR_USER_SHOW, Context.MODE_PRIVATE);
        // Returns true until the sheet's OK button stores a value.
        return sharedPreferences.getBoolean(IS_STATISTIC, true);
    }

    /**
     * İstatistik durumunu belirliyoruz.
     */
    protected static void setStatistic(Activity activity, boolean status) {

        SharedPreferences sharedPreferences = activity
                .getSharedPreferences(GDPR_USER_SHOW, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_STATISTIC, status);
        // commit writes synchronously, so a read right after the sheet closes sees the new value.
        editor.commit();
    }

    /**
     * Kaydedilen reklam iznini döndürür, varsayılan true.
     */
    protected static boolean isAdvertisement(Activity activity) {
        SharedPreferences sharedPreferences = activity
                .getSharedPreferences(GDPR_USER_SHOW, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_ADVERTISEMENT, true);
    }

    /**
     * Reklam kullanma izinini verip kaydediyoruz.
     */
    protected static void setAdvertisement(Activity activity, boolean status) {
        SharedPreferences sharedPreferences = activity
                .getSharedPreferences(GDPR_USER_SHOW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_ADVERTISEMENT, status);
        editor.commit();
    }


    /**
     * Local GDPR versiyon kaydedilen bilgilerini bizi veriyor.
     */
    protected static String getGDPRLocalVersion(Activity activity) {
        SharedPreferences sharedPreferences = activity
                .getSharedPreferences(GDPR_USER_SHOW, Context.MODE_PRIVATE);
        // "0.0" is returned when no version was saved, so any stored CheckConfig version other
        // than "0.0" counts as not yet seen.
        return sharedPreferences.getString(LOCAL_GDPR_VERSION, "0.0");
    }

    /**
     * GDPR versiyonu kaydediyoruz.
     */
    protected static void setGDPRLocalVersion(Activity activity, String version) {
        SharedPreferences sharedPreferences = activity
                .getSharedPreferences(GDPR_USER_SHOW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LOCAL_GDPR_VERSION, version);
        editor.commit();
    }

    /**
     * GDPR popup görünürlük
     */
    public static void gdprViewShow(final FragmentManager fragmentManager, final Activity activity) {

        // Fallback address, used only when no stored CheckConfig can be read; otherwise the
        // record's config field replaces it before the checks below.
        String gdprUrl = "https://api.example/config/95";

        try {
            RenterixGDPRView.CheckConfig checkConfig = new RenterixGDPRView.CheckConfig().get(activity);
            gdprUrl = checkConfig.config;

            //Gdpr aktif değilse
            if (checkConfig.active == false)
                return;

            // The popup is skipped when the stored record is inactive or its version equals the
            // one saved on OK. For example, a stored version "2" after the user accepted "1" goes
            // on to the network requests. A read failure also goes on, using the fallback address.
            if (checkConfig.version.equals(getGDPRLocalVersion(activity))) {
                return;
            }
        } catch (Exception e) {
            //Gdpr bilgileri version kontrolünde hata yaşadı
        }

        // İlk önce Config bilgilerini alıyoruz
        RenterixApi renterixApi = new RenterixApi(new RenterixApi.Listener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    final RenterixGDPRView.Config config = new RenterixGDPRView.Config().jsonParse(json);
                    // Any status other than 200 ends the flow silently; parse failures land in the
                    // catch below and show nothing.
                    if (config.status_code == 200) {

                        // Ip kontrol edip, popup göstereceğiz
                        RenterixApi renterixApiIpCheck = new RenterixApi(new RenterixApi.Listener() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    String countryCode = xmlParse(response);

                                    // xmlParse returns "none" when no CountryCode tag exists, so
                                    // that value, an empty tag or null all suppress the popup.
                                    // Otherwise the match is exact: with countryList ["DE", "FR"],
                                    // "DE" shows the sheet and "de" does not.
                                    if (countryCode != null && !countryCode.equals("") && !countryCode.equals("none")) {
                                        if (config.countryList.contains(countryCode)) {
                                            RenterixGDPRView renterixGDPRView = new RenterixGDPRView(config);
                                            renterixGDPRView.show(fragmentManager, renterixGDPRView.getTag());
                                        }
                                    }

                                } catch (Exception e) {
                                    // popup göstermiyoruz.
                                }

                            }

                            @Override
                            public void onError(String error) {
                                // Ülke kontrolde hata
                            }
                        });
                        // This second request is made only after the Config arrives, because it
                        // needs config.ipCheckUrl.
                        renterixApiIpCheck.execute(config.ipCheckUrl);
                    }
                } catch (Exception e) {// Hata alırsa direk çıkılmış olacak

                }
            }

            @Override
            public void onError(String error) {
                //Servis kullanılamadı
            }
        });

        renterixApi.execute(gdprUrl);
    }

    /**
     * xmlParse dönen xml ülke kodunu alıyoruz
     */
    private static String xmlParse(String resultXml) throws Exception {

        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
        xmlFactoryObject.setNamespaceAware(true);
        XmlPullParser myparser = xmlFactoryObject.newPullParser();
        myparser.setInput(new StringReader(resultXml));
        int event = myparser.getEventType();
        String countryCode = "none";

        // Walks every parser event and reads the text of each start tag named CountryCode, so with
        // several such tags the last one wins. getName is null for non-tag events, but it is only
        // compared inside the START_TAG case.
        while (event != XmlPullParser.END_DOCUMENT) {

            String name = myparser.getName();

            switch (event) {
                case XmlPullParser.START_TAG:
                    if (name.equals("CountryCode")) {
                        // nextText moves the parser to the matching end tag, so the next() call
                        // below continues after it.
                        countryCode = myparser.nextText();
                    }
                    break;
            }
            event = myparser.next();
        }

        return countryCode;

    }

    /**
     * İnternet bağlantı kontrolü yapıyoruz
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever an active network entry exists; its connected state is not checked, and
        // false means there is no active network.
        return activeNetworkInfo != null;
    }


    /**
     * Gönderilen url harici tarayıcıda açıyoruz
     */
    public static void openExternalUrl(Context context, String url) {

        // ACTION_VIEW lets the system pick an app for the URL; if none can handle it,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);

        HashMap<String, String> dict = new HashMap<>();
        dict.put(RenterixParameter.PARAMETER_URL, url);
    }

    /**
     * Listener
     * json veriyi döndürüyoruz
     */
    public interface Listener {

        /**
         * openLiveStream reports through this interface: onSuccess receives the finished stream
         * URL, and onError receives an error message or exception text.
         */
        void onSuccess(String response);

        void onError(String error);
    }

    /*
     * Url Canlı yayın açılması lazım
     */
    public static void openLiveStream(final Activity activity, final String liveStreamUrl,
                                      final String streamGroup, final String site,
                                      final String username, final String password, final Listener listener) {

        // Two chained requests run here: a password-grant token request, then a video token
        // request with that bearer token. listener.onSuccess gets the final URL, and any error or
        // JSON failure goes to listener.onError.
        RenterixApi api = new RenterixApi(new RenterixApi.Listener() {
            @Override
            public void onSuccess(String response) {
                String access_token = "";
                try {
                    JSONObject json = new JSONObject(response);
                    // A response without access_token throws here, so the caller gets onError with
                    // the exception text and no second request is made.
                    access_token = json.getString("access_token");

                    RenterixApi api = new RenterixApi(new RenterixApi.Listener() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String url = json.getJSONObject("data").getString("Url");
                                // Parameters are appended with '&' and no '?' is added. For
                                // example, data.Url "stream?t=abc" becomes
                                // "stream?t=abc&SessionID=<id>&StreamGroup=g&Site=s&DeviceGroup=android".
                                url += "&SessionID=" + uuid(activity);
                                url += "&StreamGroup=" + streamGroup;
                                url += "&Site=" + site;
                                url += "&DeviceGroup=android";

                                listener.onSuccess(url);

                            } catch (JSONException e) {
                                // Token alamadı
                                listener.onError(e.toString());
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Log.e("<*>Renterix", error);
                            listener.onError(error);
                        }
                    });

                    // The second request sends the live stream address as the url field and
                    // authorizes with the token from the first response.
                    api.addNameValuepair("url", liveStreamUrl);
                    api.setBearerTokenHeader("Bearer " + access_token);
                    api.execute(RenterixParameter.URL_VIDEO_TOKEN);

                } catch (JSONException e) {
                    // Token alamadı
                    listener.onError(e.toString());
                }
            }

            @Override
            public void onError(String error) {
                Log.e("<*>Renterix", error);
                listener.onError(error);
            }
        });

        // The form fields are added before execute so they go out with the password-grant token
        // request.
        api.addNameValuepair("username", username);
        api.addNameValuepair("password", password);
        api.addNameValuepair("grant_type", "password");
        api.execute(RenterixParameter.URL_TOKEN);

        HashMap<String, String> dict = new HashMap<>();
        dict.put(RenterixParameter.PARAMETER_TITLE, RenterixParameter.VALUE_LIVESTREAM);
        dict.put(RenterixParameter.PARAMETER_NAMEFORURL, liveStreamUrl);
        dict.put(RenterixParameter.PARAMETER_FROM, RenterixParameter.FROM_ANASAYFA);

    }

    /*
     * Nokta ile ayrılmış sürümleri parça parça sıfırla doldurup sayı olarak karşılaştırır;
     * ilk sürüm ikinciden büyükse true döner.
     */
    public static boolean isNewAppVersion(String oldAppVersion, String newAppVersion) {
        // split takes a regex, so the dot is escaped; "1.10" gives ["1", "10"].
        String[] old = oldAppVersion.split("\\.");
        String[] _new = newAppVersion.split("\\.");
        String firstString = "";
        String secondString = "";

        // The loop covers the first version's parts only. Missing parts of the second count as "0"
        // and its extra parts are ignored, so "1.2" against "1.2.1" compares 12 with 12 and
        // returns false.
        for (int a = 0; a < old.length; a++) {
            String oldValue = old.length > a ? old[a] : "0";
            String newValue = _new.length > a ? _new[a] : "0";

            // Each pair is left-padded to equal width so digit positions line up: "1.10" against
            // "1.9" pads "9" to "09", giving 110 against 109, so the result is true.
            if (oldValue.length() > newValue.length()) {
                int flen = oldValue.length() - newValue.length();
                for (int z = 0; z < flen; z++) {
                    newValue = "0" + newValue;
                }
            } else if (newValue.length() > oldValue.length()) {
                int flen = newValue.length() - oldValue.length();
                for (int z = 0; z < flen; z++) {
                    oldValue = "0" + oldValue;
                }
            }

            firstString += oldValue;
            secondString += newValue;
        }

        // The joined strings must contain only digits and fit in an int. Otherwise parseInt throws
        // NumberFormatException, for example once a joined value exceeds 2147483647.
        return Integer.parseInt(firstString) > Integer.parseInt(secondString);
    }
}
