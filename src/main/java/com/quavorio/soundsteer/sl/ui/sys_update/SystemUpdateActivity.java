/*
 * Shows a firmware-update progress screen for a left and right speaker pair and decides whether
 * the update took effect. onCreate reads the pre-update versions from the intent extras, starts a
 * percentage timer and a 480 s timeout, and after 20 s starts getLeftFirmwareVersion. Each fetch
 * task retries itself every 10 s on failure, and the left task starts the right one once it
 * succeeds. The right task's success calls checkOTADone, which steps the display to 100% and, 3 s
 * later, compares the fetched versions with the old ones to open the success or the failure
 * screen. The background tasks write the version fields that checkOTADone reads on the main
 * thread, and every pending step sits on a Handler field that onDestroy clears.
 */
package com.quavorio.soundsteer.sl.ui.sys_update;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class SystemUpdateActivity extends BaseActivity {

    private Retrofit retrofitOne;
    private Retrofit retrofitTwo;
    /**
     * Parsed in init from the "left" preference; its host forms the version URL in
     * getLeftFirmwareVersion. If the preference is missing it stays null, getHost throws inside
     * the try, and the task keeps retrying every 10 s until the 480 s timeout fires.
     */
    private ServiceInfo serviceInfoLeft;
    private ServiceInfo serviceInfoRight;
    private PreferenceManager sharedPreferences;
    /**
     * Written by the fetch tasks on a background thread and read by checkOTADone on the main
     * thread; null until a fetch returns a "firmware" value.
     */
    String LeftNewVersion=null;
    String RightNewVersion=null;
    /**
     * Pre-update versions from the intent extras; null when the extra is absent. They are passed
     * on unchanged to the failure screen.
     */
    String OldLeftVersion=null;
    String OldRightVersion=null;
    // variable for inserting delay between getting left firmware and right firmware version.
    private Handler handler_global = null;
    /**
     * Drives the once-per-second progress runnable posted in onCreate.
     */
    private Handler mHandler_OTA_Progress_Timer = null;
    private Handler mHandler_Total_OTA_Time = null;
    private String TAG = "system_update"+ SystemUpdateActivity.class.getSimpleName();
    /**
     * Next percentage to display; each step shows the current value and then increments it. The
     * timer alone shows at most 90% and leaves this at 91; checkOTADone reads it to decide whether
     * to jump to 50%.
     */
    private int mTransProgress = 1 ;
    /**
     * Seconds counted by this screen's progress timer. It is reset to 0 after the right speaker's
     * version has been fetched.
     */
    public int mSeconds =0 ;
    private Fragment fragment;

    @BindView(R.id.webViewSetup)
    WebView webViewSetup;

    @BindView(R.id.main)
    ConstraintLayout constraintLayout;

    @BindView(R.id.ota_progress)
    TextView mOTAProgess;

    @BindView(R.id.ota_message)
    TextView mOTAMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("SYSTEMUPDATE", "sysupdate : System update screen start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_update);
        // Binding must come before showWebView and the timer, which use the bound views.
        ButterKnife.bind(this);
        // Fills serviceInfoLeft and serviceInfoRight, which the fetch tasks need for their hosts.
        init();

        // get values from previous screen
        Intent intent = getIntent();
        OldLeftVersion = intent.getStringExtra("LeftFirmwareInfo");
        OldRightVersion = intent.getStringExtra("RightFirmwareInfo");
        Log.d("Systemupdate", "OldLeftVersion value from previousscreen"+OldLeftVersion);
        Log.d("Systemupdate", "OldRightVersion value from previousScreen"+OldRightVersion);

        showWebView();

        // The 20 s delay gives the speakers time to go down for the update before the first
        // version check, so an early reply is not read as the final version.
        handler_global = new Handler();
        handler_global.postDelayed(new Runnable() {

            @Override
            public void run() {
                //check whether left firmware version has updated.
                new getLeftFirmwareVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        },20000);


        Log.d("SYSTEMUPDATE", "sysupdate : System update screen create end");

        mHandler_Total_OTA_Time = new Handler();
        // Overall limit of 480000 ms, or 8 minutes, which matches the last step of the progress
        // timer. If both versions have not been fetched by then, the failure screen opens. This is
        // cancelled in getRightFirmwareVersion.onPostExecute and in onDestroy.
        mHandler_Total_OTA_Time.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("rakesh", " after 480 seconds call OTAFailedFragment");
                // Starts the failure screen without finishing this activity, and the fetch retries
                // are not cancelled here.
                Intent intent = firmwareIntent(getApplicationContext(), OTAFailedFragment.class, OldLeftVersion, OldRightVersion);
                startActivity(intent);
            }
        }, 480000);

        mHandler_OTA_Progress_Timer = new Handler() ;
        // First tick comes 1 s after onCreate, so tick n runs near n seconds and mSeconds equals
        // n.
        mHandler_OTA_Progress_Timer.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                mSeconds++;

                // First 10 Seconds ......
                if(mSeconds < 11) {
                    mOTAProgess.setText(mTransProgress + "%");
                    mOTAMessage.setText(getString(R.string.contacting_ota_server));
                    mTransProgress++;

                    // Logs the value after the increment, one above what is on screen.
                    Log.d("arya", "mTransProgress percentage =" + mTransProgress);
                }

                // Between 10 seconds and 2 minutes 10 seconds ...
                if(mSeconds > 10 && mSeconds <= 130 && mSeconds%3 == 0) {

                    mOTAProgess.setText(mTransProgress + "%");
                    mOTAMessage.setText(getString(R.string.downloading_from_server));
                    mTransProgress++;

                    Log.d("arya", "mTransProgress percentage =" + mTransProgress);
                }

                // Between 2 minite 10 seconds and 4 minutes 40 seconds.
                if(mSeconds > 130 && mSeconds <= 280 && mSeconds%5 == 0) {

                    mOTAProgess.setText(mTransProgress + "%");
                    mOTAMessage.setText(getString(R.string.installing_firmware));
                    mTransProgress++;

                    Log.d("arya", "mTransProgress percentage =" + mTransProgress);
                }
                // Multiples of 20 from 300 to 480 give 10 ticks, showing 81% to 90%. After tick
                // 480 no branch matches, but the runnable keeps reposting.
                if(mSeconds > 280 && mSeconds <= 480 && mSeconds%20 == 0) {

                    mOTAProgess.setText(mTransProgress + "%");
                    mOTAMessage.setText(getString(R.string.rebooting_speakers));
                    mTransProgress++;
                    Log.d("arya", "mTransProgress percentage =" + mTransProgress);
                }
                // Reposts itself with no end condition. It stops when getRightFirmwareVersion
                // succeeds or onDestroy clears this handler.
                mHandler_OTA_Progress_Timer.postDelayed(this, 1000);
            }
        }, 1000) ;
    }

    /**
     * Plays a local animated HTML page while the update runs; JavaScript is turned on because the
     * page is loaded with it enabled.
     */
    private void showWebView() {
        webViewSetup.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes the WebView skip its cache when loading the page.
        webViewSetup.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Hardware layers are used from KitKat onward; older devices fall back to a software
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webViewSetup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else webViewSetup.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webViewSetup.getSettings().setJavaScriptEnabled(true);
        webViewSetup.loadUrl("file:///android_asset/sweetspot/connectwifi_dots_animation.html");
        constraintLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackgroundTransperant));
        // This Handler is not kept in a field, so onDestroy does not cancel the 500 ms background
        // reset.
        new Handler().postDelayed(() -> {
            constraintLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        }, 500);

        webViewSetup.setVisibility(View.VISIBLE);
    }

    /**
     * Reads one char at a time until read returns -1 and joins them into a String.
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
     * Polls the left speaker's version endpoint once. An AsyncTask can run only once, so every
     * retry builds a new instance.
     */
    private class getLeftFirmwareVersion extends AsyncTask<String, Void, String> {
        private  String jsonTextLeft = null;
        private  String jsonTextRight = null;
        private InputStream inputStreamLeft = null;
        private InputStream inputStreamRight = null;
        private BufferedReader br = null;
        HttpURLConnection conL = null;
        HttpURLConnection conR = null;
        URL urlLeft = null;
        URL urlRight = null;
        /**
         * Stays null on success; a non-200 code or the text of any exception sets it, and
         * onPostExecute branches on it rather than on the returned value.
         */
        String erroVal =null;

        //1. The firmware version of the left speaker is fetched .
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            String strVal = null;
                    try {
                        // The URL has the host but no port, so it goes to the HTTP default port
                        // 80, unlike the Retrofit clients in init, which add getPort().
                        String urlStringLeft = "http://" + serviceInfoLeft.getHost() + "/system/api/v1/version";
                        urlLeft = new URL(urlStringLeft);
                        conL = (HttpURLConnection) urlLeft.openConnection();
                        conL.setRequestMethod("GET");
                        // Connect and read each get 15 s, so one attempt can take about 30 s
                        // before it fails and a retry is queued.
                        conL.setConnectTimeout(15000);
                        conL.setReadTimeout(15000);
                        // Asks the speaker to close the socket after the reply rather than keep it
                        // alive.
                        conL.setRequestProperty("Connection", "Close");
                        // getResponseCode sends the request and blocks until the status line
                        // arrives or a timeout throws.
                        int respCode = conL.getResponseCode();

                        if (respCode == 200) {
                            System.out.println("Response Code Left : " + conL.getResponseCode());
                            inputStreamLeft = conL.getInputStream();
                            // Reads the whole body as UTF-8 into one string.
                            jsonTextLeft = CharStreams.toString(new InputStreamReader(inputStreamLeft, Charsets.UTF_8));

                            if (jsonTextLeft != null) {
                                // getString throws when there is no "firmware" key, which the
                                // catch turns into erroVal, so a 200 reply without a version still
                                // counts as a failure.
                                strVal = new JSONObject(jsonTextLeft).getString("firmware");
                                Log.d(TAG, "firmware = " +strVal );
                                LeftNewVersion = strVal;
                            }

                            // Closed here on success; the finally block only closes what is still
                            // non-null, so nothing is closed twice.
                            conL.disconnect();
                            conL = null;
                            inputStreamLeft.close();
                            inputStreamLeft = null;

                            Log.d(TAG, "closing left connection in getVersion" + BaseActivity.numberOfConnections--);
                            Log.d("Systemupdate", "LeftNewVersion value from response"+LeftNewVersion);
                            Log.d("rakesh", "LeftNewVersion value from response"+LeftNewVersion);
                        } else {
                            erroVal = "HTTP " + respCode;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        erroVal = e.toString();
                        Log.d("rakesh", "catch block in getLeftFirmwareVersion" + erroVal);
                    } finally {
                        // Runs on success, on a non-200 code and after an exception, so the
                        // connection and stream are released on every path.
                        try {
                            if (conL != null) {
                                conL.disconnect();
                                conL = null;
                            }
                            if (inputStreamLeft != null) {
                                inputStreamLeft.close();
                                inputStreamLeft = null;
                            }
                        } catch (IOException ie) {
                            ie.printStackTrace();
                        }
                        // The result is strVal, null unless the firmware value was parsed.
                        return strVal;
                    }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // An exception or a non-200 reply sets erroVal, and the fetch is tried again 10 s later.
            if (erroVal != null) {
                Log.d("rakesh", "getLeftFirmwareVersion onPostExecute still speaker not alive ");
                // failure case
                mLeftFirmwareVersionHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        new getLeftFirmwareVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, 10000);
            }
            // if no failure for first attempt .. go for second version fetch.
            else{
                // Drops any queued left retry before handing over to the right speaker, so the
                // left task cannot run again.
                if(mLeftFirmwareVersionHandler != null) {
            mLeftFirmwareVersionHandler.removeCallbacksAndMessages(null);
        }
                Log.d("rakesh", " calling getRightFirmwareVersion from getLeftFirmwareVersion doInBackground");
                new getRightFirmwareVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }
    }

    /**
     * Queues the 10 s retries of getRightFirmwareVersion.
     */
    Handler mRightFirmwareVersionHandler = new Handler();
    /**
     * Same request and error handling as the left task, aimed at the right speaker's host. It
     * starts only after the left version has been fetched.
     */
    private class getRightFirmwareVersion extends AsyncTask<String, Void, String> {
        private String jsonTextLeft = null;
        private String jsonTextRight = null;
        private InputStream inputStreamLeft = null;
        private InputStream inputStreamRight = null;
        private BufferedReader br = null;
        HttpURLConnection conL = null;
        HttpURLConnection conR = null;
        URL urlLeft = null;
        URL urlRight = null;
        /**
         * Null means the version was read; otherwise it holds the HTTP code or exception text.
         */
        String erroVal = null;

        //2. Firmware version of the right speaker is fetched.
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String strVal = null;
            try {
                Log.d("rakesh", " getRightFirmwareVersion doInBackground");
                String urlStringRight = "http://" + serviceInfoRight.getHost() + "/system/api/v1/version";
                if (urlStringRight.isEmpty()) {
                    Log.d(TAG,"lrStatus urlStringLeft is empty");
                }
                urlRight = new URL(urlStringRight);
                conR = (HttpURLConnection) urlRight.openConnection();
                Log.d(TAG, "creating right connection in GetLRChannelAssignmentStatus" + BaseActivity.numberOfConnections++);
                conR.setRequestMethod("GET");
                conR.setConnectTimeout(15000);
                conR.setReadTimeout(15000);
                conR.setRequestProperty("Connection", "Close");
                int respCode = conR.getResponseCode();
                if (respCode == 200) {
                    System.out.println("Response Code Right : " + conR.getResponseCode());
                    inputStreamRight = conR.getInputStream();
                    jsonTextRight = CharStreams.toString(new InputStreamReader(inputStreamRight, Charsets.UTF_8));

                    if (jsonTextRight != null) {
                        // A missing "firmware" key throws and is caught as a failure, leaving
                        // RightNewVersion unchanged.
                        strVal = new JSONObject(jsonTextRight).getString("firmware");
                        Log.d(TAG, "firmware = " +strVal );
                        RightNewVersion = strVal;
                    }

                    conR.disconnect();
                    conR = null;
                    inputStreamRight.close();
                    inputStreamRight = null;

                    Log.d(TAG, "closing right connection in GetLRChannelAssignmentStatus" + BaseActivity.numberOfConnections--);
                } else {
                    erroVal = "HTTP " + respCode;
                }
                // Logged on every non-exception path, including a non-200 reply, where the value
                // is still null.
                Log.d("Systemupdate", "RightNewVersion value from response"+RightNewVersion);
                Log.d("rakesh", "RightNewVersion value from response"+RightNewVersion);
            } catch (Exception e) {
                e.printStackTrace();
                erroVal = e.toString();
                Log.d("rakesh", "catch block in getRightFirmwareVersion" + erroVal);
            } finally {
                try {
                    if (conR != null) {
                        conR.disconnect();
                        conR = null;
                    }
                    if (inputStreamRight != null) {
                        inputStreamRight.close();
                        inputStreamRight = null;
                    }
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            // Returned after the finally block; onPostExecute uses erroVal, not this value, to
            // pick its branch.
            return strVal;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {

            if (erroVal != null) {
                Log.d("rakesh", "getRightFirmwareVersion onPostExecute still speaker not alive ");
                // failure case
                mRightFirmwareVersionHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        new getRightFirmwareVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, 10000);
            }
            // both versions fetched, compare them with the old ones.
            else{
                if(mRightFirmwareVersionHandler != null) {
                   mRightFirmwareVersionHandler.removeCallbacksAndMessages(null);
                }
                Log.d("rakesh", " getRightFirmwareVersion onPostExecute result ="+ result);
                // checkOTADone posts its steps on mOTAProgrssHandler, so clearing the timers below
                // does not cancel them.
                checkOTADone();
                // timer handler is turned off as compare condition above is over.
                mHandler_OTA_Progress_Timer.removeCallbacksAndMessages(null);
                // Cancelling the 480 s timeout here stops it from opening the failure screen while
                // the comparison is still pending.
                mHandler_Total_OTA_Time.removeCallbacksAndMessages(null);
                mSeconds = 0;

            }
        }
    }





    /**
     * Queues the 10 s retries of getLeftFirmwareVersion. It is a field initializer, so it exists
     * before onCreate posts anything.
     */
    Handler mLeftFirmwareVersionHandler = new Handler();

    /**
     * Holds the three staged steps of checkOTADone.
     */
    Handler mOTAProgrssHandler = new Handler();
    // compares the firmware versions reported by the speakers with the versions from before the update.
    private  void checkOTADone(){
        Log.d("rakesh", "checkOTADone");
        Log.d("rakesh", "checkOTADone mTransProgress= "+mTransProgress);
        // jump ahead to 50% if the progress timer had not reached it yet
        if(mTransProgress < 50)
        {
            Log.d("rakesh", "mTransProgress < 50");
            mOTAProgess.setText("50" + " %");
            mOTAMessage.setText(getString(R.string.downloading_from_server));

        }

        // Steps at 1 s and 2 s show 75% and 100% whatever the timer had reached.
        mOTAProgrssHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOTAProgess.setText("75" + " %");
                mOTAMessage.setText(getString(R.string.installing_firmware));
                Log.d("rakesh", "checkOTADone one ");
            }
        }, 1000);

        mOTAProgrssHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("rakesh", "checkOTADone two ");
                mOTAProgess.setText("100" + " %");
                mOTAMessage.setText(getString(R.string.rebooting_speakers));
            }
        }, 2000);


        mOTAProgrssHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Fails when either new version is missing or equal, ignoring case, to its old
                // one. Old "1.2.0" and new "1.2.0" fails; new "1.3.0" on both sides succeeds. An
                // old version of null never matches, since equalsIgnoreCase(null) is false, so
                // that side counts as updated.
                if(LeftNewVersion == null || LeftNewVersion.equalsIgnoreCase(OldLeftVersion)
                        || RightNewVersion == null || RightNewVersion.equalsIgnoreCase(OldRightVersion)) {

                    Log.d("SYSTEM UPDATE", "otaStatusCheck : onComplete: OTA Fail");
                    Log.d(TAG, "otaStatusCheck : onComplete: OTA Fail");
                    if (handler_global != null) {
                        Log.d(TAG, "mRightFirmwareVersionHandler killed in on checkOTADone otafail");
                        handler_global.removeCallbacksAndMessages(null);
                    }
                    if(mOTAProgrssHandler != null) {
                        Log.d(TAG, "mRightFirmwareVersionHandler killed in on checkOTADone otafail");
                        mOTAProgrssHandler.removeCallbacksAndMessages(null);
                    }

                    if(mRightFirmwareVersionHandler != null) {
                        Log.d(TAG, "mRightFirmwareVersionHandler killed in on checkOTADone otafail");
                        mRightFirmwareVersionHandler.removeCallbacksAndMessages(null);
                    }
                    if(mLeftFirmwareVersionHandler != null) {
                        Log.d(TAG, "mLeftFirmwareVersionHandler killed in on checkOTADone otafail");
                        mLeftFirmwareVersionHandler.removeCallbacksAndMessages(null);
                    }

                    // The failure screen gets the old versions so it can start the flow again with
                    // the same baseline.
                    Intent intent = firmwareIntent(getApplicationContext(), OTAFailedFragment.class, OldLeftVersion, OldRightVersion);
                    startActivity(intent);

                }
                else{
                    Log.d("SYSTEM UPDATE", "otaStatusCheck : onComplete: OTA Success");
                    Log.d(TAG, "otaStatusCheck : onComplete: OTA Success");
                    if (handler_global != null) {
                        Log.d(TAG,"mRightFirmwareVersionHandler killed in on otasuccess");
                        handler_global.removeCallbacksAndMessages(null);
                    }
                    if(mOTAProgrssHandler != null) {
                        Log.d(TAG, "mRightFirmwareVersionHandler killed in on otasuccess");
                        mOTAProgrssHandler.removeCallbacksAndMessages(null);
                    }
                    if(mRightFirmwareVersionHandler != null) {
                        Log.d(TAG, "mRightFirmwareVersionHandler killed in on otasuccess");
                        mRightFirmwareVersionHandler.removeCallbacksAndMessages(null);
                    }
                    if(mLeftFirmwareVersionHandler != null) {
                        Log.d(TAG, "mLeftFirmwareVersionHandler killed in on otasuccess");
                        mLeftFirmwareVersionHandler.removeCallbacksAndMessages(null);
                    }
                    // next screen you want to goto ... OTASuccessfulFragment
                    Intent intent = new Intent(getApplicationContext(), OTASuccessFragment.class);
                    // Unlike the failure screen, the success screen gets no version extras, and
                    // this activity is not finished.
                    startActivity(intent);

                }
            }
        }, 3000);
    }

    /**
     * Loads the paired speakers' service records saved as JSON under "left" and "right"; a missing
     * key leaves the matching field null.
     */
    public void init() {
        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        String strLeft = sharedPreferences.getStringPref("left");
        Log.d("SpeakerSetUpActivity", "strLeft is " + strLeft);

        String strRight = sharedPreferences.getStringPref("right");
        Log.d("SpeakerSetUpActivity", "strRight is " + strRight);

        if (strLeft != null){
            serviceInfoLeft = new Gson().fromJson(strLeft,ServiceInfo.class);
            Log.d("SpeakerSetUpActivity", "shared pref strLeft is null");
        }

        if (strRight != null){
            serviceInfoRight =  new Gson().fromJson(strRight,ServiceInfo.class);
            Log.d("SpeakerSetUpActivity", "shared pref strRight is null");
        }

        // The Retrofit clients are built only when both records exist; any NullPointerException
        // while building them is swallowed and leaves them null.
        try {
            if (serviceInfoLeft != null && serviceInfoRight!=null){
                retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort() + "/");
                retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort() + "/");
            }
        } catch (NullPointerException e){

        }
    }

    /**
     * An intent that opens this firmware screen (update or failed update) with both speakers'
     * versions from before the update, which each screen reads in onCreate.
     */
    public static Intent firmwareIntent(Context context, Class<?> screen, String leftVersion, String rightVersion) {
        Intent intent = new Intent(context, screen);
        // Keys must match the ones read in onCreate, or the next screen sees null old versions.
        intent.putExtra("LeftFirmwareInfo", leftVersion);
        intent.putExtra("RightFirmwareInfo", rightVersion);
        return intent;
    }

    /**
     * Clears the retry handlers, the staged result handler, the initial 20 s delay, the progress
     * timer and the 480 s timeout. Until then the check goes on while the screen is in the
     * background.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(mRightFirmwareVersionHandler != null) {
            Log.d(TAG, "mRightFirmwareVersionHandler killed in on destroy");
            mRightFirmwareVersionHandler.removeCallbacksAndMessages(null);
        }
        if(mLeftFirmwareVersionHandler != null) {
            Log.d(TAG, "mLeftFirmwareVersionHandler killed in on destroy");
            mLeftFirmwareVersionHandler.removeCallbacksAndMessages(null);
        }
        if(mOTAProgrssHandler != null) {
            Log.d(TAG, "mOTAProgrssHandler killed in on destroy");
            mOTAProgrssHandler.removeCallbacksAndMessages(null);
        }
        if(handler_global != null) {
            Log.d(TAG, "handler_global killed in on destroy");
            handler_global.removeCallbacksAndMessages(null);
        }
        // These two are assigned in onCreate before any delayed work, so they are cleared without
        // a null check.
        mHandler_OTA_Progress_Timer.removeCallbacksAndMessages(null);
        mHandler_Total_OTA_Time.removeCallbacksAndMessages(null);
    }

}
