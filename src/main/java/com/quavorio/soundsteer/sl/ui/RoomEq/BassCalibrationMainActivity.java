/*
 * Runs a bass room-calibration session. The activity steps the user through up to twelve
 * measurement-location fragments in one container and tracks progress in the instance field
 * fragmentToStart and the static num_measurements. It swaps the measure buttons as USB devices are
 * attached or detached. The measurement arrays are public statics that nothing in this class
 * assigns. When the user taps finish, finishHere hands the arrays to the native calculate_auto_eq,
 * keeps the nine returned values in static fields, opens the graph screen and starts setRoomEq.
 * setRoomEq sends those values as JSON by HTTP PUT, first to the left speaker host and then to the
 * right one.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * The activity and its nested tasks read shared static state, so only one calibration session at a
 * time is consistent. Static fields live as long as the process, not the activity, so values from
 * an earlier session remain until something overwrites them.
 */
public class BassCalibrationMainActivity extends AppCompatActivity {

    public static final int REQUEST_AUDIO_RECORD_PERMISSION_CODE = 2;
    /**
     * onRequestPermissionsResult compares the incoming requestCode against this constant.
     */
    public static final int REQUEST_AUDIO_PERMISSION_CODE = 1;
    /**
     * Holds 16384 doubles, allocated once when the class loads and reused by every session.
     * finishHere passes it to calculate_auto_eq and then stores a clone in MyArrayValues.url, so
     * later writes to this array do not reach that copy. urls_result below follows the same path
     * into MyArrayValues.url_result.
     */
    public static double[] urls = new double[16384];
    public static double[] urls_result = new double[16384];
    /**
     * Counts the locations in the current session. It starts at 2 for the two base locations, and
     * each additional step raises it by one, up to 12. finishHere switches on it to decide how
     * many ADD_ pairs to pass. onCreate, launchroomeqfailedFrag and finishHere set it back to 2.
     */
    public static int num_measurements = 2;
    /**
     * These arrays stay null until code outside this class assigns them. finishHere passes IRL1,
     * IRR1, IRL2 and IRR2 in every case, pairing each L with its R. The argument order is IRL1,
     * IRR1, IRL2, IRR2, which differs from the order these fields are declared in.
     */
    public static double[] IRL1 = null;
    public static double[] IRL2 = null;
    public static double[] IRR1 = null;
    public static double[] IRR2 = null;
    /**
     * These are additional-location arrays. finishHere passes pairs ADD_IRLk and ADD_IRRk for k
     * from 1 up to num_measurements minus 2. For example, num_measurements 5 passes pairs 1 to 3
     * and sends null for pairs 4 to 10.
     */
    public static double[] ADD_IRL1 = null;
    public static double[] ADD_IRL2 = null;
    public static double[] ADD_IRL3 = null;
    public static double[] ADD_IRL4 = null;
    public static double[] ADD_IRL5 = null;
    public static double[] ADD_IRL6 = null;
    public static double[] ADD_IRL7 = null;
    public static double[] ADD_IRL8 = null;
    public static double[] ADD_IRL9 = null;
    public static double[] ADD_IRL10 = null;
    public static double[] ADD_IRR1 = null;
    public static double[] ADD_IRR2 = null;
    public static double[] ADD_IRR3 = null;
    public static double[] ADD_IRR4 = null;
    public static double[] ADD_IRR5 = null;
    public static double[] ADD_IRR6 = null;
    public static double[] ADD_IRR7 = null;
    public static double[] ADD_IRR8 = null;
    public static double[] ADD_IRR9 = null;
    public static double[] ADD_IRR10 = null;
    public static float[] LOC1L_REC = null;
    public static float[] LOC1R_REC = null;
    public static float[] LOC2L_REC = null;
    public static float[] LOC2R_REC = null;
    public static float[] ADD_LOC1L_REC = null;
    public static float[] ADD_LOC1R_REC = null;
    public static float[] ADD_LOC2L_REC = null;
    public static float[] ADD_LOC2R_REC = null;
    public static float[] ADD_LOC3L_REC = null;
    public static float[] ADD_LOC3R_REC = null;
    public static float[] ADD_LOC4L_REC = null;
    public static float[] ADD_LOC4R_REC = null;
    public static float[] ADD_LOC5L_REC = null;
    public static float[] ADD_LOC5R_REC = null;
    public static float[] ADD_LOC6L_REC = null;
    public static float[] ADD_LOC6R_REC = null;
    public static float[] ADD_LOC7L_REC = null;
    public static float[] ADD_LOC7R_REC = null;
    public static float[] ADD_LOC8L_REC = null;
    public static float[] ADD_LOC8R_REC = null;
    public static float[] ADD_LOC9L_REC = null;
    public static float[] ADD_LOC9R_REC = null;
    public static float[] ADD_LOC10L_REC = null;
    public static float[] ADD_LOC10R_REC = null;

    /**
     * These nine values are copied from the EQ_t that calculate_auto_eq returns in finishHere.
     * They stay 0 until the first finish. setRoomEq reads them on a worker thread and groups them
     * into eq1, eq2 and eq3 objects, each with keys fc, Q and g. Because they are static, they
     * keep the last computed values across sessions.
     */
    public static double fc1 = 0;
    public static double Q1 = 0;
    public static double g1 = 0;
    public static double fc2 = 0;
    public static double Q2 = 0;
    public static double g2 = 0;
    public static double fc3 = 0;
    public static double Q3 = 0;
    public static double g3 = 0;
    /**
     * Passed as the Sample_Rate argument of calculate_auto_eq.
     */
    static final int iSampleRate = 48000;

    static {
        // Runs once, when the class is first initialised, before any instance exists. Both native
        // methods below bind to the "roomeq" library loaded here. If the library cannot be loaded,
        // class initialisation fails with UnsatisfiedLinkError and the activity cannot start.
        System.loadLibrary("roomeq");
    }

    /**
     * This native call blocks the calling thread until it returns an EQ_t. Each location is passed
     * as an L array followed by its R array, so the slot order matters. Slots for locations not
     * taken get null; with n measurements there are 2*(12-n) trailing nulls.
     */
    public native EQ_t calculate_auto_eq(int num_measurements, int Sample_Rate, double[] urls, double[] urls_result,
                                         double[] IRL1, double[] IRR1, double[] IRL2, double[] IRR2, double[] ADD_IRL1,
                                         double[] ADD_IRR1, double[] ADD_IRL2, double[] ADD_IRR2, double[] ADD_IRL3,
                                         double[] ADD_IRR3, double[] ADD_IRL4, double[] ADD_IRR4, double[] ADD_IRL5,
                                         double[] ADD_IRR5, double[] ADD_IRL6, double[] ADD_IRR6, double[] ADD_IRL7,
                                         double[] ADD_IRR7, double[] ADD_IRL8, double[] ADD_IRR8, double[] ADD_IRL9,
                                         double[] ADD_IRR9, double[] ADD_IRL10, double[] ADD_IRR10);

    /**
     * This native method takes a float input with an explicit sample count, writes into the double
     * array IR_L, and returns a boolean. The lim argument is passed straight through.
     */
    public native boolean calculate_impulse_response(float[] L, int length_L, double[] IR_L, double lim);
    /**
     * Selects which base fragment take_measurement opens: 1 opens the first location and 2 opens
     * the second. micPhoneDone sets it to 2, micDone to 3, and each additional handler up to the
     * ninth raises it by one. launchroomeqfailedFrag sets it back to 1.
     */
    public int fragmentToStart = 1;
    /**
     * Both fields are filled from launch-intent extras in onCreate. The "calibration_done" value
     * is only logged. The other extra feeds fromRetrieved_graphActivity_bool.
     */
    public String intent_extra, bassCalibration_retreivedGraph_intent;
    /**
     * It is true only when the "BassCalibrationRetrievedActivity" extra equals "yes". It picks
     * which activity the back icon and the close icon open.
     */
    public boolean fromRetrieved_graphActivity_bool = false;
    /**
     * Placeholder button shown in place of take_measurement_button when no USB device is found.
     * The two are always toggled as a pair.
     */
    @BindView(R.id.take_measurement_mic_not_connected)
    Button grey_button;
    @BindView(R.id.take_measurement)
    Button take_measurement_button;
    @BindView(R.id.lottieflContainer)
    View lottie_progress_bar;
    /**
     * The icons come in plain and done pairs: mic_phone and micPhoneDone are flipped by
     * micPhoneDone(), mic and micDone by micDone(), and micAdd1 to micAdd3 by the first three
     * additional handlers. Steps four to ten change no icon.
     */
    @BindView(R.id.mic)
    ImageView mic;
    @BindView(R.id.mic_done)
    ImageView micDone;
    @BindView(R.id.mic_add_1)
    ImageView micAdd1;
    @BindView(R.id.mic_add_2)
    ImageView micAdd2;
    @BindView(R.id.mic_add_3)
    ImageView micAdd3;
    @BindView(R.id.mic_add_done_1)
    ImageView micAddDone1;
    @BindView(R.id.mic_add_done_2)
    ImageView micAddDone2;
    @BindView(R.id.mic_add_done_3)
    ImageView micAddDone3;
    @BindView(R.id.mic_phone)
    ImageView mic_phone;
    @BindView(R.id.mic_phone_done)
    ImageView micPhoneDone;
    /**
     * Tapping this text starts the next additional location. The USB receiver enables or disables
     * it and swaps its text. additional10thLocDone dims it to half alpha and disables it.
     */
    @BindView(R.id.tv_additional_measurement)
    TextView additionalMeasurement;
    /**
     * Shown after each completed step unless the step reported "fail". Tapping it disables and
     * dims it, so the native computation and the PUT run once per tap sequence.
     */
    @BindView(R.id.finish_here)
    Button finishHere;
    /**
     * Container that the location fragments and the failure fragment go into. Every show method
     * sets it VISIBLE, because the layout may start it hidden.
     */
    @BindView(R.id.frameLayoutSetUp)
    FrameLayout frameLayout;
    @BindView(R.id.tv_text2)
    TextView text2;
    /**
     * Each field holds the instance most recently created by its show method and stays null until
     * that method runs. The done handlers and launchroomeqfailedFrag remove fragments through
     * these references, not through the shared tag.
     */
    Fragment fragmentLocFifth,
            fragmentLocFirst,
            fragmentLocSecond,
            fragmentLocThird,
            fragmentLocFourth,
            fragmentLocSixth,
            fragmentLocSeventh,
            fragmentLocEighth,
            fragmentLocNinth,
            fragmentLocTenth,
            fragmentLocEleventh,
            fragmentLocTwelth,
            measurementFailedFrag;
    /**
     * setRoomEq writes "OK" here from its worker thread.
     */
    String result;
    JSONObject roomEq_Dictionary;
    int iAudioBufferSize;
    String graph_on;
    boolean connected = false;
    String eq1 = null, eq2 = null, eq3 = null;
    /**
     * Both are parsed from preference JSON in init and stay null if the preference is missing.
     * playSweepSound and setRoomEq build their URLs from getHost() alone, so those requests go to
     * the HTTP default port 80. getPort() is used only for the Retrofit base URLs.
     */
    private ServiceInfo serviceInfoLeft;
    private ServiceInfo serviceInfoRight;
    private PreferenceManager sharedPreferences;
    /**
     * Built in init only when both ServiceInfo objects were parsed; otherwise they stay null.
     */
    private Retrofit retrofitOne;
    private Retrofit retrofitTwo;
    private ImageView backIcon;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * showLottieAnimation sets both fields: item is the flContainer view and child is the inflated
     * loading layout added to it.
     */
    private FrameLayout item = null;
    private View child = null;
    /**
     * launchroomeqfailedFrag stores the tag string of the failed step here, and
     * showCurrentFragmentAgain switches on it. It must be set before that call, because a switch
     * on a null String throws NullPointerException.
     */
    String failedInFragment = null;

    /**
     * The order here matters. The layout is inflated first, then the views are bound, then the
     * count is reset, and only then are the button states set. After that it asks for permissions
     * and loads the speaker info. The USB receiver is not registered here; onResume registers it.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.acctivity_bass_calibration_take_measurement);
        // ButterKnife looks up the @BindView fields in the layout set just before this call. Any
        // use of grey_button, text2 and the others before this point would see null.
        ButterKnife.bind(this);
        // A session left by close or back keeps its count in the static field: each starts anew.
        num_measurements = 2;

        // The back icon is looked up by hand rather than bound. Its listener reads
        // fromRetrieved_graphActivity_bool only when clicked, so setting that flag further down in
        // onCreate still affects it.
        backIcon = findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("devB", "in retry func");
                Log.d("BassCalibrationMainActivity", "fragmenttoStart" + fragmentToStart);
                // This makes the same choice as closeButton. Starting the target activity does not
                // finish this one here; onStop finishes it once it is covered.
                Intent intent = (fromRetrieved_graphActivity_bool) ? new Intent(BassCalibrationMainActivity.this, BassCalibrationRetreivedGraphActivity.class)
                        : new Intent(BassCalibrationMainActivity.this, BassCalibrationGetStartedActivity.class);
                startActivity(intent);
            }
        });
        intent_extra = getIntent().getStringExtra("calibration_done");
        Log.d("devA", "BassCalibrationMainActivity intent_extra " + intent_extra);

        bassCalibration_retreivedGraph_intent = getIntent().getStringExtra("BassCalibrationRetrievedActivity");
        // The extra is absent when the launching intent does not carry it. The null check keeps
        // equals from being called on null, and in that case the flag keeps its default false.
        if (bassCalibration_retreivedGraph_intent != null) {
            fromRetrieved_graphActivity_bool = bassCalibration_retreivedGraph_intent.equals("yes");
        }

        //IF No MIC connected , take_measurement button should be disabled
        if (isMicConnected()) {
            // A USB device is listed, so the active button is shown. INVISIBLE keeps the hidden
            // button's layout space, unlike the GONE used after measurements start.
            grey_button.setVisibility(View.INVISIBLE);
            take_measurement_button.setVisibility(View.VISIBLE);
            Log.d("devA","take_measurement_button getting visible 1");
        } else {
            grey_button.setVisibility(View.VISIBLE);
            take_measurement_button.setVisibility(View.INVISIBLE);
            Log.d("devA","take_measurement_button getting invisible 1");
        }
        // checkRecordPermission asks only for RECORD_AUDIO. RequestPermissions asks for storage
        // and audio together when storage is missing. Both requests are asynchronous, and onCreate
        // does not wait for their results.
        checkRecordPermission();
        RequestPermissions();
        // Loads the speaker host info that playSweepSound and setRoomEq later need.
        init();

    }

    /**
     * Bound by ButterKnife to the close icon. It opens the same target as the back icon and leaves
     * cleanup to onStop.
     */
    @OnClick(R.id.closeIcon)
    public void closeButton() {
        Intent intent = (fromRetrieved_graphActivity_bool) ? new Intent(BassCalibrationMainActivity.this, BassCalibrationRetreivedGraphActivity.class)
                : new Intent(BassCalibrationMainActivity.this, BassCalibrationGetStartedActivity.class);
        startActivity(intent);
    }

    /**
     * This is paired with the registration in onResume. onResume always runs before onStop, so the
     * receiver is registered when it is removed here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("devA BaseCalibrationMainActivity", "in OnStop");
        unregisterReceiver(mUsbReceiver);
        // Finishing here means that returning to this screen creates a new instance. onCreate then
        // resets num_measurements and fragmentToStart starts again at 1.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered while the activity is in the foreground, so the buttons follow plug and
        // unplug events.
        registerUsbReceiver();
        Log.d("devA", "BassCalibration onResume ");
    }

    /**
     * Returns the connected field. The check sets it to true when UsbManager lists any attached
     * USB device, of any kind, not only microphones.
     */
    public boolean isMicConnected() {
        UsbManager usbManager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        if (!deviceList.isEmpty())
            connected = true;

        return connected;
    }

    /**
     * commit() only schedules the removal; the FragmentManager carries it out later on the main
     * thread. Committing after the activity state has been saved throws IllegalStateException.
     */
    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commit();
    }

    /**
     * Called with the tag of the failed step, for example "thirdLocFrag". It removes that step's
     * fragment, resets the session to the first location with two measurements, and adds
     * MeasurementFailedFragment on top. A retry through showCurrentFragmentAgain then restores the
     * step's count.
     */
    public void launchroomeqfailedFrag(String failedInFragment) {
        Log.d("devA", "launchroomeqfailedFrag" + failedInFragment);

        this.failedInFragment = failedInFragment;
        // Tags must match these literal strings exactly. An unmatched tag falls to the default
        // branch, which passes null to removeFragment.
        switch (failedInFragment) {
            case "firstLocFrag":
                removeFragment(fragmentLocFirst);
                break;
            case "secondLocFrag":
                removeFragment(fragmentLocSecond);
                break;
            case "thirdLocFrag":
                removeFragment(fragmentLocThird);
                break;
            case "fourthLocFrag":
                removeFragment(fragmentLocFourth);
                break;
            case "fifthLocFrag":
                removeFragment(fragmentLocFifth);
                break;
            case "sixthLocFrag":
                removeFragment(fragmentLocSixth);
                break;
            case "seventhLocFrag":
                removeFragment(fragmentLocSeventh);
                break;
            case "eighthLocFrag":
                removeFragment(fragmentLocEighth);
                break;
            case "ninthLocFrag":
                removeFragment(fragmentLocNinth);
                break;
            case "tenthLocFrag":
                removeFragment(fragmentLocTenth);
                break;
            case "eleventhLocFrag":
                removeFragment(fragmentLocEleventh);
                break;
            case "twelthLocFrag":
                removeFragment(fragmentLocTwelth);
                break;
            default:
                removeFragment(null);
                break;
        }
        // Resets both counters, so a later take_measurement starts again at the first location
        // unless the failed step is shown again.
        fragmentToStart = 1;
        num_measurements = 2;
        //send the user to retry !!!!!
        measurementFailedFrag = new MeasurementFailedFragment();
        // add() rather than replace() puts the failure fragment on top of whatever the container
        // holds. addToBackStack lets the system back action pop it again.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frameLayoutSetUp, measurementFailedFrag)
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
        // GONE removes the finish button while the failure screen is shown, so no EQ is computed
        // from a failed set.
        finishHere.setVisibility(View.GONE);
        Log.d("devA","take_measurement_button getting gone 2");
    }

    /**
     * Re-opens the step recorded by launchroomeqfailedFrag. Steps three to twelve also reset
     * num_measurements. For example, after a failure in "fifthLocFrag" the count drops to 2, and
     * showFifthFragment sets it back to 5. A tag with no case does nothing.
     */
    void showCurrentFragmentAgain() {
        Log.d("Failed fragment", "failedInFragment  =  " + failedInFragment);

        switch (failedInFragment) {
            case "firstLocFrag":
                showFirstFragment();
                break;
            case "secondLocFrag":
                showSecondFragment();
                break;
            case "thirdLocFrag":
                showThirdFragment();
                break;
            case "fourthLocFrag":
                showFourthFragment();
                break;
            case "fifthLocFrag":
                showFifthFragment();
                break;
            case "sixthLocFrag":
                showSixthFragment();
                break;
            case "seventhLocFrag":
                showSeventhFragment();
                break;
            case "eighthLocFrag":
                showEighthFragment();
                break;
            case "ninthLocFrag":
                showNinthFragment();
                break;
            case "tenthLocFrag":
                showTenthFragment();
                break;
            case "eleventhLocFrag":
                showEleventhFragment();
                break;
            case "twelthLocFrag":
                showTwelthFragment();
                break;
        }
    }

    /**
     * Reached after the first location finishes. It marks the phone icon done, removes the first
     * fragment and arms fragmentToStart for the second location. frag_extra must be non-null. When
     * it is "fail", the measure buttons stay hidden from hideMicrophoneButton because
     * showMicrophoneButton is skipped.
     */
    public void micPhoneDone(String frag_extra) {
        backIcon.setVisibility(View.GONE);
        mic_phone.setVisibility(View.GONE);
        micPhoneDone.setVisibility(View.VISIBLE);
        removeFragment(fragmentLocFirst);
        fragmentToStart = 2;
        //if fail move on
        if (!frag_extra.equals("fail")) {
            showMicrophoneButton();
        }
        text2.setText(getString(R.string.please_move_microphone_desc));
    }

    /**
     * Reached after the second location finishes. From here on the take_measurement button stays
     * GONE and new locations come only from additionalMeasurementMethod. The finish button appears
     * unless frag_extra is "fail", and frag_extra must be non-null.
     */
    public void micDone(String frag_extra) {

        removeFragment(fragmentLocSecond);
        fragmentToStart = 3;
        backIcon.setVisibility(View.VISIBLE);
        take_measurement_button.setVisibility(View.GONE);
        Log.d("devA","take_measurement_button getting gone 3");

        if (!frag_extra.equals("fail")) {
            finishHere.setVisibility(View.VISIBLE);
        }
        text2.setText(getString(R.string.you_may_take_additional_measurements));
        grey_button.setVisibility(View.GONE);
        additionalMeasurement.setVisibility(View.VISIBLE);
        additionalMeasurement.setAlpha(1.0f);
        mic.setVisibility(View.GONE);
        micDone.setVisibility(View.VISIBLE);
    }

    /**
     * Reached after the first additional location, which is step three. It follows the same
     * pattern as micDone but moves fragmentToStart to 4 and marks micAdd1 done. The next two
     * handlers repeat this for micAdd2 and micAdd3.
     */
    public void additional1stLocDone(String frag_extra) {

        Log.d("devA", "additional1stLocDone =" + frag_extra);
        removeFragment(fragmentLocThird);
        fragmentToStart = 4;
        Log.d("devA", "additional1stLocDone  fragmentToStart =" + fragmentToStart);
        backIcon.setVisibility(View.VISIBLE);
        take_measurement_button.setVisibility(View.GONE);
        Log.d("devA","take_measurement_button getting gone 4");
        if (!frag_extra.equals("fail")) {
            finishHere.setVisibility(View.VISIBLE);
        }
        text2.setText(getString(R.string.you_may_take_additional_measurements));
        grey_button.setVisibility(View.GONE);
        additionalMeasurement.setVisibility(View.VISIBLE);
        additionalMeasurement.setAlpha(1.0f);
        micAdd1.setVisibility(View.GONE);
        micAddDone1.setVisibility(View.VISIBLE);
    }

    /**
     * Closes step four, removes fragmentLocFourth and moves fragmentToStart to 5.
     */
    public void additional12ndLocDone(String frag_extra) {

        removeFragment(fragmentLocFourth);
        fragmentToStart = 5;
        backIcon.setVisibility(View.VISIBLE);
        take_measurement_button.setVisibility(View.GONE);
        Log.d("devA","take_measurement_button getting gone 5");
        if (!frag_extra.equals("fail")) {
            finishHere.setVisibility(View.VISIBLE);
        }
        text2.setText(getString(R.string.you_may_take_additional_measurements));
        grey_button.setVisibility(View.GONE);
        additionalMeasurement.setVisibility(View.VISIBLE);
        additionalMeasurement.setAlpha(1.0f);
        micAdd2.setVisibility(View.GONE);
        micAddDone2.setVisibility(View.VISIBLE);
    }

    /**
     * Closes step five. It is the last handler that updates a location icon.
     */
    public void additional13rdLocDone(String frag_extra) {

        removeFragment(fragmentLocFifth);
        fragmentToStart = 6;
        backIcon.setVisibility(View.VISIBLE);
        take_measurement_button.setVisibility(View.GONE);
        Log.d("devA","take_measurement_button getting gone 6");
        if (!frag_extra.equals("fail")) {
            finishHere.setVisibility(View.VISIBLE);
        }
        text2.setText(getString(R.string.you_may_take_additional_measurements));
        grey_button.setVisibility(View.GONE);
        additionalMeasurement.setVisibility(View.VISIBLE);
        additionalMeasurement.setAlpha(1.0f);
        micAdd3.setVisibility(View.GONE);
        micAddDone3.setVisibility(View.VISIBLE);
    }

    /**
     * Steps six to eleven use this shape with no icon change. Each removes its own fragment and
     * raises fragmentToStart by one.
     */
    public void additional4thLocDone(String frag_extra) {
        removeFragment(fragmentLocSixth);
        fragmentToStart = 7;
        backIcon.setVisibility(View.VISIBLE);
        take_measurement_button.setVisibility(View.GONE);
        if (!frag_extra.equals("fail")) {
            finishHere.setVisibility(View.VISIBLE);
        }
        text2.setText(getString(R.string.you_may_take_additional_measurements));
        grey_button.setVisibility(View.GONE);
        additionalMeasurement.setVisibility(View.VISIBLE);
        additionalMeasurement.setAlpha(1.0f);
    }

    public void additional5thLocDone(String frag_extra) {
        removeFragment(fragmentLocSeventh);
        fragmentToStart = 8;
        backIcon.setVisibility(View.VISIBLE);
        take_measurement_button.setVisibility(View.GONE);
        if (!frag_extra.equals("fail")) {
            finishHere.setVisibility(View.VISIBLE);
        }
        text2.setText(getString(R.string.you_may_take_additional_measurements));
        grey_button.setVisibility(View.GONE);
        additionalMeasurement.setVisibility(View.VISIBLE);
        additionalMeasurement.setAlpha(1.0f);
    }

    public void additional6thLocDone(String frag_extra) {
        removeFragment(fragmentLocEighth);
        fragmentToStart = 9;
        backIcon.setVisibility(View.VISIBLE);
        take_measurement_button.setVisibility(View.GONE);
        if (!frag_extra.equals("fail")) {
            finishHere.setVisibility(View.VISIBLE);
        }
        text2.setText(getString(R.string.you_may_take_additional_measurements));
        grey_button.setVisibility(View.GONE);
        additionalMeasurement.setVisibility(View.VISIBLE);
        additionalMeasurement.setAlpha(1.0f);
    }

    /**
     * fragmentToStart is set before the removal here, unlike in the earlier handlers. The two
     * steps do not depend on each other, so the order makes no difference.
     */
    public void additional7thLocDone(String frag_extra) {
        fragmentToStart = 10;
        removeFragment(fragmentLocNinth);
        backIcon.setVisibility(View.VISIBLE);
        take_measurement_button.setVisibility(View.GONE);
        if (!frag_extra.equals("fail")) {
            finishHere.setVisibility(View.VISIBLE);
        }
        text2.setText(getString(R.string.you_may_take_additional_measurements));
        grey_button.setVisibility(View.GONE);
        additionalMeasurement.setVisibility(View.VISIBLE);
        additionalMeasurement.setAlpha(1.0f);
    }

    public void additional8thLocDone(String frag_extra) {
        fragmentToStart = 11;
        removeFragment(fragmentLocTenth);
        backIcon.setVisibility(View.VISIBLE);
        take_measurement_button.setVisibility(View.GONE);
        if (!frag_extra.equals("fail")) {
            finishHere.setVisibility(View.VISIBLE);
        }
        text2.setText(getString(R.string.you_may_take_additional_measurements));
        grey_button.setVisibility(View.GONE);
        additionalMeasurement.setVisibility(View.VISIBLE);
        additionalMeasurement.setAlpha(1.0f);
    }

    public void additional9thLocDone(String frag_extra) {
        fragmentToStart = 12;
        removeFragment(fragmentLocEleventh);
        backIcon.setVisibility(View.VISIBLE);
        take_measurement_button.setVisibility(View.GONE);
        if (!frag_extra.equals("fail")) {
            finishHere.setVisibility(View.VISIBLE);
        }
        text2.setText(getString(R.string.you_may_take_additional_measurements));
        grey_button.setVisibility(View.GONE);
        additionalMeasurement.setVisibility(View.VISIBLE);
        additionalMeasurement.setAlpha(1.0f);
    }

    /**
     * Closes step twelve, the last location additionalMeasurementMethod can reach. It leaves
     * fragmentToStart unchanged and disables the additional-measurement text at half alpha,
     * because no case handles a thirteenth location.
     */
    public void additional10thLocDone(String frag_extra) {
        removeFragment(fragmentLocTwelth);
        backIcon.setVisibility(View.VISIBLE);
        take_measurement_button.setVisibility(View.GONE);
        if (!frag_extra.equals("fail")) {
            finishHere.setVisibility(View.VISIBLE);
        }
        text2.setText(getString(R.string.you_may_take_additional_measurements));
        grey_button.setVisibility(View.GONE);
        additionalMeasurement.setVisibility(View.VISIBLE);
        additionalMeasurement.setAlpha(0.5f);
        additionalMeasurement.setEnabled(false);
    }

    /**
     * Listens only for USB attach and detach broadcasts. Each call registers the same receiver
     * instance.
     */
    void registerUsbReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, filter);
    }

    /**
     * Removes the same receiver that onStop removes. unRegisterReceiver below has the same effect.
     */
    void UnregisterUsbReceiver() {
        unregisterReceiver(mUsbReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public void unRegisterReceiver() {
        unregisterReceiver(mUsbReceiver);
    }

    /**
     * Called on the main thread, so it can change views directly. An attach event shows the active
     * button and enables the additional-measurement text. A detach event hides the button,
     * disables the text and shows the not-detected message.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("BroadcastReceiver Event");

            FragmentManager fm = getSupportFragmentManager();
            fm.findFragmentByTag("ROOMEQ_MEASUREMENT_FRAGMENT");
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                grey_button.setVisibility(View.INVISIBLE);
                take_measurement_button.setVisibility(View.VISIBLE);
                Log.d("devA","take_measurement_button getting visible 2");
                System.out.println("BroadcastReceiver USB Connected");
                // Only alpha, enabled state and text change here, not visibility. The text is
                // updated even while it is still hidden before the second location.
                additionalMeasurement.setAlpha(1.0f);
                additionalMeasurement.setEnabled(true);
                additionalMeasurement.setText(getString(R.string.take_additional_measurement));
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                grey_button.setVisibility(View.VISIBLE);
                take_measurement_button.setVisibility(View.INVISIBLE);
                Log.d("devA","take_measurement_button getting gone 7");
                System.out.println("BroadcastReceiver USB Disconnected");
                additionalMeasurement.setAlpha(1.0f);
                additionalMeasurement.setEnabled(false);
                additionalMeasurement.setText(getString(R.string.microphone_not_detected));
            }
        }
    };

    /**
     * Called before a measurement fragment opens, so neither button can start a second measurement
     * while one is showing.
     */
    public void hideMicrophoneButton() {
        grey_button.setVisibility(View.GONE);
        take_measurement_button.setVisibility(View.GONE);
        Log.d("devA","take_measurement_button getting gone 8");
    }

    /**
     * Called from micPhoneDone after a successful first location, to bring back a button for the
     * second location. It registers the USB receiver before reading the device list.
     */
    public void showMicrophoneButton() {
        grey_button.setVisibility(View.VISIBLE);
        take_measurement_button.setVisibility(View.GONE);
        Log.d("devA","take_measurement_button getting gone 9");
        registerUsbReceiver();
        if (isMicConnected()) {
            grey_button.setVisibility(View.INVISIBLE);
            take_measurement_button.setVisibility(View.VISIBLE);
            Log.d("devA","take_measurement_button getting visible 3");
        } else {
            grey_button.setVisibility(View.INVISIBLE);
            take_measurement_button.setVisibility(View.VISIBLE);
            Log.d("devA","take_measurement_button getting visible 4");
        }
    }

    //start the measurement
    @OnClick(R.id.take_measurement)
    public void take_measurement(View v) {
        fragmentLocFirst = new FirstLocationFragment();

        hideMicrophoneButton();
        // Only 1 and 2 open a fragment. Any other value just leaves both buttons hidden, and after
        // micDone this button is GONE anyway.
        switch (fragmentToStart) {
            case 1:
                showFirstFragment();
                break;
            case 2:
                showSecondFragment();
                break;
        }
    }

    @OnClick(R.id.tv_additional_measurement)
    public void additionalMeasurementMethod(View v) {
        Log.d("devA", "additionalMeasurementMethod::num_measurements = " + num_measurements);
        switch (num_measurements) {
            case 2:
                num_measurements += 1;
                showThirdFragment();
                break;
            case 3:
                num_measurements += 1;
                showFourthFragment();
                break;
            case 4:
                num_measurements += 1;
                showFifthFragment();
                break;
            case 5:
                num_measurements += 1;
                showSixthFragment();
                break;
            case 6:
                num_measurements += 1;
                showSeventhFragment();
                break;
            case 7:
                num_measurements += 1;
                showEighthFragment();
                break;
            case 8:
                num_measurements += 1;
                showNinthFragment();
                break;
            case 9:
                num_measurements += 1;
                showTenthFragment();
                break;
            case 10:
                num_measurements += 1;
                showEleventhFragment();
                break;
            case 11:
                num_measurements += 1;
                showTwelthFragment();
                break;
        }
    }

    /**
     * Shows the progress container on a fixed background colour. Each call inflates a new loading
     * view and adds it to flContainer. finishHere disables its button first, so that path adds the
     * view once per tap.
     */
    public void showLottieAnimation() {

        Log.d("devB lottei", "in startLottieAnimation");
        lottie_progress_bar.setVisibility(View.VISIBLE);
        lottie_progress_bar.setBackgroundColor(Color.parseColor("#233245"));
        item = findViewById(R.id.flContainer);
        child = getLayoutInflater().inflate(R.layout.loading_lottie, null, false);
        item.addView(child);

    }

    /**
     * The native computation runs synchronously on the main thread, before the graph screen opens.
     * Only the speaker upload runs in the background, after the computed values are stored in the
     * static fields it reads.
     */
    @OnClick(R.id.finish_here)
    public void finishHere(View v) {
        Log.d("devA", "finis here = " + num_measurements);
        finishHere.setEnabled(false);
        finishHere.setAlpha(0.5f);
        showLottieAnimation();
        EQ_t eq = null;

        // With n measurements, this passes the four base arrays, 2*(n-2) ADD arrays and 2*(12-n)
        // nulls. For example, n = 4 passes IRL1, IRR1, IRL2, IRR2, ADD_IRL1, ADD_IRR1, ADD_IRL2
        // and ADD_IRR2, then 16 nulls.
        switch (num_measurements) {
            case 2:
                eq = calculate_auto_eq(num_measurements, iSampleRate, urls, urls_result, IRL1, IRR1, IRL2, IRR2, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                Log.d("calculate_auto_eq", "calculate_auto_eq isfc1 " + eq.fc1 + "Q1 " + eq.Q1 + "g1 " + eq.g1 + "fc2 " + eq.fc2 + "Q2 " + eq.Q2 + "g2 " + eq.g2 + "fc3 " + eq.fc3 + "Q3 " + eq.Q3 + "g3 " + eq.g3);
                fc1 = eq.fc1;
                Q1 = eq.Q1;
                g1 = eq.g1;
                fc2 = eq.fc2;
                Q2 = eq.Q2;
                g2 = eq.g2;
                fc3 = eq.fc3;
                Q3 = eq.Q3;
                g3 = eq.g3;
                break;
            case 3:
                eq = calculate_auto_eq(num_measurements, iSampleRate, urls, urls_result, IRL1, IRR1, IRL2, IRR2, ADD_IRL1, ADD_IRR1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                Log.d("calculate_auto_eq", "calculate_auto_eq isfc1 " + eq.fc1 + "Q1 " + eq.Q1 + "g1 " + eq.g1 + "fc2 " + eq.fc2 + "Q2 " + eq.Q2 + "g2 " + eq.g2 + "fc3 " + eq.fc3 + "Q3 " + eq.Q3 + "g3 " + eq.g3);
                fc1 = eq.fc1;
                Q1 = eq.Q1;
                g1 = eq.g1;
                fc2 = eq.fc2;
                Q2 = eq.Q2;
                g2 = eq.g2;
                fc3 = eq.fc3;
                Q3 = eq.Q3;
                g3 = eq.g3;
                break;
            case 4:
                eq = calculate_auto_eq(num_measurements, iSampleRate, urls, urls_result, IRL1, IRR1, IRL2, IRR2, ADD_IRL1, ADD_IRR1, ADD_IRL2, ADD_IRR2, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                Log.d("calculate_auto_eq", "calculate_auto_eq isfc1 " + eq.fc1 + "Q1 " + eq.Q1 + "g1 " + eq.g1 + "fc2 " + eq.fc2 + "Q2 " + eq.Q2 + "g2 " + eq.g2 + "fc3 " + eq.fc3 + "Q3 " + eq.Q3 + "g3 " + eq.g3);
                fc1 = eq.fc1;
                Q1 = eq.Q1;
                g1 = eq.g1;
                fc2 = eq.fc2;
                Q2 = eq.Q2;
                g2 = eq.g2;
                fc3 = eq.fc3;
                Q3 = eq.Q3;
                g3 = eq.g3;
                break;
            case 5:
                eq = calculate_auto_eq(num_measurements, iSampleRate, urls, urls_result, IRL1, IRR1, IRL2, IRR2, ADD_IRL1, ADD_IRR1, ADD_IRL2, ADD_IRR2, ADD_IRL3, ADD_IRR3, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                Log.d("calculate_auto_eq", "calculate_auto_eq isfc1 " + eq.fc1 + "Q1 " + eq.Q1 + "g1 " + eq.g1 + "fc2 " + eq.fc2 + "Q2 " + eq.Q2 + "g2 " + eq.g2 + "fc3 " + eq.fc3 + "Q3 " + eq.Q3 + "g3 " + eq.g3);
                fc1 = eq.fc1;
                Q1 = eq.Q1;
                g1 = eq.g1;
                fc2 = eq.fc2;
                Q2 = eq.Q2;
                g2 = eq.g2;
                fc3 = eq.fc3;
                Q3 = eq.Q3;
                g3 = eq.g3;
                break;
            case 6:
                eq = calculate_auto_eq(num_measurements, iSampleRate, urls, urls_result, IRL1, IRR1, IRL2, IRR2, ADD_IRL1, ADD_IRR1, ADD_IRL2, ADD_IRR2, ADD_IRL3, ADD_IRR3, ADD_IRL4, ADD_IRR4, null, null, null, null, null, null, null, null, null, null, null, null);
                Log.d("calculate_auto_eq", "calculate_auto_eq isfc1 " + eq.fc1 + "Q1 " + eq.Q1 + "g1 " + eq.g1 + "fc2 " + eq.fc2 + "Q2 " + eq.Q2 + "g2 " + eq.g2 + "fc3 " + eq.fc3 + "Q3 " + eq.Q3 + "g3 " + eq.g3);
                fc1 = eq.fc1;
                Q1 = eq.Q1;
                g1 = eq.g1;
                fc2 = eq.fc2;
                Q2 = eq.Q2;
                g2 = eq.g2;
                fc3 = eq.fc3;
                Q3 = eq.Q3;
                g3 = eq.g3;
                break;
            case 7:
                eq = calculate_auto_eq(num_measurements, iSampleRate, urls, urls_result, IRL1, IRR1, IRL2, IRR2, ADD_IRL1, ADD_IRR1, ADD_IRL2, ADD_IRR2, ADD_IRL3, ADD_IRR3, ADD_IRL4, ADD_IRR4, ADD_IRL5, ADD_IRR5, null, null, null, null, null, null, null, null, null, null);
                Log.d("calculate_auto_eq", "calculate_auto_eq isfc1 " + eq.fc1 + "Q1 " + eq.Q1 + "g1 " + eq.g1 + "fc2 " + eq.fc2 + "Q2 " + eq.Q2 + "g2 " + eq.g2 + "fc3 " + eq.fc3 + "Q3 " + eq.Q3 + "g3 " + eq.g3);
                fc1 = eq.fc1;
                Q1 = eq.Q1;
                g1 = eq.g1;
                fc2 = eq.fc2;
                Q2 = eq.Q2;
                g2 = eq.g2;
                fc3 = eq.fc3;
                Q3 = eq.Q3;
                g3 = eq.g3;
                break;
            case 8:
                eq = calculate_auto_eq(num_measurements, iSampleRate, urls, urls_result, IRL1, IRR1, IRL2, IRR2, ADD_IRL1, ADD_IRR1, ADD_IRL2, ADD_IRR2, ADD_IRL3, ADD_IRR3, ADD_IRL4, ADD_IRR4, ADD_IRL5, ADD_IRR5, ADD_IRL6, ADD_IRR6, null, null, null, null, null, null, null, null);
                Log.d("calculate_auto_eq", "calculate_auto_eq isfc1 " + eq.fc1 + "Q1 " + eq.Q1 + "g1 " + eq.g1 + "fc2 " + eq.fc2 + "Q2 " + eq.Q2 + "g2 " + eq.g2 + "fc3 " + eq.fc3 + "Q3 " + eq.Q3 + "g3 " + eq.g3);
                fc1 = eq.fc1;
                Q1 = eq.Q1;
                g1 = eq.g1;
                fc2 = eq.fc2;
                Q2 = eq.Q2;
                g2 = eq.g2;
                fc3 = eq.fc3;
                Q3 = eq.Q3;
                g3 = eq.g3;
                break;
            case 9:
                eq = calculate_auto_eq(num_measurements, iSampleRate, urls, urls_result, IRL1, IRR1, IRL2, IRR2, ADD_IRL1, ADD_IRR1, ADD_IRL2, ADD_IRR2, ADD_IRL3, ADD_IRR3, ADD_IRL4, ADD_IRR4, ADD_IRL5, ADD_IRR5, ADD_IRL6, ADD_IRR6, ADD_IRL7, ADD_IRR7, null, null, null, null, null, null);
                Log.d("calculate_auto_eq", "calculate_auto_eq isfc1 " + eq.fc1 + "Q1 " + eq.Q1 + "g1 " + eq.g1 + "fc2 " + eq.fc2 + "Q2 " + eq.Q2 + "g2 " + eq.g2 + "fc3 " + eq.fc3 + "Q3 " + eq.Q3 + "g3 " + eq.g3);
                fc1 = eq.fc1;
                Q1 = eq.Q1;
                g1 = eq.g1;
                fc2 = eq.fc2;
                Q2 = eq.Q2;
                g2 = eq.g2;
                fc3 = eq.fc3;
                Q3 = eq.Q3;
                g3 = eq.g3;
                break;
            case 10:
                eq = calculate_auto_eq(num_measurements, iSampleRate, urls, urls_result, IRL1, IRR1, IRL2, IRR2, ADD_IRL1, ADD_IRR1, ADD_IRL2, ADD_IRR2, ADD_IRL3, ADD_IRR3, ADD_IRL4, ADD_IRR4, ADD_IRL5, ADD_IRR5, ADD_IRL6, ADD_IRR6, ADD_IRL7, ADD_IRR7, ADD_IRL8, ADD_IRR8, null, null, null, null);
                Log.d("calculate_auto_eq", "calculate_auto_eq isfc1 " + eq.fc1 + "Q1 " + eq.Q1 + "g1 " + eq.g1 + "fc2 " + eq.fc2 + "Q2 " + eq.Q2 + "g2 " + eq.g2 + "fc3 " + eq.fc3 + "Q3 " + eq.Q3 + "g3 " + eq.g3);
                fc1 = eq.fc1;
                Q1 = eq.Q1;
                g1 = eq.g1;
                fc2 = eq.fc2;
                Q2 = eq.Q2;
                g2 = eq.g2;
                fc3 = eq.fc3;
                Q3 = eq.Q3;
                g3 = eq.g3;
                break;
            case 11:
                eq = calculate_auto_eq(num_measurements, iSampleRate, urls, urls_result, IRL1, IRR1, IRL2, IRR2, ADD_IRL1, ADD_IRR1, ADD_IRL2, ADD_IRR2, ADD_IRL3, ADD_IRR3, ADD_IRL4, ADD_IRR4, ADD_IRL5, ADD_IRR5, ADD_IRL6, ADD_IRR6, ADD_IRL7, ADD_IRR7, ADD_IRL8, ADD_IRR8, ADD_IRL9, ADD_IRR9, null, null);
                Log.d("calculate_auto_eq", "calculate_auto_eq isfc1 " + eq.fc1 + "Q1 " + eq.Q1 + "g1 " + eq.g1 + "fc2 " + eq.fc2 + "Q2 " + eq.Q2 + "g2 " + eq.g2 + "fc3 " + eq.fc3 + "Q3 " + eq.Q3 + "g3 " + eq.g3);
                fc1 = eq.fc1;
                Q1 = eq.Q1;
                g1 = eq.g1;
                fc2 = eq.fc2;
                Q2 = eq.Q2;
                g2 = eq.g2;
                fc3 = eq.fc3;
                Q3 = eq.Q3;
                g3 = eq.g3;
                break;
            case 12:
                eq = calculate_auto_eq(num_measurements, iSampleRate, urls, urls_result, IRL1, IRR1, IRL2, IRR2, ADD_IRL1, ADD_IRR1, ADD_IRL2, ADD_IRR2, ADD_IRL3, ADD_IRR3, ADD_IRL4, ADD_IRR4, ADD_IRL5, ADD_IRR5, ADD_IRL6, ADD_IRR6, ADD_IRL7, ADD_IRR7, ADD_IRL8, ADD_IRR8, ADD_IRL9, ADD_IRR9, ADD_IRL10, ADD_IRR10);
                Log.d("calculate_auto_eq", "calculate_auto_eq isfc1 " + eq.fc1 + "Q1 " + eq.Q1 + "g1 " + eq.g1 + "fc2 " + eq.fc2 + "Q2 " + eq.Q2 + "g2 " + eq.g2 + "fc3 " + eq.fc3 + "Q3 " + eq.Q3 + "g3 " + eq.g3);
                fc1 = eq.fc1;
                Q1 = eq.Q1;
                g1 = eq.g1;
                fc2 = eq.fc2;
                Q2 = eq.Q2;
                g2 = eq.g2;
                fc3 = eq.fc3;
                Q3 = eq.Q3;
                g3 = eq.g3;
                break;
        }

        // Resets the count before leaving, so the next session starts from the two base locations.
        num_measurements = 2;
        // clone() gives MyArrayValues its own arrays. Later writes to urls or urls_result in a new
        // session do not change what the graph screen received.
        MyArrayValues.url = urls.clone();
        MyArrayValues.url_result = urls_result.clone();

        // The graph screen receives "calibration_done" set to "yes". That is the same extra key
        // onCreate reads when this activity is launched.
        Intent intent = new Intent(BassCalibrationMainActivity.this, BassCalibrationGraphActivity.class);
        intent.putExtra("calibration_done", "yes");
        startActivity(intent);
        Log.d("devA", "starting BassCalibrationGraphActivity ");
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the upload in parallel instead of
        // queueing it behind other AsyncTasks on the default serial executor.
        new setRoomEq().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * This is the only show method that uses add() rather than replace(), so anything already in
     * the container stays beneath it. Like every step it uses the tag
     * "ROOMEQ_MEASUREMENT_FRAGMENT", and it leaves num_measurements at its current value.
     */
    private void showFirstFragment() {
        Log.d("devA", "Bass calibration showFirstFragment");
        fragmentLocFirst = new FirstLocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frameLayoutSetUp, fragmentLocFirst, "ROOMEQ_MEASUREMENT_FRAGMENT")
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * replace() removes everything in the container first, including a failure fragment, and then
     * adds the second location. The back stack entry lets the back action undo it.
     */
    private void showSecondFragment() {
        Log.d("devA", "Bass calibration showSecondFragment");
        fragmentLocSecond = new SecondLocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayoutSetUp, fragmentLocSecond, "ROOMEQ_MEASUREMENT_FRAGMENT")
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Setting the count here, as well as in additionalMeasurementMethod, matters on the retry
     * path. There showCurrentFragmentAgain calls this after launchroomeqfailedFrag has reset the
     * count to 2.
     */
    private void showThirdFragment() {
        Log.d("devA", "Bass calibration showThirdFragment");
        fragmentLocThird = new ThirdLocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayoutSetUp, fragmentLocThird, "ROOMEQ_MEASUREMENT_FRAGMENT")
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
        num_measurements = 3;

    }

    /**
     * Sets the count to 4, so finishHere then passes ADD pairs 1 and 2.
     */
    private void showFourthFragment() {
        Log.d("devA", "Bass calibration showFourthFragment");
        fragmentLocFourth = new FourthLocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayoutSetUp, fragmentLocFourth, "ROOMEQ_MEASUREMENT_FRAGMENT")
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
        num_measurements = 4;

    }

    /**
     * Sets the count to 5, so finishHere passes ADD pairs 1 to 3.
     */
    private void showFifthFragment() {
        Log.d("devA", "Bass calibration showFifthFragment");
        fragmentLocFifth = new FifthLocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayoutSetUp, fragmentLocFifth, "ROOMEQ_MEASUREMENT_FRAGMENT")
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
        num_measurements = 5;
    }

    /**
     * Sets the count to 6, so finishHere passes ADD pairs 1 to 4.
     */
    private void showSixthFragment() {
        Log.d("devA", "Bass calibration showSixthFragment");
        fragmentLocSixth = new SixthLocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayoutSetUp, fragmentLocSixth, "ROOMEQ_MEASUREMENT_FRAGMENT")
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
        num_measurements = 6;

    }

    /**
     * Sets the count to 7, so finishHere passes ADD pairs 1 to 5.
     */
    private void showSeventhFragment() {
        Log.d("devA", "Bass calibration showSeventhFragment");
        fragmentLocSeventh = new SeventhLocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayoutSetUp, fragmentLocSeventh, "ROOMEQ_MEASUREMENT_FRAGMENT")
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
        num_measurements = 7;

    }

    /**
     * Sets the count to 8, so finishHere passes ADD pairs 1 to 6.
     */
    private void showEighthFragment() {
        Log.d("devA", "Bass calibration showEighthFragment");
        fragmentLocEighth = new EighthLocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayoutSetUp, fragmentLocEighth, "ROOMEQ_MEASUREMENT_FRAGMENT")
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
        num_measurements = 8;

    }

    /**
     * Sets the count to 9, so finishHere passes ADD pairs 1 to 7.
     */
    private void showNinthFragment() {
        Log.d("devA", "Bass calibration showNinthFragment");
        fragmentLocNinth = new NinthLocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayoutSetUp, fragmentLocNinth, "ROOMEQ_MEASUREMENT_FRAGMENT")
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
        num_measurements = 9;

    }

    /**
     * Sets the count to 10, so finishHere passes ADD pairs 1 to 8.
     */
    private void showTenthFragment() {
        Log.d("devA", "Bass calibration showTenthFragment");
        fragmentLocTenth = new TenthLocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayoutSetUp, fragmentLocTenth, "ROOMEQ_MEASUREMENT_FRAGMENT")
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
        num_measurements = 10;

    }

    /**
     * Sets the count to 11, so finishHere passes ADD pairs 1 to 9.
     */
    private void showEleventhFragment() {
        Log.d("devA", "Bass calibration showEleventhFragment");
        fragmentLocEleventh = new EleventhLocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayoutSetUp, fragmentLocEleventh, "ROOMEQ_MEASUREMENT_FRAGMENT")
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
        num_measurements = 11;

    }

    /**
     * Sets the count to 12, the top case in finishHere, which passes all ten ADD pairs and no
     * nulls.
     */
    private void showTwelthFragment() {

        Log.d("devA", "Bass calibration showTwelthFragment");
        fragmentLocTwelth = new TwelfthLocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayoutSetUp, fragmentLocTwelth, "ROOMEQ_MEASUREMENT_FRAGMENT")
                .addToBackStack(null)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
        num_measurements = 12;

    }

    /**
     * Asks for microphone access only if it is not granted yet. The system dialog is asynchronous,
     * so onCreate continues before the user answers.
     */
    private void checkRecordPermission() {
        // checking of permissions.
        int permission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        // if audio recording permission is not
        // granted, ask for the permission
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            123);

        }
    }

    /**
     * Only the superclass runs here, because onStop has already unregistered the USB receiver.
     */
    @Override
    protected void onDestroy() {


        super.onDestroy();
    }

    /**
     * Results are inspected only when requestCode equals REQUEST_AUDIO_PERMISSION_CODE and at
     * least one result is present.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // this method is called when allow or deny is
        // clicked from the allow audio recording dialog.
        if (requestCode == REQUEST_AUDIO_PERMISSION_CODE && grantResults.length > 0) {
            boolean permissionToRecord = grantResults[0] ==  PackageManager.PERMISSION_GRANTED;
            boolean permissionToStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * When storage write access is missing, this asks for storage and audio together under request
     * code 1234.
     */
    private void RequestPermissions() {
        // checking of permissions.
        int permission1 = ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission1 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1234);

        }
    }

    /**
     * Reads the "left" and "right" preference strings and parses each with Gson into a
     * ServiceInfo. A missing string leaves that side null. The Retrofit clients include the port
     * and are built only when both sides exist.
     */
    public void init() {
        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        String leftServiceInfo = sharedPreferences.getStringPref("left");
        String rightServiceInfo = sharedPreferences.getStringPref("right");

        if (leftServiceInfo != null)
            serviceInfoLeft = new Gson().fromJson(leftServiceInfo, ServiceInfo.class);

        if (rightServiceInfo != null)
            serviceInfoRight = new Gson().fromJson(rightServiceInfo, ServiceInfo.class);

        try {
            if (serviceInfoLeft != null && serviceInfoRight != null) {
                retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + ":" + serviceInfoLeft.getPort());
                retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + ":" + serviceInfoRight.getPort());
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Sends an empty PUT to the playsweep endpoint on port 80 of one speaker. args[0] must be
     * non-null and must be "left" or "right"; any other value sends nothing. It does not read the
     * response, and exceptions are printed and swallowed.
     */
    public class playSweepSound extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... args) {

            String left_right = args[0];
            HttpURLConnection urlConnection_left = null;
            HttpURLConnection urlConnection_right = null;

            try {
                if (left_right.equals("left")) {
                    URL url_pr = new URL("http://" + serviceInfoLeft.getHost() + "/val/api/v1/playsweep");
                    // An empty message gives a fixed streaming length of 0, so the PUT carries no
                    // body bytes.
                    String message = "";

                    Log.d("setRoomEq", "message " + message);
                    urlConnection_left = (HttpURLConnection) url_pr.openConnection();
                    urlConnection_left.setReadTimeout(15000);
                    urlConnection_left.setConnectTimeout(15000);
                    // Pauses 200 ms on the worker thread before the request is configured and
                    // sent.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    urlConnection_left.setRequestMethod("PUT");
                    urlConnection_left.setDoInput(true);
                    urlConnection_left.setDoOutput(true);
                    urlConnection_left.setRequestProperty("Connection", "Close");
                    // setFixedLengthStreamingMode has to be called before connect(). The length
                    // comes from the same getBytes() result that is written later, so the declared
                    // length matches the bytes sent.
                    urlConnection_left.setFixedLengthStreamingMode(message.getBytes().length);
                    urlConnection_left.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    urlConnection_left.connect();

                    OutputStream out_left = urlConnection_left.getOutputStream();
                    out_left.write(message.getBytes());
                    out_left.flush();
                    out_left.close();
                } else if (left_right.equals("right")) {
                    URL url_pr = new URL("http://" + serviceInfoRight.getHost() + "/val/api/v1/playsweep");
                    String message = "";

                    Log.d("setRoomEq", "message " + message);
                    urlConnection_right = (HttpURLConnection) url_pr.openConnection();
                    urlConnection_right.setReadTimeout(15000);
                    urlConnection_right.setConnectTimeout(15000);
                    urlConnection_right.setRequestProperty("Connection", "Close");
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    urlConnection_right.setRequestMethod("PUT");
                    urlConnection_right.setDoInput(true);
                    urlConnection_right.setDoOutput(true);
                    urlConnection_right.setFixedLengthStreamingMode(message.getBytes().length);
                    urlConnection_right.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    urlConnection_right.connect();

                    OutputStream out_right = urlConnection_right.getOutputStream();
                    out_right.write(message.getBytes());
                    out_right.flush();
                    out_right.close();
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection_left != null)
                    urlConnection_left.disconnect();
                if (urlConnection_right != null)
                    urlConnection_right.disconnect();
            }
            return null;
        }

    }

    /**
     * Uploads the computed EQ to both speakers in the background. The result is checked back on
     * the main thread.
     */
    private class setRoomEq extends AsyncTask<Void, Void, Void> {

        /**
         * Set in the catch block from the exception message. onPostExecute opens the
         * troubleshooting screen when it is non-null.
         */
        String errorVal = null;

        protected Void doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            HttpURLConnection conn_r = null;

            result = "OK";
            JSONObject config = new JSONObject();
            // Each band becomes its own JSON object. For example, eq1 holds fc1, Q1 and g1 under
            // the keys fc, Q and g.
            Map<String, Object> eq1_map = new LinkedHashMap<>(3);
            eq1_map.put("fc", fc1);
            eq1_map.put("Q", Q1);
            eq1_map.put("g", g1);
            JSONObject eq1_j = new JSONObject(eq1_map);

            Log.d("setRoomEq", "message eq1_j " + eq1_j.toString());

            Map<String, Object> eq2_map = new LinkedHashMap<>(3);
            eq2_map.put("fc", fc2);
            eq2_map.put("Q", Q2);
            eq2_map.put("g", g2);
            JSONObject eq2_j = new JSONObject(eq2_map);

            Log.d("setRoomEq", "message eq2_j " + eq2_j.toString());

            Map<String, Object> eq3_map = new LinkedHashMap<>(3);
            eq3_map.put("fc", fc3);
            eq3_map.put("Q", Q3);
            eq3_map.put("g", g3);
            JSONObject eq3_j = new JSONObject(eq3_map);

            Log.d("setRoomEq", "message eq3_j " + eq3_j.toString());

            try {
                // The body also carries "on" set to 0 and "result" set to "OK", both constants,
                // next to the three band objects.
                config.put("on", 0);
                config.put("eq1", eq1_j);
                config.put("eq2", eq2_j);
                config.put("eq3", eq3_j);
                config.put("result", "OK");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body is built once and sent unchanged to both speakers. getBytes() uses the
            // platform default charset, which is UTF-8 on Android, so it matches the declared
            // content type.
            String message = config.toString();
            // the first failing speaker stops the loop; both connections are closed at the end
            try {
                // Pass 0 targets the left host and pass 1 the right host, so the left speaker is
                // always sent first.
                for (int i = 0; i < 2; i++) {
                    if (i == 0) {
                        URL url = new URL("http://" + serviceInfoLeft.getHost() + "/val/api/v1/roomeq");
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestProperty("Connection", "Close");
                        conn.setRequestMethod("PUT");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setFixedLengthStreamingMode(message.getBytes().length);
                        conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                        conn.connect();

                        OutputStream out = conn.getOutputStream();
                        out.write(message.getBytes());
                        out.flush();
                        out.close();
                        // Any response code other than 200 counts as failure, including other 2xx
                        // codes. It is turned into an IOException so the shared catch records it.
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                            throw new IOException("HTTP " + conn.getResponseCode());
                    } else {
                        URL url = new URL("http://" + serviceInfoRight.getHost() + "/val/api/v1/roomeq");
                        Log.d("setRoomEq", "message " + message);
                        conn_r = (HttpURLConnection) url.openConnection();

                        conn_r.setReadTimeout(15000);
                        conn_r.setConnectTimeout(15000);
                        conn_r.setRequestMethod("PUT");
                        conn_r.setDoInput(true);
                        conn_r.setDoOutput(true);
                        conn_r.setFixedLengthStreamingMode(message.getBytes().length);
                        conn_r.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                        conn_r.connect();

                        OutputStream out = conn_r.getOutputStream();
                        out.write(message.getBytes());
                        out.flush();
                        out.close();
                        if (conn_r.getResponseCode() != HttpURLConnection.HTTP_OK)
                            throw new IOException("HTTP " + conn_r.getResponseCode());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorVal = e.getMessage();
            } finally {
                if (conn != null)
                    conn.disconnect();
                if (conn_r != null)
                    conn_r.disconnect();
            }
            return null;
        }

        /**
         * Runs on the main thread after the upload. On success nothing more happens; on failure
         * the troubleshooting screen opens.
         */
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);

            if (errorVal != null) {
                Intent intent = new Intent(getApplicationContext(), TroubleshootActivity.class);
                startActivity(intent);
                Log.d("BasscalibrationGraphActivity", "Error in putGraphDataToLeftSpeakers");
            }
        }
    }
}
