/*
 * Holds the single ApiService built by setBaseUrl; both getters return that same instance, and
 * both return null until setBaseUrl has run. Calling setBaseUrl again replaces the instance for
 * later callers only.
 */
package com.brivotor.turkuvazradyolar.discover;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit over ApiService. The base URL is a setting (R.string.backend_url) that RadioApplication
 * hands in at start. Callbacks run on the main thread, as the screens' callbacks expect.
 */
public class RetroClient {

    private static ApiService apiService;

    public static void setBaseUrl(String baseUrl) {
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static ApiService getApiService() {
        return apiService;
    }

    /** The podcast and message calls; the same backend serves them here. */
    public static ApiService getApiService2() {
        return apiService;
    }
}
