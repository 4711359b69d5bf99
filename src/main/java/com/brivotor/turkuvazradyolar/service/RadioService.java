/*
 * A bus-driven player run as a started, unbound service. PlaybackEvent commands arrive through
 * Otto; play() reuses or resets one MediaPlayer and prepares the selected station's stream
 * asynchronously. setState mirrors each change into sDatabase.playbackState, the notification and
 * the noisy-audio receiver. Errors go back over the bus as PlayerErrorEvent plus STOP, so every
 * stop runs through stop(). The player, mPlayerStation and mPrepared must change together, or
 * play()'s same-station shortcut would resume the wrong stream.
 */
package com.brivotor.turkuvazradyolar.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.event.DismissNotificationEvent;
import com.brivotor.turkuvazradyolar.event.HeadphoneDisconnectEvent;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.event.PlayerErrorEvent;
import com.brivotor.turkuvazradyolar.event.adapter.BroadcastToEventAdapter;
import com.brivotor.turkuvazradyolar.model.Station;
import com.squareup.otto.Subscribe;

/**
 * The player: streams the selected station on the bus's PLAY, pauses and stops it, keeps
 * sDatabase.playbackState and the media notification, and posts PlayerErrorEvent when the stream
 * fails. Unplugged headphones pause it while it plays.
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private MediaSessionCompat mMediaSession;
    private RadioNotificationManager mNotificationManager;
    private MediaPlayer mPlayer;
    /** The station whose stream the player holds, and whether it is ready to start. */
    private Station mPlayerStation;
    /**
     * Set only in onPrepared; MediaPlayer refuses start before preparation, so play() checks this
     * flag first.
     */
    private boolean mPrepared;
    /**
     * A subclass of its own, so that the notification's explicit intents, which name
     * BroadcastToEventAdapter, reach only the manifest's receiver and not this one too.
     */
    private final BroadcastToEventAdapter mNoisyReceiver = new BroadcastToEventAdapter() {
    };
    /**
     * Tracks registration so the receiver is never registered twice, nor unregistered when absent,
     * which Android rejects with an exception.
     */
    private boolean mNoisyRegistered;

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaSession = new MediaSessionCompat(this, RadioService.class.getSimpleName());
        mMediaSession.setActive(true);
        // Registered after the session exists, since a PLAY handled at once reaches setState,
        // which hands the session to the notification manager.
        RadioApplication.sBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service if it is killed; the intent is not
        // read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        RadioApplication.sBus.unregister(this);
        // Releases the player and hides the notification before the session that the notification
        // was built with is released.
        stop();
        mMediaSession.release();
        super.onDestroy();
    }

    @Subscribe
    public void handlePlaybackEvent(PlaybackEvent event) {
        switch (event) {
            case PLAY:
                play();
                break;
            case PAUSE:
                // Without a player there is nothing to pause, and the state stays as it was.
                if (mPlayer == null) break;
                if (mPlayer.isPlaying()) mPlayer.pause();
                // Set even while the stream is still preparing, so onPrepared then sees PAUSE and
                // does not start.
                setState(PlaybackEvent.PAUSE);
                break;
            case STOP:
                stop();
                break;
        }
    }

    @Subscribe
    public void handleHeadphoneDisconnectEvent(HeadphoneDisconnectEvent event) {
        // Pauses only while playing; posting PAUSE instead of pausing directly keeps the change on
        // the usual path through handlePlaybackEvent.
        if (RadioApplication.sDatabase.playbackState == PlaybackEvent.PLAY) {
            RadioApplication.sBus.post(PlaybackEvent.PAUSE);
        }
    }

    @Subscribe
    public void handleDismissNotificationEvent(DismissNotificationEvent event) {
        RadioApplication.sBus.post(PlaybackEvent.STOP);
    }

    private void play() {
        Station station = RadioApplication.sDatabase.selectedStation;
        if (station == null) return;
        // Same name and stream, so it resumes instead of preparing again; if preparation is still
        // running, only PLAY is recorded and onPrepared starts the stream.
        if (mPlayer != null && station.equals(mPlayerStation)) {
            if (mPrepared) mPlayer.start();
            setState(PlaybackEvent.PLAY);
            return;
        }
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnErrorListener(this);
        } else {
            // reset returns the player to idle so a new data source can be set, keeping the
            // listeners attached above.
            mPlayer.reset();
        }
        mPlayerStation = station;
        // Cleared so that a repeated PLAY for this station waits for onPrepared instead of calling
        // start on an unprepared player.
        mPrepared = false;
        try {
            mPlayer.setDataSource(station.streamURL);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            fail(e.toString());
            return;
        }
        // The state is PLAY while the stream is still preparing; onPrepared relies on this to
        // start playback.
        setState(PlaybackEvent.PLAY);
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Cleared so that the next PLAY builds a new player, even for the same station.
        mPlayerStation = null;
        setState(PlaybackEvent.STOP);
    }

    /** The STOP that follows the error reaches this player too, which then stops. */
    private void fail(String message) {
        // The error is posted first, then STOP, so subscribers see the message before the stopped
        // state.
        RadioApplication.sBus.post(new PlayerErrorEvent(message));
        RadioApplication.sBus.post(PlaybackEvent.STOP);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mPrepared = true;
        // Starts only if PLAY is still wanted; after a PAUSE during preparation the stream stays
        // prepared but silent until the next PLAY.
        if (RadioApplication.sDatabase.playbackState == PlaybackEvent.PLAY) mediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail("Yayın açılamadı (" + what + ", " + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call a
        // completion listener.
        return true;
    }

    private void setState(PlaybackEvent state) {
        RadioApplication.sDatabase.playbackState = state;
        if (state == PlaybackEvent.STOP) {
            if (mNotificationManager != null) mNotificationManager.hideNotification();
        } else {
            // Created lazily on the first PLAY or PAUSE and kept for the life of the service.
            if (mNotificationManager == null) mNotificationManager = new RadioNotificationManager(this, mMediaSession);
            mNotificationManager.setStation(RadioApplication.sDatabase.selectedStation);
            mNotificationManager.setPlaybackState(state);
        }
        // The noisy receiver is registered only in PLAY: PLAY registers it, PAUSE or STOP
        // unregisters it, and a second PLAY does nothing because of the flag.
        if (state == PlaybackEvent.PLAY && !mNoisyRegistered) {
            registerReceiver(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            mNoisyRegistered = true;
        } else if (state != PlaybackEvent.PLAY && mNoisyRegistered) {
            unregisterReceiver(mNoisyReceiver);
            mNoisyRegistered = false;
        }
    }
}
