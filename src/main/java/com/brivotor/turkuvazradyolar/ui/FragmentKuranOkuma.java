/*
 * Builds a station for the recitation stream on each view creation and lets one button start or
 * pause it through the shared player state. Playing means making that station the database's
 * selected station and posting PLAY on the bus. The icon is redrawn from the stored selection and
 * playback state on resume and whenever the bus reports a change while the fragment is resumed.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.model.Station;
import com.squareup.otto.Subscribe;

/**
 * The Kur'an tab: plays the recitation stream that the config names (kuranOkuma) through the
 * player.
 */
public class FragmentKuranOkuma extends Fragment {

    private ImageView imageViewKuranPlay;
    private Station kuran;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kuran_okuma, container, false);
        String title = getString(R.string.kuran_title);
        // The stream comes from the saved "kuranOkuma" value, empty if none was stored; the
        // localized title serves both as the station's name and as the heading.
        kuran = new Station("", "", title, Preferences.getString(getActivity(), "kuranOkuma", ""), "", "", false, false);
        ((TextView) view.findViewById(R.id.textViewKuranTitle)).setText(title);
        imageViewKuranPlay = view.findViewById(R.id.imageViewKuranPlay);
        imageViewKuranPlay.setOnClickListener(v -> {
            // Pause is posted only while this station is the one playing; if another station
            // plays, a tap switches playback to the recitation.
            if (isPlaying()) {
                RadioApplication.sBus.post(PlaybackEvent.PAUSE);
            } else {
                // The selection is set before PLAY is posted, so any handler of the event already
                // sees the recitation as selected.
                RadioApplication.sDatabase.selectedStation = kuran;
                RadioApplication.sBus.post(PlaybackEvent.PLAY);
            }
        });
        return view;
    }

    private boolean isPlaying() {
        // Depends on Station.equals to match the selected station with the one built here; another
        // station playing counts as not playing.
        return kuran.equals(RadioApplication.sDatabase.selectedStation) && RadioApplication.sDatabase.playbackState == PlaybackEvent.PLAY;
    }

    @Override
    public void onResume() {
        super.onResume();
        RadioApplication.sBus.register(this);
        // Brings the icon in line with state that changed while the fragment was paused.
        handlePlaybackEvent(RadioApplication.sDatabase.playbackState);
    }

    @Override
    public void onPause() {
        super.onPause();
        RadioApplication.sBus.unregister(this);
    }

    @Subscribe
    public void handlePlaybackEvent(PlaybackEvent event) {
        // The event value is ignored; the icon comes from isPlaying, so a PLAY for another station
        // still shows play.
        imageViewKuranPlay.setImageResource(isPlaying() ? R.drawable.pause_big_button : R.drawable.play_big_button);
    }
}
