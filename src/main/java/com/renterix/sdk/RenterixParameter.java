/*
 * Constant names shared by the analytics calls, plus static endpoint URLs built from the backend
 * base. The URLs are null until setBaseUrl runs, so they must be read only after the application
 * has handed the base in.
 */
package com.renterix.sdk;

/**
 * Analytics event names and parameter keys, and the SDK's server URLs. The URLs follow the backend
 * setting (R.string.backend_url), which the application hands in at start.
 */
public class RenterixParameter {

    // Event names
    public static final String Home_Views = "Home_Views";
    public static final String News_Views = "News_Views";
    public static final String Category_News_Views = "Category_News_Views";
    public static final String Podcast_Views = "Podcast_Views";
    public static final String Podcast_SubViews = "Podcast_SubViews";
    public static final String Podcast_DetailListViews = "Podcast_DetailListViews";
    public static final String Car_Mode = "Car_Mode";

    // Parameter keys and values
    public static final String RadyoAdi = "RadyoAdi";
    public static final String NewsId = "NewsId";
    public static final String Status = "Status";
    public static final String on = "on";
    public static final String hata = "hata";
    public static final String PARAMETER_URL = "url";
    public static final String PARAMETER_TITLE = "title";
    public static final String PARAMETER_NAMEFORURL = "nameforurl";
    public static final String PARAMETER_FROM = "from";
    public static final String VALUE_LIVESTREAM = "livestream";
    public static final String FROM_ANASAYFA = "anasayfa";

    /** Preference key of the saved Gemius settings (the config's gemius object as JSON). */
    public static final String GEMIUS_DATA = "GEMIUS_DATA";

    /**
     * Plain mutable statics; the last setBaseUrl call wins for every reader.
     */
    public static String GEMIUS_SERVER_HOST;
    public static String URL_TOKEN;
    public static String URL_VIDEO_TOKEN;

    public static void setBaseUrl(String baseUrl) {
        // Plain concatenation, so the base needs its trailing slash: with it the result is base
        // plus "gemius", and without it the segment fuses onto the last path part.
        GEMIUS_SERVER_HOST = baseUrl + "gemius";
        URL_TOKEN = baseUrl + "token";
        URL_VIDEO_TOKEN = baseUrl + "videotoken";
    }
}
