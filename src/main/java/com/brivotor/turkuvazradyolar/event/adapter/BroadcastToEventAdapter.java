/*
 * Turns system and notification broadcasts into app actions. The headphone broadcast and the
 * dismiss, play and pause notification actions become events posted on the shared
 * RadioApplication.sBus, while next and back call RadioApplication directly.
 */
package com.brivotor.turkuvazradyolar.event.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.event.DismissNotificationEvent;
import com.brivotor.turkuvazradyolar.event.HeadphoneDisconnectEvent;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.service.RadioNotificationManager;

public class BroadcastToEventAdapter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(BroadcastToEventAdapter.class.getSimpleName(), "onReceive: " + intent.getAction());
        // The action must be non-null, because switching on a null String throws
        // NullPointerException; actions not listed match no case and are ignored.
        switch (intent.getAction()) {
            // Android sends this when audio is about to move to the speaker, such as when
            // headphones are unplugged.
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                RadioApplication.sBus.post(new HeadphoneDisconnectEvent());
                break;
            // The notification's actions, under the names RadioNotificationManager sends them by.
            case RadioNotificationManager.ACTION_NOTIFICATION_DISMISS:
                RadioApplication.sBus.post(new DismissNotificationEvent());
                break;
            case RadioNotificationManager.ACTION_NOTIFICATION_PAUSE:
                RadioApplication.sBus.post(PlaybackEvent.PAUSE);
                break;
            case RadioNotificationManager.ACTION_NOTIFICATION_PLAY:
                RadioApplication.sBus.post(PlaybackEvent.PLAY);
                break;
            // These two bypass the bus and change station straight away through static methods.
            case RadioNotificationManager.ACTION_NOTIFICATION_ILERI:
                RadioApplication.nextRadio();
                break;
            case RadioNotificationManager.ACTION_NOTIFICATION_GERI:
                RadioApplication.geriRadio();
                break;
        }
    }
}
