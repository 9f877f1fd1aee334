/*
 * Assigns the left and right audio channels to a pair of network speakers and lets the user swap
 * them or continue onboarding. The speakers' discovery records are stored as JSON in preferences.
 * When the screen opens without the settings extra, onCreate starts setLRChannelAssignment, which
 * PUTs a channel to each speaker in turn on a background thread. Its onPostExecute then either
 * saves the pairing and refreshes the names, or goes to troubleshooting. clickSwap exchanges the
 * two records and reruns that task under a 40 second watchdog, while the Next button resets each
 * speaker's LED, left then right, before moving on.
 */
package com.quavorio.soundsteer.sl.ui.channel_selection;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.api.MdnsApi;
import com.quavorio.soundsteer.sl.api.RetrofitApi;
import com.quavorio.soundsteer.sl.models.ConfigPayload;
import com.quavorio.soundsteer.sl.models.ConfigResult;
import com.quavorio.soundsteer.sl.models.LedResetResult;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.ui.settings.SpeakerSettings;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LRIdentificationActivity extends BaseActivity {

    private static final String TAG = "channel_config_" + LRIdentificationActivity.class.getSimpleName();
    /**
     * Broadcast action sent by lrcloseIconClick, with the extra path set to settings, just before
     * this screen finishes.
     */
    public static final String ACTION_CLOSE_SETTINGS = "com.quavorio.soundsteer.sl.ui.sweet_spot.ACTION_CLOSE_SETTINGS";
    PreferenceManager sharedPreferences;
    ServiceInfo serviceInfoLeft;
    ServiceInfo serviceInfoRight;
    /**
     * Extra from the launching intent. Null means the onboarding path, which assigns channels at
     * once. "yes" means the settings path, which hides Next and shows the back and close icons.
     * Any other value shows the onboarding controls without assigning channels.
     */
    String value = null;
    View upperLeftSpeaker, LowerLeftSpeaker, upperRightSpeaker, lowerRightSpeaker;
    /**
     * Clients for the left and right speakers, built with host and port in onCreate; within this
     * class only swapConfig sends requests through them, and swap exchanges them afterwards.
     */
    private Retrofit retrofitOne;
    private Retrofit retrofitTwo;

    @BindView(R.id.textView10)
    TextView textViewFirstSpeaker;
    @BindView(R.id.textView11)
    TextView textViewSecondSpeaker;
    @BindView(R.id.lottieflContainer)
    View lottie_progress_bar;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Watchdog set by clickSwap; onPostExecute removes its pending callbacks, so an assignment
     * that finishes in time cancels the 40 second jump to troubleshooting.
     */
    private Handler mSwapHanlder;
    // socket-level retries of the current channel assignment
    private int channelRetries = 0;

    /**
     * Container and the loading view most recently inflated into it by showLottieAnimation; both
     * stay null until the first show, which is how hideLottieAnimation tells that nothing was
     * shown.
     */
    private FrameLayout item = null;
    private View child = null;

    @BindView(R.id.btnNext)
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "LRIdentificationActivity onCreate");
        super.onCreate(savedInstanceState);
        value = getIntent().getStringExtra("from speaker settings");
        Log.d(TAG, "onCreate value=" + value);

        setContentView(R.layout.activity_channel_selection);

        ButterKnife.bind(this);
        upperLeftSpeaker = findViewById(R.id.image_ring_layout1);
        LowerLeftSpeaker = findViewById(R.id.image_ring_layout2);
        upperRightSpeaker = findViewById(R.id.image_ring_layout3);
        lowerRightSpeaker = findViewById(R.id.image_ring_layout4);
        upperLeftSpeaker.setVisibility(View.INVISIBLE);
        lowerRightSpeaker.setVisibility(View.INVISIBLE);
        sharedPreferences = PreferenceManager.getInstance(this.getApplicationContext());
        // If either record comes back null, the else branch below sends the user to
        // troubleshooting and ends the whole task stack through finishAffinity.
        serviceInfoLeft =
                new Gson().fromJson(sharedPreferences.getStringPref("left"), ServiceInfo.class);
        serviceInfoRight =
                new Gson().fromJson(sharedPreferences.getStringPref("right"), ServiceInfo.class);
        if (serviceInfoLeft != null && serviceInfoRight != null) {
            String firstSpeaker = serviceInfoLeft.getName();
            textViewFirstSpeaker.setText(firstSpeaker);
            Log.d(TAG, "left speaker name " + serviceInfoLeft.getName());
            String secondSpeaker = serviceInfoRight.getName();
            textViewSecondSpeaker.setText(secondSpeaker);
            Log.d(TAG, "right speaker name " + serviceInfoRight.getName());

            retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort() + "/");
            retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort() + "/");

            // Onboarding path: channels are assigned immediately, with the loading overlay
            // covering the screen until onPostExecute hides it.
            if (value == null) {
                showLottieAnimation();
                new setLRChannelAssignment().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (value.equals("yes")) {
                    Log.d(TAG, "LRIdentificationActivity onCreate path from settings screen ");
                    findViewById(R.id.btnNext).setVisibility(View.GONE);
                    findViewById(R.id.textView4).setVisibility(View.GONE);
                    findViewById(R.id.channelIdentificationText).setVisibility(View.VISIBLE);
                    findViewById(R.id.lrbackIcon).setVisibility(View.VISIBLE);
                    findViewById(R.id.lrcloseIcon).setVisibility(View.VISIBLE);

                    TextView title = findViewById(R.id.textViewTitle);
                    title.setText(R.string.l_r_speakers_identification);
                } else {
                    Log.d(TAG, "onboarding onCreate path from settings screen ");
                    findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
                    findViewById(R.id.textView4).setVisibility(View.VISIBLE);
                    findViewById(R.id.channelIdentificationText).setVisibility(View.GONE);
                    findViewById(R.id.lrbackIcon).setVisibility(View.GONE);
                    findViewById(R.id.lrcloseIcon).setVisibility(View.GONE);

                    TextView title = findViewById(R.id.textViewTitle);
                    title.setText(R.string.l_r_speakers_identification);
                }
            }
        } else {
            Intent intent = new Intent(this.getApplicationContext(), TroubleshootActivity.class);
            startActivity(intent);
            finishAffinity();
        }
    }

    /**
     * Each call inflates a fresh loading view into flContainer and overwrites child, so
     * hideLottieAnimation removes only the latest one; Next stays hidden while a request runs.
     */
    public void showLottieAnimation() {
        Log.d("tester lottei", "in startLottieAnimation");
        nextButton.setVisibility(View.GONE);

        lottie_progress_bar.setVisibility(View.VISIBLE);
        lottie_progress_bar.setBackgroundColor(Color.parseColor("#233245"));
        item = (FrameLayout) findViewById(R.id.flContainer);
        child = getLayoutInflater().inflate(R.layout.loading_lottie, null);
        item.addView(child);
    }

    public void hideLottieAnimation() {

        // Next comes back on every path except settings, where value is "yes".
        if (item != null && child != null) {
            if (value != null) {
                if (value.equals("yes")) {
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            } else {
                nextButton.setVisibility(View.VISIBLE);

            }

            // Removal is posted to the main looper 500 ms later, so the overlay lingers briefly
            // after the request ends; the Runnable reads item and child when it runs, not when it
            // is posted.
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

    @OnClick(R.id.lrcloseIcon)
    public void lrcloseIconClick() {
        // Only this activity finishes here; closing any other screen is left to whatever receives
        // the broadcast.
        Intent intent=new Intent();
        intent.setAction(ACTION_CLOSE_SETTINGS);
        intent.putExtra("path","settings");
        sendBroadcast(intent);
        finish();
    }

    @OnClick(R.id.lrbackIcon)
    public void lrbackIconClick() {
        // The back icon is made visible only on the settings path, where value is "yes", and that
        // case opens SpeakerSettings.
        if (value.equals("yes")) {
            startActivity(new Intent(LRIdentificationActivity.this, SpeakerSettings.class));
        }
    }

    private void startTroubleShoot() {
        startActivity(new Intent(LRIdentificationActivity.this, TroubleshootActivity.class));
    }

    @OnClick(R.id.btnNext)
    public void btnNextClick() {
        // The LED resets run as a chain: putLedResetLeft calls putLedResetRight from its response
        // callback, and only the right reset's response moves on to DistanceSetActivity3.
        showLottieAnimation();
        putLedResetLeft();
    }

    private void putLedResetLeft() {
        // The base URL is the host alone, without the stored port that retrofitOne uses, so the
        // request goes to the HTTP default port 80.
        String baseUrl = "http://" + serviceInfoLeft.getHost();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit2.Call<LedResetResult> call = retrofit.create(RetrofitApi.class).putLedReset();
        // Retrofit on Android delivers callbacks on the main thread, so UI changes here are
        // allowed. onResponse fires for any HTTP reply, error statuses included, and only network
        // or conversion failures reach onFailure.
        call.enqueue(new retrofit2.Callback<LedResetResult>() {
            @Override
            public void onResponse(Call<LedResetResult> call, Response<LedResetResult> response) {
                Log.d("putLedResetLeft", "in putLedResetLeft onResponse" + response);
                putLedResetRight();
            }

            @Override
            public void onFailure(Call<LedResetResult> call, Throwable t) {
                Log.d("putLedResetLeft", "in putLedResetLeft onFailure");
                hideLottieAnimation();
                startTroubleShoot();
            }
        });

    }

    private void putLedResetRight() {
        String baseUrl = "http://" + serviceInfoRight.getHost();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit2.Call<LedResetResult> call = retrofit.create(RetrofitApi.class).putLedReset();
        call.enqueue(new retrofit2.Callback<LedResetResult>() {
            @Override
            public void onResponse(Call<LedResetResult> call, Response<LedResetResult> response) {
                Log.d("putLedResetRight", "in putLedResetRight onResponse" + response);
                // The overlay is hidden before leaving; once the next activity covers this one,
                // onStop finishes it.
                hideLottieAnimation();
                startActivity(new Intent(getApplicationContext(), DistanceSetActivity3.class));
            }

            @Override
            public void onFailure(Call<LedResetResult> call, Throwable t) {
                Log.d("putLedResetRight", "in putLedResetRight onFailure");
                hideLottieAnimation();
                startTroubleShoot();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.imageViewSwap)
    public void clickSwap() {
        showLottieAnimation();
        // fall back to troubleshooting if the assignment does not finish within 40 seconds
        mSwapHanlder = new Handler();
        mSwapHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
            }
        }, 40 * 1000);
        // The records are swapped before the task starts, so doInBackground sends left to the
        // speaker that was on the right. With A on the left and B on the right, A now receives
        // right and B receives left.
        swapSpeakerConfig();
        new  setLRChannelAssignment().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void swapSpeakerConfig(){
        Log.d(TAG,"swapSpeakerConfig");
        ServiceInfo tempserviceInfo=serviceInfoLeft;
        serviceInfoLeft=serviceInfoRight;
        serviceInfoRight=tempserviceInfo;
        Log.d(TAG,"after swapSpeakerConfig serviceInfoLeft.getName() ="+serviceInfoLeft.getName());
        Log.d(TAG,"after swapSpeakerConfig serviceInfoRight.getName() ="+serviceInfoRight.getName());
    }

    public void swapConfig(){
        Log.d(TAG,"swapConfig");
        showLottieAnimation();
        // zip waits for both updateConfig replies, which run in parallel on new threads, and emits
        // one Boolean. It is true only when both results are non-null and equal OK, ignoring case;
        // an error in either call fails the whole stream instead.
        Observable<Boolean> checkSwap = Observable.zip(retrofitOne.create(MdnsApi.class).updateConfig(new ConfigPayload("left"))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()),
                retrofitTwo.create(MdnsApi.class).updateConfig(new ConfigPayload("right"))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()),
                new BiFunction<ConfigResult, ConfigResult, Boolean>() {
                    @Override
                    public Boolean apply(ConfigResult channelresult1, ConfigResult channelresult2) throws Exception {
                        return (channelresult1 != null && channelresult2 != null && channelresult1.getResult().equalsIgnoreCase("OK") && channelresult2.getResult().equalsIgnoreCase("OK"));
                    }
                });
        compositeDisposable.add(checkSwap.observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    boolean error = false;

                    @Override
                    public void onNext(Boolean o) {
                        Log.d(TAG, "onNext: ");
                        error = !o;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        error = true;
                        hideLottieAnimation();
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                        hideLottieAnimation();
                        saveSpeakerConfig();
                        textViewFirstSpeaker.setText(serviceInfoLeft.getName());
                        textViewSecondSpeaker.setText(serviceInfoRight.getName());
                        swap();
                    }
                }));
    }

    /**
     * Writes both records back under the same left and right keys that onCreate reads, so the next
     * launch starts from this pairing.
     */
    private void saveSpeakerConfig(){
        String strLeft=new Gson().toJson(serviceInfoLeft);
        String strRight=new Gson().toJson(serviceInfoRight);
        sharedPreferences.saveStringPref("left",strLeft);
        sharedPreferences.saveStringPref("right",strRight);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the swapConfig subscription, so its callbacks cannot reach views after
        // destruction; the AsyncTask and the Retrofit LED calls are not tied to it.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
            compositeDisposable.dispose();
        }
    }

    @Override
    protected void onStop() {
        // Finishing on every stop removes this screen from the back stack whenever it leaves view,
        // whether for Next, troubleshooting, settings or the home screen.
        super.onStop();
        this.finish();
    }

    /**
     * Exchanges only the Retrofit clients; the ServiceInfo records are exchanged separately, by
     * swapSpeakerConfig.
     */
    private void swap(){
        Log.d(TAG,"swap");
        Log.d(TAG, "one and two Retrofit object interchnaged ");
        Retrofit retrofitTemp=retrofitOne;
        retrofitOne=retrofitTwo;
        retrofitTwo=retrofitTemp;
    }

    /**
     * Runs the channel PUTs off the UI thread. in, result and erroVal belong to one task instance,
     * while channelRetries lives in the activity, so retries spawned by earlier tasks count toward
     * the same limit.
     */
    private class setLRChannelAssignment extends AsyncTask<Void, Void, String> {
        InputStream in;
        String result = null;
        String erroVal = null;

        @Override
        protected String doInBackground(Void... voids) {
            Log.d(TAG, "setLRChannelAssignment::doInBackground");
            // One map is reused for both requests; the second put replaces the channel key, so the
            // bodies are {"channel":"left"} then {"channel":"right"}. With HTML escaping disabled,
            // Gson writes characters such as = or < literally.
            Map<String, String> queryList = new HashMap<>();
            Gson gsonBuilder = new GsonBuilder().disableHtmlEscaping().create();
            String message = gsonBuilder.toJson(queryList);
            HttpURLConnection connection = null;
            // Index 0 targets the left record and 1 the right. Any exception breaks the loop, so
            // the right speaker is not contacted when the left one fails. When both succeed,
            // result ends as the right speaker's reply.
            for (int i = 0; i < 2; i++) {
                try {
                    Log.d(TAG, "i =====" + i);
                    URL url = null;
                    if (i == 0) {
                        queryList.put("channel", "left");
                        String jsonStringLeft = gsonBuilder.toJson(queryList);
                        url = new URL("http://" + serviceInfoLeft.getHost() + "/val/api/v1/channelconfig");
                        Log.d(TAG, "left url = " + url.toString());
                        message = jsonStringLeft;

                        Log.d(TAG, "jsonString " + jsonStringLeft);
                    } else {
                        queryList.put("channel", "right");
                        String jsonStringRight = gsonBuilder.toJson(queryList);
                        url = new URL("http://" + serviceInfoRight.getHost() + "/val/api/v1/channelconfig");
                        Log.d(TAG, "right url = " + url.toString());
                        message = jsonStringRight;
                        Log.d(TAG, "jsonString " + jsonStringRight);
                    }
                    Log.d("setLRChannelAssignment", "message " + message);

                    Log.d(TAG, "message " + message);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(15000);
                    // Connection: Close asks the speaker to drop the socket after its reply, so
                    // each iteration opens a fresh connection.
                    connection.setRequestProperty("Connection", "Close");
                    connection.setRequestMethod("PUT");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    // Fixed-length mode sends a Content-Length equal to the byte count of the same
                    // getBytes() result that is written below, so the declared and written lengths
                    // match.
                    connection.setFixedLengthStreamingMode(message.getBytes().length);
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    connection.connect();
                    OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                    os.write(message.getBytes());
                    os.flush();
                    os.close();
                    in = connection.getInputStream();
                    // Reading the body also waits for the speaker's reply. A status of 400 or
                    // above makes getInputStream throw an IOException, which ends the loop with
                    // erroVal set.
                    result = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));

                    Log.d(TAG, "result set" + result);

                    in.close();
                    in = null;
                    connection.getInputStream().close();
                    connection.disconnect();
                } catch (SocketException e) {
                    // retry the whole assignment in a new task, at most three times; this task then
                    // reports nothing, and the last failure is reported as an error
                    if (channelRetries++ < 3) {
                        // With the post-increment, counts 0, 1 and 2 start a new task, giving
                        // three retries; the fourth SocketException sees 3 and stores erroVal.
                        // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute,
                        // so this task neither hides the overlay nor resets the count.
                        LrChannelassignment();
                        cancel(false);
                    } else {
                        erroVal = e.toString();
                    }
                    e.printStackTrace();
                    Log.d(TAG, "SocketException= " + e);
                    break;
                } catch (ProtocolException e) {
                    // ProtocolException, MalformedURLException and SocketException all extend
                    // IOException, so they must be caught before the IOException clause. Each
                    // stores its text in erroVal, which onPostExecute treats as failure.
                    e.printStackTrace();
                    erroVal = e.toString();
                    break;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    erroVal = e.toString();
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    erroVal = e.toString();
                    break;
                } finally {
                    // Runs after every iteration, success or failure, so each connection is
                    // released before the next host is tried. in is still set here only when an
                    // exception interrupted the read.
                    if (connection != null) {
                        connection.disconnect();
                    }

                    if (in != null) {
                        try {
                            in.close();
                            in = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return result;
        }

        private void LrChannelassignment() {
            Log.d(TAG, "Retrying L/R Channel assignment");
            // The new task starts again from the left speaker and reads serviceInfoLeft and
            // serviceInfoRight as they are when it runs.
            new setLRChannelAssignment().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread once doInBackground returns, unless the task was cancelled to
            // make way for a retry.
            super.onPostExecute(s);
            //remove hanlder
            if (mSwapHanlder != null) {
                mSwapHanlder.removeCallbacksAndMessages(null);
            }
            Log.d(TAG,"onPostExecute result = " +s);
            hideLottieAnimation();
            // Resetting gives the next launch or swap a full three retries again.
            channelRetries = 0;
            // A speaker that did not take its channel keeps the stored pairing and goes to
            // troubleshooting.
            if (erroVal != null) {
                startTroubleShoot();
                return;
            }
            // On success the current order is saved, which after clickSwap is the swapped one, and
            // the names are shown in their new positions.
            saveSpeakerConfig();
            textViewFirstSpeaker.setText(serviceInfoLeft.getName());
            textViewSecondSpeaker.setText(serviceInfoRight.getName());
            hideLottieAnimation();
        }
    }
}
