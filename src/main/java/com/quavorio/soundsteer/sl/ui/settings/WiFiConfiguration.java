/*
 * Lets the user reset the Wi-Fi of a stored left and right speaker pair and then continue to the
 * phone's Wi-Fi settings screen. Confirming the dialog from changeWifi runs init_Reset, which
 * reads both speakers' ServiceInfo from preferences and starts resetLeft. On success resetLeft
 * starts resetRight, and a second success opens WifiChangeSettings after marking setup done. Any
 * failure, or a missing stored speaker, opens TroubleshootActivity instead. The loading animation
 * is shown before the requests and removed when they finish, using the shared item and child
 * fields.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.utils.ConnectionUtils;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import io.reactivex.disposables.CompositeDisposable;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit2.Retrofit;

public class WiFiConfiguration extends AppCompatActivity {
    @BindView(R.id.change_wifi)
    Button changeWifiButton;
    @BindView(R.id.current_connected_wifi)
    TextView currentWifi;
    @BindView(R.id.lottieflContainer)
    View lottie_progress_bar;
    /**
     * Action of the broadcast sent by the close icon, which carries the extra "path" set to
     * "settings".
     */
    public static final String ACTION_CLOSE_SETTINGS = "com.quavorio.soundsteer.sl.ui.sweet_spot.ACTION_CLOSE_SETTINGS";
    /**
     * Container and inflated animation view, kept so hideLottieAnimation can remove exactly what
     * showLottieAnimation added; both stay null until the first show.
     */
    private FrameLayout item = null;
    private View child = null;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Clients built in init_Reset from each speaker's host, with a trailing slash as the base URL.
     */
    private Retrofit retrofitOne;
    private Retrofit retrofitTwo;
    /**
     * Parsed from the "left" and "right" preference JSON in init_Reset; the reset tasks read their
     * hosts when they are constructed.
     */
    private ServiceInfo serviceInfoLeft;
    private ServiceInfo serviceInfoRight;
    /**
     * Created on the first showProgress call and reused afterwards.
     */
    private ProgressDialog resetDialog;
    /**
     * Assigned only in init_Reset; startWifiChangeSettingsActivity reads it, so a reset must have
     * been started first.
     */
    private PreferenceManager sharedPreferences;

    /**
     * Dark background covers the screen while the inflated loading layout is added to the
     * flContainer frame.
     */
    public void showLottieAnimation() {
        Log.d("jdoe lottei","in startLottieAnimation");
        lottie_progress_bar.setVisibility(View.VISIBLE);
        lottie_progress_bar.setBackgroundColor(Color.parseColor("#233245"));
        item = findViewById(R.id.flContainer);
        child = getLayoutInflater().inflate(R.layout.loading_lottie, null, false);
        item.addView(child);

    }

    /**
     * Does nothing if the animation was never shown; otherwise it waits 500 ms before hiding the
     * overlay and removing the view.
     */
    public void hideLottieAnimation() {
        if (item != null && child != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    lottie_progress_bar.setVisibility(View.GONE);
                    item.removeView(child);
                }
            }, 500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wifi_config);
        ButterKnife.bind(this);

        // Read once at creation, so the shown SSID does not change while the screen stays open.
        String CurrentSSID = ConnectionUtils.getCurrentSsid(getApplicationContext());
        currentWifi.setText(CurrentSSID);

    }

    @OnClick(R.id.change_wifi)
    public void changeWifi() {
        final Dialog dialog = new Dialog(WiFiConfiguration.this);
        // no title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //set layout
        dialog.setContentView(R.layout.wifi_reset_dialogue);
        // Tapping outside the dialog does not close it; the cancel button only dismisses it and
        // starts nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button cancelBtn = dialog.findViewById(R.id.cancelbtn);
        Button yesBtn = dialog.findViewById(R.id.yesbtn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Confirming closes the dialog and starts the reset.
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is closed before the reset begins so it does not stay above the
                // loading animation.
                init_Reset();
            }
        });

        dialog.show();
    }

    @OnClick(R.id.wificloseIcon)
    public void wifionClickClose() {
        Intent intent = new Intent();
        intent.setAction(ACTION_CLOSE_SETTINGS);
        intent.putExtra("path", "settings");
        sendBroadcast(intent);

        finish();

    }

    /**
     * Opens SettingsActivity instead of finishing; onStop then finishes this screen.
     */
    @OnClick(R.id.wifibackIcon)
    public void wifionClickBack() {
        Intent intent = new Intent(WiFiConfiguration.this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear drops current subscriptions and dispose stops any later ones being added to this
        // set.
        compositeDisposable.clear();
        compositeDisposable.dispose();
        // This screen is ended whenever it stops being visible, including after it opens
        // troubleshooting or the next Wi-Fi screen.
        finish();
    }

    //Reset WIFI
    private class resetLeft extends AsyncTask<String, Void, String> {
        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        /**
         * Built when the task is constructed, so serviceInfoLeft must already be set or
         * construction fails.
         */
        String urls = "http://" + serviceInfoLeft.getHost() + "/system/api/v1/wifireset";
        String erroVal = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                //Reset WIFI API call implementation
                url = new URL(urls);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                String strJson = "";

                // The declared length matches the bytes written below, so the body is sent with a
                // fixed length instead of chunked.
                conn.setFixedLengthStreamingMode(strJson.getBytes().length);
                conn.setRequestProperty("Content-Type",
                        "application/json;charset=utf-8");
                conn.connect();

                os = new BufferedOutputStream(conn.getOutputStream());

                os.write(strJson.getBytes());
                os.flush();
                os.close();

                // Reading the response completes the request; HttpURLConnection throws here for
                // error status codes, so those reach the catch and set erroVal.
                conn.getInputStream().close();

                conn.getInputStream().close();
                // Clearing conn skips the disconnect in finally after a success; after an
                // exception, finally still disconnects.
                conn = null;

            } catch (Exception e) {
                e.printStackTrace();
                erroVal = e.getMessage();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
            }


            return erroVal;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // erroVal is the same value doInBackground returned, so null means the PUT finished
            // without an exception.
            if (erroVal != null) {
                hideLottieAnimation();
                startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
            } else {
                showLottieAnimation();
                Log.d("resetting the speaker", "Left Reset Success ");
                // The right speaker is reset only after the left one succeeded, so the two
                // requests never run at the same time.
                new resetRight().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }

    private class resetRight extends AsyncTask<String, Void, String> {
        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        /**
         * Same request as resetLeft, aimed at the right speaker's host, which must be set before
         * construction.
         */
        String urls = "http://" + serviceInfoRight.getHost() + "/system/api/v1/wifireset";
        String erroVal = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                //Reset WIFI API call implementation
                url = new URL(urls);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                String strJson = "";

                conn.setFixedLengthStreamingMode(strJson.getBytes().length);
                conn.setRequestProperty("Content-Type",
                        "application/json;charset=utf-8");
                conn.connect();

                os = new BufferedOutputStream(conn.getOutputStream());

                os.write(strJson.getBytes());
                os.flush();
                os.close();

                conn.getInputStream().close();

                conn.getInputStream().close();
                conn = null;

            } catch (Exception e) {
                e.printStackTrace();
                erroVal = e.getMessage();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
            }

            return erroVal;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Either outcome removes the animation; only a success moves on to the Wi-Fi settings
            // step.
            if (erroVal != null) {
                hideLottieAnimation();
                startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
            } else {
                hideLottieAnimation();
                Log.d("resetting the speaker", "Right Reset Success ");
                startWifiChangeSettingsActivity();
            }
        }
    }

    /**
     * Loads the stored "left" and "right" ServiceInfo JSON from preferences and starts the
     * two-step reset. A missing entry opens the troubleshooting instead.
     */
    public void init_Reset() {
        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        String strLeft = sharedPreferences.getStringPref("left");
        Log.d("resetting the speaker", "response code strLeft:  " + strLeft);
        String strRight = sharedPreferences.getStringPref("right");

        Log.d("resetting the speaker", "response code strRight:  " + strRight);

        // A missing preference leaves the matching field as it was, which may be null or a value
        // from an earlier run.
        if (strLeft != null) {
            serviceInfoLeft = new Gson().fromJson(strLeft, ServiceInfo.class);
            Log.d("resetting the speaker", "response code serviceInfoLeft:  " + serviceInfoLeft);
        }

        if (strRight != null) {
            serviceInfoRight = new Gson().fromJson(strRight, ServiceInfo.class);
            Log.d("resetting the speaker", "response code serviceInfoRight:  " + serviceInfoRight);
        }


        try {
            // Both speakers are needed; if either is missing, no request is sent and
            // troubleshooting opens.
            if (serviceInfoLeft != null && serviceInfoRight != null) {
                retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + "/");
                retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + "/");
            } else {
                // No stored pair to reset: the troubleshooting opens as for a failed reset.
                startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
                return;
            }
        } catch (NullPointerException e) {
        }

        // The animation is shown before the first task starts and stays up until resetRight
        // finishes or either reset fails.
        showLottieAnimation();
        new resetLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void startWifiChangeSettingsActivity() {
        // Setup is marked done before the next screen opens, once both resets have succeeded.
        sharedPreferences.setisSetupDone(true);

        startActivity(new Intent(WiFiConfiguration.this, WifiChangeSettings.class));
    }

    public void showProgress(String message) {
        // One dialog is kept per activity and only its message changes between calls.
        if (resetDialog == null) {
            resetDialog = new ProgressDialog(this);
        }
        resetDialog.setCancelable(false);
        resetDialog.setMessage(message);
        resetDialog.show();
    }


    public void hideProgress() {
        // Safe to call when showProgress never ran, since a null or hidden dialog is skipped.
        if (resetDialog != null && resetDialog.isShowing()) {
            resetDialog.dismiss();
        }

    }
}
