/*
 * Shows the selected station from the shared database and drives playback by posting events on the
 * bus or calling the application's station steppers. While resumed it is a bus subscriber and also
 * the application's single track listener, taking that slot from whoever held it and handing it
 * back on pause. Every redraw reads RadioApplication.sDatabase, so the event passed in only picks
 * the play or pause icon; titles and logo always come from the selected station.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.event.TrackRadioListener;
import com.brivotor.turkuvazradyolar.model.Station;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

/**
 * Car mode: the selected station (its track or name, artist or slogan, logo) with play/pause,
 * previous and next, following the bus and, while shown, the track feed.
 */
public class ActivityRadioDetail extends AppCompatActivity implements View.OnClickListener, TrackRadioListener {

    private ImageView imageViewDetailLogo, imageViewDetailPlay;
    private TextView textViewDetailTitle, textViewDetailSub;
    /** The feed's listener before this screen was shown (the playback bar), given back on pause. */
    private TrackRadioListener previousTrackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_detail);
        imageViewDetailLogo = findViewById(R.id.imageViewDetailLogo);
        imageViewDetailPlay = findViewById(R.id.imageViewDetailPlay);
        textViewDetailTitle = findViewById(R.id.textViewDetailTitle);
        textViewDetailSub = findViewById(R.id.textViewDetailSub);
        // All four buttons share this activity as listener, and onClick tells them apart by id;
        // the play button is the fallthrough case.
        for (int id : new int[]{R.id.imageViewBackButton, R.id.imageViewDetailPlay, R.id.imageViewDetailGeri, R.id.imageViewDetailIleri}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration and the listener swap happen on every resume and are undone on every pause,
        // so only a visible screen receives events and track updates.
        RadioApplication.sBus.register(this);
        previousTrackListener = RadioApplication.trackRadioListener;
        RadioApplication.trackRadioListener = this;
        // Events posted while paused were missed, so the screen is brought up to date from the
        // stored state instead of waiting for the next event.
        handlePlaybackEvent(RadioApplication.sDatabase.playbackState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RadioApplication.sBus.unregister(this);
        // Restores the listener captured on resume; if none was set then, the slot goes back to
        // null.
        RadioApplication.trackRadioListener = previousTrackListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imageViewBackButton) {
            finish();
        } else if (id == R.id.imageViewDetailGeri) {
            RadioApplication.geriRadio();
        } else if (id == R.id.imageViewDetailIleri) {
            RadioApplication.nextRadio();
        } else {
            // The toggle reads the stored state, not the icon: PLAY posts PAUSE, and any other
            // state, including one never set, posts PLAY.
            RadioApplication.sBus.post(RadioApplication.sDatabase.playbackState == PlaybackEvent.PLAY ? PlaybackEvent.PAUSE : PlaybackEvent.PLAY);
        }
    }

    @Subscribe
    public void handlePlaybackEvent(PlaybackEvent event) {
        // Pause icon only while the event is PLAY; every other event shows play.
        imageViewDetailPlay.setImageResource(event == PlaybackEvent.PLAY ? R.drawable.pause_big_button : R.drawable.play_big_button);
        refreshSelectRadioTrack();
        Station station = RadioApplication.sDatabase.selectedStation;
        // With no station or an empty image URL, Picasso is not asked and the logo keeps what it
        // showed before.
        if (station != null && !TextUtils.isEmpty(station.imageURL)) Picasso.get().load(station.imageURL).into(imageViewDetailLogo);
    }

    @Override
    public void refreshSelectRadioTrack() {
        Station station = RadioApplication.sDatabase.selectedStation;
        // With no selected station the texts stay as they were.
        if (station == null) return;
        // SI and SO take precedence when non-empty; an empty or null value falls back to the
        // station's name and slogan.
        textViewDetailTitle.setText(TextUtils.isEmpty(station.SI) ? station.name : station.SI);
        textViewDetailSub.setText(TextUtils.isEmpty(station.SO) ? station.slogan : station.SO);
    }
}
