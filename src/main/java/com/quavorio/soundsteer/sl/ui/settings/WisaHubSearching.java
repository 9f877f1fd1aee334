/*
 * Shows a dot animation while it resets the WiSA configuration on the two stored speakers and
 * polls for the hub's connection status. onCreate loads the "left" and "right" speaker records
 * from preferences. It sends the reset to the left speaker, then to the right one, and opens
 * troubleshooting when a record is missing or a request fails. At the same time, a chain of
 * background tasks waits five seconds per round and reads the status. Depending on the result, it
 * opens the connected screen, returns to configuration after twelve rounds, or polls again. Once
 * the activity stops, checkWisaStatus keeps later rounds from opening screens.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.api.RetrofitApi;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.models.WisaConfigResponse;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import io.reactivex.disposables.CompositeDisposable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WisaHubSearching extends AppCompatActivity {

    @BindView(R.id.webViewSetup)
    WebView webViewSetup;
    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;

    private ServiceInfo serviceInfoLeft;
    private ServiceInfo serviceInfoRight;
    private Retrofit retrofitOne = null;
    private Retrofit retrofitTwo = null;
    private PreferenceManager sharedPreferences;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Set only by the timer tasks below.
     */
    boolean sixtySecTimerExpire = false;
    boolean fiveSecTimerExpire = false;
    /**
     * Count of finished status polls, compared against 12 in onPostExecute.
     */
    int numberOftimes = 0;
    /**
     * 0 while this screen is active and 1 after onStop; pending polls read it before opening
     * another screen.
     */
    private int checkWisaStatus =0;

    TimerTask ttFiveSec = new TimerTask() {
        @Override
        public void run() {
            fiveSecTimerExpire = true;
        }
    };

    TimerTask ttSixtySec = new TimerTask() {
        @Override
        public void run() {
            sixtySecTimerExpire = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wisa_serching);
        ButterKnife.bind(this);
        showWebView();
        // init must run before the reset because it fills serviceInfoLeft and serviceInfoRight
        // from preferences; otherwise both stay null and the reset goes straight to
        // troubleshooting.
        init();
        setWisaResetLeft();
        // The first poll sleeps five seconds in the background, so resetting the flag on the next
        // line still happens before any result arrives.
        new getWisaStatus().execute("");
        checkWisaStatus = 0;
    }

    @OnClick(R.id.wisasearchingback)
    public void wisaGoBack(){
        startActivity(new Intent(WisaHubSearching.this, WisaHubConfiguration.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop keeps this screen out of the back stack once another screen covers it.
        finish();
        // Stops a poll that is still in flight from starting another screen or another poll after
        // the user has left.
        checkWisaStatus = 1;
    }

    private void showWebView() {

        webViewSetup.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webViewSetup.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // KitKat and later render the animation on a hardware layer, and older releases use a
        // software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webViewSetup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webViewSetup.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webViewSetup.getSettings().setJavaScriptEnabled(true);
        webViewSetup.loadUrl("file:///android_asset/searchsetup_dots_animation.html");

        constraintLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackgroundTransperant));
        webViewSetup.setVisibility(View.VISIBLE);
    }

    private void setWisaResetLeft(){
        // A speaker that is not stored is handled as one that does not answer.
        if (serviceInfoLeft == null) {
            startTroubleShoot();
            return;
        }
        // Only the host is used, so the request goes to the default HTTP port, unlike the
        // host:port URLs built in init.
        final String baseUrl = "http://" + serviceInfoLeft.getHost();

        Retrofit httpClientLeft = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitApi retrofitApi = httpClientLeft.create(RetrofitApi.class);
        Call<WisaConfigResponse> call = retrofitApi.putWisaConfigData();
        call.enqueue(new retrofit2.Callback<WisaConfigResponse>() {
            @Override
            public void onResponse(Call<WisaConfigResponse> call, Response<WisaConfigResponse> response) {
                Log.d("setWisaResetLeft","in setWisaResetLeft onResponse"+response);
                // The right speaker is reset only after the left one answers, so the two requests
                // never overlap. Any HTTP response, including an error status, counts as an answer
                // here.
                setWisaResetRight();
            }

            @Override
            public void onFailure(Call<WisaConfigResponse> call, Throwable t) {
                Log.d("setWisaResetLeft","in setWisaResetLeft onFailure");
                startTroubleShoot();
            }
        });
    }

    private void setWisaResetRight(){
        if (serviceInfoRight == null) {
            startTroubleShoot();
            return;
        }
        final String baseUrl = "http://" + serviceInfoRight.getHost();

        Retrofit httpClientRight = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitApi retrofitApi = httpClientRight.create(RetrofitApi.class);
        Call<WisaConfigResponse> call = retrofitApi.putWisaConfigData();
        call.enqueue(new retrofit2.Callback<WisaConfigResponse>() {
            @Override
            public void onResponse(Call<WisaConfigResponse> call, Response<WisaConfigResponse> response) {
                Log.d("setWisaResetRight","in setWisaResetRight onResponse"+response);

            }

            @Override
            public void onFailure(Call<WisaConfigResponse> call, Throwable t) {
                Log.d("setWisaResetRight","in setWisaResetRight onFailure");
                startTroubleShoot();
            }
        });
    }

    private void startTroubleShoot(){
        Intent i = new Intent(WisaHubSearching.this, TroubleshootActivity.class);
        startActivity(i);
    }

    public void init(){
        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        String strLeft = sharedPreferences.getStringPref("left");
        String strRight = sharedPreferences.getStringPref("right");


        // A missing preference leaves the field null, which the reset methods handle by opening
        // troubleshooting.
        if (strLeft != null) {
            serviceInfoLeft = new Gson().fromJson(strLeft, ServiceInfo.class);
        }
        if (strRight != null) {
            serviceInfoRight = new Gson().fromJson(strRight, ServiceInfo.class);
        }

        try {
            if (serviceInfoLeft != null && serviceInfoRight != null) {
                String leftUrl = "http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort() + "/";
                retrofitOne = HttpClient.getClient(leftUrl);


                String rightUrl = "http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort() + "/";
                retrofitTwo = HttpClient.getClient(rightUrl);
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Makes one status poll per instance; an AsyncTask can run only once, so every follow-up poll
     * needs a new instance.
     */
    private class getWisaStatus extends AsyncTask<String, Void, Integer> {

        private String jsonText = null;
        private InputStream is = null;
        private BufferedReader br;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 when any step below throws, so a failed poll counts as not connected.
            int status = 0;

            try {
                // Each poll waits five seconds first, so twelve rounds take at least a minute.
                Thread.sleep(5*1000);
                // If the left record is missing, this dereference throws NullPointerException,
                // which is caught below and returns 0.
                String urlText = "http://" + serviceInfoLeft.getHost() + "/system/api/v1/wisastatus";
                is = new URL(urlText).openStream();
                br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
                jsonText = readAll(br);
                if (jsonText == null) {
                    urlText = "http://" + serviceInfoRight.getHost() + "/system/api/v1/wisastatus";
                    is = new URL(urlText).openStream();
                    br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
                    jsonText = readAll(br);
                }
                JSONObject json = new JSONObject(jsonText);
                // Throws JSONException if the body is not JSON or lacks an integer "connected";
                // onPostExecute treats 1 as connected.
                status = json.getInt("connected");
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream opened last; an error on close is only logged.
                try {
                    if (is != null) {
                        is.close();
                        is = null;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Example: polls 1 to 11 that return 0 each start a new poll, and the 12th opens
            // configuration with the extra "wisa" set to "no".
            numberOftimes++;
            if (checkWisaStatus == 0) {
                if (status == 1) {
                    Intent i = new Intent(getApplicationContext(), WisaHubConnected.class);
                    startActivity(i);
                } else if(numberOftimes == 12) {
                    Intent i = new Intent(getApplicationContext(), WisaHubConfiguration.class);
                    i.putExtra("wisa","no");
                    startActivity(i);
                }else {
                    WisaHubSearching.getWisaStatus epAsyncTask = new WisaHubSearching.getWisaStatus();
                    epAsyncTask.execute("");
                }
            }
        }

        /**
         * Reads one char at a time until read returns -1 and returns everything read as one
         * string.
         */
        private String readAll(Reader reader) throws IOException {
            StringBuilder sb = new StringBuilder();
            int cp;
            while ((cp = reader.read()) != -1) {
                sb.append((char) cp);
            }
            return sb.toString();
        }
    }

    /**
     * Schedules ttSixtySec to run once after 60,000 ms, which sets sixtySecTimerExpire. A
     * TimerTask can be scheduled only once, so a second call throws IllegalStateException.
     */
    public void sixtySecondTimer() {
        Timer sixtySecond = new Timer();
        sixtySecond.schedule(ttSixtySec, 60*1000);
        return;
    }

    public void fiveSecondTimer() {
        for(int f=0;f<12;f++) {
        }
        return;
    }
}
