/*
 * Shows and edits the settings of a pair of speakers. Their network hosts are read from
 * preferences in onCreate, and two background tasks then fetch the listening distance and the room
 * EQ state over HTTP, trying the left speaker first and the right one as a fallback. Click
 * handlers open other screens, toggle tip rows, and confirm a reboot or a restore of defaults
 * through one shared dialog layout. init() must run before those tasks and before any reboot,
 * because it fills the ServiceInfo fields and reboot URLs they read. showLottieAnimation and
 * hideLottieAnimation share the item and child fields to add and remove a loading overlay.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.RoomEq.BassCalibrationGetStartedActivity;
import com.quavorio.soundsteer.sl.ui.RoomEq.BassCalibrationRetreivedGraphActivity;
import com.quavorio.soundsteer.sl.ui.RoomEq.EQ_t;
import com.quavorio.soundsteer.sl.ui.channel_selection.DistanceSetActivity3;
import com.quavorio.soundsteer.sl.ui.channel_selection.LRIdentificationActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;
import com.quavorio.soundsteer.sl.utils.RestoreAppDefaults;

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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class SpeakerSettings extends AppCompatActivity {

    /**
     * ButterKnife.bind fills this, and onCreate then assigns the same view again by id. Its
     * checked state mirrors the stored volume switch preference: onCreate loads it and onPause
     * writes it back.
     */
    @BindView(R.id.volume_switch)
    Switch volumeSwitch;

    /**
     * Outer overlay container. The overlay methods toggle its visibility, while the animation view
     * itself is added to the flContainer layout.
     */
    @BindView(R.id.lottieflContainer)
    View lottie_progress_bar;


    private TextView distance;
    private TextView tutRestore;
    private TextView roomEqOnOff;
    /**
     * Tip rows for bass, volume and restore. Each FAQ icon flips one of them between VISIBLE and
     * GONE.
     */
    private TableRow trBass, trVolume, trRestore;

    private PreferenceManager sharedPreferences;
    private ProgressDialog pdia;

    private Retrofit retrofitOne;
    private Retrofit retrofitTwo;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Parsed in init from the JSON strings stored under "left" and "right". Each stays null when
     * its preference is null, and the HTTP tasks then throw NullPointerException on getHost, catch
     * it, and keep their defaults.
     */
    private ServiceInfo serviceInfoLeft, serviceInfoRight;

    /**
     * Room EQ "on" flag from the speaker: 1 or 0 once read, -1 while unread. At -1,
     * getRoomEq.onPostExecute leaves the stored room EQ preference untouched.
     */
    int onOff = -1;
    /**
     * Written on getRoomEq's background thread and read on the main thread. Both the bass
     * calibration click and the room EQ label branch three ways: "NOK", "OK" or anything else.
     */
    String roomEqResult = "NOK";
    String strLeft;
    String strRight;

    /**
     * Action of the broadcast sent by the close icon, with extra "path" set to "settings". It is
     * public so receivers can register for the same string.
     */
    public static final String ACTION_CLOSE_SETTINGS = "com.quavorio.soundsteer.sl.ui.sweet_spot.ACTION_CLOSE_SETTINGS";

    PreferenceManager mSharedPrefs;
    EQ_t eq_t;

    /**
     * Reboot endpoints built in init. They stay empty unless both speakers parsed. new URL("")
     * then throws MalformedURLException, an IOException that the reboot thread catches and prints.
     */
    String urlLeft = "";
    String urlRight = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind and the findViewById calls below, or
        // those lookups find no views.
        setContentView(R.layout.activity_speaker_settings);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ButterKnife.bind(this);

        distance = findViewById(R.id.distanceShow);
        trBass = findViewById(R.id.basstutrow);
        trVolume = findViewById(R.id.voltutrow);
        trRestore = findViewById(R.id.restoretutrow);
        roomEqOnOff = findViewById(R.id.bassCalibrationOnOff);
        tutRestore = findViewById(R.id.tutorialRestoreApp);
        // Lets the long restore tutorial text scroll inside its own TextView.
        tutRestore.setMovementMethod(new ScrollingMovementMethod());

        mSharedPrefs = PreferenceManager.getInstance(getApplicationContext());

        // Raw JSON strings, kept in fields so that init can parse them into ServiceInfo objects.
        strLeft = mSharedPrefs.getStringPref("left");
        strRight = mSharedPrefs.getStringPref("right");

        // Must run before the two tasks below, since their background threads read serviceInfoLeft
        // and serviceInfoRight as soon as they start.
        init();

        volumeSwitch = findViewById(R.id.volume_switch);

        // Restores the switch from preferences. onPause saves any change the user makes.
        if (mSharedPrefs.getVolumeSwitchStatus()) {
            volumeSwitch.setChecked(true);
        } else {
            volumeSwitch.setChecked(false);
        }
        // THREAD_POOL_EXECUTOR runs both fetches in parallel. Plain execute() would queue them on
        // AsyncTask's serial executor, so the room EQ request could wait behind up to 30 s of
        // distance timeouts.
        new presetValue().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new getRoomEq().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @OnClick(R.id.closeIcon)
    public void imageViewCloseClick(View v) {
        Intent intent = new Intent();
        // The broadcast is sent before finish(), so registered receivers learn that settings
        // closed through this icon.
        intent.setAction(ACTION_CLOSE_SETTINGS);
        intent.putExtra("path", "settings");
        this.sendBroadcast(intent);
        finish();
    }

    @OnClick(R.id.distanceRow)
    public void onClickDistanceRow(View v) {
        Intent mainIntent = new Intent(SpeakerSettings.this, DistanceSetActivity3.class);
        // Extra that tells the distance screen it was opened from speaker settings.
        mainIntent.putExtra("from speaker settings", "yes");
        startActivity(mainIntent);
    }

    @OnClick(R.id.backIcon)
    public void onClickBack(View v) {
        Intent mainIntent = new Intent(SpeakerSettings.this, SettingsActivity.class);
        // Starts SettingsActivity without calling finish() here. onStop still ends this screen
        // once the new one covers it.
        startActivity(mainIntent);
    }

    @OnClick(R.id.channelRow)
    public void onClickChannelRow(View v) {
        Intent mainIntent = new Intent(SpeakerSettings.this, LRIdentificationActivity.class);
        mainIntent.putExtra("from speaker settings", "yes");
        startActivity(mainIntent);
    }

    @OnClick(R.id.eqToneControl)
    public void onClickRowToneControl(View v) {
        Intent mainIntent = new Intent(SpeakerSettings.this, EQToneControlActivity.class);
        startActivity(mainIntent);
    }

    @OnClick(R.id.rightarrowrow4)
    public void onClickBassCalibration(View v) {
        // Until getRoomEq finishes, roomEqResult is still "NOK", so an early tap opens the
        // get-started screen. Any value other than "NOK" or "OK" only logs.
        if (roomEqResult.equals("NOK")) {
            Intent mainIntent = new Intent(SpeakerSettings.this, BassCalibrationGetStartedActivity.class);
            mainIntent.putExtra("calibration_done", "no");
            startActivity(mainIntent);
        } else if (roomEqResult.equals("OK")) {
            Intent mainIntent = new Intent(SpeakerSettings.this, BassCalibrationRetreivedGraphActivity.class);
            mainIntent.putExtra("calibration_done", "yes");
            startActivity(mainIntent);
        } else
            Log.d("speaker setting", "unknown roomEqResult" + roomEqResult);
    }

    @OnClick(R.id.faqIconBass)
    public void tipsBassCalibration(View v) {

        // Each tap flips the row, so two taps restore the original layout.
        if (trBass.getVisibility() == View.VISIBLE) {
            trBass.setVisibility(View.GONE);
        } else {
            trBass.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.volumeFaq)
    public void tipsVolume(View v) {

        if (trVolume.getVisibility() == View.VISIBLE) {
            trVolume.setVisibility(View.GONE);
        } else {
            trVolume.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.restoreFaq)
    public void tipsRestoreApp(View v) {

        if (trRestore.getVisibility() == View.VISIBLE) {
            trRestore.setVisibility(View.GONE);
        } else {
            trRestore.setVisibility(View.VISIBLE);
        }

    }

    /*------ Ask for confirmation, then reboot both speakers ------*/
    @OnClick(R.id.rebootRow)
    public void onClickReboot(View v) {
        Dialog dialog = new Dialog(SpeakerSettings.this);
        // Uses the same custom_dialogue layout as restore. Here the title keeps the layout's own
        // text, because no setText call is made on it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialogue);
        // Touches outside the dialog don't dismiss it, so the user has to pick yes or cancel (the
        // back key still follows Dialog's defaults).
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        // A transparent window background lets only the layout's own drawing show, without the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = dialog.findViewById(R.id.title);
        Button yesButton = dialog.findViewById(R.id.yesbtn);
        Button cancelButton = dialog.findViewById(R.id.cancelbtn);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts both reboot requests and a 20 s timer that keeps the overlay up and then
                // finishes this activity.
                init_Reboot();

                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /*----- Ask for confirmation, then restore the app defaults via utils>RestoreAppDefaults ------ */
    @OnClick(R.id.restore)
    public void onClickRestore(View v) {

        Dialog dialog = new Dialog(SpeakerSettings.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialogue);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = dialog.findViewById(R.id.title);
        title.setText(R.string.restore_app_defaults);
        Button yesButton = dialog.findViewById(R.id.yesbtn);
        Button cancelButton = dialog.findViewById(R.id.cancelbtn);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is dismissed first so the overlay is not hidden behind it.
                // restoreAppDefaults runs on the main thread here.
                dialog.dismiss();
                showLottieAnimation();
                new RestoreAppDefaults(getApplicationContext()).restoreAppDefaults();
                final Handler handler = new Handler(Looper.getMainLooper());
                // The overlay is removed after 7000 ms, plus the 500 ms that hideLottieAnimation
                // itself waits, so about 7.5 s in total.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLottieAnimation();
                    }
                }, 7000);
            }

        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving in onPause covers every way of leaving the screen, since onStop then finishes the
        // activity.
        if(volumeSwitch.isChecked()){
            mSharedPrefs.setVolumeSwitchStatus(true);
        }else{
            mSharedPrefs.setVolumeSwitchStatus(false);
        }
    }

    // Sends an empty PUT request to the given reboot URL on a background thread
    public void setRebootSpeakers(String urls)
    {
        // Each call starts its own thread. The connection and stream fields live in the anonymous
        // Runnable, so the two speakers' requests don't share state.
        new Thread(new Runnable() {
            HttpURLConnection conn = null;
            OutputStream os = null;
            InputStream is = null;
            URL url = null;
            @Override
            public void run() {
                try {
                    url = new URL(urls);
                    // An empty body: its 0 bytes set the fixed streaming length, so the PUT
                    // carries Content-Length 0.
                    String message = "";
                    Log.d("setLedControlData", "message " + message);
                    conn = (HttpURLConnection) url.openConnection();
                    // 15 s limits for both connect and read keep a silent speaker from holding the
                    // thread indefinitely.
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("PUT");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(message.getBytes().length);
                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    conn.connect();
                    //setup send
                    os = new BufferedOutputStream(conn.getOutputStream());
                    // The empty body is written and the stream closed. No response code or body is
                    // read before disconnect.
                    os.write(message.getBytes());
                    os.flush();
                    os.close();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both success and IOException, so the connection is always released.
                    if (null != conn) {
                        conn.disconnect();
                        conn = null;
                    }
                }
            }
        }).start();
    }

    public void showLottieAnimation() {
        Log.d("jdoe", "in startLottieAnimation");

        lottie_progress_bar.setVisibility(View.VISIBLE);
        // The container is shown with a solid background so the settings rows beneath are covered.
        lottie_progress_bar.setBackgroundColor(Color.parseColor("#233245"));
        item = findViewById(R.id.flContainer);
        // Inflated without a parent and then added. child holds the most recent inflated view,
        // which hideLottieAnimation removes.
        child = getLayoutInflater().inflate(R.layout.loading_lottie, null, false);
        item.addView(child);
    }

    public void hideLottieAnimation() {
        Log.d("jdoe", "in hideLottieAnimation");
        // Skips the call when showLottieAnimation never ran. Removal is posted 500 ms later on the
        // main looper, because views may only change on the main thread.
        if (item != null && child != null) {


            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lottie_progress_bar.setVisibility(View.GONE);
                    item.removeView(child);
                }
            }, 500);

        }
    }


    private FrameLayout item = null;
    private View child = null;

    /**
     * Both PUTs start on separate threads and run without waiting for each other. Delay_Timer
     * shows the overlay in its constructor.
     */
    public void init_Reboot() {

        setRebootSpeakers(urlLeft);
        setRebootSpeakers(urlRight);
        new Delay_Timer().execute("");
    }


    @Override
    protected void onStop() {
        // Finishing in onStop means any screen opened from here ends this one. Coming back
        // recreates it, which runs both fetches again.
        super.onStop();
        finish();
    }

    /**
     * The speaker's response code, or -1 when it does not answer: an unreachable left speaker
     * counts as a non-200 answer, so the right one is asked.
     */
    private static int responseCode(HttpURLConnection con) {
        try {
            return con.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads the room EQ state from the left speaker, or from the right one when the left gives a
     * non-200 code or no answer. Each request has a 15 s connect and a 15 s read timeout. With
     * both speakers slow, the label can wait about 60 s.
     */
    private class getRoomEq extends AsyncTask<String, Void, Void> {
        /**
         * These URL fields shadow the outer urlLeft and urlRight reboot strings; here they hold
         * the room EQ endpoints.
         */
        URL urlLeft;
        URL urlRight;
        HttpURLConnection conL;
        HttpURLConnection conR;

        private BufferedReader br;
        private InputStream is;
        private String jsonText = null;
        private String jsonTextLeft = null;
        private String jsonTextRight = null;
        InputStream inputStreamLeft = null;
        InputStream inputStreamRight = null;

        @Override
        protected Void doInBackground(String... strings) {

            Log.d("getRoomEq from settings", "inside do in background");
            try {

                String urlStringLeft = "http://" + serviceInfoLeft.getHost() + "/val/api/v1/roomeq";
                if (!urlStringLeft.isEmpty()) {
                    urlLeft = new URL(urlStringLeft);

                    conL = (HttpURLConnection) urlLeft.openConnection();
                    conL.setRequestMethod("GET");
                    conL.setConnectTimeout(15000);
                    conL.setReadTimeout(15000);
                    // Asks the speaker to close the socket after its reply instead of keeping it
                    // alive.
                    conL.setRequestProperty("Connection", "Close");

                    // The -1 that responseCode returns on failure routes into the right-speaker
                    // branch, the same as any non-200 code.
                    int responseCodeLeft = responseCode(conL);

                    if (responseCodeLeft == 200) {
                        System.out.println("Response Code Left : " + responseCodeLeft);
                        inputStreamLeft = conL.getInputStream();
                        jsonTextLeft = CharStreams.toString(new InputStreamReader(inputStreamLeft, Charsets.UTF_8));
                        if (jsonTextLeft != null) {
                            JSONObject jsonLeft = new JSONObject(jsonTextLeft);
                            Log.d("getRoomEq", "jsonText" + jsonLeft);

                            // A missing "result" key throws JSONException, which is caught below.
                            // roomEqResult then keeps "NOK" and the label stays hidden.
                            roomEqResult = jsonLeft.getString("result");
                            Log.d("getRoomEq", "roomEqResult" + roomEqResult);


                            // On the left, "on" is read for any result other than "NOK". The right
                            // branch reads it only for "OK", so an unfamiliar result from the
                            // right leaves onOff at -1.
                            if (!roomEqResult.equals("NOK")) {
                                onOff = jsonLeft.getInt("on");
                                Log.d("getRoomEq", "onOff" + onOff);
                            }
                        } else {
                            Log.d("getRoomEq", "jsonLeft is null");
                        }
                        conL.disconnect();
                        conL = null;
                    } else {

                        // The right speaker is asked when the left one answers with a code other
                        // than 200 or not at all. A missing left speaker, whose host lookup throws
                        // NullPointerException, skips it and leaves roomEqResult at "NOK".
                        String urlStringRight ="http://" +serviceInfoRight.getHost() +"/val/api/v1/roomeq";
                        if (!urlStringRight.isEmpty()) {
                            urlRight = new URL(urlStringRight);
                            conR = (HttpURLConnection) urlRight.openConnection();
                            conR.setRequestMethod("GET");
                            conR.setConnectTimeout(15000);
                            conR.setReadTimeout(15000);
                            conR.setRequestProperty("Connection", "Close");

                            // Called directly, without the responseCode helper. An IOException
                            // here goes to the catch below, and a non-200 code reads nothing; both
                            // keep the defaults.
                            int responseCodeRight = conR.getResponseCode();

                            if (responseCodeRight == 200) {
                                System.out.println("Response Code Right : " + responseCodeRight);
                                inputStreamRight = conR.getInputStream();
                                jsonTextRight = CharStreams.toString(new InputStreamReader(inputStreamRight, Charsets.UTF_8));
                                if (jsonTextRight != null) {
                                    JSONObject jsonRight = new JSONObject(jsonTextRight);
                                    Log.d("getRoomEq", "jsonText" + jsonRight);

                                    roomEqResult = jsonRight.getString("result");
                                    Log.d("getRoomEq", "roomEqResult" +roomEqResult);

                                    if (!roomEqResult.equals("NOK")) {
                                        if(roomEqResult.equals("OK")){
                                            onOff = jsonRight.getInt("on");
                                            Log.d("getRoomEq", "onOff" +onOff);
                                        }

                                    }
                                } else {
                                    Log.d("getRoomEq", "jsonRight is null");
                                }
                                conR.disconnect();
                                conR = null;
                            }
                        } else {
                            Log.d("getRoomEq", "urlStringLeft is empty");
                        }
                    }

                } else {
                    Log.d("getRoomEq", "urlStringLeft is empty");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                // The success paths disconnect and null their connections early, so this block
                // only cleans up what an exception left open.
                if (inputStreamLeft != null) {
                    try {
                        inputStreamLeft.close();
                        inputStreamLeft = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStreamRight != null) {
                    try {
                        inputStreamRight.close();
                        inputStreamRight = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (conL != null) {
                    conL.disconnect();
                    conL = null;
                }

                if (conR != null) {
                    conR.disconnect();
                    conR = null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            // Example: result "OK" with on 0 first sets the text to on, then the onOff block
            // replaces it with off and stores false. With onOff still -1, the text comes from the
            // result alone.
            if (roomEqResult.equals("NOK")) {
                roomEqOnOff.setVisibility(View.INVISIBLE);
            } else {
                if (roomEqResult.equals("OK")) {
                    roomEqOnOff.setVisibility(View.VISIBLE);
                    roomEqOnOff.setText(getString(R.string.on));
                } else {
                    roomEqOnOff.setVisibility(View.VISIBLE);
                    roomEqOnOff.setText(getString(R.string.off));
                }
                if (onOff == 1) {
                    mSharedPrefs.setRoomeqOnOff(true);
                    roomEqOnOff.setVisibility(View.VISIBLE);
                    roomEqOnOff.setText(getString(R.string.on));
                } else if (onOff == 0) {
                    mSharedPrefs.setRoomeqOnOff(false);
                    roomEqOnOff.setVisibility(View.VISIBLE);
                    roomEqOnOff.setText(getString(R.string.off));
                }
            }
        }
    }

    /**
     * Reads one char at a time until read() returns -1. For example, a reader holding "ab" yields
     * "a", then "b", then -1, so the result is "ab".
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }


    /**
     * Holds the overlay over the reboot wait. The constructor runs on the thread that creates the
     * task, the main thread in init_Reboot, so the overlay appears before the sleep starts.
     */
    private class Delay_Timer extends AsyncTask<String, Void, Integer> {
        private ProgressDialog dialog;

        public Delay_Timer() {
            showLottieAnimation();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // Waits 20 s for the reboot. An interrupt cuts the wait short, but the task still
                // returns 0 and finishes normally.
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            hideLottieAnimation();
            // Closes the settings screen once the wait ends. The overlay removal posted by
            // hideLottieAnimation runs 500 ms later.
            finish();
        }
    }


    /**
     * Reads the listening distance from the left speaker. It falls back to the right speaker when
     * the left answers with a non-200 code or not at all. The value is shown in the unit chosen in
     * preferences.
     */
    private class presetValue extends AsyncTask<String, Void, Integer> {
        /**
         * These URL fields shadow the outer reboot strings; here they hold the distance endpoints.
         */
        URL urlLeft;
        URL urlRight;
        HttpURLConnection conL;
        HttpURLConnection conR = null;

        private BufferedReader br;
        private InputStream is;
        private String jsonText = null;
        private String jsonTextLeft = null;
        private String jsonTextRight = null;
        InputStream inputStreamLeft = null;
        InputStream inputStreamRight = null;
        /** Stays null when neither speaker gave a distance. */
        Integer distanceFromSpeakers;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(String... strings) {
            Log.d("presetValue Distance", "inside do in background");

            try {

                // When serviceInfoLeft is null, getHost throws NullPointerException. It is caught
                // below, so the right speaker is never asked and the task returns null.
                String urlStringLeft ="http://" +serviceInfoLeft.getHost() +"/val/api/v1/distance";
                // This only logs; the URL is still built from the same string.
                if (urlStringLeft.isEmpty()) {
                    Log.d("presetValue Distance", "urlStringLeft is empty");
                }
                urlLeft = new URL(urlStringLeft);

                conL = (HttpURLConnection) urlLeft.openConnection();
                conL.setRequestMethod("GET");
                conL.setConnectTimeout(15000);
                conL.setReadTimeout(15000);
                conL.setRequestProperty("Connection", "Close");

                int responseCodeLeft = responseCode(conL);

                if (responseCodeLeft == 200) {
                    System.out.println("Response Code Left : " + responseCodeLeft);
                    inputStreamLeft = conL.getInputStream();
                    jsonTextLeft = CharStreams.toString(new InputStreamReader(inputStreamLeft, Charsets.UTF_8));
                    if (jsonTextLeft != null) {
                        JSONObject jsonLeft = new JSONObject(jsonTextLeft);
                        Log.d("presetValue Distance", "jsonText" + jsonLeft);
                        // A missing "distance" key throws JSONException, which is caught below, so
                        // doInBackground returns null.
                        distanceFromSpeakers = jsonLeft.getInt("distance");
                    } else {
                        Log.d("presetValue Distance", "jsonLeft is null");
                    }
                    conL.disconnect();
                    conL = null;
                } else {

                    String urlStringRight ="http://" +serviceInfoRight.getHost() +"/val/api/v1/distance";
                    if (urlStringRight.isEmpty()) {
                        Log.d("presetValue Distance", "urlStringLeft is empty");
                    }
                    urlRight = new URL(urlStringRight);
                    conR = (HttpURLConnection) urlRight.openConnection();
                    conR.setRequestMethod("GET");
                    conR.setConnectTimeout(15000);
                    conR.setReadTimeout(15000);
                    conR.setRequestProperty("Connection", "Close");

                    // Called directly, so an IOException from the right speaker is caught below
                    // and the result stays null. A non-200 code also leaves it null.
                    int responseCodeRight = conR.getResponseCode();

                    if (responseCodeRight == 200) {
                        System.out.println("Response Code Right : " + responseCodeRight);
                        inputStreamRight = conR.getInputStream();
                        jsonTextRight = CharStreams.toString(new InputStreamReader(inputStreamRight, Charsets.UTF_8));
                        if (jsonTextRight != null) {
                            JSONObject jsonRight = new JSONObject(jsonTextRight);
                            Log.d("presetValue Distance", "jsonText" + jsonRight);

                            distanceFromSpeakers = jsonRight.getInt("distance");

                        } else {
                            Log.d("presetValue Distance", "jsonRight is null");
                        }
                        conR.disconnect();
                        conR = null;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                if (inputStreamLeft != null) {
                    try {
                        inputStreamLeft.close();
                        inputStreamLeft = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStreamRight != null) {
                    try {
                        inputStreamRight.close();
                        inputStreamRight = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (conL != null) {
                    conL.disconnect();
                    conL = null;
                }

                if (conR != null) {
                    conR.disconnect();
                    conR = null;
                }
            }

            // Null unless one speaker answered 200 with a readable distance. onPostExecute returns
            // early on null.
            return distanceFromSpeakers;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Integer distanceResult) {
            // Nothing read: the field stays empty and the stored distance is kept.
            if (distanceResult == null) {
                return;
            }
            // Only the exact string "CM" selects centimetres; any other unit takes the inch
            // branch. Example: 180 is shown as 180 with the cm suffix and stored as 180.
            if (mSharedPrefs.getDistanceUnit().equals("CM")) {
                // A value of -1 from the speaker is shown and stored as the 200 cm default.
                if (distanceResult == -1) {
                    distance.setText("200" + getString(R.string.cm));
                    mSharedPrefs.setDistance(200);
                } else {
                    distance.setText(distanceResult + getString(R.string.cm));
                    mSharedPrefs.setDistance(distanceResult);
                }

            } else {
                // Inch mode rounds the conversion; for example, 200 / 2.54 = 78.74 is stored as
                // 79. A -1 takes the same 200 cm default. In this mode the stored preference holds
                // inches.
                Float result = Float.valueOf(distanceResult == -1 ? 200 : distanceResult);
                int newDistance = Math.round(result / 2.54f);
                distance.setText(String.valueOf(newDistance) + getString(R.string.inch));
                mSharedPrefs.setDistance(newDistance);

            }
        }
    }

    private void init() {
        if (strLeft != null) {
            // Each side is parsed on its own, so one missing preference leaves only that
            // ServiceInfo null.
            serviceInfoLeft = new Gson().fromJson(strLeft, ServiceInfo.class);
        }
        if (strRight != null) {
            serviceInfoRight = new Gson().fromJson(strRight, ServiceInfo.class);
        }
        try {
            // Reboot URLs are built only when both speakers parsed. With only one, neither speaker
            // gets a reboot URL.
            if(serviceInfoLeft!=null && serviceInfoRight!= null) {
                urlLeft = "http://" + serviceInfoLeft.getHost() + "/system/api/v1/reboot";
                urlRight = "http://" + serviceInfoRight.getHost() + "/system/api/v1/reboot";
            }
        }catch (NullPointerException e){

        }
    }

}
