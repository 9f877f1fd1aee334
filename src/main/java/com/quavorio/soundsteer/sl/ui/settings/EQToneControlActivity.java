/*
 * Reads the saved left and right speakers from preferences and builds an MdnsApi client for each
 * host. It shows a flat 0/0 tone while it fetches the left speaker's tone. Slider position p
 * stands for p - FLAT dB. Releasing either slider sends one update to each speaker in parallel,
 * and a shared ToneObserver redraws the sliders from the left reply or, on any error, opens
 * troubleshooting. The back icon reopens SpeakerSettings, and the close icon broadcasts
 * ACTION_CLOSE_SETTINGS with path "settings".
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.api.MdnsApi;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.models.ToneControlPayload;
import com.quavorio.soundsteer.sl.models.ToneControlResponse;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Bass and treble of both speakers. The sliders run from -6 dB to +6 dB in 1 dB steps; the left
 * speaker's current tone is shown first, and a released slider sends both values to both speakers.
 */
public class EQToneControlActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = EQToneControlActivity.class.getSimpleName();
    /**
     * Same string that SweetSpotActivity's receiver listens for; the two must stay equal or the
     * close icon no longer brings the hub back.
     */
    public static final String ACTION_CLOSE_SETTINGS = "com.quavorio.soundsteer.sl.ui.sweet_spot.ACTION_CLOSE_SETTINGS";
    /**
     * Slider position of 0 dB.
     */
    private static final int FLAT = 6;

    @BindView(R.id.bassSeekBar)
    SeekBar bassSlider;
    @BindView(R.id.trebelSeekBar)
    SeekBar trebelSlider;
    @BindView(R.id.tvBassValue)
    TextView bassValue;
    @BindView(R.id.tvTrebelValue)
    TextView trebelValue;
    @BindView(R.id.lottieflContainer)
    View lottie_progress_bar;

    private MdnsApi apiLeft, apiRight;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq_tone_control);
        ButterKnife.bind(this);
        PreferenceManager sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        // Both speakers must already be saved: Gson yields null for absent JSON, and getHost is
        // called on the result below.
        ServiceInfo serviceInfoLeft = new Gson().fromJson(sharedPreferences.getStringPref("left"), ServiceInfo.class);
        ServiceInfo serviceInfoRight = new Gson().fromJson(sharedPreferences.getStringPref("right"), ServiceInfo.class);
        apiLeft = HttpClient.getClient("http://" + serviceInfoLeft.getHost()).create(MdnsApi.class);
        apiRight = HttpClient.getClient("http://" + serviceInfoRight.getHost()).create(MdnsApi.class);
        // Range 0..12, so progress 0 is -6 dB, 6 is 0 dB and 12 is +6 dB.
        bassSlider.setMax(2 * FLAT);
        trebelSlider.setMax(2 * FLAT);
        // Flat placeholder shown until the left speaker answers.
        showTone(0, 0);
        lottie_progress_bar.setVisibility(View.VISIBLE);
        compositeDisposable.add(apiLeft.getToneControl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ToneObserver()));
    }

    /**
     * Listeners are detached so these programmatic moves do not call onProgressChanged, and the
     * labels are written from getProgress, which is already clamped. Bass 2.6 rounds to 3 and
     * shows progress 9 with label 3; bass 10 would give 16, the SeekBar clamps it to 12, and the
     * label shows 6.
     */
    private void showTone(double bass, double treble) {
        bassSlider.setOnSeekBarChangeListener(null);
        trebelSlider.setOnSeekBarChangeListener(null);
        bassSlider.setProgress((int) Math.round(bass) + FLAT);
        trebelSlider.setProgress((int) Math.round(treble) + FLAT);
        bassValue.setText(getString(R.string.tone_value, bassSlider.getProgress() - FLAT));
        trebelValue.setText(getString(R.string.tone_value, trebelSlider.getProgress() - FLAT));
        bassSlider.setOnSeekBarChangeListener(this);
        trebelSlider.setOnSeekBarChangeListener(this);
    }

    /**
     * Only updates the label of the slider that moved; nothing is sent until the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        (seekBar == bassSlider ? bassValue : trebelValue).setText(getString(R.string.tone_value, progress - FLAT));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The constructor takes treble first, then bass, each as progress minus FLAT: bass at 9
        // and treble at 4 send treble -2 and bass 3.
        ToneControlPayload payload = new ToneControlPayload(trebelSlider.getProgress() - FLAT, bassSlider.getProgress() - FLAT);
        lottie_progress_bar.setVisibility(View.VISIBLE);
        // zip waits for both PUTs, which run on io threads at the same time; if either one fails,
        // the combined stream errors and onError opens troubleshooting.
        compositeDisposable.add(Observable.zip(apiLeft.updateToneControl(payload).subscribeOn(Schedulers.io()),
                apiRight.updateToneControl(payload).subscribeOn(Schedulers.io()),
                new BiFunction<ToneControlResponse, ToneControlResponse, ToneControlResponse>() {
                    @Override
                    public ToneControlResponse apply(ToneControlResponse left, ToneControlResponse right) {
                        // Only the left reply redraws the sliders; the right reply just has to
                        // arrive for zip to emit.
                        return left;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ToneObserver()));
    }

    /**
     * Shows the tone a speaker answered with; a speaker that does not answer leads to the
     * troubleshooting screen.
     */
    private class ToneObserver extends DisposableObserver<ToneControlResponse> {
        @Override
        public void onNext(ToneControlResponse response) {
            showTone(response.getBass(), response.getTreble());
        }

        @Override
        public void onError(Throwable e) {
            Log.d(TAG, "onError: " + e.getMessage());
            lottie_progress_bar.setVisibility(View.GONE);
            // Each error opens troubleshooting, whether it comes from the first read or from an
            // update.
            startActivity(new Intent(EQToneControlActivity.this, TroubleshootActivity.class));
        }

        @Override
        public void onComplete() {
            // Hides the progress view after onNext has already redrawn the sliders.
            lottie_progress_bar.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.eqbackIcon)
    public void onClickBack(View v) {
        startActivity(new Intent(this, SpeakerSettings.class));
        finish();
    }

    @OnClick(R.id.eqcloseIcon)
    public void imageViewCloseClick(View v) {
        Intent intent = new Intent();
        // SweetSpotActivity comes back to the front only for path "settings".
        intent.setAction(ACTION_CLOSE_SETTINGS);
        intent.putExtra("path", "settings");
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any pending request so no observer touches the views of a destroyed activity.
        compositeDisposable.clear();
    }
}
