/*
 * Builds and posts one media-style playback notification for the current station and keeps it in
 * step with playback. The constructor prepares one broadcast pending intent per control action,
 * each sent to BroadcastToEventAdapter, plus one that opens ActivityMain, and then posts at once.
 * Each setter stores its value into the shared station, playback-state or extra-text field and
 * rebuilds the whole notification through showNotification. Every rebuild posts under the same ID,
 * replacing the previous notification, and may post a second time once Picasso has loaded the
 * selected station's logo.
 */
package com.brivotor.turkuvazradyolar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.session.MediaSession;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.event.adapter.BroadcastToEventAdapter;
import com.brivotor.turkuvazradyolar.metadata.UtilHelper;
import com.brivotor.turkuvazradyolar.model.Station;
import com.brivotor.turkuvazradyolar.ui.ActivityMain;

public class RadioNotificationManager {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";
    private final String PRIMARY_CHANNEL = "PRIMARY_CHANNEL_ID";
    private final String PRIMARY_CHANNEL_NAME = "PRIMARY";

    /**
     * Action strings carried by the broadcast pending intents; BroadcastToEventAdapter receives
     * them when a notification button is pressed or the notification is swiped away.
     */
    public static final String ACTION_NOTIFICATION_PLAY = "com.brivotor.turkuvazradyolar.ACTION_NOTIFICATION_PLAY";
    public static final String ACTION_NOTIFICATION_PAUSE = "com.brivotor.turkuvazradyolar.ACTION_NOTIFICATION_PAUSE";
    public static final String ACTION_NOTIFICATION_DISMISS = "com.brivotor.turkuvazradyolar.ACTION_NOTIFICATION_DISMISS";
    public static final String ACTION_NOTIFICATION_ILERI = "com.brivotor.turkuvazradyolar.ACTION_NOTIFICATION_ILERI";
    public static final String ACTION_NOTIFICATION_GERI = "com.brivotor.turkuvazradyolar.ACTION_NOTIFICATION_GERI";

    private NotificationManager mNotificationManager;

    private PendingIntent mPlayIntent;
    private PendingIntent mPauseIntent;
    private PendingIntent mDismissIntent;
    private PendingIntent mMainIntent;
    private PendingIntent mIleriIntent;
    private PendingIntent mGeriIntent;

    private MediaSessionCompat mMediaSession;
    private Notification mNotification;
    private Context mContext;

    private String mExtraText;

    /**
     * Starts as an empty station so that a rebuild before setStation reads empty strings instead
     * of a null station.
     */
    private Station mStation = new Station("", "", "", "", "", "", false, false);

    /**
     * Defaults to PLAY, so the first notification shows a pause button and is ongoing.
     */
    private PlaybackEvent mPlaybackState = PlaybackEvent.PLAY;

    RadioNotificationManager(Context context, MediaSessionCompat mediaSession) {
        this.mContext = context;
        this.mMediaSession = mediaSession;

        // All five intents share request code 1. They remain distinct PendingIntents because their
        // actions differ, and Android compares the action when matching intents.
        mPlayIntent = createBroadcastIntent(ACTION_NOTIFICATION_PLAY);
        mPauseIntent = createBroadcastIntent(ACTION_NOTIFICATION_PAUSE);
        mDismissIntent = createBroadcastIntent(ACTION_NOTIFICATION_DISMISS);
        mIleriIntent = createBroadcastIntent(ACTION_NOTIFICATION_ILERI);
        mGeriIntent = createBroadcastIntent(ACTION_NOTIFICATION_GERI);

        Intent mainIntent = new Intent(mContext, ActivityMain.class);
        // Together these flags start ActivityMain in a fresh task, clearing whatever task held it,
        // when the notification body is tapped.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mMainIntent = PendingIntent.getActivity(mContext, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Must be set before showNotification below, which posts through it.
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification();
    }

    private PendingIntent createBroadcastIntent(String action) {
        Intent intent = new Intent(mContext, BroadcastToEventAdapter.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification() {
        Notification.MediaStyle style;

        // Example: with mExtraText null and a station slogan set, the slogan becomes the content
        // text. setExtraText replaces it until clearExtraText restores the slogan.
        String extraText = mExtraText;

        if (extraText == null) {
            extraText = mStation.slogan;
        }

        Notification.Builder builder = new Notification.Builder(mContext)
                .setLargeIcon((Bitmap) null)
                .setSmallIcon(R.drawable.renterix_logo)
                .setContentTitle(mStation.name)
                .setContentText(extraText)
                .setContentIntent(mMainIntent)
                .setDeleteIntent(mDismissIntent)
                .setWhen(0)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOnlyAlertOnce(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The framework MediaStyle needs the platform token, so the compat session's token is
            // unwrapped here.
            MediaSession.Token token = (MediaSession.Token) mMediaSession.getSessionToken().getToken();

            // Compact-view indices refer to actions in the order they are added. For the Brivotor
            // radio variant these are previous (0), play/pause (1) and next (2). Other variants
            // add only play/pause, so only index 0 is shown.
            style = new Notification.MediaStyle()
                    .setMediaSession(token)
                    .setShowActionsInCompactView(0, 1, 2);

            if (!UtilHelper.isBrivotorRadyo(mContext)) {
                style = new Notification.MediaStyle().setMediaSession(token).setShowActionsInCompactView(0);
            }
            if (UtilHelper.isBrivotorRadyo(mContext)) {
                builder.addAction(R.drawable.ic_skip_previous_black_32dp, mContext.getString(R.string.geri), mGeriIntent).setOngoing(true);
            }
            if (mPlaybackState == PlaybackEvent.PLAY) {
                builder.addAction(R.drawable.ic_pause_black_32dp, mContext.getString(R.string.pause), mPauseIntent).setOngoing(true);
            } else {
                builder.addAction(R.drawable.ic_play_arrow_black_32dp, mContext.getString(R.string.play), mPlayIntent).setOngoing(false);
            }
            if (UtilHelper.isBrivotorRadyo(mContext)) {
                builder.addAction(R.drawable.ic_skip_next_black_32dp, mContext.getString(R.string.ileri), mIleriIntent).setOngoing(true);
            }

            // This final call decides the ongoing flag, whatever the addAction chain set before
            // it. The flag is true only while playing, so a paused notification can be swiped
            // away, which sends the dismiss broadcast.
            if (mPlaybackState == PlaybackEvent.PLAY) {
                builder.setOngoing(true);
            } else {
                builder.setOngoing(false);
            }

            builder.setStyle(style)
                    .setCategory(Notification.CATEGORY_TRANSPORT)
                    .setShowWhen(false);

        } else {
            // Before Lollipop, a custom layout with a single play/pause button is used instead of
            // MediaStyle actions.
            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.notification_playback_controls);

            views.setTextViewText(R.id.title, mStation.name);
            views.setTextViewText(R.id.extra_info, extraText);

            if (mPlaybackState == PlaybackEvent.PLAY) {
                views.setImageViewResource(R.id.play_pause, R.drawable.ic_pause);
                views.setOnClickPendingIntent(R.id.play_pause, mPauseIntent);
                builder.setOngoing(true);
            } else {
                views.setImageViewResource(R.id.play_pause, R.drawable.ic_play);
                views.setOnClickPendingIntent(R.id.play_pause, mPlayIntent);
                builder.setOngoing(false);
            }

            builder.setContent(views);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created once with low importance; later rebuilds find it and only
            // attach its ID.
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                String name = mContext.getString(R.string.channel);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);

                mNotificationManager.createNotificationChannel(channel);
            }

            builder.setChannelId(CHANNEL_ID);
        }

        // Picasso needs a target view, so a throwaway ImageView receives the logo before it is
        // copied into the builder as a bitmap.
        final ImageView radioLogo = new ImageView(mContext);

        // The logo comes from the database's selected station, not from mStation.
        if (RadioApplication.sDatabase.selectedStation != null) {

            // Any exception raised while starting the load is printed and swallowed, so the
            // notification below is still posted.
            try {
                String imageURL = RadioApplication.sDatabase.selectedStation.imageURL;

                if (imageURL == null) {
                    imageURL = "";
                }

                // The load is asynchronous. The plain notification is posted below first, and
                // onSuccess later rebuilds from the same builder and reposts under the same ID
                // with the logo as the large icon.
                Picasso.get().load(imageURL)
                        .into(radioLogo, new Callback() {
                            @Override
                            public void onSuccess() {
                                radioLogo.setBackgroundColor(Color.BLACK);
                                Bitmap radioIcon = ((BitmapDrawable)radioLogo.getDrawable()).getBitmap();
                                builder.setLargeIcon(radioIcon);

                                mNotification = builder.build();

                                mNotificationManager.notify(getNotificationId(), mNotification);
                            }

                            @Override
                            public void onError(Exception e) {
                                // On failure, the notification already posted without a logo stays
                                // as it is.
                                Log.d("<*>TMG", "" + e.toString());
                            }
                        });

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mNotification = builder.build();

        mNotificationManager.notify(getNotificationId(), mNotification);
    }

    /**
     * Removes the posted notification by its fixed ID; a later setter call will post it again.
     */
    void hideNotification() {
        mNotificationManager.cancel(getNotificationId());
    }

    void setStation(Station station) {
        this.mStation = station;

        showNotification();
    }

    void setPlaybackState(PlaybackEvent playbackState) {
        this.mPlaybackState = playbackState;

        showNotification();
    }

    void setExtraText(String extraText) {
        this.mExtraText = extraText;

        showNotification();
    }

    void clearExtraText() {
        this.mExtraText = null;

        showNotification();
    }

    /**
     * Returns the last notification built, either by the rebuild or by the logo callback.
     */
    Notification getNotification() {
        return mNotification;
    }

    int getNotificationId() {
        return NOTIFICATION_ID;
    }
}
