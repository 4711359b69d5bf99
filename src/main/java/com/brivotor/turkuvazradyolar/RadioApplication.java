/*
 * Builds the app-wide singletons in onCreate, which other classes reach through the public static
 * fields: the Otto bus, the in-memory station list, the Retrofit base URL and the discoverer. It
 * then starts RadioService and a main-thread loop. The loop polls the track feed of
 * sDatabase.selectedStation every screenRefrestTimeDuration ms, writes SI and SO onto that station
 * and tells trackRadioListener. nextRadio and geriRadio step through the station list and post
 * PLAY, which RadioService picks up. Everything after onCreate assumes sBus and sDatabase are set,
 * so the order of steps in onCreate matters.
 */
package com.brivotor.turkuvazradyolar;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.brivotor.turkuvazradyolar.discover.ApiService;
import com.brivotor.turkuvazradyolar.discover.DiscovererService;
import com.brivotor.turkuvazradyolar.discover.RetroClient;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.event.TrackRadioListener;
import com.brivotor.turkuvazradyolar.metadata.UtilHelper;
import com.brivotor.turkuvazradyolar.model.RadioDatabase;
import com.brivotor.turkuvazradyolar.model.Station;
import com.brivotor.turkuvazradyolar.service.RadioService;
import com.brivotor.turkuvazradyolar.ui.Preferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renterix.sdk.RenterixParameter;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sets up the bus, the stations, their discovery and the player, and reads the selected live
 * station's track feed every screenRefrestTimeDuration ms.
 */
public class RadioApplication extends Application {

    /** Discovery adds stations from a background thread, so posts are allowed from any thread. */
    public static Bus sBus;
    /**
     * Shared by the player, the discoverer and the screens; it holds the station list, the
     * selected station and the playback state.
     */
    public static RadioDatabase sDatabase;
    public static DiscovererService sDiscovererService;
    /**
     * Holds one listener at a time, called on the main thread after each successful track poll;
     * when it is null, nobody is told.
     */
    public static TrackRadioListener trackRadioListener;
    /** From the config's AmountDelay once it is read. */
    public static long screenRefrestTimeDuration = 15000;

    /**
     * Bound to the main looper, so refreshTrack, and the Retrofit callbacks it enqueues, all run
     * on the main thread.
     */
    private static Handler sTrackHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The bus must exist before RadioDatabase or RadioService can post or register, so it is
        // built first.
        sBus = new Bus(ThreadEnforcer.ANY);
        ActiveAndroid.initialize(this);
        sDatabase = new RadioDatabase();
        String backendUrl = getString(R.string.backend_url);
        // Must run before the discoverer or any screen asks RetroClient for its ApiService, which
        // is null until then.
        RetroClient.setBaseUrl(backendUrl);
        RenterixParameter.setBaseUrl(backendUrl);
        sDiscovererService = new DiscovererService(UtilHelper.isVavRadyo(this));
        // Started rather than bound, so the service registers on the bus and handles PLAY posted
        // from anywhere.
        startService(new Intent(this, RadioService.class));
        sTrackHandler = new Handler(Looper.getMainLooper());
        // Posting starts the first poll after onCreate returns; refreshTrack then reschedules
        // itself for as long as the process lives.
        sTrackHandler.post(RadioApplication::refreshTrack);
    }

    public static void nextRadio() {
        selectRadio(1);
    }

    public static void geriRadio() {
        selectRadio(-1);
    }

    /** Selects the station step places from the selected one, wrapping around, and plays it. */
    private static void selectRadio(int step) {
        List<Station> stations = sDatabase.getStations();
        if (stations.isEmpty()) return;
        int index = stations.indexOf(sDatabase.selectedStation);
        // When the selected station is not in the list (null or removed), a forward step lands on
        // the first station and a backward step on the last; with 5 stations, (-1+1+5)%5 = 0 and
        // (0-1+5)%5 = 4.
        if (index < 0) index = step > 0 ? -1 : 0;
        // Adding the size keeps the sum non-negative before %; for example, index 4, step 1 and
        // size 5 give (4+1+5)%5 = 0, wrapping to the first station.
        sDatabase.selectedStation = stations.get((index + step + stations.size()) % stations.size());
        sBus.post(PlaybackEvent.PLAY);
    }

    public static int getStationVersion(Context context) {
        try {
            // The config callback saves StationVersion; a missing key yields "0", and a
            // non-numeric value is caught below, also giving 0.
            return Integer.parseInt(Preferences.getString(context, "StationVersion", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void refreshTrack() {
        Station station = sDatabase.selectedStation;
        // Only a live station is polled; trackCall also returns null for an unknown trackId, so
        // such a station polls nothing, but the loop still goes on.
        Call<JsonElement> call = station != null && station.canli ? trackCall(station.trackId) : null;
        if (call != null) {
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    if (!response.isSuccessful() || response.body() == null) return;
                    JsonObject track = response.body().getAsJsonObject();
                    // Writes to the captured station, not to whatever is selected when the answer
                    // arrives, so a late answer cannot label a newly selected station; a missing
                    // key clears the field to null.
                    station.SI = track.has("SI") ? track.get("SI").getAsString() : null;
                    station.SO = track.has("SO") ? track.get("SO").getAsString() : null;
                    if (trackRadioListener != null) trackRadioListener.refreshSelectRadioTrack();
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.d(UtilHelper.TAG, "track feed: " + t);
                }
            });
        }
        // Rescheduled whether or not a call was made or succeeded, so polling never stops; a new
        // interval from the config takes effect from the next round.
        sTrackHandler.postDelayed(RadioApplication::refreshTrack, screenRefrestTimeDuration);
    }

    /** The track feed call of a station, or null for a station without one. */
    private static Call<JsonElement> trackCall(String trackId) {
        ApiService api = RetroClient.getApiService();
        // Seconds since the epoch, so the value sent changes once a second and no two polls send
        // the same number.
        int version = (int) (System.currentTimeMillis() / 1000);
        // String.valueOf turns a null trackId into the text "null", which falls to default instead
        // of throwing.
        switch (String.valueOf(trackId)) {
            case "8520": return api.radyoturkuvaz(version);
            case "8600": return api.radyosoft(version);
            case "8570": return api.asporradyo(version);
            case "8610": return api.radyoenerji(version);
            case "8630": return api.apararadyo(version);
            case "8680": return api.anewsradyo(version);
            case "8720": return api.brivotorMusiki(version);
            case "8710": return api.brivotorNostalji(version);
            case "8580": return api.turkuvazanadolu(version);
            case "8540": return api.turkuvazefsane(version);
            case "8530": return api.turkuvazromantik(version);
            case "8550": return api.vavradyo(version);
            case "8500": return api.ahaberradyo(version);
            default: return null;
        }
    }
}
