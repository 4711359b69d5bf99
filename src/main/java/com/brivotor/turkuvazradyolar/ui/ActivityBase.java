/*
 * The base class of the main screen. setUpView wires the car mode button, paints it for the
 * current playback state and starts two config requests. The config answer is written to
 * Preferences under the keys its readers use. The consent answer fills the privacy preferences,
 * may change RadioApplication's polling interval, saves the consent block for the consent view and
 * then asks that view to show. Both callbacks run on the main thread through RetroClient's
 * executor; a failed or empty answer leaves earlier saved values in place. Subclasses must set
 * their content view before calling setUpView, since it looks up views by id.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.discover.RetroClient;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.metadata.UtilHelper;
import com.brivotor.turkuvazradyolar.model.ConfigResponse;
import com.brivotor.turkuvazradyolar.model.Gdpr.Data;
import com.brivotor.turkuvazradyolar.model.Gdpr.Gdpr;
import com.brivotor.turkuvazradyolar.model.Gdpr.GdprModel;
import com.brivotor.turkuvazradyolar.model.Gdpr.Gdprkvkk;
import com.google.gson.Gson;
import com.renterix.sdk.RenterixGDPRView;
import com.renterix.sdk.RenterixHelper;
import com.renterix.sdk.RenterixParameter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The top bar (back button, car mode button) of the main screen, and the app's config, fetched
 * and saved where its readers look.
 */
public class ActivityBase extends AppCompatActivity {

    protected AppCompatActivity activity;
    /**
     * Set by subclasses; aracModuRefresh forwards to it only while its view exists.
     */
    protected FragmentVavRadyo fragmentVavRadyo;

    protected void setUpView() {
        findViewById(R.id.imageViewAracModu).setOnClickListener(v -> startActivity(new Intent(this, ActivityRadioDetail.class)));
        aracModuRefresh();
        // Runs on every setUpView, so each creation of the main screen fetches both configs again.
        loadConfig();
    }

    /** The car mode button shows on the default build's home tab; any tab change hides the back button. */
    protected void showNavigationButton(boolean show) {
        // Hides the back button whatever show is.
        findViewById(R.id.imageViewBackButton).setVisibility(View.GONE);
        findViewById(R.id.imageViewAracModu).setVisibility(show && UtilHelper.isBrivotorRadyo(this) ? View.VISIBLE : View.GONE);
    }

    /** The car icons are white while stopped, black otherwise. */
    protected void aracModuRefresh() {
        boolean stopped = RadioApplication.sDatabase.playbackState == PlaybackEvent.STOP;
        ((ImageView) findViewById(R.id.imageViewAracModu)).setImageResource(stopped ? R.drawable.car_white : R.drawable.car_black);
        // getView() is null before the fragment creates its view or after the view is destroyed,
        // so the refresh would touch views that do not exist.
        if (fragmentVavRadyo != null && fragmentVavRadyo.getView() != null) fragmentVavRadyo.aracModuRefresh();
    }

    private void loadConfig() {
        // The Vav build reads its own config endpoint; every other build reads the default one.
        Call<ConfigResponse> config = UtilHelper.isVavRadyo(this) ? RetroClient.getApiService().getVavConfig() : RetroClient.getApiService().getConfig();
        config.enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) return;
                ConfigResponse.ConfigResponseData data = response.body().getData();
                Preferences.save(ActivityBase.this, "FirebaseSaveEvents", data.isFirebaseSaveEvents());
                // A missing block is saved as an empty string, overwriting any earlier value,
                // instead of as null.
                Preferences.save(ActivityBase.this, RenterixParameter.GEMIUS_DATA, data.getGemius() == null ? "" : new Gson().toJson(data.getGemius()));
                // Read back by RadioApplication.getStationVersion, which treats a non-number as 0.
                Preferences.save(ActivityBase.this, "StationVersion", data.getStationVersion());
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {
                Log.e(UtilHelper.TAG, "config: " + t);
            }
        });

        RetroClient.getApiService().getGdpr().enqueue(new Callback<GdprModel>() {
            @Override
            public void onResponse(Call<GdprModel> call, Response<GdprModel> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().data == null) return;
                Data data = response.body().data;
                Gdpr gdpr = data.getGdpr();
                Gdprkvkk kvkk = data.getGdprkvkk();
                boolean isGdpr = gdpr != null && gdpr.isActive();
                boolean isKvkk = kvkk != null && kvkk.isActive();
                Preferences.save(ActivityBase.this, "GDPR_IS_ACTIVE", isGdpr);
                Preferences.save(ActivityBase.this, "KVKK_IS_ACTIVE", isKvkk);
                // GDPR wins when both are active; with neither active, the URL and the title are
                // saved as empty strings.
                Preferences.save(ActivityBase.this, "PRIVACY_POLICY_URL", isGdpr ? gdpr.getUrl() : isKvkk ? kvkk.getUrl() : "");
                Preferences.save(ActivityBase.this, "PRIVACY_POLICY_TITLE", isGdpr ? gdpr.getTitle() : isKvkk ? kvkk.getTitle() : "");
                Preferences.save(ActivityBase.this, "kuranOkuma", data.getKuranOkuma());
                // AmountDelay arrives in seconds; for example, 20 becomes 20000 ms, which the
                // track loop uses from its next reschedule; without it, the previous interval
                // stays.
                if (data.getAmountDelay() != null) RadioApplication.screenRefrestTimeDuration = data.getAmountDelay() * 1000L;
                // Only the GDPR block is saved for the view, even when only KVKK is active.
                if (gdpr != null) new RenterixGDPRView.CheckConfig().save(ActivityBase.this, new Gson().toJson(gdpr));
                // Called after the saves above on every successful answer, whatever values they
                // held.
                RenterixHelper.gdprViewShow(getSupportFragmentManager(), ActivityBase.this);
            }

            @Override
            public void onFailure(Call<GdprModel> call, Throwable t) {
                Log.e(UtilHelper.TAG, "gdpr config: " + t);
            }
        });
    }
}
