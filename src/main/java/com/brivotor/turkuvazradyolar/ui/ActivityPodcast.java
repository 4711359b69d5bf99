/*
 * Reuses the car-mode screen whole, inheriting its layout, bus registration, track-feed swap and
 * play/pause toggle, and only takes away the station-stepping buttons.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.os.Bundle;
import android.view.View;

import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.squareup.otto.Subscribe;

/**
 * The playing podcast episode (title, category name, image) with play/pause: car mode's screen
 * without previous and next.
 */
public class ActivityPodcast extends ActivityRadioDetail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden after super.onCreate, which has already set the layout and attached the click
        // listener to both; gone buttons cannot be tapped, so the previous and next branches of
        // onClick never run here.
        findViewById(R.id.imageViewDetailGeri).setVisibility(View.GONE);
        findViewById(R.id.imageViewDetailIleri).setVisibility(View.GONE);
    }

    /** Otto finds only the subscribers that the registered class itself declares. */
    @Subscribe
    @Override
    public void handlePlaybackEvent(PlaybackEvent event) {
        super.handlePlaybackEvent(event);
    }
}
