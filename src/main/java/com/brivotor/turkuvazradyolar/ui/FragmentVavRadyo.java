/*
 * Shows the station currently selected in RadioApplication.sDatabase, with its title, subtitle and
 * image, a play/pause button, a music-volume seek bar and a dialog for sending a message.
 * onCreateView wires the views and then takes one of two paths. If stations are already loaded, it
 * shows the selected station and starts a timer that keeps the subtitle fresh. Otherwise
 * getStationList discovers stations and does the same on completion. Between onResume and onPause
 * the fragment is registered on sBus, and PlaybackEvent drives the play/pause icon. The seek bar's
 * range equals the music stream's levels, and every progress change is written straight to
 * AudioManager.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.brivotor.turkuvazradyolar.R;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.discover.RetroClient;
import com.brivotor.turkuvazradyolar.event.BufferEvent;
import com.brivotor.turkuvazradyolar.event.DatabaseEvent;
import com.brivotor.turkuvazradyolar.event.DiscoverErrorEvent;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;
import com.brivotor.turkuvazradyolar.event.SelectStationEvent;
import com.brivotor.turkuvazradyolar.metadata.UtilHelper;
import com.brivotor.turkuvazradyolar.model.MesajGonderResponse;
import com.brivotor.turkuvazradyolar.model.Station;
import com.renterix.sdk.RenterixAnalitik;
import com.renterix.sdk.RenterixParameter;

import io.fabric.sdk.android.Fabric;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click and seek-bar listener, so onClick dispatches on view id for every
 * button, including the send button inside the dialog built by openMesajGonderPopup.
 */
public class FragmentVavRadyo extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = FragmentRadioListStations.class.getSimpleName();
    private ImageView imageAracModu, imageMesajGonder, imageButtonPlayWithPause, imageButtonIleri, imageButtonGeri, imageRadioImage, imageViewBackButton;
    private SeekBar seekBar;
    private AudioManager audioManager;
    private TextView textViewStationTitle, textViewStationSubTitle;
    private CardView cardViewRadioImage;
    private Activity activity;

    /**
     * volume holds a music-stream level read from AudioManager. maxVolume is the stream's top
     * level and becomes the seek bar maximum, so one seek bar step equals one stream level.
     */
    private int volume = 0, maxVolume = 0;

    /**
     * The Handler binds to the looper of the thread that builds the fragment, so timer ticks
     * posted through it update views on that thread instead of the Timer's own thread.
     */
    private Handler mTimerHandler = new Handler();
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Disposable mSearchSubscription;
    private ProgressDialog progress;
    private Dialog dialogMesajGonder;
    private Button buttonMesaGonder;
    private EditText editTextMesajGonderAdSoyad, editTextMesajGonderText;
    /**
     * The default 10 is replaced in onCreateView by RadioApplication.getStationVersion.
     */
    private int stationVersion = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vav_radyo, container, false);
        activity = getActivity();
        Fabric.with(activity, new Crashlytics());
        stationVersion = RadioApplication.getStationVersion(activity);

        // The stream range and current level are read once, before the seek bar below is
        // configured from them.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        imageAracModu = view.findViewById(R.id.imageAracModu);
        imageMesajGonder = view.findViewById(R.id.imageMesajGonder);
        imageButtonPlayWithPause = view.findViewById(R.id.imageButtonPlayWithPause);
        cardViewRadioImage = view.findViewById(R.id.cardViewRadioImage);
        imageRadioImage = view.findViewById(R.id.imageRadioImage);
        imageButtonIleri = view.findViewById(R.id.imageButtonIleri);
        imageButtonGeri = view.findViewById(R.id.imageButtonGeri);
        textViewStationTitle = view.findViewById(R.id.textViewStationTitle);
        textViewStationSubTitle = view.findViewById(R.id.textViewStationSubTitle);
        seekBar = view.findViewById(R.id.seekBar);
        imageViewBackButton = view.findViewById(R.id.imageViewBackButton);
        // The image card becomes a square 80% of screen width; for example, a 1080 px wide screen
        // gives an 864 x 864 card.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int cardSize = (int) (screenWidth * 0.8);
        cardViewRadioImage.setLayoutParams(new LinearLayout.LayoutParams(cardSize, cardSize));

        // The max is set before the progress so the initial level is not clamped against the seek
        // bar's previous maximum.
        seekBar.setMax(maxVolume);
        seekBar.setProgress(volume);

        imageButtonGeri.setOnClickListener(this);
        imageButtonIleri.setOnClickListener(this);
        imageMesajGonder.setOnClickListener(this);
        imageAracModu.setOnClickListener(this);
        // The listener is attached after setProgress, so the initial sync does not write the
        // volume back to AudioManager.
        seekBar.setOnSeekBarChangeListener(this);
        imageViewBackButton.setOnClickListener(this);
        imageButtonPlayWithPause.setOnClickListener(this);

        imageMesajGonder.setVisibility(View.VISIBLE);
        imageViewBackButton.setVisibility(View.VISIBLE);

        // One progress dialog is reused for every send. It cannot be cancelled by the user, so it
        // stays up until a callback in mesajGonder dismisses it.
        progress = new ProgressDialog(activity);
        progress.setMessage("Mesajınız Gönderiliyor...");
        progress.setCancelable(false);

        new RenterixAnalitik(activity).sendEvent(RenterixParameter.Home_Views);

        // If stations are already loaded, the screen is filled right away and the subtitle timer
        // starts. Otherwise getStationList loads them and does both on completion, but only when
        // UtilHelper.isVavRadyo is true.
        if (RadioApplication.sDatabase.getStations() != null && RadioApplication.sDatabase != null && RadioApplication.sDatabase.getStations().size() != 0) {
            refreshSelectedRadio();
            startTimer();
        } else {
            getStationList();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The subtitle timer and the discovery subscription are stopped so neither writes to this
        // view's widgets after it is destroyed.
        stopTimer();
        if (mSearchSubscription != null) mSearchSubscription.dispose();
        super.onDestroyView();
    }

    /**
     * cancel stops future runs and purge drops cancelled tasks from the queue. mTimer is not
     * cleared, and cancelling the same Timer again is harmless.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    // Periodically refreshes the subtitle with the current song info or the station slogan
    private void startTimer() {
        // Any running timer is cancelled first, so repeated calls never leave two timers writing
        // the subtitle.
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            public void run() {
                // A TimerTask runs on the Timer's background thread, so the view update is posted
                // to mTimerHandler.
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        try {
                            // SI is shown when non-null, otherwise slogan. Any exception, such as
                            // no station being selected, is swallowed so it cannot crash the
                            // posting thread or stop later ticks.
                            textViewStationSubTitle.setText(RadioApplication.sDatabase.selectedStation.SI == null ? RadioApplication.sDatabase.selectedStation.slogan : RadioApplication.sDatabase.selectedStation.SI);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first run comes after 1 ms, then every RadioApplication.screenRefrestTimeDuration
        // ms.
        mTimer.schedule(mTimerTask, 1, RadioApplication.screenRefrestTimeDuration);
    }

    /**
     * Fragment has no such callback, so this runs only when a caller passes key events in. On key
     * release the seek bar moves one step, and onProgressChanged applies it to the stream; for
     * example, progress 7 of 15 becomes 8, and at 15 it stays at 15 because setProgress clamps.
     * Every branch returns true, so each key passed in is reported as handled.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekBar.setProgress(seekBar.getProgress() + 1);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekBar.setProgress(seekBar.getProgress() - 1);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Redraws the car-mode icon, subtitle, title and image from sDatabase.selectedStation. The
     * outer catch turns a missing selection into a no-op, and image-loading exceptions are only
     * printed.
     */
    private void refreshSelectedRadio() {
        try {
            aracModuRefresh();
            textViewStationSubTitle.setText(RadioApplication.sDatabase.selectedStation.SI == null ? RadioApplication.sDatabase.selectedStation.slogan : RadioApplication.sDatabase.selectedStation.SI);
            textViewStationTitle.setText(RadioApplication.sDatabase.selectedStation.name);
            try {
                Picasso.get().load(RadioApplication.sDatabase.selectedStation.imageURL).into(imageRadioImage);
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
     * The white icon shows only when playback is STOP; any other state, or a null database, gives
     * the black icon.
     */
    protected void aracModuRefresh() {
        if (RadioApplication.sDatabase != null && RadioApplication.sDatabase.playbackState == PlaybackEvent.STOP) {
            imageAracModu.setImageResource(R.drawable.car_white);
        } else {
            imageAracModu.setImageResource(R.drawable.car_black);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageMesajGonder:
                openMesajGonderPopup();
                break;
            // Input is trimmed before the length checks, so " a " counts as 1 character and is
            // rejected by the minimum of 2.
            case R.id.buttonMesaGonder:
                String adSoyad = editTextMesajGonderAdSoyad.getText().toString().trim();
                String mesaj = editTextMesajGonderText.getText().toString().trim();
                if (adSoyad.length() < 2) {
                    Toast.makeText(activity, "Adınız en az 2 karakter olmalıdır.", Toast.LENGTH_LONG).show();
                } else if (mesaj.length() < 5) {
                    Toast.makeText(activity, "Yorumunuz en az 5 karakter olmalıdır.", Toast.LENGTH_LONG).show();
                } else {
                    mesajGonder(adSoyad, mesaj);
                }
                break;
            // After RadioApplication changes or keeps the selection, the screen is redrawn from
            // sDatabase.selectedStation.
            case R.id.imageButtonGeri:
                RadioApplication.geriRadio();
                refreshSelectedRadio();
                break;
            case R.id.imageButtonIleri:
                RadioApplication.nextRadio();
                refreshSelectedRadio();
                break;
            case R.id.imageAracModu:
                new RenterixAnalitik(activity).addStringParam(RenterixParameter.Status, RenterixParameter.on).sendEvent(RenterixParameter.Car_Mode);
                startActivity(new Intent(activity, ActivityRadioDetail.class));
                break;
            // The back button has a listener but does nothing here.
            case R.id.imageViewBackButton:
                break;
            default:
                // Play/pause button toggles playback
                if (RadioApplication.sDatabase.playbackState == PlaybackEvent.PLAY) {
                    // The return stops execution from reaching the PLAY post below. The icon
                    // itself changes in handlePlaybackEvent when this fragment, registered on
                    // sBus, receives the posted event.
                    RadioApplication.sBus.post(PlaybackEvent.PAUSE);
                    return;
                }
                RadioApplication.sBus.post(PlaybackEvent.PLAY);
        }
    }

    /**
     * Reads ANDROID_ID from Settings.Secure; mesajGonder sends it with each message.
     */
    public static String getDeviceID(Activity context) {
        return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Throws NameNotFoundException if this package's PackageInfo cannot be looked up; mesajGonder
     * catches that.
     */
    public static String getAppVersionString(Activity context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static int getAppVersionCode(Activity context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    private void mesajGonder(String adSoyad, String mesaj) {
        // If the version lookup fails, the literal string "null" is sent, not a null reference.
        String buildVersion = "null";

        try {
            buildVersion = getAppVersionString(activity);
        } catch (Exception e) {
        }

        // The progress dialog shows before the call is queued and is dismissed in both callbacks.
        // Retrofit on Android delivers callbacks on the main thread, so dialogs and toasts are
        // touched directly.
        progress.show();
        RetroClient.getApiService2().postMesajGonder(adSoyad, mesaj, getDeviceID(activity), "null", buildVersion).enqueue(new Callback<MesajGonderResponse>() {
            @Override
            public void onResponse(Call<MesajGonderResponse> call, Response<MesajGonderResponse> response) {
                progress.dismiss();
                // On a non-2xx response only the progress dialog closes. The message dialog stays
                // open with its text, and its send button still works for another try.
                if (response.isSuccessful()) {
                    dialogMesajGonder.dismiss();
                    Toast.makeText(activity, response.body().getData().getComment().getResponse(), Toast.LENGTH_LONG).show();
                    Log.d("<*>Brivotor Radyolar", response.message());
                    Log.d("<*>Brivotor Radyolar", response.body().getData().getComment().getResponse());
                }
            }

            @Override
            public void onFailure(Call<MesajGonderResponse> call, Throwable t) {
                // On a network failure the message dialog closes too, discarding the typed text.
                progress.dismiss();
                Log.d("<*>Brivotor Radyolar", "" + t.getMessage());
                Toast.makeText(activity, "Mesajınız Gönderilememiştir. Daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
                dialogMesajGonder.dismiss();
            }
        });
    }

    /**
     * Each call builds a new dialog and rebinds the button and both fields, so onClick and
     * mesajGonder always use the most recently opened dialog.
     */
    private void openMesajGonderPopup() {
        dialogMesajGonder = new Dialog(activity);
        dialogMesajGonder.setContentView(R.layout.dialog_mesajgonder);
        dialogMesajGonder.show();
        buttonMesaGonder = dialogMesajGonder.findViewById(R.id.buttonMesaGonder);
        buttonMesaGonder.setOnClickListener(this);
        editTextMesajGonderAdSoyad = dialogMesajGonder.findViewById(R.id.editTextMesajGonderAdSoyad);
        editTextMesajGonderText = dialogMesajGonder.findViewById(R.id.editTextMesajGonderText);
    }

    public void onResume() {
        super.onResume();
        // Events arrive only while the fragment is resumed; refreshUi catches up on volume and
        // playback changes made while it was paused.
        RadioApplication.sBus.register(this);
        refreshUi();
    }

    public void onPause() {
        super.onPause();
        RadioApplication.sBus.unregister(this);
    }

    /**
     * Reads the current stream level so the bar reflects changes made elsewhere. If the level
     * differs, setProgress also fires onProgressChanged, which writes that same level back.
     */
    private void refreshSeekBar() {
        if (audioManager == null && seekBar == null) return;
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekBar.setProgress(volume);
    }

    private void refreshUi() {
        refreshSeekBar();
        // Replays the stored playbackState through the subscriber method so the button icon
        // matches without waiting for a new event.
        handlePlaybackEvent(RadioApplication.sDatabase.playbackState);
    }

    @Subscribe
    public void handlePlaybackEvent(PlaybackEvent playbackEvent) {
        switch (playbackEvent) {
            case PLAY:
                // When playback starts with no station selected, one found by searching "vav" is
                // chosen before the screen is redrawn.
                if (RadioApplication.sDatabase.selectedStation == null)
                    RadioApplication.sDatabase.selectedStation = RadioApplication.sDatabase.findMatchingStationSearch("vav");
                imageButtonPlayWithPause.setImageResource(R.drawable.pause_big_button);
                refreshSelectedRadio();
                break;
            case PAUSE:
                imageButtonPlayWithPause.setImageResource(R.drawable.play_big_button);
                break;
            case STOP:
                imageButtonPlayWithPause.setImageResource(R.drawable.play_big_button);
                // STOP also resets the car-mode icon, which shows white only in this state.
                aracModuRefresh();
                break;
        }
    }

    @Subscribe
    public void handleBufferEvent(BufferEvent bufferEvent) {

    }

    @Subscribe
    public void handleSelectStationEvent(SelectStationEvent event) {
    }

    @Subscribe
    public void handleDatabaseEvent(final DatabaseEvent event) {
        switch (event.operation) {
            case CREATE_STATION:
                List<Station> stations = new ArrayList<>(RadioApplication.sDatabase.getStations());
                Collections.sort(stations);
                stations.indexOf(event.station);
                break;
        }
    }

    /**
     * Each discovered station is handled in turn. The stored copy replaces it when one exists;
     * otherwise it is added with addStation(station, false). The mapping runs on the io thread
     * that emits the list, and observeOn moves the three callbacks to the main thread, where views
     * are updated. onNext does nothing; all the work happens in map and in the completion
     * callback.
     */
    private void getStationList() {
        mSearchSubscription = RadioApplication.sDiscovererService.stations().subscribeOn(Schedulers.io()).flatMapIterable(stations -> stations).subscribeOn(AndroidSchedulers.mainThread()).map(station -> {
            Station alreadySaved = RadioApplication.sDatabase.findMatchingStation(station);
            if (alreadySaved == null) {
                RadioApplication.sDatabase.addStation(station, false);
            }
            // Downstream gets the database's own instance when the station was already stored.
            return (alreadySaved != null) ? alreadySaved : station;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(station -> {
        }, e -> {
            // The exception message is appended in parentheses; for example, "timeout" yields the
            // error_discovering_stations text followed by " (timeout)".
            String msg = getString(R.string.error_discovering_stations) + " (" + e.getMessage() + ")";
            Log.e(TAG, msg, e);
            RadioApplication.sBus.post(new DiscoverErrorEvent(msg));
        }, () -> {
            if (UtilHelper.isVavRadyo(activity)) {
                RadioApplication.sDatabase.selectedStation = RadioApplication.sDatabase.findMatchingStationSearch("vav");
                refreshSelectedRadio();
                startTimer();
            }

            // This runs after the "vav" lookup, so a search that finds nothing still produces the
            // no_stations_discovered event.
            if (RadioApplication.sDatabase == null || RadioApplication.sDatabase.getStations().size() == 0 || RadioApplication.sDatabase.selectedStation == null) {
                String empty = getString(R.string.no_stations_discovered);
                RadioApplication.sBus.post(new DiscoverErrorEvent(empty));
            }

        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Every change is applied to the music stream, whether it comes from touch,
        // dispatchKeyEvent or refreshSeekBar. The flag 0 asks for no system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
