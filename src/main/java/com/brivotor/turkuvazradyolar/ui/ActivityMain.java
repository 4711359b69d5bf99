/*
 * Hosts the main screen, where a bottom navigation bar swaps fragments into the content container
 * and event-bus subscribers react to playback changes, player and discovery errors, and back-icon
 * requests. The activity registers on RadioApplication.sBus only between onResume and onPause, so
 * its @Subscribe handlers run only while it is in the foreground. onCreate builds the two reusable
 * home fragments before selecting the home tab, because that selection immediately runs the
 * listener that uses them. It then reads the stored privacy flags and shows a consent dialog when
 * either flag is set and the policy URL is non-empty.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;
import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.event.DiscoverErrorEvent;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.event.PlayerErrorEvent;
import com.brivotor.turkuvazradyolar.event.VisibleBackIconEvent;
import com.brivotor.turkuvazradyolar.metadata.UtilHelper;
import com.brivotor.turkuvazradyolar.ui.Podcast.FragmentPodcast;
import com.renterix.turquazgdpr.GdprDialog;

import io.fabric.sdk.android.Fabric;

public class ActivityMain extends ActivityBase {

    /**
     * Kept in a field and reused every time the home tab is picked, whereas the other tabs get a
     * new fragment on each selection.
     */
    private FragmentRadioListStations radioListStationsFragment;

    /**
     * Anchor view for the error Snackbars; it is assigned in onCreate, so the Snackbar handlers
     * depend on onCreate having run.
     */
    private RelativeLayout mCoordinatorLayout;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // When the isVavRadyo check passes and that fragment exists, every key event goes to the
        // fragment and is reported as consumed, so the default handling, including Back, does not
        // run here.
        if (activity != null && UtilHelper.isVavRadyo(activity) && fragmentVavRadyo != null) {
            fragmentVavRadyo.dispatchKeyEvent(event);

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        activity = ActivityMain.this;
        Fabric.with(activity, new Crashlytics());

        // Resets the "PodcastAcildi" preference to false each time the activity is created.
        Preferences.save(this,"PodcastAcildi",false);

        radioListStationsFragment = new FragmentRadioListStations();
        // Both home fragments must exist before setSelectedItemId below, since the listener passes
        // one of them to replace().
        fragmentVavRadyo = new FragmentVavRadyo();

        mCoordinatorLayout = findViewById(R.id.container);
        BottomNavigationView navigation = findViewById(R.id.navigation);

        navigation.setOnNavigationItemSelectedListener(this.mOnNavigationItemSelectedListener);

        // Selecting the item calls the listener at once, which loads the home fragment into the
        // content container.
        navigation.setSelectedItemId(R.id.navigation_home);

        // The listener has already run by this point, so the home tab is shown whether or not the
        // Quran item is removed from the menu.
        if(UtilHelper.isBrivotorRadyo(activity)){
            navigation.getMenu().removeItem(R.id.navigation_listen_kur_an);
        }

        setUpView();

        // KVKK / GDPR onay diyaloğu
        boolean isGDPR = Preferences.getBoolean(this,"GDPR_IS_ACTIVE",false);
        boolean isKVKK = Preferences.getBoolean(this,"KVKK_IS_ACTIVE",false);
        String privacyPolicyUrl = Preferences.getString(this,"PRIVACY_POLICY_URL","");
        String privacyPolicyTitle = Preferences.getString(this,"PRIVACY_POLICY_TITLE","");

        // Both conditions are needed: with both flags false, or with an empty URL, no dialog is
        // built.
        if((isGDPR || isKVKK) && (privacyPolicyUrl != null && !TextUtils.isEmpty(privacyPolicyUrl))){
            GdprDialog gdprDialog = new GdprDialog(
                    this,"YOUR_APP_ID",privacyPolicyUrl,
                    privacyPolicyTitle,
                    1,
                    1,
                    isGDPR,
                    isKVKK,
                    false);

            // The dialog is only created when it is not already showing.
            if(!gdprDialog.isShowing())
                gdprDialog.create();
       }
    }

    @Subscribe
    public void handlePlaybackEvent(PlaybackEvent event) {
        // Each of the three listed playback states calls aracModuRefresh; any other value does
        // nothing.
        switch (event) {
            case PLAY:
                aracModuRefresh();
                break;
            case PAUSE:
                aracModuRefresh();
                break;
            case STOP:
                aracModuRefresh();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The register call here and the unregister call in onPause must stay paired, so handlers
        // never fire for a paused or destroyed activity.
        RadioApplication.sBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RadioApplication.sBus.unregister(this);
    }

    @Subscribe
    public void handlePlayerErrorEvent(PlayerErrorEvent event) {
        Snackbar.make(mCoordinatorLayout, event.message, Snackbar.LENGTH_SHORT).show();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // On the home tab, isBrivotorRadyo picks which home fragment to show, the
                    // navigation button is shown, and sDatabase is cleared when it exists.
                    // commitAllowingStateLoss lets the transaction run even after state has been
                    // saved, at the cost of the change possibly being lost on restore.
                    getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, UtilHelper.isBrivotorRadyo(activity) ? radioListStationsFragment : fragmentVavRadyo).commitAllowingStateLoss();
                    showNavigationButton(true);
                    if (RadioApplication.sDatabase != null)
                        RadioApplication.sDatabase.removeAll();
                    return true;
                case R.id.navigation_listen_kur_an:
                    getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, new FragmentKuranOkuma()).commitAllowingStateLoss();
                    showNavigationButton(false);
                    return true;
                case R.id.navigation_dashboard:
                    getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, new FragmentNews()).commitAllowingStateLoss();
                    showNavigationButton(false);
                    return true;
                case R.id.navigation_notifications:
                    getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, new FragmentAbout()).commitAllowingStateLoss();
                    showNavigationButton(false);
                    return true;
                case R.id.navigation_podcast:
                    try {
                        getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, new FragmentPodcast()).commitAllowingStateLoss();
                        showNavigationButton(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
            }
            // Returning false for an unknown item id tells BottomNavigationView not to mark that
            // item as selected.
            return false;
        }
    };

    @Subscribe
    public void visibleBackIcon(VisibleBackIconEvent visibleBackIcon) {

        // The message string chooses the back action. "subCategoryVisible" makes back reload a new
        // FragmentPodcast and post "homeCategoryCall". "soundCategoryVisible" makes back only post
        // "subCategoryCall" for whichever subscriber handles it. Any other message leaves the back
        // icon untouched.
        if (visibleBackIcon.message.equals("subCategoryVisible")) {

            findViewById(R.id.imageViewBackButton).setVisibility(View.VISIBLE);
            findViewById(R.id.imageViewBackButton).setOnClickListener(v -> {
                getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, new FragmentPodcast()).commit();
                showNavigationButton(false);
                // The event is posted on the same bus this activity listens on, so other
                // subscribers learn that the podcast home category is shown again.
                RadioApplication.sBus.post(new VisibleBackIconEvent("homeCategoryCall"));
            });
        } else if(visibleBackIcon.message.equals("soundCategoryVisible")){
            findViewById(R.id.imageViewBackButton).setVisibility(View.VISIBLE);
            findViewById(R.id.imageViewBackButton).setOnClickListener(v -> {
                RadioApplication.sBus.post(new VisibleBackIconEvent("subCategoryCall"));
            });
        }
    }

    @Subscribe
    public void handleDiscoverErrorEvent(DiscoverErrorEvent event) {
        // Follows the same Snackbar path as player errors, using the message carried by the event.
        Snackbar.make(mCoordinatorLayout, event.message, Snackbar.LENGTH_SHORT).show();
    }


}
