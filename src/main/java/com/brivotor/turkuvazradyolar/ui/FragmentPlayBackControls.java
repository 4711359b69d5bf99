/*
 * Drives the playback bar: the floating button asks for play or pause by posting a PlaybackEvent
 * on the Otto bus, and the fragment listens to that bus between onResume and onPause. On resume it
 * replays the stored playbackState, so the bar catches up with any change made while it was not
 * listening. Each event changes the button icon and either refreshes the selected station's title,
 * subtitle and image or hides the bar. The fragment also registers itself as
 * RadioApplication.trackRadioListener so other code can ask it to refresh the track text.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.event.TrackRadioListener;
import com.brivotor.turkuvazradyolar.metadata.UtilHelper;

import io.fabric.sdk.android.Fabric;

public class FragmentPlayBackControls extends Fragment implements View.OnClickListener, TrackRadioListener {

    private Drawable mPauseDrawable;
    private Drawable mPlayDrawable;
    private FloatingActionButton mFloatingActionButton;
    private ImageView imageViewPlayBack;
    private TextView textViewPlayBackSub;
    private TextView textViewPlayBack;

    private Activity activity;

    private RelativeLayout relativeLayoutPlayBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playback_controls, container, false);

        activity = getActivity();
        Fabric.with(activity, new Crashlytics());

        mFloatingActionButton = view.findViewById(R.id.fab);
        textViewPlayBack = view.findViewById(R.id.textViewPlayBack);
        textViewPlayBackSub = view.findViewById(R.id.textViewPlayBackSub);
        imageViewPlayBack = view.findViewById(R.id.imageViewPlayBack);
        relativeLayoutPlayBack = view.findViewById(R.id.relativeLayoutPlayBack);

        mFloatingActionButton.setOnClickListener(this);

        // Both icons are loaded once here, and handlePlaybackEvent only switches between them.
        mPlayDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_play);
        mPauseDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause);

        // Hidden at creation for the Vav build. PLAY and PAUSE show it again only when
        // isBrivotorRadyo holds.
        if (UtilHelper.isVavRadyo(activity)) {
            relativeLayoutPlayBack.setVisibility(View.GONE);

        }

        // Stored in a static field so other code can call refreshSelectRadioTrack on this
        // fragment, until onDestroyView clears it.
        RadioApplication.trackRadioListener = this;

        // Tapping the bar opens the radio detail screen.
        relativeLayoutPlayBack.setOnClickListener(view1 -> startActivity(new Intent(getActivity(), ActivityRadioDetail.class)));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared only if the field still points here, so a newer instance that has already
        // registered stays in place.
        if (RadioApplication.trackRadioListener == this) RadioApplication.trackRadioListener = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so events are handled only while the
        // fragment is in the foreground.
        RadioApplication.sBus.register(this);
        // Called after registering so the stored state brings the bar up to date with anything
        // posted while paused.
        refreshUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        RadioApplication.sBus.unregister(this);
    }

    private void refreshUi() {

        // Nothing is changed when no state has been stored yet.
        if (RadioApplication.sDatabase != null && RadioApplication.sDatabase.playbackState != null) {
            handlePlaybackEvent(RadioApplication.sDatabase.playbackState);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // PLAY toggles to PAUSE, and any other state, including PAUSE, STOP or null, toggles
            // to PLAY. Failures such as a null sDatabase are printed and nothing is posted.
            if (RadioApplication.sDatabase.playbackState == PlaybackEvent.PLAY) {
                RadioApplication.sBus.post(PlaybackEvent.PAUSE);
            } else {
                RadioApplication.sBus.post(PlaybackEvent.PLAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the texts, then loads the station image. The outer catch swallows anything
     * silently.
     */
    private void setRadioView() {
        try {

            refreshSelectRadioTrack();

            try {
                // A null selectedStation throws NullPointerException here, which is caught and
                // printed, and the old image stays.
                Picasso.get()
                        .load(RadioApplication.sDatabase.selectedStation.imageURL)
                        .into(imageViewPlayBack);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Called both by the bus and directly from refreshUi with the stored state.
     */
    @Subscribe
    public void handlePlaybackEvent(PlaybackEvent newState) {

        // PLAY and PAUSE show the bar only for the Brivotor app. STOP hides it for every app.
        switch (newState) {
            case PLAY:
                mFloatingActionButton.setImageDrawable(mPauseDrawable);

                setRadioView();

                if (UtilHelper.isBrivotorRadyo(activity)) {
                    relativeLayoutPlayBack.setVisibility(View.VISIBLE);

                }

                break;
            case PAUSE:
                mFloatingActionButton.setImageDrawable(mPlayDrawable);

                setRadioView();

                if (UtilHelper.isBrivotorRadyo(activity)) {
                    relativeLayoutPlayBack.setVisibility(View.VISIBLE);

                }
                break;
            case STOP:
                // STOP resets the icon and hides the bar without refreshing the texts or the
                // image.
                mFloatingActionButton.setImageDrawable(mPlayDrawable);

                relativeLayoutPlayBack.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void refreshSelectRadioTrack() {
        try {
            // The title uses SI and falls back to name when SI is null or empty; the subtitle does
            // the same with SO and slogan. For example, SI "" with name "Radio A" shows "Radio A".
            String title = (RadioApplication.sDatabase.selectedStation.SI == null || RadioApplication.sDatabase.selectedStation.SI.equals("")) ?
                    RadioApplication.sDatabase.selectedStation.name :
                    RadioApplication.sDatabase.selectedStation.SI;

            String subtitle = (RadioApplication.sDatabase.selectedStation.SO == null || RadioApplication.sDatabase.selectedStation.SO.equals("")) ?
                    RadioApplication.sDatabase.selectedStation.slogan :
                    RadioApplication.sDatabase.selectedStation.SO;

            // If selectedStation or sDatabase is null, the exception is swallowed and both views
            // keep their old text.
            textViewPlayBack.setText(title);
            textViewPlayBackSub.setText(subtitle);
            Log.d("<*>TurkuvzRadyo", "title :" + title + " - subtitle :" + subtitle);
        } catch (Exception e) {

        }
    }
}
