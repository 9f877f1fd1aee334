/*
 * Shows a bass room-correction response as a chart in a WebView and keeps the left and right
 * speakers in step with it over HTTP. On start it reads the two speaker descriptions from
 * preferences and sets the switch from the stored on/off flag. It then runs getRoomEq, which reads
 * filter values from the left speaker (or from the right one if the left replies with a non-200
 * code) into the static fc/Q/g fields. On success getRoomEq hands those values to setRoomEq, which
 * PUTs them back to both speakers together with the current switch state. Separately, once the
 * HTML page has loaded, InitializeDataForJS samples 53 points from the two 16384-value response
 * arrays, builds chart JSON and a 636-byte float blob, passes the JSON to the page, and three
 * seconds later PUTs the blob to the left speaker and then to the right. An exception recorded by
 * any of these network tasks opens the troubleshooting screen.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.settings.SpeakerSettings;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.ui.sweet_spot.SweetSpotActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import io.reactivex.disposables.CompositeDisposable;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * The activity listens to its own switch, so toggling it saves the flag and reruns the
 * read-then-write round trip with the speakers.
 */
public class BassCalibrationGraphActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "roomeq_graph";

    /**
     * 53 display points times three values per point (frequency, raw, equalized) gives the 159
     * floats sent to the speakers.
     */
    private static final int DATA_ARRAY_CAPACITY_TO_SPEAKERS = 159;
    /**
     * Number of display points; FreqVecDisplIndx and FreqVecDispl each hold exactly this many
     * entries, and every per-point loop runs up to it.
     */
    private static final int REDUCED_ARRAY_CAPACITY = 53;
    private static final int CONST_ARRAY_LENGTH = 16384;

    /**
     * onCreate replaces this array with MyArrayValues.url, so the 16384-slot allocation holds only
     * until then; afterwards both names refer to the same array.
     */
    public static double[] url = new double[CONST_ARRAY_LENGTH];
    /**
     * Replaced in onCreate by MyArrayValues.url_result in the same way as url, and read only at
     * the display indices below.
     */
    public static double[] url_result = new double[CONST_ARRAY_LENGTH];
    public static double[] array_for_speakers = new double[ DATA_ARRAY_CAPACITY_TO_SPEAKERS];


    /**
     * Positions in url and url_result chosen for display; entry i pairs with FreqVecDispl[i], so
     * index 8 is drawn at about 10.25 on the x axis. The largest index, 2775, means both source
     * arrays need at least 2776 entries.
     */
    public static final int[] FreqVecDisplIndx = new int[]{8, 9, 10, 11, 12, 13,
            15, 16, 18, 20, 23,
            25, 28, 32, 35,
            40, 44,
            50, 56, 62,
            70, 78, 88,
            98, 110,
            124, 139, 155, 174, 196, 219, 246, 276, 310, 348, 390, 438,
            491,
            551,
            619,
            695,
            779,
            875,
            982,
            1102,
            1237,
            1388,
            1558,
            1749,
            1963,
            2203, 2473, 2775};

    /**
     * x-axis frequencies for the 53 display points, copied into freq_val in the same order as the
     * indices in FreqVecDisplIndx.
     */
    public static final double[] FreqVecDispl = new double[]{
            10.2545321369713,
            11.7194652993957,
            13.1843984618202,
            14.6493316242446,
            16.1142647866691,
            17.5791979490936,
            20.5090642739425,
            21.973997436367, 24.9038637612159, 27.8337300860648,
            32.2285295733382,
            35.1583958981871,
            39.5531953854605,
            45.4129280351584, 49.8077275224318,
            57.1323933345541,
            62.992125984252,
            71.7817249587988, 80.5713239333455, 89.3609229078923, 101.080388207288, 112.799853506684, 127.449185130928, 142.098516755173, 159.677714704267, 180.186778978209, 202.160776414576, 225.599707013368, 253.433437099432, 285.661966672771,
            319.355429408533,
            358.908624793994,
            402.856619666728,
            452.66434718916,
            508.331807361289,
            569.859000183117,
            640.175791979491,
            717.817249587988,
            805.713239333455,
            905.328694378319,
            1016.66361472258,
            1139.71800036623,
            1280.35158395898,
            1437.0994323384,
            1612.89141182934,
            1810.65738875664,
            2031.86229628273,
            2280.90093389489,
            2560.70316791796,
            2874.1988646768,
            3225.78282365867,
            3621.31477751328,
            4063.72459256546,

    };

    public static float[] freq_val_retreived;
    public static float[] url_display_retreived;
    public static float[] url_result_display_retreived;

    /**
     * 53-point arrays built by arrayCalculation on a background thread and read afterwards by the
     * JSON builders and createGraphArray; being static, the last values stay visible to any later
     * instance.
     */
    public static double[] freq_val;
    public static double[] url_display;
    public static double[] url_result_display;

    /**
     * Three fc/Q/g sets filled by getRoomEq from a speaker's reply and sent unchanged by
     * setRoomEq; being static, they carry over between instances of the activity.
     */
    public static double fc1;
    public static double Q1;
    public static double g1;
    public static double fc2;
    public static double Q2;
    public static double g2;
    public static double fc3;
    public static double Q3;
    public static double g3;

    /**
     * The "on" value read back from a speaker by getRoomEq; the value written back by setRoomEq
     * comes from onOffSet, not from this field.
     */
    int onOff;
    private PreferenceManager sharedPreferences;
    private ServiceInfo serviceInfoLeft, serviceInfoRight;
    @BindView(R.id.graph_switch)
    Switch graphSwitch;

    /**
     * The averageArray, equalizedArray and zeroArray built here become the three arguments of the
     * page's set_app_data call.
     */
    JSONArray averageArray,equalizedArray,zeroArray, averageArrayRetreived,equalizedArrayRetreived,zeroArrayRetreived;
    JSONObject averageData, equalizedData, zeroData, roomEq_Dictionary, averageDataRetreived, equalizedDataRetreived, zeroDataRetreived;

    private Retrofit retrofitOne;
    /**
     * Filled by createGraphArray on a background thread and read by the upload tasks, which start
     * only after that work finishes and a further 3-second delay.
     */
    byte[] byteGraphArray;

    private Retrofit retrofitTwo;


    /**
     * 1 or 0 from the switch, set in onCheckedChanged and sent as "on" by setRoomEq; it keeps its
     * default of 0 until onCheckedChanged runs.
     */
    int onOffSet;
    float[] graphDataArray, graphFloatArray;
    /**
     * 636 bytes is the size of 159 four-byte floats, the same size as the blob produced by encode.
     */
    ByteBuffer buf = ByteBuffer.allocateDirect(636);
    EQ_t eq_t;
    /**
     * Last "result" string read by getRoomEq; it starts as "NOK" and is overwritten by each
     * successful reply.
     */
    String roomEqResult = "NOK";

    String intent_extra;

    Blob graphBlob = null;


    byte[] graphbuffer;


    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @BindView(R.id.graphWebView)
    WebView webView;

    /**
     * The switch listener is attached before setChecked is called, so if the stored flag differs
     * from the switch's current state, onCheckedChanged also fires here and starts its own
     * getRoomEq alongside the one started below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_view);
        webView = findViewById(R.id.graphWebView);
        Log.d(TAG, "Inside on create");
        ButterKnife.bind(this);
        graphSwitch.setOnCheckedChangeListener(this);

        // The "calibration_done" extra is read here and only logged.
        intent_extra = getIntent().getStringExtra("calibration_done");

        Log.d(TAG,"intent_extra"+intent_extra);

        // init must come first, because the preference check below and every network task depend
        // on the fields it sets.
        init();
        // These assignments share MyArrayValues' arrays rather than copying them, so the graph
        // data is computed from whatever those arrays hold when InitializeDataForJS runs.
        url= MyArrayValues.url;
        url_result= MyArrayValues.url_result;



        if(sharedPreferences.getRoomeqOnOff()==true){
            graphSwitch.setChecked(true);
        }else{
            graphSwitch.setChecked(false);
        }
        // Starts the read-then-write round trip on the thread pool, so it can overlap with one
        // started by the listener and with graph preparation.
        new getRoomEq().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Graph data is prepared from onPageFinished, so set_app_data is only called after the
        // page has loaded.
        initGraphWebView();

    }

    @OnClick(R.id.get_started)
    public void startRoomeqActivity() {
        Intent intent = new Intent(BassCalibrationGraphActivity.this, BassCalibrationMainActivity.class);
        intent.putExtra("calibration_done", "yes");
        Log.d(TAG,"BassCalibrationGraphActivity");
        startActivity(intent);
    }

    /**
     * JavaScript is enabled because dataToJS drives the chart through a javascript: URL. Each call
     * of onPageFinished starts a fresh data preparation and, through dataToJS, a fresh upload to
     * both speakers.
     */
    private void initGraphWebView() {
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "inside onPageFinished");
                new InitializeDataForJS().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } });

        webView.loadUrl("file:///android_asset/roomeq/line.html");


    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(TAG, "in ");
         if(isChecked==true){
             onOffSet=1;
         }else {
             onOffSet=0;
         }
         sharedPreferences.setRoomeqOnOff(isChecked);


        new getRoomEq().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @OnClick(R.id.backIcon)
    public void backButton() {
        Intent backIntent = new Intent(BassCalibrationGraphActivity.this, SpeakerSettings.class);
        startActivity(backIntent);
    }

    @OnClick(R.id.closeIcon)
    public void closeButton() {
        Intent crossButton = new Intent(BassCalibrationGraphActivity.this, SweetSpotActivity.class);
        startActivity(crossButton);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }



    /**
     * Reduces the full response arrays to the 53 display points; it must run before
     * RawAverageData, EqualizedData, ZeroData and createGraphArray, which all read freq_val,
     * url_display and url_result_display.
     */
    private void arrayCalculation() {

        Log.d(TAG, "Inside arrayCalculation");

        /*
         * Grab Display Data
         */

        freq_val = new double[REDUCED_ARRAY_CAPACITY];
        getFreqVectDispl();


        url_display = new double[REDUCED_ARRAY_CAPACITY];
        // The array passed as the second argument is the one just allocated; the method fills
        // url_display itself.
        getReducedDisplayDataSet(url, url_display);


        url_result_display = new double[REDUCED_ARRAY_CAPACITY];
        getReducedDisplayDataSetArrayResult(url_result, url_result_display);



    }

    /**
     * Interleaves the three display arrays as frequency, raw and equalized per point: k = 0 fills
     * slots 0–2 and k = 52 fills 156–158, so i ends at exactly 159 and the bound check never drops
     * a point. encode then turns the 159 floats into 4 × 159 = 636 bytes, the body later PUT to
     * both speakers.
     */
    public void createGraphArray() {
        Log.d(TAG, "Inside createGraphArray");
        graphDataArray = new float[DATA_ARRAY_CAPACITY_TO_SPEAKERS];
        int i = 0;
        for (int k = 0; k < REDUCED_ARRAY_CAPACITY; k++) {
            if (i < DATA_ARRAY_CAPACITY_TO_SPEAKERS) {

                graphDataArray[i++] = (float) freq_val[k];

                graphDataArray[i++] = (float) url_display[k];
                graphDataArray[i++] = (float) url_result_display[k];
            }

        }
        for (i = 0; i < DATA_ARRAY_CAPACITY_TO_SPEAKERS; i++) {
        }


        byteGraphArray = new byte[636];
        // encode returns a new array, so the 636-byte array allocated above is replaced; the
        // lengths match either way.
        byteGraphArray = encode(graphDataArray);



    }

    /**
     * Builds averageArray as {"x","y"} points, x from freq_val and y from url_display, both
     * rounded to two decimals: Math.round(10.2545… × 100) is 1025, and dividing the cast double by
     * 100 gives 10.25. j advances with i, so its bound check always passes. A JSONException, such
     * as JSONObject rejecting a NaN or infinite value, stops the loop and keeps the points built
     * so far.
     */
    private void RawAverageData() {
        Log.d(TAG, "Inside RawAverageData");
        int j=0;
        averageArray=new JSONArray();
        for (int i = 0; i < REDUCED_ARRAY_CAPACITY; i++) {
            try {
                averageData=new JSONObject();
                averageData.put("x",((double)Math.round(freq_val[i]*100)/100));
                if(j<REDUCED_ARRAY_CAPACITY) {

                    averageData.put("y", ((double) Math.round(url_display[j] * 100) / 100));
                    averageArray.put(averageData);
                }
                j++;
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }


    }

    /**
     * Same shape as RawAverageData, but y comes from url_result_display, giving the equalized
     * curve with the same x values.
     */
    private void EqualizedData() {
        Log.d(TAG, "Inside EqualizedData");
        int j=0;
        equalizedArray=new JSONArray();
        for (int i = 0; i < REDUCED_ARRAY_CAPACITY; i++) {
            try {
                equalizedData=new JSONObject();
                equalizedData.put("x",((double)Math.round(freq_val[i]*100)/100));
                if(j<REDUCED_ARRAY_CAPACITY) {

                    equalizedData.put("y", ((double) Math.round(url_result_display[j] * 100) / 100));
                    equalizedArray.put(equalizedData);
                }
                j++;
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }


    }

    /**
     * Builds a flat reference line with the same rounded x values and y fixed at 0.
     */
    private void ZeroData() {
        Log.d(TAG, "Inside ZeroData");
        int j=0;
        zeroArray=new JSONArray();
        for (int i = 0; i < REDUCED_ARRAY_CAPACITY; i++) {
            try {
                zeroData=new JSONObject();
                zeroData.put("x",((double)Math.round(freq_val[i]*100)/100));
                if(j<REDUCED_ARRAY_CAPACITY) {

                     zeroData.put("y", ((double)0));
                }

                // Every point is appended; only the y value sits inside the j check.
                zeroArray.put(zeroData);
                j++;

            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }


    }

    /**
     * Writes each float as 4 bytes, in ByteBuffer's default big-endian order, into a new array, so
     * n floats give 4n bytes and an empty input gives an empty array.
     */
    public static byte[] encode(float[] input) {
        byte[] b = new byte[input.length*4];
        ByteBuffer.wrap(b).asFloatBuffer().put(input);
        return b;
    }


    /**
     * Runs on the main thread from InitializeDataForJS.onPostExecute, as WebView calls require. It
     * passes the three JSON arrays straight to set_app_data in the page, then schedules the
     * speaker upload 3000 ms later, whatever the page did with the data.
     */
    private void dataToJS(){

        Log.d(TAG, "Inside dataToJS");

        Log.d(TAG, "Inside dataToJS avgarray "+averageArray.length());

        Log.d(TAG, "Inside dataToJS avgarray "+averageArray.toString());

        Log.d(TAG, "Inside dataToJS equalizedArray "+equalizedArray.length());

        Log.d(TAG, "Inside dataToJS equalizedArray "+equalizedArray.toString());

        webView.setVisibility(View.VISIBLE);
        webView.bringToFront();
        webView.invalidate();
        // JSONArray.toString yields JSON text, which is also valid JavaScript array syntax, so it
        // can be spliced directly into the call.
        webView.loadUrl("javascript:set_app_data(" + averageArray.toString() + " , " + equalizedArray.toString() + " , " + zeroArray.toString() + ")", null);
        webView.invalidate();


        // Send the graph data to the speakers after a delay

        final Handler handler = new Handler();
        // The Handler is created on the main thread, so this Runnable runs there and starts the
        // left upload; the right upload follows only if the left one succeeds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new putGraphDataToLeftSpeakers().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }, 3000);  //the time is in mili seconds





    }

    /**
     * Loads the stored "left" and "right" speaker descriptions as JSON and parses them with Gson;
     * a missing preference leaves the matching ServiceInfo null. The Retrofit clients use host and
     * port and are built only when both speakers are known.
     */
    public void init() {

        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        String json_left = sharedPreferences.getStringPref("left");
        String json_right = sharedPreferences.getStringPref("right");


        if (json_left != null)
            serviceInfoLeft = new Gson().fromJson(json_left, ServiceInfo.class);

        if (json_right != null)
            serviceInfoRight = new Gson().fromJson(json_right, ServiceInfo.class);

        try {

            if (serviceInfoLeft != null && serviceInfoRight != null) {

                // The HttpURLConnection tasks below build their URLs from the host alone, so they
                // use the default HTTP port 80 rather than getPort.
                retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort());
                retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort());

            }

        } catch (NullPointerException e) {
            // ignored
        }

    }

    /**
     * Copies the first 53 display frequencies into freq_val, which must already be allocated with
     * at least 53 slots.
     */
    void getFreqVectDispl() {

        // get Frequency vector for Display

        for (int i = 0; i < REDUCED_ARRAY_CAPACITY; i++)
            freq_val[i] = FreqVecDispl[i];
    }

    /**
     * Picks 53 samples from source at the positions in FreqVecDisplIndx and stores them in
     * url_display, so url_display[0] is source[8] and url_display[52] is source[2775]. A source
     * shorter than 2776 entries throws ArrayIndexOutOfBoundsException.
     */
    void getReducedDisplayDataSet(double[] source, double[] display) {


        for (int i = 0; i < REDUCED_ARRAY_CAPACITY; i++) {

            url_display[i] = source[FreqVecDisplIndx[i]];

        }
    }

    /**
     * Same selection for the equalized curve, stored in url_result_display, with the same
     * requirement of at least 2776 source entries.
     */
    void getReducedDisplayDataSetArrayResult(double[] source, double[] display) {


        for (int i = 0; i < REDUCED_ARRAY_CAPACITY; i++) {

            url_result_display[i] = source[FreqVecDisplIndx[i]];

        }
    }

    /**
     * Returns 16384, the allocated length of url and url_result.
     */
    int getLengthFreqVect() {

        return CONST_ARRAY_LENGTH;

    }

    /**
     * Builds one JSON body, with "on" from onOffSet, eq1 to eq3 as {fc, Q, g} objects from the
     * static fields, and "result" set to "OK". It PUTs the same body to the left speaker and then
     * to the right. Any exception is recorded in errorVal and opens the troubleshooting screen. It
     * runs only from getRoomEq.onPostExecute.
     */
    private class setRoomEq extends AsyncTask<Void, Void, Void> {
        String errorVal = null;


        @Override
        protected Void doInBackground(Void... params) {

            URL urlLeft, urlRight;
            String msg="post";
            HttpURLConnection conL=null;
            HttpURLConnection conR= null;

            Log.d("setRoomEq","eq values "+fc1+Q1+g1+fc2+g2+fc3+Q3+g3);

            try {

                JSONObject eq1= null,eq2,eq3,jsonEqualizer;

                Map eqOne = new LinkedHashMap(3);
                eqOne.put("fc",fc1);
                eqOne.put("Q",Q1);
                eqOne.put("g",g1);

                eq1 = new JSONObject(eqOne);

                Map eqTwo = new LinkedHashMap(3);
                eqTwo.put("fc",fc2);
                eqTwo.put("Q",Q2);
                eqTwo.put("g",g2);

                eq2 = new JSONObject(eqTwo);

                Map eqThres = new LinkedHashMap(3);
                eqThres.put("fc",fc3);
                eqThres.put("Q",Q3);
                eqThres.put("g",g3);

                eq3 = new JSONObject(eqThres);

                jsonEqualizer = new JSONObject();
                try {
                    jsonEqualizer.put("on",onOffSet);
                    jsonEqualizer.put("eq1",eq1);
                    jsonEqualizer.put("eq2",eq2);
                    jsonEqualizer.put("eq3",eq3);
                    jsonEqualizer.put("result","OK");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Two passes in fixed order: pass 0 goes to the left speaker and pass 1 to the
                // right.
                for (int i = 0; i < 2; i++) {



                    if (i == 0) {

                        urlLeft = new URL("http://" + serviceInfoLeft.getHost() + "/val/api/v1/roomeq");
                        msg=jsonEqualizer.toString();
                        Log.d("setRoomEq","message "+msg);

                        conL = (HttpURLConnection) urlLeft.openConnection();
                        conL.setReadTimeout(15000);
                        conL.setConnectTimeout(15000);
                        conL.setRequestMethod("PUT");
                        conL.setRequestProperty("Connection", "Close");
                        conL.setDoInput(true);
                        conL.setDoOutput(true);

                        // The fixed length must equal the bytes written below; both come from
                        // msg.getBytes() with the platform charset, so they agree.
                        conL.setFixedLengthStreamingMode(msg.getBytes().length);

                        //make some HTTP header nicety
                        conL.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                        //open
                        conL.connect();

                        //setup send
                        OutputStream os = conL.getOutputStream();
                        os.write(msg.getBytes());
                        //clean up
                        os.flush();
                        os.close();
                        // A non-200 reply counts as failure; from the left speaker it throws
                        // before the right one is contacted.
                        if (conL.getResponseCode() != HttpURLConnection.HTTP_OK)
                            throw new IOException("HTTP " + conL.getResponseCode());


                    } else {

                        urlRight = new URL("http://" + serviceInfoRight.getHost() + "/val/api/v1/roomeq");

                        msg=jsonEqualizer.toString();
                        Log.d("setRoomEq","message "+msg);


                        conR = (HttpURLConnection) urlRight.openConnection();
                        conR.setReadTimeout(15000);
                        conR.setConnectTimeout(15000);
                        conR.setRequestProperty("Connection", "Close");
                        conR.setRequestMethod("PUT");
                        conR.setDoInput(true);
                        conR.setDoOutput(true);

                        conR.setFixedLengthStreamingMode(msg.getBytes().length);

                        //make some HTTP header nicety
                        conR.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                        //open
                        conR.connect();

                        //setup send
                        OutputStream os = conR.getOutputStream();
                        os.write(msg.getBytes());
                        //clean up
                        os.flush();
                        os.close();
                        if (conR.getResponseCode() != HttpURLConnection.HTTP_OK)
                            throw new IOException("HTTP " + conR.getResponseCode());

                    }







                }

            } catch (Exception e) {
                e.printStackTrace();
                errorVal = e.getMessage();
            } finally {
                // Both connections are closed here whether or not the PUTs succeeded.
                if (conL != null)
                    conL.disconnect();

                if (conR != null)
                    conR.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // errorVal holds e.getMessage(), so the troubleshooting screen opens only when that
            // message is non-null.
            if (errorVal != null) {

                startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
                Log.d("BasscalibrationGraphActivity", "Error in setRoomEq");

            }
        }

    }

    /**
     * Reads the current filter state from the speakers with a GET on /val/api/v1/roomeq. The left
     * speaker is asked first; a non-200 code from it leads to asking the right one, and a non-200
     * code there throws. A reply whose "result" is not "NOK" fills onOff and the nine fc/Q/g
     * statics (the right-hand path also requires "result" to be exactly "OK"), while a "NOK" reply
     * leaves the previous values in place. Missing keys throw JSONException and end the task as a
     * failure.
     */
    private class getRoomEq extends AsyncTask<String, Void, Void> {
        String errorVal = null;

        String urlStringRight;
        private String jsonTextRight = null;

        private InputStream is;

        private BufferedReader br;
        private String jsonText = null;
        String urlStringLeft = null;
        URL urlLeft, urlRight;
        HttpURLConnection conL, conR = null;
        private String jsonTextLeft = null;
        InputStream inputStreamLeft = null, inputStreamRight = null;

        @Override
        protected Void doInBackground(String... strings) {

            Log.d("getRoomEq", "inside do in background");
            try {

                // Only the pass with i == 0 does any work; passes 1 and 2 match neither branch.
                for(int i=0;i<3;i++) {

                    if (i == 0) {

                        urlStringLeft = "http://" + serviceInfoLeft.getHost() + "/val/api/v1/roomeq";
                        Log.d("getRoomEq", "urlStringRight" + urlStringLeft);

                        if (urlStringLeft.isEmpty()) {

                            Log.d("getRoomEq", "urlStringLeft is empty");

                        } else {

                            urlLeft = new URL(urlStringLeft);

                            conL = (HttpURLConnection) urlLeft.openConnection();
                            conL.setRequestMethod("GET");

                            conL.setConnectTimeout(15000);
                            conL.setReadTimeout(15000);
                            conL.setRequestProperty("Connection", "Close");


                            // getResponseCode sends the request and waits for the reply, within
                            // the 15-second timeouts set above.
                            int responseCodeLeft = conL.getResponseCode();

                            if (responseCodeLeft == HttpURLConnection.HTTP_OK) {
                                System.out.println("Response Code Left : " + responseCodeLeft);

                                inputStreamLeft = conL.getInputStream();
                                // Reads the whole response body into one string, decoded as UTF-8.
                                jsonTextLeft = CharStreams.toString(new InputStreamReader(inputStreamLeft, Charsets.UTF_8));

                                if (jsonTextLeft != null) {
                                    JSONObject jsonObject = new JSONObject(jsonTextLeft);
                                    Log.d("getRoomEq", "jsonText" + jsonObject);
                                    // getString throws if "result" is missing, which ends the task
                                    // as a failure.
                                    roomEqResult = jsonObject.getString("result");
                                    Log.d("getRoomEq", "roomEqResult" + roomEqResult);

                                    if(!roomEqResult.equals("NOK")) {

                                        onOff = jsonObject.getInt("on");
                                        Log.d("getRoomEq", "onOff" + onOff);

                                        JSONObject jsonObj1 = new JSONObject();
                                        jsonObj1 = jsonObject.getJSONObject("eq1");
                                        fc1 = jsonObj1.getDouble("fc");
                                        Q1 = jsonObj1.getDouble("Q");
                                        g1 = jsonObj1.getDouble("g");

                                        JSONObject jsonObj2 = new JSONObject();
                                        jsonObj2 = jsonObject.getJSONObject("eq2");
                                        fc2 = jsonObj2.getDouble("fc");
                                        Q2 = jsonObj2.getDouble("Q");
                                        g2 = jsonObj2.getDouble("g");

                                        JSONObject jsonObj3 = new JSONObject();
                                        jsonObj3 = jsonObject.getJSONObject("eq3");
                                        fc3 = jsonObj3.getDouble("fc");
                                        Q3 = jsonObj3.getDouble("Q");
                                        g3 = jsonObj3.getDouble("g");

                                    }



                                }else{
                                    Log.d("getRoomEq", "jsonLeft is null");

                                }

                                conL.disconnect();
                                // Nulling conL after disconnecting keeps the finally block from
                                // disconnecting it a second time.
                                conL = null;


                            } else{
                                // Reached only when the left speaker answered with a non-200 code;
                                // a connection error on the left goes straight to the catch block
                                // instead.
                                urlStringRight = "http://" + serviceInfoRight.getHost() + "/val/api/v1/roomeq";
                                Log.d("getRoomEq", "urlStringRight" + urlStringRight);

                                if (urlStringRight.isEmpty()) {

                                    Log.d("getRoomEq", "urlStringLeft is empty");

                                } else {

                                    urlRight = new URL(urlStringRight);

                                    conR = (HttpURLConnection) urlRight.openConnection();
                                    conR.setRequestMethod("GET");

                                    conR.setConnectTimeout(15000);
                                    conR.setReadTimeout(15000);
                                    conR.setRequestProperty("Connection", "Close");

                                    int responseCodeRight = conR.getResponseCode();

                                    if (responseCodeRight == HttpURLConnection.HTTP_OK) {
                                        System.out.println("Response Code Right : " + responseCodeRight);

                                        inputStreamRight = conR.getInputStream();
                                        jsonTextRight = CharStreams.toString(new InputStreamReader(inputStreamRight, Charsets.UTF_8));

                                        if (jsonTextRight != null) {
                                            JSONObject jsonObject = new JSONObject(jsonTextRight);
                                            Log.d("getRoomEq", "jsonText" + jsonObject);
                                            roomEqResult = jsonObject.getString("result");
                                            Log.d("getRoomEq", "roomEqResult" + roomEqResult);

                                            if(!roomEqResult.equals("NOK")) {

                                                if(roomEqResult.equals("OK")) {

                                                    onOff = jsonObject.getInt("on");
                                                    Log.d("getRoomEq", "onOff" + onOff);
                                                    onOff = jsonObject.getInt("on");
                                                    Log.d("getRoomEq", "onOff" + onOff);

                                                    JSONObject jsonObj1 = new JSONObject();
                                                    jsonObj1 = jsonObject.getJSONObject("eq1");
                                                    fc1 = jsonObj1.getDouble("fc");
                                                    Q1 = jsonObj1.getDouble("Q");
                                                    g1 = jsonObj1.getDouble("g");

                                                    JSONObject jsonObj2 = new JSONObject();
                                                    jsonObj2 = jsonObject.getJSONObject("eq2");
                                                    fc2 = jsonObj2.getDouble("fc");
                                                    Q2 = jsonObj2.getDouble("Q");
                                                    g2 = jsonObj2.getDouble("g");

                                                    JSONObject jsonObj3 = new JSONObject();
                                                    jsonObj3 = jsonObject.getJSONObject("eq3");
                                                    fc3 = jsonObj3.getDouble("fc");
                                                    Q3 = jsonObj3.getDouble("Q");
                                                    g3 = jsonObj3.getDouble("g");


                                                }


                                            }



                                        }else{
                                            Log.d("getRoomEq", "jsonRight is null");

                                        }

                                        conR.disconnect();
                                        conR = null;

                                    } else {
                                        // With both speakers failing, this exception marks the
                                        // task as failed, so setRoomEq is not started.
                                        throw new IOException("HTTP " + responseCodeRight);
                                    }


                                }
                            }



                        }


                    }

                }





            } catch (Exception e) {
                e.printStackTrace();
                errorVal = e.getMessage();
            } finally {


                // Closes whichever streams and connections are still open, covering the paths
                // where an exception skipped the disconnects above.
                if (inputStreamLeft != null) {
                    try{
                        inputStreamLeft.close();
                        inputStreamLeft = null;

                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }



                if (inputStreamRight != null) {
                    try{
                        inputStreamRight.close();
                        inputStreamRight = null;
                    }catch (IOException e) {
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
        protected void onPostExecute(Void aVoid) {

            // On failure the troubleshooting screen opens and nothing is written; on success
            // setRoomEq writes back the values just read, with the current onOffSet.
            if (errorVal != null) {

                startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
                Log.d("BassCalibrationGraphActivty", "Error in getRoomEq");

            } else {

                new setRoomEq().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }


    }

    }



    /**
     * PUTs the 636-byte byteGraphArray to /val/api/v1/roomeqgraph on the left speaker;
     * createGraphArray must already have built the array, which the ordering in
     * InitializeDataForJS and the delay in dataToJS provide.
     */
    private class putGraphDataToLeftSpeakers extends AsyncTask<Void, Void, Void> {
        String errorVal;

        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection conL = null;


            try {
                URL urlLeft = new URL("http://" + serviceInfoLeft.getHost() + "/val/api/v1/roomeqgraph");
                conL = (HttpURLConnection) urlLeft.openConnection();
                conL.setReadTimeout(15000);
                conL.setConnectTimeout(15000);
                conL.setRequestProperty("Connection", "Close");
                conL.setRequestMethod("PUT");
                conL.setDoInput(true);
                conL.setDoOutput(true);

                conL.setRequestProperty("Connection", "Close");

                // The fixed length is the array length, 636, matching the single write below.
                conL.setFixedLengthStreamingMode(byteGraphArray.length);

                //make some HTTP header nicety
                conL.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                //open
                conL.connect();

                //setup send
                OutputStream os = new BufferedOutputStream(conL.getOutputStream());
                // The BufferedOutputStream is flushed and closed before getResponseCode so that
                // every buffered byte reaches the connection first.
                os.write(byteGraphArray);
                //clean up
                os.flush();
                os.close();
                if (conL.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + conL.getResponseCode());




            } catch (Exception e) {
                e.printStackTrace();
                errorVal = e.getMessage();
            } finally {


                if (conL != null)
                    conL.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success chains the right-speaker upload; failure opens the troubleshooting screen,
            // and the right speaker is not contacted.
            if (errorVal != null) {

                startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
                Log.d("BasscalibrationGraphActivity","Error in putGraphDataToLeftSpeakers");

            } else {

                new putGraphDataToRightSpeakers().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }

    }

    /**
     * Sends the same blob to the right speaker; as the last step of the upload chain it only
     * reports failure.
     */
    private class putGraphDataToRightSpeakers extends AsyncTask<Void, Void, Void> {
        String errorVal = null;

        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection conR = null;

            try {
                URL urlRight = new URL("http://" + serviceInfoRight.getHost() + "/val/api/v1/roomeqgraph");
                conR = (HttpURLConnection) urlRight.openConnection();

                conR.setReadTimeout(15000);
                conR.setConnectTimeout(15000);
                conR.setRequestMethod("PUT");
                conR.setRequestProperty("Connection", "Close");
                conR.setDoInput(true);
                conR.setDoOutput(true);
                conR.setFixedLengthStreamingMode(byteGraphArray.length);

                //make some HTTP header nicety
                conR.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                //open
                conR.connect();

                //setup send
                OutputStream os = new BufferedOutputStream(conR.getOutputStream());
                os.write(byteGraphArray);
                //clean up
                os.flush();
                os.close();
                // A non-200 reply is turned into an exception so that onPostExecute opens the
                // troubleshooting screen.
                if (conR.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + conR.getResponseCode());


            }   catch (Exception e) {
                e.printStackTrace();
                errorVal = e.getMessage();
            } finally {

                if (conR != null)
                    conR.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (errorVal != null) {

                startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
                Log.d("BasscalibrationGraphActivity","Error in putGraphDataToRightSpeakers");

            }
        }
    }


      /**
       * Runs the array and JSON work off the main thread. arrayCalculation goes first because
       * every later step reads its arrays, and createGraphArray builds the blob used by the
       * uploads; onPostExecute then calls dataToJS on the main thread, where WebView must be used.
       */
      private class InitializeDataForJS extends AsyncTask<Void, Void, Void> {

          @Override
          protected Void doInBackground(Void... voids) {
              Log.d(TAG, "Inside InitializeDataForJS");

               arrayCalculation();
              RawAverageData();
              EqualizedData();
              ZeroData();
              createGraphArray();
               return null;
           }

           @Override
           protected void onPostExecute(Void aVoid) {
               super.onPostExecute(aVoid);

               dataToJS();

           }
       }

    private class AndroidWebAppInterface {

        private Context mContext;

        int earlierMode = 0;
        int currentMode = 0;

        public AndroidWebAppInterface(Context c) {
            mContext = c;
        }


        @JavascriptInterface
        public void onBodyReLoad() {
            Log.d(TAG, "onBodyReLoad:");

        }

    }

}
