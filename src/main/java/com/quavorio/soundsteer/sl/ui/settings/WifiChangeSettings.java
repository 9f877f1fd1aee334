package com.quavorio.soundsteer.sl.ui.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.speaker_setup.SpeakerSetupWifiResetActivity;

/**
 * Sends the user to the system Wi-Fi settings. On return it waits 35 s, then starts
 * SpeakerSetupWifiResetActivity.
 */
public class WifiChangeSettings extends AppCompatActivity {
    @BindView(R.id.goTo_wifi_settings)
    Button changeWifiSettingButton;
    @BindView(R.id.lottieflContainer)
    View lottie_progress_bar;
    private FrameLayout item = null;
    private View child = null;
    private Delay_Timer delayTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wifi_setting);
        ButterKnife.bind(this);

        // Assigns the same view that ButterKnife.bind already set from this id.
        changeWifiSettingButton = findViewById(R.id.goTo_wifi_settings);
    }

    @OnClick(R.id.goTo_wifi_settings)
    public void goToSettings(View view) {
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);

    }

    /**
     * Runs for every result of the Wi-Fi settings, including cancel, because resultCode is
     * ignored. SpeakerSetupWifiResetActivity is started without asking for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("WIFI Changed", "Wifi change success start wait ");
        delayTimer = new Delay_Timer(this);
        delayTimer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The settings button is hidden while loading so it cannot be pressed during the wait.
     */
    public void showLottieAnimation() {
        Log.d("jdoe lottei","in startLottieAnimation");
        changeWifiSettingButton.setVisibility(View.GONE);
        lottie_progress_bar.setVisibility(View.VISIBLE);
        lottie_progress_bar.setBackgroundColor(Color.parseColor("#233245"));
        item = findViewById(R.id.flContainer);
        child = getLayoutInflater().inflate(R.layout.loading_lottie, null, false);
        item.addView(child);

    }

    /**
     * The button comes back at once, while the overlay is removed 500 ms later.
     */
    public void hideLottieAnimation() {
        if (item != null && child != null) {
            changeWifiSettingButton.setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    lottie_progress_bar.setVisibility(View.GONE);
                    item.removeView(child);
                }
            }, 500);
        }
    }

    // Asynctask for the change wifi settings button and in turn wait for 35 seconds
    private class Delay_Timer extends AsyncTask<String, Void, Integer> {
        private ProgressDialog dialog;

        /**
         * The loader appears as soon as the task is constructed on the main thread, before execute
         * is called.
         */
        public Delay_Timer(WifiChangeSettings activity) {

//            Show delay loader
            showLottieAnimation();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(final String... args) {
            try {
                // An interrupt ends the pause early, and unless onDestroy cancelled the wait the
                // flow still goes on to the next screen.
                Thread.sleep(35000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return 0;
        }

        /**
         * Runs on the main thread after the pause, whether or not this activity is still in front;
         * not once onDestroy has cancelled the wait.
         */
        @Override
        protected void onPostExecute(final Integer success) {
            super.onPostExecute(success);

//            Start the speakerSetupActivity
            startActivity(new Intent(WifiChangeSettings.this, SpeakerSetupWifiResetActivity.class));

//            Hide delay loader
            hideLottieAnimation();
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
        }


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A wait still running ends here, so a closed screen opens no setup and is not kept.
        if (delayTimer != null && isFinishing()) {
            delayTimer.cancel(true);
        }
    }

    @OnClick(R.id.closeIcon)
    public void onCloseClick(View view) {
        finish();
    }
    @OnClick(R.id.backIcon)
    public void onClickBack(View view){
        finish();
    }
}
