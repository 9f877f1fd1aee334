/*
 * Shows a room-equalization graph fetched from a pair of speakers and lets the user switch the
 * speakers' room EQ on or off. On create, a background task GETs the graph bytes from the left
 * speaker's roomeqgraph endpoint, asking the right speaker only when the left one answers with
 * another status than 200. A second task then turns those bytes into three {x,y} JSON point series
 * and hands them to a local HTML page through a javascript: URL. Toggling the switch starts
 * getRoomEq, which reads the current on flag and three filter sections (fc, Q, g) into static
 * fields; on success, setRoomEq PUTs them back to both speakers with the new on value. Errors in
 * these tasks open TroubleshootActivity, and init must run before any task because it loads the
 * speaker addresses from preferences.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * The activity is its own switch listener, so every state change of retreivedGraphSwitch starts a
 * getRoomEq round, whether the user toggles it or setChecked does so in onCreate.
 */
public class BassCalibrationRetreivedGraphActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "retreived_roomeq_graph";

    Blob graphBlob = null;

    /**
     * Set in init; it also supplies the stored on/off state that the switch starts from.
     */
    private PreferenceManager sharedPreferences;
    /**
     * Built in init only when both speakers are known; the requests in the shown tasks go through
     * HttpURLConnection instead.
     */
    private Retrofit retrofitOne, retrofitTwo;

    /**
     * Parsed in init from the "left" and "right" preference JSON and left null when a preference
     * is missing; the tasks call getHost on these directly, so init must have filled them.
     */
    private ServiceInfo serviceInfoLeft;
    private ServiceInfo serviceInfoRight;
    /**
     * Holds the "calibration_done" extra from the launching intent; the shown code only logs it.
     */
    String intent_extra;

    @BindView(R.id.retreived_graph_switch)
    Switch retreivedGraphSwitch;
    //roomEq on off button

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * 159 floats make 53 interleaved triples, one x value and two y values each, and 159 × 4 bytes
     * gives the 636-byte graph size used when reading from the speaker.
     */
    private static final int DATA_ARRAY_CAPACITY_TO_SPEAKERS = 159, REDUCED_ARRAY_CAPACITY = 53;
    ByteBuffer buf = ByteBuffer.allocateDirect(636);


    /**
     * Last "result" string read by getRoomEq; it stays "NOK" until a reply has been parsed.
     */
    String roomEqResult = "NOK";
    @BindView(R.id.retreivedGraphWebView)
    WebView retreivedWebView;

    /**
     * Built on a background thread by putGraphDataToJS and read on the UI thread by dataSentToJS
     * once that task has finished.
     */
    JSONArray averageArrayRetreived,equalizedArrayRetreived,zeroArrayRetreived;
    JSONObject averageDataRetreived,equalizedDataRetreived,zeroDataRetreived;

    JSONObject roomEq_Dictionary;
    /**
     * onOff receives the speaker's "on" value in getRoomEq; onOffSet is the 1 or 0 chosen by the
     * switch, and setRoomEq sends it.
     */
    int onOff, onOffSet;
    EQ_t eq_t;

    byte[] byteGraphArray;
    float[] graphDataArray;

    // Arrays needed for graph plotting
    float[] graphFloatArray;
    /**
     * Filled by convertingGraphArrayTo3Arrays with 53 values each: freq_val_retreived gives every
     * x, and the other two give the y values of the first two series.
     */
    public static float[] freq_val_retreived, url_display_retreived, url_result_display_retreived;

    private static final int CONST_ARRAY_LENGTH=16384;
    /**
     * Receives the graph bytes in getGraphArrayFromSpeaker and, after a 200 reply, is always
     * exactly 636 bytes; null means no graph arrived.
     */
    byte[] graphbuffer;
    public static double[] url=new double[CONST_ARRAY_LENGTH];
    public static double[] url_result=new double[CONST_ARRAY_LENGTH];
    public static double[] freq_val;
    public static double[] url_display;
    public static double[] url_result_display;

    /**
     * Filter parameters for three EQ sections, written by getRoomEq and sent unchanged by
     * setRoomEq; being static, they are shared by all instances of this activity.
     */
    public static double g1, g2, g3, fc1, fc2, fc3, Q1, Q2, Q3;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retreived_graph_view);
        retreivedWebView=(WebView)findViewById(R.id.retreivedGraphWebView);
        // bind must follow setContentView so the annotated views exist; it assigns
        // retreivedWebView again, to the same view that findViewById returned.
        ButterKnife.bind(this);

        // The listener is registered before setChecked below, so restoring a checked state fires
        // onCheckedChanged and starts getRoomEq, while restoring false on a switch that is already
        // unchecked fires nothing.
        retreivedGraphSwitch.setOnCheckedChangeListener(this);

        Intent roomEqIntent = getIntent();
        intent_extra = roomEqIntent.getStringExtra("calibration_done");
        Log.d(TAG,"intent_extra"+ intent_extra );
        // init must run before the preference read below, since it sets sharedPreferences, and
        // before the graph task, which reads serviceInfoLeft.
        init();
        if (sharedPreferences.getRoomeqOnOff()){
            retreivedGraphSwitch.setChecked(true);
        } else {
            retreivedGraphSwitch.setChecked(false);
        }
        Log.d(TAG,"getting graph value from speaker starting receiveGraphArrayFromSpeaker");
        // Receives the graph array from the speakers and prepares the data for JS
        new getGraphArrayFromSpeaker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The page load starts while the graph download is still running; the data reaches the
        // page only after both graph tasks finish.
        initGraphWebView();

    }

    @OnClick(R.id.get_started)
    public void startRoomeqActivity() {
        Intent bassCalibrationIntent = new Intent(this, BassCalibrationMainActivity.class);
        bassCalibrationIntent.putExtra("BassCalibrationRetrievedActivity", "yes");
        // startActivity receives a copy of bassCalibrationIntent made with the copy constructor,
        // so it carries the same target class and "yes" extra.
        startActivity(new Intent(bassCalibrationIntent));
    }


    @OnClick(R.id.backIcon)
    public void backButton() {
        // Like the other navigation buttons, this starts a new activity; onStop then finishes this
        // one.
        startActivity(new Intent(this, SpeakerSettings.class));
    }


    @OnClick(R.id.closeIcon)
    public void closeButton() {
        startActivity(new Intent(this, SweetSpotActivity.class));
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop ends the activity whenever it is fully hidden, including after it
        // starts SpeakerSettings, SweetSpotActivity, BassCalibrationMainActivity or
        // TroubleshootActivity.
        finish();
    }

    /*
     Method to display data on javascript side using a WebView
     */
    private void initGraphWebView() {
        retreivedWebView.setWebChromeClient(new WebChromeClient());
        // JavaScript must be on for the javascript: URL in dataSentToJS to call set_app_data
        // inside line.html.
        retreivedWebView.getSettings().setJavaScriptEnabled(true);

        retreivedWebView.getSettings().setDomStorageEnabled(true);
        retreivedWebView.getSettings().setDatabaseEnabled(true);
        retreivedWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        retreivedWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        // dataSentToJS later calls set_app_data, which this page must define.
        retreivedWebView.loadUrl("file:///android_asset/roomeq/line.html");
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(TAG,"in ");
        // The switch only picks the value to send; getRoomEq fetches the current filter settings
        // first, so that setRoomEq can send them back unchanged along with the new on value.
        if (isChecked) {
            onOffSet = 1;
        } else {
            onOffSet = 0;
        }
        new getRoomEq().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void convertingGraphArrayTo3Arrays() {
        Log.d(TAG,"inside second method convertingGraphArrayTo3Arrays from InitializeRetreivedDataForJS  ");
        freq_val_retreived = new float[REDUCED_ARRAY_CAPACITY];
        url_display_retreived = new float[REDUCED_ARRAY_CAPACITY];
        url_result_display_retreived = new float[REDUCED_ARRAY_CAPACITY];
        int k = 0;
        // Each pass takes three consecutive floats: j = 0 reads graphFloatArray[0], [1] and [2],
        // and j = 52 reads [156], [157] and [158].
        for (int j = 0; j < REDUCED_ARRAY_CAPACITY; j++) {
            // Since 53 × 3 = 159, k is at most 156 when tested, so this guard holds on every pass;
            // graphFloatArray must hold at least 159 entries.
            if (k < DATA_ARRAY_CAPACITY_TO_SPEAKERS){
                    freq_val_retreived[j] = graphFloatArray[k]; k++;
                    url_display_retreived[j] = graphFloatArray[k]; k++;
                    url_result_display_retreived[j] = graphFloatArray[k]; k++;
            }
        }
    }

    private void RawAverageDataRetreived() {
        Log.d(TAG,"inside third method RawAverageDataRetreived from InitializeRetreivedDataForJS  ");
        averageArrayRetreived = new JSONArray();
        int j = 0;
        // Each point pairs freq_val_retreived[i] with url_display_retreived[i], 53 entries in all.
        for (int i = 0; i < REDUCED_ARRAY_CAPACITY; i++) {
            try {
                averageDataRetreived = new JSONObject();
                // Rounds to two decimals; for example 123.456 becomes Math.round(12345.6) = 12346,
                // then 123.46.
                double freq_valforJS = (Math.round(freq_val_retreived[i] * 100.0) / 100.0);
                averageDataRetreived.put("x", freq_valforJS);
                // j moves in step with i, so this check passes on every pass and every one of the
                // 53 objects gets a y value and is added.
                if(j < REDUCED_ARRAY_CAPACITY ){
                    double plot_for_Js = (Math.round(url_display_retreived[j] * 100.0) / 100.0);
                    averageDataRetreived.put("y", plot_for_Js);
                    averageArrayRetreived.put(averageDataRetreived);
                }
                j++;
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    private void EqualizedDataRetreived() {
        Log.d(TAG,"inside fourth method EqualizedDataRetreived from InitializeRetreivedDataForJS  ");
        equalizedArrayRetreived = new JSONArray();
        int j = 0;
        // Uses the same indexing as RawAverageDataRetreived, giving 53 points built from
        // url_result_display_retreived.
        for (int i = 0; i < REDUCED_ARRAY_CAPACITY; i++) {
            try {
                equalizedDataRetreived = new JSONObject();
                double freq_valforJS = (Math.round(freq_val_retreived[i] * 100.0) / 100.0);
                equalizedDataRetreived.put("x", freq_valforJS);
                // As in the average series, j equals i here, so all 53 points are added with a
                // rounded y.
                if(j < REDUCED_ARRAY_CAPACITY){
                    double plot_for_Js = (Math.round(url_result_display_retreived[j] * 100.0) / 100.0);
                    equalizedDataRetreived.put("y", plot_for_Js);
                    equalizedArrayRetreived.put(equalizedDataRetreived);
                }
                j++;
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    private void ZeroDataRetreived() {
        Log.d(TAG,"inside fifth method ZeroDataRetreived from InitializeRetreivedDataForJS  ");
        zeroArrayRetreived = new JSONArray();
        int j = 0;
        // This array has 53 entries, each with "x" and "y" 0.
        for (int i = 0; i < REDUCED_ARRAY_CAPACITY; i++) {
            try {
                zeroDataRetreived = new JSONObject();
                double freq_valforJS = (Math.round(freq_val_retreived[i] * 100.0) / 100.0);
                zeroDataRetreived.put("x", freq_valforJS);
                if(j < REDUCED_ARRAY_CAPACITY){
                    // x still carries the rounded frequency and only y is fixed at 0.0; since j <
                    // 53 always holds, every object gets both keys.
                    zeroDataRetreived.put("y", 0.0);
                }
                zeroArrayRetreived.put(zeroDataRetreived);
                j++;
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
    }



    public static byte[] encode(float[] input) {
        byte[] bytes = new byte[input.length * 4];
        ByteBuffer.wrap(bytes).asFloatBuffer().put(input);
        return bytes;
    }

    private void dataSentToJS(){
        Log.d(TAG, "sending data to js");
        // Each array's toString JSON text becomes a literal argument to set_app_data; WebView
        // calls must run on the main thread, which onPostExecute provides.
        retreivedWebView.loadUrl("javascript:" + "set_app_data("+averageArrayRetreived.toString()+" , " + equalizedArrayRetreived.toString() + " , " + zeroArrayRetreived.toString() + ")", null);
    }

    /**
     * The steps run in a fixed order, each reading the fields the previous one wrote: bytes to
     * floats, floats to three series, then the three JSON arrays.
     */
    private class putGraphDataToJS extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG,"inside putGraphDataToJS async task started from receiveGraphArrayFromSpeaker");
            convertByteArrayToFloatForGraph();
            convertingGraphArrayTo3Arrays();
            RawAverageDataRetreived();
            EqualizedDataRetreived();
            ZeroDataRetreived();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground, so the WebView may be touched here.
            dataSentToJS();
        }
    }



    /*
    convertByteArrayToFloatForGraph is for getting raw float data from speakers
     */
    private void convertByteArrayToFloatForGraph(){
        Log.d(TAG,"inside first convertByteArrayToFloatForGraph method from InitializeRetreivedDataForJS  ");
        // DataInputStream reads big-endian IEEE 754 floats of 4 bytes each, so 636 bytes give 159
        // floats; a null buffer leaves graphFloatArray unchanged.
        if(graphbuffer!=null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(graphbuffer);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            graphFloatArray = new float[graphbuffer.length / 4];
            for (int i = 0; i < graphFloatArray.length; i++) {
                try {
                    graphFloatArray[i] = dataInputStream.readFloat();
                } catch (Exception e) {
                    // A failed read leaves that entry at 0.0, and the loop goes on to the next
                    // one.
                    e.printStackTrace();
                }
            }
            // This loop expects at least 159 floats, which the 636-byte padding in
            // getGraphArrayFromSpeaker provides.
            for (int i = 0; i < DATA_ARRAY_CAPACITY_TO_SPEAKERS; i++) {
                Log.d(TAG, "graphFloatArray " + graphFloatArray[i]);
            }
        }
    }


    /*
    Reads the stored left and right speaker info and creates a client for each speaker
     */
    public void init() {
        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        String left = sharedPreferences.getStringPref("left");
        String right = sharedPreferences.getStringPref("right");
        // A missing preference leaves the matching ServiceInfo null.
        if (left != null)
            serviceInfoLeft = new Gson().fromJson(left, ServiceInfo.class);

        if (right != null)
            serviceInfoRight = new Gson().fromJson(right, ServiceInfo.class);

        try {
            // Clients are built only when both speakers are known, with base URLs made from each
            // host and port.
            if (serviceInfoLeft != null && serviceInfoRight != null) {
                retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort());
                retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort());
            }
        } catch (NullPointerException ignored) {
        }
    }


    /*
    set current equalisation and on/off status on both speakers
     */
    private class setRoomEq extends AsyncTask<Void, Void, Void> {

        String errorVal = null;

        @Override
        protected Void doInBackground(Void... voids) {


            Log.d("setRoomEq", "eq values "+ fc1+ Q1+ g1 +fc2+ g2+ fc3+Q3+g3);
            JSONObject messager = new JSONObject();
            // The anonymous LinkedHashMap fills itself in its initializer with fc, Q and g in that
            // order, taking the static values that getRoomEq wrote.
            final JSONObject eq1 = new JSONObject(new LinkedHashMap(3) {{

                put("fc", fc1);

                put("Q", Q1);

                put("g", g1);

            }});


            final JSONObject eq2 = new JSONObject(new LinkedHashMap(3) {{
                put("fc", fc2);

                put("Q", Q2);

                put("g", g2);

            }});

            final JSONObject eq3 = new JSONObject(new LinkedHashMap(3) {{
                put("fc", fc3);

                put("Q", Q3);

                put("g", g3);


            }});
            // The body takes the form
            // {"on":1,"eq1":{"fc":…,"Q":…,"g":…},"eq2":{…},"eq3":{…},"result":"OK"}, with "on"
            // taken from the switch.
            try {
                messager.put("on", onOffSet);
                messager.put("eq1", eq1);
                messager.put("eq2", eq2);
                messager.put("eq3", eq3);
                messager.put("result","OK");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpURLConnection conL = null;
            HttpURLConnection conR = null;
            try {

                String message = messager.toString();
                URL urlL = null, urlR = null;
                // Sends the same body to the left speaker (i = 0) and then the right one (i = 1);
                // an exception on the left ends the loop, so the right speaker gets no request.
                for (int i = 0; i < 2; i++) {


                    if (i == 0) {
                        // The URL holds only the host, so HTTP's default port 80 is used here, not
                        // the host:port base built in init.
                        urlL = new URL("http://" + serviceInfoLeft.getHost() + "/val/api/v1/roomeq");
                        Log.d("setRoomEq", "message " + message);
                        conL = (HttpURLConnection) urlL.openConnection();
                        conL.setReadTimeout(15000);
                        conL.setConnectTimeout(15000);
                        conL.setRequestProperty("Connection", "Close");
                        conL.setRequestMethod("PUT");
                        conL.setDoInput(true);
                        conL.setDoOutput(true);
                        // Fixed-length streaming needs the exact byte count before connecting; the
                        // same getBytes result is written below, so the counts match.
                        conL.setFixedLengthStreamingMode(message.getBytes().length);
                        conL.setRequestProperty("Content-Type", "application/json" + ";charset=utf-8");
                        conL.connect();
                        OutputStream os = conL.getOutputStream();
                        os.write(message.getBytes());
                        os.flush();
                        os.close();
                        // getResponseCode waits for the reply, and any status other than 200
                        // becomes an IOException whose message errorVal records.
                        if (conL.getResponseCode() != HttpURLConnection.HTTP_OK)
                            throw new IOException("HTTP " + conL.getResponseCode());
                    } else {
                        urlR = new URL("http://" + serviceInfoRight.getHost() + "/val/api/v1/roomeq");
                        Log.d("setRoomEq", "message " + message);
                        conR = (HttpURLConnection) urlR.openConnection();
                        conR.setReadTimeout(15000);
                        conR.setConnectTimeout(15000);
                        conR.setRequestProperty("Connection", "Close");
                        conR.setRequestMethod("PUT");
                        conR.setDoInput(true);
                        conR.setDoOutput(true);
                        conR.setFixedLengthStreamingMode(message.getBytes().length);
                        conR.setRequestProperty("Content-Type", "application/json" + ";charset=utf-8");
                        conR.connect();
                        OutputStream os = conR.getOutputStream();
                        os.write(message.getBytes());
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
                // Runs on success and failure alike and disconnects whichever connections were
                // opened.
                if (conL != null)
                    conL.disconnect();
                if (conR != null)
                    conR.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A recorded failure on either speaker opens TroubleshootActivity; success leaves the
            // screen as it is.
            if (errorVal != null) {
                startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
                Log.d("BasscalibrationRetreivedGraphActivity","Error in setRoomEq");
            }
        }
    }


    private class AndroidWebAppInterface {
        private Context mContext;

        int earlierMode=0;
        int currentMode=0;

        public AndroidWebAppInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void onBodyReLoad(){
            Log.d(TAG, "onBodyReLoad:");
        }
    }

    /**
     * GETs the raw graph bytes, preferring the left speaker, and on success chains into
     * putGraphDataToJS.
     */
    private class getGraphArrayFromSpeaker extends AsyncTask<String, Void, Void> {

        private InputStream is;
        BufferedReader br;
        private String jsonText = null;
        HttpURLConnection conL = null;
        HttpURLConnection conR = null;
        URL urlLeft = null, urlRight = null;
        private String jsonTextLeft = null;
        private String jsonTextRight = null;
        String errorVal = null;
        InputStream inputStreamLeft = null,inputStreamRight = null;


        @Override
        protected Void doInBackground(String... strings) {
            Log.d("receiveGraphArrayFromSpeaker", "inside do in background");
            try {
                // When the left speaker answers 200, only its graph is used; the right speaker is
                // asked only when the left one returns another code.
                String urlStringLeft = "http://" + serviceInfoLeft.getHost() + "/val/api/v1/roomeqgraph";
                if (urlStringLeft.isEmpty()) {
                    Log.d("receiveGraphArrayFromSpeaker", "urlStringLeft is empty");
                } else {
                    urlLeft = new URL(urlStringLeft);
                    conL = (HttpURLConnection) urlLeft.openConnection();
                    conL.setRequestMethod("GET");
                    conL.setConnectTimeout(15000);
                    conL.setReadTimeout(15000);
                    conL.setRequestProperty("Connection", "Close");
                    int responseCodeLeft = conL.getResponseCode();

                    if (responseCodeLeft == HttpURLConnection.HTTP_OK) {
                        inputStreamLeft = conL.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        graphbuffer = new byte[636];
                        int bytesRead = 0;
                        // Each read lands in graphbuffer from index 0 and is collected in bos, so
                        // graphbuffer then takes the whole 636-byte graph (159 floats of 4 bytes).
                        while ((bytesRead = inputStreamLeft.read(graphbuffer)) > 0) {
                            bos.write(graphbuffer, 0, bytesRead);
                            Log.d(TAG, "graphbuffer" + bytesRead);
                        }
                        // copyOf pads a short reply with zero bytes or cuts a longer one; for
                        // example, a 600-byte reply leaves the last 36 bytes zero, so the last 9
                        // floats read as 0.0.
                        graphbuffer = Arrays.copyOf(bos.toByteArray(), 636);
                        conL.disconnect();
                        conL = null;
                    } else {
                        String urlStringRight = "http://" + serviceInfoRight.getHost() + "/val/api/v1/roomeqgraph";
                        if (urlStringRight.isEmpty()) {
                            Log.d("receiveGraphArrayFromSpeaker", "urlStringLeft is empty");
                        } else {
                            urlRight = new URL(urlStringRight);
                            conR = (HttpURLConnection) urlRight.openConnection();
                            conR.setRequestMethod("GET");
                            conR.setConnectTimeout(15000);
                            conR.setReadTimeout(15000);
                            conR.setRequestProperty("Connection", "Close");
                            int responseCodeRight = conR.getResponseCode();
                            if (responseCodeRight == HttpURLConnection.HTTP_OK) {
                                inputStreamRight = conR.getInputStream();
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                graphbuffer = new byte[636];
                                int bytesRead = 0;
                                while ((bytesRead = inputStreamRight.read(graphbuffer)) > 0) {
                                    bos.write(graphbuffer, 0, bytesRead);
                                    Log.d(TAG, "graphbuffer" + bytesRead);
                                }
                                // If the right speaker's code is not 200, graphbuffer is not
                                // touched and no error is recorded, so the null check in
                                // onPostExecute decides what happens.
                                graphbuffer = Arrays.copyOf(bos.toByteArray(), 636);

                            }
                            // conR is closed on both outcomes here; when the right speaker was
                            // asked, conL is still open and is closed in finally.
                            conR.disconnect();
                            conR = null;

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                errorVal = e.getMessage();
            }finally {
                // Closes the streams and any connection that is still open, on success and on
                // failure, clearing each reference after closing.
                if(inputStreamLeft!=null){
                    try {
                        inputStreamLeft.close();
                        inputStreamLeft = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(inputStreamRight!=null){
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
        protected void onPostExecute(Void aVoid) {
            // Both conditions must hold, bytes received and no exception; otherwise
            // TroubleshootActivity opens.
            if (graphbuffer != null && errorVal == null) {
                new putGraphDataToJS().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
                Log.d(TAG,"Error in getting graph data from speakers");
            }
        }
    }

    /**
     * Reads the speakers' current room EQ settings into the shared static fields and, if nothing
     * failed, starts setRoomEq to write them back with the switch's on value.
     */
    private class getRoomEq extends AsyncTask<String, Void, String> {


        private InputStream is;
        BufferedReader br;
        private String jsonText = null;
        HttpURLConnection conL = null;
        HttpURLConnection conR = null;
        URL urlLeft = null, urlRight = null;
        private String jsonTextLeft = null;
        private String jsonTextRight = null;
        boolean empty_json_data = false;
        String errorVal = null;
        InputStream inputStreamLeft = null,inputStreamRight = null;


        @Override
        protected String doInBackground(String... strings) {
            Log.d("getRoomEq", "inside do in background");
            try {
                JSONObject jsonLeft = null, jsonRight = null;
                // The left speaker is tried first; the right one is asked only when the left one
                // answers with another status than 200.
                String urlStringLeft = "http://" + serviceInfoLeft.getHost() + "/val/api/v1/roomeq";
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
                    int responseCodeLeft = conL.getResponseCode();
                    if (responseCodeLeft == HttpURLConnection.HTTP_OK) {
                        System.out.println("Response Code Left : " + responseCodeLeft);
                        inputStreamLeft = conL.getInputStream();
                        // Reads the whole reply body as UTF-8 text before parsing it.
                        jsonTextLeft = CharStreams.toString(new InputStreamReader(
                                inputStreamLeft, Charsets.UTF_8));
                        if (jsonTextLeft != null) {
                            jsonLeft = new JSONObject(jsonTextLeft);
                            Log.d("getRoomEq", "jsonText" + jsonLeft);
                            roomEqResult = jsonLeft.getString("result");
                            Log.d("getRoomEq", "roomEqResult" + roomEqResult);
                            // "NOK" is recorded as an error, so setRoomEq does not send the fc, Q
                            // and g fields that were never read.
                            if (!roomEqResult.equals("NOK")) {
                                onOff = jsonLeft.getInt("on");
                                Log.d("getRoomEq", "onOff" + onOff);
                                JSONObject EQ1Left = new JSONObject();
                                // getJSONObject and getDouble throw JSONException when a key is
                                // missing or not numeric; the catch records that as an error.
                                EQ1Left = jsonLeft.getJSONObject("eq1");
                                fc1 = EQ1Left.getDouble("fc");
                                Q1 = EQ1Left.getDouble("Q");
                                g1 = EQ1Left.getDouble("g");
                                JSONObject eq2Left = new JSONObject();
                                eq2Left = jsonLeft.getJSONObject("eq2");
                                fc2 = eq2Left.getDouble("fc");
                                Q2 = eq2Left.getDouble("Q");
                                g2 = eq2Left.getDouble("g");

                                JSONObject eq3Left = new JSONObject();
                                eq3Left = jsonLeft.getJSONObject("eq3");
                                fc3 = eq3Left.getDouble("fc");
                                Q3 = eq3Left.getDouble("Q");
                                g3 = eq3Left.getDouble("g");
                            } else {
                                throw new IOException(roomEqResult);
                            }
                        } else {
                            Log.d("getRoomEq", "jsonLeft is null");
                        }
                        conL.disconnect();
                        conL = null;
                    } else {
                        String urlStringRight = "http://" + serviceInfoRight.getHost() + "/val/api/v1/roomeq";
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
                            // If the right speaker also answers with a non-200 status, the error
                            // is recorded and onPostExecute opens TroubleshootActivity.
                            if (responseCodeRight == HttpURLConnection.HTTP_OK) {
                                System.out.println("Response Code Right : " + responseCodeRight);
                                inputStreamRight = conR.getInputStream();
                                jsonTextRight = CharStreams.toString(new InputStreamReader(
                                        inputStreamRight, Charsets.UTF_8));
                                if (jsonTextRight != null) {
                                    jsonRight = new JSONObject(jsonTextRight);
                                    Log.d("getRoomEq", "jsonText" + jsonRight);
                                    roomEqResult = jsonRight.getString("result");
                                    Log.d("getRoomEq", "roomEqResult" + roomEqResult);
                                    if (!roomEqResult.equals("NOK")) {
                                        // The right branch reads the fields only for exactly "OK";
                                        // any other result except "NOK" skips the reading without
                                        // an error, so setRoomEq still runs with the earlier
                                        // static values.
                                        if (roomEqResult.equals("OK")) {
                                            onOff = jsonRight.getInt("on");
                                            Log.d("getRoomEq", "onOff" + onOff);
                                            onOff = jsonRight.getInt("on");
                                            Log.d("getRoomEq", "onOff" + onOff);
                                            JSONObject eq1Right = new JSONObject();
                                            eq1Right = jsonRight.getJSONObject("eq1");
                                            fc1 = eq1Right.getDouble("fc");
                                            Q1 = eq1Right.getDouble("Q");
                                            g1 = eq1Right.getDouble("g");
                                            JSONObject eq2Right = new JSONObject();
                                            eq2Right = jsonRight.getJSONObject("eq2");
                                            fc2 = eq2Right.getDouble("fc");
                                            Q2 = eq2Right.getDouble("Q");
                                            g2 = eq2Right.getDouble("g");

                                            JSONObject eq3Right = new JSONObject();
                                            eq3Right = jsonRight.getJSONObject("eq3");
                                            fc3 = eq3Right.getDouble("fc");
                                            Q3 = eq3Right.getDouble("Q");
                                            g3 = eq3Right.getDouble("g");
                                        }
                                    } else {
                                        throw new IOException(roomEqResult);
                                    }
                                } else {
                                    Log.d("getRoomEq", "jsonRight is null");
                                    // onPostExecute treats this flag the same as an error.
                                    empty_json_data = true;
                                }
                                conR.disconnect();
                                conR = null;
                            } else {
                                throw new IOException("HTTP " + responseCodeRight);
                            }

                        }
                    }
                }

            }catch (Exception e) {
                e.printStackTrace();
                errorVal = e.getMessage();
            }  finally {
                if(inputStreamLeft!=null){
                    try {
                        inputStreamLeft.close();
                        inputStreamLeft = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(inputStreamRight!=null){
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
        protected void onPostExecute(String aVoid) {
            // The switch's full chain is a GET here and then the PUT in setRoomEq; an empty body
            // or any recorded error stops it before anything is written.
            if (empty_json_data || errorVal != null) {
                    startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
                    Log.d(TAG,"Error in getting GraphData");
            }else {
                new setRoomEq().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

}
