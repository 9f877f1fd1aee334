/*
 * Runs the retry screen shown after a firmware update fails on a pair of speakers, and drives a
 * chain of HTTP PUT requests to each speaker's "otaaction" endpoint. A retry click sends "check"
 * to the left speaker and then the right one. It then polls "status" on the left and then the
 * right, recording whether each has an update. OTA_Navigation then either goes to
 * SweetSpotActivity or sends "start" to left and then right before opening SystemUpdateActivity.
 * Each task starts the next one from onPostExecute, so the steps run strictly in order, and a
 * failed step relaunches this activity with the same versions.
 */
package com.quavorio.soundsteer.sl.ui.sys_update;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.sweet_spot.SweetSpotActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * Each failed step opens it again through SystemUpdateActivity.firmwareIntent, with this class as
 * the target.
 */
public class OTAFailedFragment extends AppCompatActivity {

    /**
     * Created lazily by showProgress and then reused, so at most one dialog exists per instance.
     */
    private ProgressDialog progressDialogFailureFragment;
    @BindView(R.id.btnConnectRetry_update)
    Button retry;
    @BindView(R.id.skip_update)
    TextView skip;

    /**
     * Filled from launch extras. When this activity relaunches itself after a failure, it passes
     * the same versions on.
     */
    String LeftVersionOLD = null;
    String RightVersionOLD = null;

    /**
     * Parsed from the "left" and "right" JSON preferences in init. Every task reads getHost() when
     * it is constructed, so these must be set before any task is created.
     */
    private ServiceInfo serviceInfoLeft;
    private ServiceInfo serviceInfoRight;

    /**
     * Built in init from host and port, and only when both speakers' info parsed.
     */
    private Retrofit retrofitOne;
    private Retrofit retrofitTwo;

    private String ipOne, ipTwo;

    private PreferenceManager sharedPreferences;


    /**
     * The old versions received, forwarded as extras to SystemUpdateActivity once both start
     * requests succeed.
     */
    public String LeftVersion = null;
    public String RightVersion = null;

    /**
     * Written only by the status tasks. The left flag is set before OTAStatusRight starts, so
     * OTA_Navigation sees both values.
     */
    Boolean leftUpdateAvailable=false,rightUpdateAvailable=false;

    /**
     * Each holds the Handler of the latest delayed status poll for one side. A new Handler
     * replaces it on every status 0 reply, and it is cleared on a final status and in onDestroy.
     */
    private Handler handler_left = null;
    private Handler handler_right = null;

    /**
     * Count the status 0 replies for each side. These are static, so they are shared by every
     * instance, including the relaunched ones, until onStop zeroes them. The 15th status 0 reply
     * stops polling. With 5 s between polls, that is 14 waits, about 70 s plus request time.
     */
    public static  int handler_left_count,handler_Right_count;


    private ProgressDialog progressDialogDistance;


    private String TAG = "ota_fail"+OTAFailedFragment.class.getSimpleName();


    /**
     * The overlay made visible behind the inflated animation; hideLottieAnimation hides it again.
     */
    @BindView(R.id.lottieflContainer)
    View lottie_progress_bar;

    /**
     * Remember the container and the inflated view, so hideLottieAnimation removes exactly the
     * view that showLottieAnimation added.
     */
    private FrameLayout item=null;
    private View child=null;

    /**
     * Each call inflates a new loading_lottie view into flContainer and keeps only the newest one
     * in child.
     */
    public void showLottieAnimation(){
        Log.d("tester lottei","in startLottieAnimation");
        lottie_progress_bar.setVisibility(View.VISIBLE);
        lottie_progress_bar.setBackgroundColor(Color.parseColor("#233245"));

        item = findViewById(R.id.flContainer);
        child = getLayoutInflater().inflate(R.layout.loading_lottie, null, false);
        item.addView(child);
    }

    /**
     * Does nothing unless showLottieAnimation ran first. Otherwise the overlay is hidden and the
     * view removed 500 ms later on the main looper, so a navigation started right after this call
     * happens while the animation is still visible.
     */
    public void hideLottieAnimation(){

        // item and child are set together by showLottieAnimation, so checking both guards the
        // removal in the posted Runnable.
        if (item!=null&&child!=null){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    lottie_progress_bar.setVisibility(View.GONE);
                    item.removeView(child);
                }
            }, 500);
        }
    }



    /**
     * Reads the two firmware extras and then loads the speaker info, so the tasks have hosts
     * before the retry button can be pressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_system_update_failed);
        ButterKnife.bind(this);
        Intent startIntent = getIntent();
        // The chained assignment gives both the OLD field and the forwarded field the same extra;
        // a missing extra leaves both null.
        LeftVersion = LeftVersionOLD = startIntent.getStringExtra("LeftFirmwareInfo");
        RightVersion = RightVersionOLD = startIntent.getStringExtra("RightFirmwareInfo");


        init();
    }

    /**
     * Starts the chain with the left speaker's "check". Every later step is launched from the
     * previous task's onPostExecute.
     */
    @OnClick(R.id.btnConnectRetry_update)
    public void retryOTA(){
        showLottieAnimation();
        // Runs on the thread pool rather than AsyncTask's default serial executor, but order still
        // comes from the chaining.
        new OTACheckLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"check"});
    }


    /**
     * Leaves the update flow: it opens SweetSpotActivity in the "speakersetup" path.
     * finishAffinity closes this activity and the ones below it in the task, so Back does not
     * return here.
     */
    @OnClick(R.id.skip_update)
    public void skipOTA(){
        Intent intent =new Intent(getApplicationContext(), SweetSpotActivity.class);
        intent.putExtra("path","speakersetup");
        startActivity(intent);
        finishAffinity();
    }




    /**
     * Both speakers' info must be stored for the Retrofit clients to be built; if either
     * preference is missing, its ServiceInfo stays null.
     */
    public void init() {


        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        String strLeft = sharedPreferences.getStringPref("left");
        Log.d(TAG,"strLeft is "+strLeft);
        String strRight = sharedPreferences.getStringPref("right");
        Log.d(TAG,"strRight is "+strRight);

        // A null preference skips parsing, so the matching ServiceInfo keeps its earlier value,
        // null on a fresh instance.
        if (strLeft != null) {
            serviceInfoLeft = new Gson().fromJson(strLeft, ServiceInfo.class);
            Log.d(TAG,"shared pref strLeft is null");
        }

        if (strRight != null) {
            serviceInfoRight = new Gson().fromJson(strRight, ServiceInfo.class);
            Log.d(TAG,"shared pref strRight is null");
        }

        try {
            if (serviceInfoLeft != null && serviceInfoRight != null) {
                retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort() + "/");
                retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort() + "/");
            }
        } catch (NullPointerException e) {
        }




    }



    /**
     * Zeroes the shared poll counters, so the next run of status polls starts its count of 15 from
     * the beginning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler_left_count=0;
        handler_Right_count=0;


    }

    /**
     * Drops the pending status polls, so a screen that was left neither polls nor opens screens.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler_left!=null)
            handler_left.removeCallbacksAndMessages(null);
        if(handler_right!=null)
            handler_right.removeCallbacksAndMessages(null);
    }

    /**
     * Called only by OTAStatusRight after the right status is final, when both flags hold this
     * run's answers. If neither speaker has an update, it goes to speaker setup. Otherwise both
     * speakers are told to start, even if only one reported an update. For example, left true and
     * right false takes the last branch and runs OTAStartLeft and then OTAStartRight.
     */
    private void OTA_Navigation(){
        if(leftUpdateAvailable && rightUpdateAvailable){

            new OTAStartLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"start"});

        }else if(!leftUpdateAvailable && !rightUpdateAvailable){
            // Hides the animation before leaving, since this branch ends the flow without any
            // further request.
            hideLottieAnimation();
            Log.d(TAG,"otaNavigation : onComplete: No update available");
            Intent intent =new Intent(getApplicationContext(), SweetSpotActivity.class);
            intent.putExtra("path","speakersetup");
            startActivity(intent);
            finishAffinity();

        }
        else{

            new OTAStartLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"start"});

        }
    }



    /**
     * The dialog is reused across calls and made non-cancelable, so Back cannot dismiss it;
     * hideProgress must be called to close it.
     */
    public void showProgress(String msg){
        if(progressDialogFailureFragment==null){
            progressDialogFailureFragment=new ProgressDialog(this);
        }

        progressDialogFailureFragment.setCancelable(false);
        progressDialogFailureFragment.setMessage(msg);
        progressDialogFailureFragment.show();
    }


    /**
     * Dismisses only a dialog that exists and is showing, so it is harmless to call repeatedly.
     */
    public void hideProgress(){

        if(progressDialogFailureFragment!=null &&progressDialogFailureFragment.isShowing())
            progressDialogFailureFragment.dismiss();
    }





    /**
     * Last step of the start chain. It is launched only after OTAStartLeft succeeds, and on
     * success it opens SystemUpdateActivity.
     */
    private class OTAStartRight extends AsyncTask<String, Void, String> {

        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        /**
         * Built from the host alone with no port, so the request goes to the default HTTP port 80.
         */
        String urls = "http://" + serviceInfoRight.getHost() + "/system/api/v1/otaaction";
        String erroVal = null;

        @Override

        protected String doInBackground(String... strings) {
            try {
                url = new URL(urls);
                JsonObject action_params = new JsonObject();
                // With "start" the body becomes {"action":"start"}.
                action_params.addProperty("action", strings[0]);
                String data = new Gson().toJson(action_params);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The fixed length must equal the bytes written below. Both use getBytes() with
                // the same default charset, so the two counts match.
                conn.setFixedLengthStreamingMode(data.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.connect();
                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(data.getBytes());
                os.flush();
                os.close();
                os = null;
                // Opening the input stream completes the exchange. HttpURLConnection throws an
                // IOException here for HTTP error statuses (400 and above), and that exception is
                // the failure signal.
                conn.getInputStream().close();
                conn.disconnect();
                conn = null;

            } catch (Exception e) {
                e.printStackTrace();
                // A non-null erroVal marks failure; onPostExecute checks this field rather than
                // its argument.
                erroVal = e.toString();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }

            }


            return erroVal;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The relaunched activity gets the same old versions as extras.
            if (erroVal != null) {
                hideLottieAnimation();
                // On failure, this screen opens again with the versions it received.
                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                startActivity(intent);
            }

            else {

                hideLottieAnimation();
                // Both speakers accepted "start", so the update screen takes over with the same
                // old versions.
                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), SystemUpdateActivity.class, LeftVersion, RightVersion);
                startActivity(intent);


            }
        }
    }



    /**
     * First step of the start chain, run by OTA_Navigation. It succeeds when the left speaker
     * accepts {"action":"start"} without an I/O error or an HTTP error status.
     */
    private class OTAStartLeft extends AsyncTask<String, Void, String> {

        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        String urls = "http://" + serviceInfoLeft.getHost() + "/system/api/v1/otaaction";
        String erroVal = null;

        @Override

        protected String doInBackground(String... strings) {
            try {
                url = new URL(urls);
                JsonObject action_params = new JsonObject();
                action_params.addProperty("action", strings[0]);
                String data = new Gson().toJson(action_params);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(data.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.connect();
                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(data.getBytes());
                os.flush();
                os.close();
                os = null;
                conn.getInputStream().close();
                conn.disconnect();
                conn = null;

            } catch (Exception e) {
                e.printStackTrace();
                erroVal = e.toString();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }

            }


            return erroVal;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (erroVal != null) {
                hideLottieAnimation();
                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                startActivity(intent);
            }

            else {

                // The right speaker is told to start only after the left one has accepted.
                new OTAStartRight().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"start"});
            }
        }
    }




    /**
     * Polls the right speaker with "status" and reads the JSON reply. It is started by
     * OTAStatusLeft once the left side has a final status, or by its own delayed poll.
     */
    private class OTAStatusRight extends AsyncTask<String, Void, String> {

        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        String urls = "http://" + serviceInfoRight.getHost() + "/system/api/v1/otaaction";
        String erroVal = null;
        String result = null;
        InputStream in;

        @Override

        protected String doInBackground(String... strings) {

            try {
                url = new URL(urls);
                JsonObject action_params = new JsonObject();
                action_params.addProperty("action", strings[0]);
                String data = new Gson().toJson(action_params);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(data.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.connect();
                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(data.getBytes());
                os.flush();
                os.close();
                in = conn.getInputStream();
                // Reads the whole reply body as UTF-8 text; this is the string that onPostExecute
                // parses.
                result = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
                Log.d(TAG,"result set" + result);
                in.close();
                in = null;


                conn.disconnect();
                conn = null;

            } catch (Exception e) {
                e.printStackTrace();
                erroVal = e.toString();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }

                // Closes the stream only when an exception skipped the normal close.
                if (in != null) {
                    try {
                        in.close();
                        in = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Returns the body, or null after an exception. onPostExecute checks erroVal first, so
            // a null body is never parsed.
            return result;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (erroVal != null) {
                hideLottieAnimation();
                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                startActivity(intent);
            }
            else {
                try {
                    JSONObject jsonObject;
                    // If the body is not JSON or has no integer "status", the JSONException is
                    // only logged. No navigation follows and the animation stays on screen.
                    jsonObject = new JSONObject(s);
                    int value = jsonObject.getInt("status");
                    Log.d("SweetspotPreset","Status value from response"+value);

                    // Handled values are 0 (poll again), 1 (no update), 2 (update available) and 3
                    // (failure). Any other value matches no case, so nothing further happens.
                    switch (value) {
                        case 0:
                            // still checking: poll again every 5 seconds, give up after 15 tries
                            handler_Right_count++;
                            if (handler_Right_count == 15) {
                                if(handler_right!=null)
                                handler_right.removeCallbacksAndMessages(null);
                                hideLottieAnimation();
                                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                                startActivity(intent);
                                finishAffinity();

                            }else {
                                // The Handler is created in onPostExecute on the main thread, so
                                // the poll is posted to the main looper. Each poll creates a new
                                // task, because an AsyncTask can run only once.
                                handler_right=new Handler();
                                handler_right.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new OTAStatusRight().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"status"});

                                    }
                                },5000);
                                Log.d(TAG,"otaStatusCheck : onComplete: calling  otaStatusCheck again as status is 0");

                            }
                            break;
                        case 1:
                            if(handler_right!=null)
                                handler_right.removeCallbacksAndMessages(null);
                            Log.d(TAG,"otaStatusCheck : onComplete: Right No update available");
                            // With the right status settled, OTA_Navigation combines it with the
                            // left flag set earlier.
                            rightUpdateAvailable=false;
                            OTA_Navigation();
                            break;
                        case 2:
                            if(handler_right!=null)
                                handler_right.removeCallbacksAndMessages(null);
                            Log.d(TAG,"otaStatusCheck : onComplete: Right update available");

                            rightUpdateAvailable=true;
                            OTA_Navigation();

                            break;
                        case 3:
                            if(handler_right!=null)
                                handler_right.removeCallbacksAndMessages(null);
                            Log.d(TAG,"otaStatusCheck : onComplete: CASE 3 OTA Fail");

                            hideLottieAnimation();
                            // Status 3 relaunches this screen but, unlike the 15-poll case, does
                            // not call finishAffinity, so this instance stays below it.
                            Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                            startActivity(intent);
                            break;


                    }



                } catch (JSONException e) {

                    e.printStackTrace();

                }

            }
        }

    }


    /**
     * Polls the left speaker with "status" after both "check" requests succeed. A final answer (1
     * or 2) hands over to OTAStatusRight, which decides the navigation.
     */
    private class OTAStatusLeft extends AsyncTask<String, Void, String> {

        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        String urls = "http://" + serviceInfoLeft.getHost() + "/system/api/v1/otaaction";
        String erroVal = null;
        String result = null;
        InputStream in;

        @Override

        protected String doInBackground(String... strings) {

            try {
                url = new URL(urls);
                JsonObject action_params = new JsonObject();
                action_params.addProperty("action", strings[0]);
                String data = new Gson().toJson(action_params);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(data.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.connect();
                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(data.getBytes());
                os.flush();
                os.close();
                in = conn.getInputStream();
                // Reads the whole body as UTF-8 before the connection is closed; this string
                // becomes the task's result.
                result = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
                Log.d(TAG,"result set" + result);
                in.close();
                in = null;

                conn.getInputStream().close();
                conn.disconnect();
                conn = null;
                in = null;


            } catch (Exception e) {
                e.printStackTrace();
                erroVal = e.toString();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }

                // Closes the stream only if an exception left it open.
                if (in != null) {
                    try {
                        in.close();
                        in = null;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Returns null when the request failed; erroVal then sends onPostExecute down the
            // failure branch.
            return result;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (erroVal != null) {
                hideLottieAnimation();
                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                startActivity(intent);
            }

            else {

                try {
                    JSONObject jsonObject;
                    // A reply that cannot be parsed only logs the exception, and the chain stops
                    // here.
                    jsonObject = new JSONObject(s);
                    int value = jsonObject.getInt("status");

                    switch (value) {

                        case 0:
                            // still checking: poll again every 5 seconds, give up after 15 tries
                          handler_left_count++;

                            // The count equals the number of status 0 replies so far, so the 15th
                            // one relaunches this screen and clears the task stack instead of
                            // polling again.
                            if (handler_left_count == 15) {

                                if(handler_left!=null)
                                handler_left.removeCallbacksAndMessages(null);

                                hideLottieAnimation();
                                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                                startActivity(intent);
                                finishAffinity();



                            } else {
                                // A new Handler is made for each poll, so handler_left only ever
                                // refers to the latest pending poll.
                                handler_left=new Handler();
                                handler_left.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {


                                        new OTAStatusLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"status"});


                                    }
                                },5000);
                                Log.d(TAG,"otaStatusCheck : onComplete: calling  otaStatusCheck again as status is 0");
                            }

                            break;

                        case 1:
                            Log.d(TAG,"otaStatusCheck : onComplete: left No update available");

                            // The flag must be set before the right status task starts, because
                            // that task's final answer calls OTA_Navigation, which reads it.
                            leftUpdateAvailable=false;
                            if(handler_left!=null)
                                handler_left.removeCallbacksAndMessages(null);
                            // The right speaker is polled only after the left one has settled, so
                            // the two status loops never run at the same time.
                            new OTAStatusRight().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"status"});

                            break;
                        case 2:

                            Log.d(TAG,"otaStatusCheck : onComplete: left update available");

                            leftUpdateAvailable=true;
                            if(handler_left!=null)
                                handler_left.removeCallbacksAndMessages(null);

                            new OTAStatusRight().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"status"});


                            break;
                        // Status 3 relaunches this screen; the right speaker is never polled in
                        // this run.
                        case 3:
                            if(handler_left!=null)
                                handler_left.removeCallbacksAndMessages(null);
                            Log.d(TAG,"otaStatusCheck : onComplete: CASE 3 OTA Fail");

                            hideLottieAnimation();
                            Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                            startActivity(intent);
                            break;

                    }



                } catch (JSONException e) {

                    e.printStackTrace();

                }

            }
        }

    }








    /**
     * Second "check" request, sent to the right speaker after the left one accepts. On success,
     * status polling starts on the left side.
     */
    private class OTACheckRight extends AsyncTask<String, Void, String> {

        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        String urls = "http://" + serviceInfoRight.getHost() + "/system/api/v1/otaaction";
        String erroVal = null;

        @Override

        protected String doInBackground(String... strings) {
            try {
                url = new URL(urls);
                JsonObject action_params = new JsonObject();
                action_params.addProperty("action", strings[0]);
                String data = new Gson().toJson(action_params);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(data.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.connect();
                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(data.getBytes());
                os.flush();
                os.close();
                // Closing the input stream completes the request; an HTTP error status throws here
                // and becomes erroVal.
                conn.getInputStream().close();
                conn.disconnect();
                conn = null;

            } catch (Exception e) {
                e.printStackTrace();
                erroVal = e.toString();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }

            }


            return erroVal;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (erroVal != null) {

                hideLottieAnimation();
                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                startActivity(intent);
                // A failed check relaunches this screen and clears the task stack, so the failed
                // instance does not stay below it.
                finishAffinity();
            }

            else {

                // Status polling starts on the left only after both speakers have accepted
                // "check".
                new OTAStatusLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"status"});

            }
        }
    }



    /**
     * Entry task of the retry chain, started by retryOTA. It sends {"action":"check"} to the left
     * speaker, and on success starts OTACheckRight.
     */
    private class OTACheckLeft extends AsyncTask<String, Void, String> {

        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        String urls = "http://" + serviceInfoLeft.getHost() + "/system/api/v1/otaaction";
        String erroVal = null;

        @Override

        protected String doInBackground(String... strings) {
            try {
                url = new URL(urls);
                JsonObject action_params = new JsonObject();
                action_params.addProperty("action", strings[0]);
                String data = new Gson().toJson(action_params);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(data.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.connect();
                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(data.getBytes());
                os.flush();
                os.close();
                // The request completes when the input stream is opened, which also surfaces HTTP
                // error statuses as exceptions.
                conn.getInputStream().close();
                conn.disconnect();
                conn = null;

            } catch (Exception e) {
                e.printStackTrace();
                erroVal = e.toString();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }

            }


            // Returns the error text, or null on success; onPostExecute reads the field directly.
            return erroVal;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (erroVal != null) {
                hideLottieAnimation();
                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                startActivity(intent);
                // On failure, the relaunched screen replaces the whole task stack, as in
                // OTACheckRight.
                finishAffinity();
            }

            else {

                // The right speaker is checked only after the left one succeeds.
                new OTACheckRight().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"check"});
            }
        }
    }

}
