/*
 * Reads and writes the LED ring settings of a left and a right speaker over HTTP. init loads both
 * speakers' ServiceInfo from preferences, and onCreate then starts getLedControlDataLeft, which
 * GETs brightness, switch and always_on from the left speaker only and applies them to the
 * switches and the seek bar. Each switch toggle and seek-bar event stores its value in the shared
 * brightness, ledRingsOnOff and keepLedOn fields and starts setLedLeftControlData. That task PUTs
 * all three values to the left speaker and, after success, chains setLedRightControlData to send
 * the same values to the right one. The tasks read the shared fields when they run, so they send
 * whatever values are current at that moment.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import io.reactivex.disposables.CompositeDisposable;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class LEDControl extends BaseActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.led_ring)
    Switch ledRing;
    @BindView(R.id.led_On_switch)
    Switch ledOn;
    @BindView(R.id.brightness_seekbar)
    SeekBar brightness_bar;
    @BindView(R.id.image_ring_layout)
    View imageRingLayout;
    @BindView(R.id.image_ring_layout1)
    View imageRingLayout1;
    @BindView(R.id.rl)
    RelativeLayout led_bg;
    Context context;
    @BindView(R.id.lottieflContainer)
    View lottie_progress_bar;
    @BindView(R.id.ledRingsRow)
    ConstraintLayout led_rings_faq;

    public static final String ACTION_CLOSE_SETTINGS = "com.quavorio.soundsteer.sl.ui.sweet_spot.ACTION_CLOSE_SETTINGS";
    /**
     * These three fields are shared between the UI listeners and the background tasks. They are
     * written by the GET task and the listeners and read when each PUT body is built; the switch
     * and always-on values are kept as 1 or 0.
     */
    int brightness = 0;
    int ledRingsOnOff = 0;
    int keepLedOn = 0;
    private PreferenceManager sharedPreferences;
    private ServiceInfo serviceInfoLeft;
    private ServiceInfo serviceInfoRight;

    private Retrofit retrofitOne;
    private Retrofit retrofitTwo;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    TranslateAnimation animation;
    TranslateAnimation animation2;
    AsyncTask ledControlDataLeft;
    private Handler handler = new Handler();
    private final int interval = 200;
    private Runnable runnable;


    /**
     * Shows the progress container and inflates the loading layout into flContainer. It keeps both
     * views in item and child so that hideLottieAnimation can remove them.
     */
    public void showLottieAnimation() {
        Log.d("anurag lottei", "in startLottieAnimation");
        lottie_progress_bar.setVisibility(View.VISIBLE);
        lottie_progress_bar.setBackgroundColor(Color.parseColor("#233245"));
        item = findViewById(R.id.flContainer);
        child = getLayoutInflater().inflate(R.layout.loading_lottie, null, false);

        item.addView(child);

    }

    private FrameLayout item = null;
    private View child = null;

    public void hideLottieAnimation() {
        // If showLottieAnimation never ran, there is nothing to remove.
        if ((item == null) || (child == null)) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // Removal is posted 500 ms later on the main looper, so the loader stays up half a second
        // after hide is called.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lottie_progress_bar.setVisibility(View.GONE);
                item.removeView(child);

            }
        }, 500);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_control);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ButterKnife.bind(this);
        init();

        // Listeners are attached before the GET task starts. Values applied in its onPostExecute
        // therefore pass through onCheckedChanged and onProgressChanged, and when they change a
        // widget's state they are sent back as PUTs.
        ledRing.setOnCheckedChangeListener(this);
        ledOn.setOnCheckedChangeListener(this);
        brightness_bar.setOnSeekBarChangeListener(this);

        // The thread pool executor lets this task overlap with PUT tasks started by the listeners,
        // instead of queuing behind them on the serial executor.
        ledControlDataLeft = new getLedControlDataLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @OnClick(R.id.ledRingsFaq)
    public void tipsLedRings(View v) {

        if (led_rings_faq.getVisibility() == View.VISIBLE)
            led_rings_faq.setVisibility(View.GONE);
        else
            led_rings_faq.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.ledcloseIcon)
    public void imageViewCloseClick() {
        // Broadcasts ACTION_CLOSE_SETTINGS with path "settings" for any receiver registered for
        // that action, then finishes this screen.
        Intent intent = new Intent();
        intent.setAction(ACTION_CLOSE_SETTINGS);
        intent.putExtra("path", "settings");
        sendBroadcast(intent);

        finish();
    }

    @OnClick(R.id.ledbackIcon)
    public void imageViewBackClick() {
        // Does not finish this screen itself; onStop finishes it once it is hidden.
        startActivity(new Intent(this, SettingsActivity.class));
    }


    public void init() {
        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        String leftSpeaker = sharedPreferences.getStringPref("left");
        String rightSpeaker = sharedPreferences.getStringPref("right");

        // A speaker with no stored JSON stays null, and so do the Retrofit clients below.
        if (leftSpeaker != null) {
            serviceInfoLeft = new Gson().fromJson(leftSpeaker, ServiceInfo.class);
        }

        if (rightSpeaker != null) {
            serviceInfoRight = new Gson().fromJson(rightSpeaker, ServiceInfo.class);
        }

        try {
            // retrofitOne and retrofitTwo are created only here, and only when both speakers are
            // present.
            if ((serviceInfoLeft != null) && (serviceInfoRight != null)) {
                retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost());
                retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost());
            }
        } catch (NullPointerException npe) {
        }

    }


    /**
     * Reads the LED state of the left speaker only; the right speaker's state is never read.
     */
    private class getLedControlDataLeft extends AsyncTask<String, Void, Integer> {
        private BufferedReader br;
        private String jsonText = null;
        private InputStream is = null;
        URL urlLeft = null;
        HttpURLConnection conL = null;


        @Override
        protected void onPreExecute() {
            // On the main thread: views may not be touched from doInBackground.
            showLottieAnimation();
        }

        @Override
        protected Integer doInBackground(String... strings) {

            try {
                String url = "http://" + serviceInfoLeft.getHost() + "/led/api/v1/control";
                urlLeft = new URL(url);
                conL = (HttpURLConnection) urlLeft.openConnection();
                conL.setRequestMethod("GET");
                conL.setConnectTimeout(15000);
                conL.setReadTimeout(15000);
                conL.setRequestProperty("Connection", "Close");

                is = conL.getInputStream();

                // A missing key makes getInt throw JSONException after the earlier keys were
                // stored. For example, with no "switch" key the brightness is updated, but
                // ledRingsOnOff and keepLedOn keep their old values.
                jsonText = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));
                JSONObject jsonObject = new JSONObject(jsonText);

                Log.d("getLedControlData", "jsonText" + jsonText);
                brightness = jsonObject.getInt("brightness");
                Log.d("getLedControlData", "brightness" + brightness);
                ledRingsOnOff = jsonObject.getInt("switch");
                keepLedOn = jsonObject.getInt("always_on");
                Log.d("getLedControlData", "ledRingsOnOff" + ledRingsOnOff);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                // Disconnecting and closing the stream here runs on both the success path and the
                // failure path.
                if (null != conL) {
                    conL.disconnect();
                    conL = null;
                }
                try {
                    if (null != is) {
                        is.close();
                        is = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // The result is always 0; onPostExecute works from the shared fields, not from this
            // value.
            return 0;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Applies brightness first, then the ring state. With the ring off, the seek bar and
            // the always-on switch are disabled and the background is greyed.
            brightness_bar.setProgress(brightness);
            if (1 == ledRingsOnOff) {
                ledRing.setChecked(true);
                imageRingLayout.setVisibility(View.VISIBLE);
                imageRingLayout1.setVisibility(View.VISIBLE);
            } else {
                ledRing.setChecked(false);
                brightness_bar.setEnabled(false);
                ledOn.setClickable(false);
                led_bg.setBackgroundResource(R.drawable.led_control_greyed_bg);
                ledOn.setChecked(false);
                imageRingLayout.setVisibility(View.GONE);
                imageRingLayout1.setVisibility(View.GONE);
            }
            // keepLedOn is applied after the ring branch, so it overrides the unchecked state set
            // there: with switch 0 and always_on 1, the always-on switch ends up checked but not
            // clickable.
            if (1 == keepLedOn) {
                ledOn.setChecked(true);
            } else {
                ledOn.setChecked(false);
            }
            hideLottieAnimation();
        }
    }


    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.led_ring:// first switch

                // Turning the ring on enables the controls again and sets the always-on switch
                // from keepLedOn. The PUT starts before this, carrying the current keepLedOn.
                if (isChecked) {
                    brightness_bar.setEnabled(true);
                    ledRingsOnOff = 1;

                    new setLedLeftControlData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    ledOn.setClickable(true);
                    led_bg.setBackgroundResource(R.drawable.led_control_bg);
                    if (1 == keepLedOn) {
                        ledOn.setChecked(true);
                    } else {
                        ledOn.setChecked(false);
                    }
                    imageRingLayout.setVisibility(View.VISIBLE);
                    imageRingLayout1.setVisibility(View.VISIBLE);
                } else {
                    // Turning the ring off sends switch 0 and then unchecks always-on. If that
                    // switch was checked, this listener runs again, sets keepLedOn to 0 and sends
                    // a second PUT, so turning the ring back on leaves always-on unchecked.
                    ledRingsOnOff = 0;
                    brightness_bar.setEnabled(false);

                    new setLedLeftControlData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ledOn.setClickable(false);
                    led_bg.setBackgroundResource(R.drawable.led_control_greyed_bg);
                    ledOn.setChecked(false);
                    imageRingLayout.setVisibility(View.GONE);
                    imageRingLayout1.setVisibility(View.GONE);
                }

                break;

            case R.id.led_On_switch:

                // The two branches differ only in the flag they set; each one sends the full
                // state.
                if (isChecked) {
                    keepLedOn = 1;
                    new setLedLeftControlData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    keepLedOn = 0;
                    new setLedLeftControlData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                break;
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Every progress change sends a PUT. The opacity is progress divided by 100, so progress
        // 50 gives both ring images an alpha of 0.5.
        brightness = progress;

        float alpha = ((float) progress / 100f);
        imageRingLayout.setAlpha(alpha);
        imageRingLayout1.setAlpha(alpha);
        Log.d("LED DATA", "led data sent");
        new setLedLeftControlData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touch start and touch stop also send the current state, so a drag sends PUTs at its
        // start, at each step and at its end.
        Log.d("LED DATA", "led data sent");
        new setLedLeftControlData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d("LED DATA", "led data sent");
        new setLedLeftControlData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop means that leaving the screen in any way, including through the back
        // icon, closes it instead of keeping it on the back stack.
        finish();
    }

    private class setLedLeftControlData extends AsyncTask<String, Void, String> {
        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        /**
         * This initializer runs when the task object is built on the main thread, so
         * serviceInfoLeft must be set by then.
         */
        String urls = "http://" + serviceInfoLeft.getHost() + "/led/api/v1/control";
        String erroVal = null;

        @Override
        protected String doInBackground(String... strings) {

            try {
                url = new URL(urls);

                // The body takes brightness, switch and always_on as they are at this moment on
                // the worker thread, plus auto_brightness fixed at 0. For example, it sends
                // brightness 40, switch 1, always_on 0 and auto_brightness 0, in HashMap key
                // order.
                Map<String, Object> entity = new HashMap<>();
                entity.put("brightness", brightness);
                entity.put("switch", ledRingsOnOff);
                entity.put("always_on", keepLedOn);
                entity.put("auto_brightness", 0);


                String jsonStr = new GsonBuilder().disableHtmlEscaping().create().toJson(entity);

                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Fixed-length mode needs the exact byte count. The count comes from the same
                // no-argument getBytes used for the write, so both use the default charset.
                conn.setFixedLengthStreamingMode(jsonStr.getBytes().length);

                //make some HTTP header nicety
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                //open
                conn.connect();

                //setup send
                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(jsonStr.getBytes());
                //clean up
                os.flush();
                os.close();
                os = null;
                conn.disconnect();
                conn = null;



            } catch (Exception e) {
                e.printStackTrace();
                // Any exception is swallowed here; its message is stored in erroVal and also
                // returned.
                erroVal = e.getMessage();
            } finally {
                // This cleanup covers the failure path; on success, conn was already set to null
                // above.
                if (null != conn) {
                    conn.disconnect();
                    conn = null;
                }
            }
            return erroVal;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // the right speaker is updated only after the left one succeeded
            if (null == erroVal)
                new setLedRightControlData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Sends the same PUT as setLedLeftControlData, but to the right speaker. It is started only
     * from the left task's onPostExecute and ends the chain; its result is ignored.
     */
    private class setLedRightControlData extends AsyncTask<String, Void, String> {
        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        /**
         * serviceInfoRight is dereferenced when this task is built, on the main thread, inside the
         * left task's onPostExecute.
         */
        String urls = "http://" + serviceInfoRight.getHost() + "/led/api/v1/control";
        String erroVal = null;

        @Override
        protected String doInBackground(String... strings) {


            try {
                url = new URL(urls);

                Map<String, Object> entity = new HashMap<>();
                entity.put("brightness", brightness);
                entity.put("switch", ledRingsOnOff);
                entity.put("always_on", keepLedOn);
                entity.put("auto_brightness", 0);


                String jsonStr = new GsonBuilder().disableHtmlEscaping().create().toJson(entity);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(jsonStr.getBytes().length);

                //make some HTTP header nicety
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                //open
                conn.connect();

                //setup send
                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(jsonStr.getBytes());
                //clean up
                os.flush();
                os.close();
                os = null;
                conn.disconnect();
                conn = null;

            } catch (Exception e) {
                e.printStackTrace();
                erroVal = e.getMessage();
            } finally {
                if (null != conn) {
                    conn.disconnect();
                    conn = null;
                }
            }
            return erroVal;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

}
