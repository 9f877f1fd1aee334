/*
 * Lets the user choose the distance between two speakers, on a wheel or by typing it, in
 * centimetres or inches. It keeps the value in PreferenceManager and PUTs it in centimetres to the
 * left and right speaker hosts stored as ServiceInfo JSON under "left" and "right". The "from
 * speaker settings" extra picks the mode: null runs the setup flow, and "yes" runs the settings
 * flow with a close button and no save button. In setup, the save button sends the distance and
 * starts a chain of AsyncTasks, each launched from the previous one's onPostExecute: timezone,
 * left then right firmware version, an OTA "check" on each speaker, "status" polling on each, and
 * "start" on both when an update is reported. The chain ends by opening SweetSpotActivity,
 * SystemUpdateActivity or the OTA-failed screen, while a loading overlay covers the page.
 */
package com.quavorio.soundsteer.sl.ui.channel_selection;

import android.app.Activity;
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
import android.text.method.KeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.settings.SpeakerSettings;
import com.quavorio.soundsteer.sl.ui.sweet_spot.SweetSpotActivity;
import com.quavorio.soundsteer.sl.ui.sys_update.OTAFailedFragment;
import com.quavorio.soundsteer.sl.ui.sys_update.SystemUpdateActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;
import com.shawnlin.numberpicker.NumberPicker;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * Screen state lives in instance fields that the inner AsyncTasks read and write on the UI thread
 * in their onPostExecute, so the tasks depend on this activity still holding its speaker hosts and
 * versions.
 */
public class DistanceSetActivity3 extends AppCompatActivity {

    /**
     * Log tag built from a fixed prefix plus the simple class name.
     */
    private String TAG = "distance_calc" + DistanceSetActivity3.class.getSimpleName();
    private NumberPicker horizontal_number_picker, horizontal_unit_picker;
    ArrayList<String> list = new ArrayList<>();
    ArrayList<String> listUnit = new ArrayList<>();
    PreferenceManager preferenceManager;
    private ProgressDialog progressDialogDistance;
    /**
     * The two pickers share one value space: the unit wheel holds 1 for CM and 2 for INCH, and the
     * distance wheel holds a whole number in whichever unit is selected.
     */
    private int distanceFromSpeakers = 0;
    private FrameLayout item = null;
    private View child = null;
    @BindView(R.id.textView16)
    TextView textViewCancel;
    @BindView(R.id.textView17)
    TextView textViewSave;
    String distanceUnit = null;

    boolean fromSettingsActivity = false;
    @BindView(R.id.buttonSave)
    Button saveButton;
    @BindView(R.id.ediTextDistance)
    EditText ediTextDistance;
    @BindView(R.id.imageView8)
    ImageView editIcon;

    /**
     * Last value the user picked on the wheel or saved from the text field in this session; -1
     * means neither has happened yet, so callers fall back to the distance stored in preferences.
     */
    private int currentSelectedValue = -1;
    private int unit;
    @BindView(R.id.textViewUnit)
    EditText textViewUnit;
    /**
     * Raw value of the "from speaker settings" extra; onCreate, the back button and
     * hideLottieAnimation branch on whether it is null or "yes".
     */
    String value;
    boolean action_string_start = false;
    /**
     * Action of the broadcast sent by the close button, carrying the extra "path" = "settings".
     */
    public static final String ACTION_CLOSE_SETTINGS = "com.quavorio.soundsteer.sl.ui.sweet_spot.ACTION_CLOSE_SETTINGS";

    /**
     * Firmware versions read before any update; they are passed on to
     * SystemUpdateActivity.firmwareIntent on every OTA outcome so the next screen can show them.
     * Either stays null if its version request failed.
     */
    public String LeftVersion = null;
    public String RightVersion = null;
    /**
     * Set by the left and right status polls (true on status 2, false on status 1) and read
     * together by OTA_Navigation once the right poll finishes.
     */
    Boolean leftUpdateAvailable = false;
    Boolean rightUpdateAvailable = false;
    /**
     * Handlers that schedule the next status poll 5 seconds out; onDestroy and every terminal
     * status case clear their pending callbacks.
     */
    private Handler handler_left = null;
    /**
     * Number of status-0 replies seen so far from each speaker. Being static, they are shared by
     * all instances of this screen, so onStop resets both to zero.
     */
    public static int handler_left_count;
    public static int handler_Right_count;
    private Handler handler_right = null;
    /**
     * Parsed from the "left" and "right" preferences in onCreate; every request builds its URL
     * from getHost() of one of these.
     */
    private ServiceInfo serviceInfoLeft;
    private ServiceInfo serviceInfoRight;
    private PreferenceManager sharedPreferences;
    private String ipOne;
    private String ipTwo;
    private Retrofit retrofitOne;
    private Retrofit retrofitTwo;

    /**
     * Full-screen container behind the loading animation; showLottieAnimation makes it visible and
     * hideLottieAnimation hides it again.
     */
    @BindView(R.id.lottieflContainer)
    View lottie_progress_bar;

    private KeyListener originalKeyListener;

    private Fragment fragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setup flow sends no such extra, so null here means setup and "yes" means the screen
        // was opened from the speaker settings.
        value = getIntent().getStringExtra("from speaker settings");
        setContentView(R.layout.activity_distance_set3);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Setup layout: no close button, a visible save button and an intro text. A value other
        // than null or "yes" matches neither branch and keeps the layout defaults.
        if (value == null) {
            findViewById(R.id.UnitsDistancePageClose).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.textViewTitle)).setText(getString(R.string.distance_between_speakers));
            ((TextView) findViewById(R.id.textView4)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.buttonSave)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.distanceTv)).setVisibility(View.INVISIBLE);
        } else if (value.equals("yes")) {
            findViewById(R.id.UnitsDistancePageClose).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textViewTitle)).setText(getString(R.string.units_distance));
            ((TextView) findViewById(R.id.textView4)).setVisibility(View.INVISIBLE);
            ((Button) findViewById(R.id.buttonSave)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.distanceTv)).setVisibility(View.VISIBLE);
            // Only this branch marks the settings mode; onCreate reads it to choose how the saved
            // distance is restored.
            fromSettingsActivity = true;
        }
        // Binding runs after setContentView so that ButterKnife can find the annotated views in
        // the inflated layout.
        ButterKnife.bind(this);
        horizontal_number_picker = findViewById(R.id.recyclerViewDistance);
        horizontal_unit_picker = findViewById(R.id.recyclerViewUnit);
        preferenceManager = PreferenceManager.getInstance(getApplicationContext());

        // Both speakers must have been stored by an earlier setup step, since getHost() is called
        // on the parsed objects right away.
        serviceInfoLeft = new Gson().fromJson(preferenceManager.getStringPref("left"), ServiceInfo.class);
        serviceInfoRight = new Gson().fromJson(preferenceManager.getStringPref("right"), ServiceInfo.class);

        ipOne = serviceInfoLeft.getHost();
        ipTwo = serviceInfoRight.getHost();

        retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + "/");
        retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + "/");


        // The wheel ranges and starting values are set here, before the change listeners are
        // attached below, so this first positioning never runs Cm() or Inch() or overwrites
        // currentSelectedValue.
        initDistanceBar();
        initUnitBar();

        // In settings mode the stored distance is always applied; in setup mode it is applied only
        // when one exists, because -1 marks "never saved".
        if (fromSettingsActivity) {
            scrollToPositionDistance(preferenceManager.getDistance());
        } else {
            int savedDistance = preferenceManager.getDistance();
            if (savedDistance != -1) {
                scrollToPositionDistance(savedDistance);
            }
        }


        // Switching units first stores the new unit and then converts the stored distance into it,
        // so Cm() and Inch() read a distance that is still in the old unit. Value 1 is CM and any
        // other value is INCH, matching the order of labels in initUnitBar.
        horizontal_unit_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d("TAG", "current selected unit value is " + newVal);
                if (newVal == 1) {
                    preferenceManager.setDistanceUnit("CM");
                    Cm();
                } else {
                    preferenceManager.setDistanceUnit("INCH");
                    Inch();
                }
            }
        });

        // Every wheel move is saved to preferences at once, in the current unit; nothing is sent
        // to the speakers until a save, back or close action.
        horizontal_number_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d("TAG", "current selected value is " + newVal);
                currentSelectedValue = newVal;
                preferenceManager.setDistance(currentSelectedValue);
            }
        });
    }

    /**
     * Back in setup mode opens LRIdentificationActivity and leaves this screen in the stack. In
     * settings mode it first sends a distance to both speakers, then opens SpeakerSettings and
     * finishes.
     */
    @OnClick(R.id.imageViewBack)
    public void imageViewBackClick() {
        if (value == null) {
            Intent intent = new Intent(DistanceSetActivity3.this, LRIdentificationActivity.class);
            startActivity(intent);
        } else {
            // Without a wheel change in this session, the stored distance is resent; otherwise the
            // picked value is sent and stored.
            if (currentSelectedValue == -1) {
                setDistanceValue(preferenceManager.getDistance());
            } else {
                setDistanceValue(currentSelectedValue);
                preferenceManager.setDistance(currentSelectedValue);
            }
            Intent intent = new Intent(DistanceSetActivity3.this, SpeakerSettings.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Close button in settings mode: resends the stored distance to both speakers and broadcasts
     * ACTION_CLOSE_SETTINGS before finishing.
     */
    @OnClick(R.id.UnitsDistancePageClose)
    public void imageViewCloseClick() {
        String distanceValue = ediTextDistance.getText().toString().trim();
        int savedDistance = preferenceManager.getDistance();
        Log.d(TAG, "UnitsDistancePageClose click " + savedDistance);
        setDistanceValue(savedDistance);
        Intent intent = new Intent();
        // Receivers of this action get the "path" extra set to "settings".
        intent.setAction(ACTION_CLOSE_SETTINGS);
        intent.putExtra("path", "settings");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Toggles between the wheel and the text field with its cancel and save labels. Entering text
     * mode fills the field with the wheel value picked this session, or with the stored distance
     * if none was picked.
     */
    @OnClick(R.id.imageView8)
    public void editClick() {

        String distanceVal = ediTextDistance.getText().toString().trim();


        // Which mode is active is read from the wheel's visibility, so the same click leaves text
        // mode when the wheel is hidden.
        if (horizontal_number_picker.getVisibility() == View.VISIBLE) {
            horizontal_number_picker.setVisibility(View.INVISIBLE);


            ediTextDistance.setVisibility(View.VISIBLE);
            textViewCancel.setVisibility(View.VISIBLE);
            textViewSave.setVisibility(View.VISIBLE);
            if (currentSelectedValue == -1) {
                ediTextDistance.setText(String.valueOf(preferenceManager.getDistance()));
            } else {
                ediTextDistance.setText(String.valueOf(currentSelectedValue));
                preferenceManager.setDistance(currentSelectedValue);
            }

        } else {
            horizontal_number_picker.setVisibility(View.VISIBLE);
            ediTextDistance.setVisibility(View.INVISIBLE);
            textViewCancel.setVisibility(View.INVISIBLE);
            textViewSave.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancel is only shown in text mode, so the toggle here always returns to the wheel and drops
     * the typed text.
     */
    @OnClick(R.id.textView16)
    public void cancelClick() {
        editClick();
        hideKeyboard(DistanceSetActivity3.this);

    }

    /**
     * Saves the typed distance locally: an empty field does nothing, and a value in range moves
     * the wheel, stores it, returns to the wheel and hides the keyboard. Nothing is sent to the
     * speakers from here.
     */
    @OnClick(R.id.textView17)

    public void saveClick() {
        String distanceVal = ediTextDistance.getText().toString().trim();
        Log.d(TAG, "value of edittext " + distanceVal);
        int savedDistance = preferenceManager.getDistance();
        Log.d(TAG, "value of saved Distance is " + savedDistance);
        Log.d(TAG, "value of currentSelectedValue " + currentSelectedValue);

        if (!distanceVal.isEmpty()) {
            int distance = 0;
            try {
                distance = Integer.parseInt(distanceVal);
            } catch (NumberFormatException e) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog_distance);

                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView title = dialog.findViewById(R.id.title);

                // if button is clicked, close the custom dialog
                Button yesBtn = dialog.findViewById(R.id.yesbtn);
                yesBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });

                dialog.show();
            }
            // The accepted ranges match the wheel limits set in initDistanceBar, Cm() and Inch():
            // 180 to 1000 for CM and 71 to 394 for INCH, both ends included. For example, 150 in
            // CM or 400 in INCH shows the dialog and keeps the old value.
            if (preferenceManager.getDistanceUnit().equals("CM")) {
                if (distance < 180 || distance > 1000) {
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_distance);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView title = dialog.findViewById(R.id.title);


                    // if button is clicked, close the custom dialog
                    Button yesBtn = dialog.findViewById(R.id.yesbtn);
                    yesBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                    dialog.show();

                } else {
                    // The wheel is moved before the value is stored, and editClick then hides the
                    // field, since text mode is active while this button is visible.
                    scrollToPositionDistance(distance);
                    preferenceManager.setDistance(distance);
                    currentSelectedValue = distance;
                    editClick();
                    hideKeyboard(DistanceSetActivity3.this);
                }
            } else if (preferenceManager.getDistanceUnit().equals("INCH")) {
                if (distance < 71 || distance > 394) {
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_distance);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView title = dialog.findViewById(R.id.title);


                    // if button is clicked, close the custom dialog
                    Button yesBtn = dialog.findViewById(R.id.yesbtn);
                    yesBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                    dialog.show();

                } else {
                    scrollToPositionDistance(distance);
                    preferenceManager.setDistance(distance);
                    currentSelectedValue = distance;
                    editClick();
                    hideKeyboard(DistanceSetActivity3.this);
                }
            } else
            {
                // A stored unit other than "CM" or "INCH" skips the range check entirely.
                scrollToPositionDistance(distance);
                preferenceManager.setDistance(distance);
                currentSelectedValue = distance;
                editClick();
                hideKeyboard(DistanceSetActivity3.this);
            }


        }
    }

    /**
     * Setup-mode save. With an empty or hidden field and an untouched wheel, the saved distance is
     * resent. Otherwise text typed in the shown field takes precedence over the wheel value. A value
     * out of range, or text that is no number, shows the dialog and saves nothing.
     */
    @OnClick(R.id.buttonSave)
    public void clickSave() {
        // A hidden field counts as empty, so text left from an earlier edit is ignored once the
        // user has switched back to the wheel.
        String distanceVal = ediTextDistance.getVisibility() == View.VISIBLE ? ediTextDistance.getText().toString().trim() : "";
        int distance = preferenceManager.getDistance();
        // Neither the field nor the wheel was used this session, so the stored distance is resent
        // unchanged.
        if (currentSelectedValue == -1 && distanceVal.isEmpty()) {
            setDistanceValue(distance);

        } else if (distanceVal.isEmpty() && currentSelectedValue != -1 ||
                !distanceVal.isEmpty()) {

            int distanceFromEdittext = 0;
            try {
                // An empty field means the wheel value is used. Text that is not a number leaves
                // 0, which is below both lower limits and so shows the dialog.
                distanceFromEdittext = distanceVal.isEmpty() ? currentSelectedValue : Integer.parseInt(distanceVal);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The return statements in the out-of-range branches stop before the loading overlay
            // and the timezone chain start, so the user stays on this screen.
            if (preferenceManager.getDistanceUnit().equals("CM")) {
                if (distanceFromEdittext < 180 || distanceFromEdittext > 1000) {
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_distance);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView title = dialog.findViewById(R.id.title);


                    // if button is clicked, close the custom dialog
                    Button yesBtn = dialog.findViewById(R.id.yesbtn);
                    yesBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                    dialog.show();
                    return;
                } else
                    setDistanceValue(distanceFromEdittext);
            } else if (preferenceManager.getDistanceUnit().equals("INCH")) {
                if (distanceFromEdittext < 71 || distanceFromEdittext > 394) {
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_distance);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView title = dialog.findViewById(R.id.title);


                    // if button is clicked, close the custom dialog
                    Button yesBtn = dialog.findViewById(R.id.yesbtn);
                    yesBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                    dialog.show();
                    return;
                } else
                    setDistanceValue(distanceFromEdittext);
            } else
                setDistanceValue(distanceFromEdittext);

            // Reached after setDistanceValue has started the distance PUT in the background.
            hideKeyboard(DistanceSetActivity3.this);
        }
        // Runs both after resending the stored distance and after sending a new one; the timezone
        // task runs alongside the distance task and starts the firmware and OTA chain when it
        // finishes.
        showLottieAnimation();
        Log.d(TAG, "setTimeZone called ");
        new setTimeZone().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Sets the distance wheel's range and starting value from the stored unit: "CM" gives unit
     * position 1 and 180..1000, and anything else gives position 2 and 71..394. Wrapping is off so
     * the wheel stops at its ends.
     */
    private void initDistanceBar() {
        int valDistance = preferenceManager.getDistance();
        // scrollToPositionUnit also writes the unit back, so a missing or unknown stored unit is
        // stored as "INCH" from here on.
        if (preferenceManager.getDistanceUnit().equals("CM")) {
            scrollToPositionUnit(1);
            horizontal_number_picker.setMinValue(180);
            horizontal_number_picker.setMaxValue(1000);
            horizontal_number_picker.setWrapSelectorWheel(false);
            // With no stored distance (-1), the wheel starts at the lowest allowed value of the
            // unit.
            if (valDistance == -1) {
                scrollToPositionDistance(180);
            } else {
                scrollToPositionDistance(valDistance);
            }

        } else {
            scrollToPositionUnit(2);
            horizontal_number_picker.setMinValue(71);
            horizontal_number_picker.setMaxValue(394);
            horizontal_number_picker.setWrapSelectorWheel(false);
            if (valDistance == -1) {
                scrollToPositionDistance(71);
            } else {
                scrollToPositionDistance(valDistance);
            }
        }

    }

    /**
     * Moves the distance wheel to a value and stores the same value in preferences. The value is
     * taken to be in the unit currently stored, and each of the two blocks below sets both the
     * wheel and the preference.
     */
    public void scrollToPositionDistance(Integer valDistance) {
        if (!(preferenceManager.getDistanceUnit().equals("CM") && valDistance < 180)) {
            horizontal_number_picker.setValue(valDistance);
            preferenceManager.setDistance(valDistance);
        } else {
            horizontal_number_picker.setValue(180);
            preferenceManager.setDistance(180);
        }

        if (!(preferenceManager.getDistanceUnit().equals("INCH") && valDistance < 71)) {
            horizontal_number_picker.setValue(valDistance);
            preferenceManager.setDistance(valDistance);
        } else {
            horizontal_number_picker.setValue(71);
            preferenceManager.setDistance(71);
        }

        Log.d(TAG, "scrollToPositionOne from Settings " + valDistance);
    }

    /**
     * Position 1 selects CM and any other position INCH; the choice is written to preferences
     * together with the wheel position.
     */
    public void scrollToPositionUnit(Integer val) {
        horizontal_unit_picker.setValue(val);
        if (val == 1)
            preferenceManager.setDistanceUnit("CM");
        else
            preferenceManager.setDistanceUnit("INCH");
    }

    /**
     * Resets to 180 with the unit CM.
     */
    public void scrollToDefault() {
        scrollToPositionDistance(180);
        scrollToPositionUnit(1);
    }

    /**
     * Reuses one non-cancellable progress dialog per activity, creating it on the first call.
     * onStop, setDistanceValues.onPostExecute and hideProgress dismiss it.
     */
    public void showProgress(String message) {
        if (progressDialogDistance == null) {
            progressDialogDistance = new ProgressDialog(DistanceSetActivity3.this);
        }
        progressDialogDistance.setCancelable(false);
        progressDialogDistance.setMessage(message);
        progressDialogDistance.show();


    }

    /**
     * The unit wheel spans 1..2 with the labels in CM, INCH order; the unit listener and
     * scrollToPositionUnit depend on that order.
     */
    private void initUnitBar() {
        String[] str = {getString(R.string.cm), getString(R.string.inch)};

        horizontal_unit_picker.setMinValue(1);
        horizontal_unit_picker.setMaxValue(str.length);
        horizontal_unit_picker.setDisplayedValues(str);
    }

    /**
     * Covers the screen with the loading animation: hides the save button, shows the container
     * with a fixed background colour and inflates loading_lottie into flContainer.
     */
    public void showLottieAnimation() {
        Log.d("anurag lottei", "in startLottieAnimation");
        saveButton.setVisibility(View.GONE);
        lottie_progress_bar.setVisibility(View.VISIBLE);
        lottie_progress_bar.setBackgroundColor(Color.parseColor("#233245"));
        // item and child are kept so that hideLottieAnimation can remove this view later;
        // hideLottieAnimation does nothing until this method has run once.
        item = findViewById(R.id.flContainer);

        LayoutInflater inflater = getLayoutInflater();
        child = inflater.inflate(R.layout.loading_lottie, null, false);
        item.addView(child);
    }

    /**
     * Restores the save button (kept hidden in the "yes" settings mode) right away, and removes
     * the loading view and hides its container 500 ms later on the main thread.
     */
    public void hideLottieAnimation() {
        if (item != null && child != null) {
            if (value != null) {
                if (value.equals("yes")) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            } else {
                saveButton.setVisibility(View.VISIBLE);
            }
            // The delay keeps the overlay up briefly while the next screen is being opened by the
            // caller.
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that was left neither polls the OTA status nor opens screens.
        if (handler_left != null) {
            handler_left.removeCallbacksAndMessages(null);
        }
        if (handler_right != null) {
            handler_right.removeCallbacksAndMessages(null);
        }
        hideKeyboard(DistanceSetActivity3.this);

    }

    /**
     * Hides the soft keyboard through the window token of the distance field, whether or not the
     * field currently has focus.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ediTextDistance.getWindowToken(), 0);

    }

    /**
     * Reads the reader one character at a time until read() returns -1 and returns the characters
     * collected; an empty stream gives an empty string.
     */
    private static String readAll(Reader _reader) throws IOException {
        int c;
        StringBuilder _builder = new StringBuilder();
        while ((c = _reader.read()) != -1) {
            _builder.append((char) c);
        }
        return _builder.toString();
    }


    /**
     * Stopping always finishes this screen, so any background chain still running delivers its
     * results to a finished activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (progressDialogDistance != null) {
            progressDialogDistance.dismiss();
        }

        if (fromSettingsActivity) {
            fromSettingsActivity = false;
        }
        // Resetting the shared poll counters here lets a later visit poll its full 15 times.
        handler_left_count = 0;
        handler_Right_count = 0;
        hideKeyboard(DistanceSetActivity3.this);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Switches the wheel to inches and converts the stored centimetre distance. The ends map
     * exactly (1000 to 394 and 180 to 71), and other values are divided by 2.54 and rounded: 300
     * cm becomes round(118.11) = 118.
     */
    protected void Inch() {
        int cmValue = 0, cmValueInch = 0;
        horizontal_number_picker.setMinValue(71);
        horizontal_number_picker.setMaxValue(394);
        horizontal_number_picker.setWrapSelectorWheel(false);
        cmValue = preferenceManager.getDistance();
        if (cmValue == 1000) {
            cmValueInch = 394;
        } else if (cmValue == 180) {
            cmValueInch = 71;
        } else {
            // Math.round on a float returns an int, so the result fits the int wheel value
            // directly.
            cmValueInch = Math.round(cmValue / 2.54f);
        }
        Log.d(TAG, "cmValue from prefs " + cmValue);
        Log.d(TAG, "cmValueInch " + cmValueInch);
        scrollToPositionDistance(cmValueInch);
        // The converted value becomes both the session pick and the stored distance, so a later
        // save or back sends it.
        horizontal_number_picker.setWrapSelectorWheel(false);
        preferenceManager.setDistanceUnit("INCH");
        currentSelectedValue = cmValueInch;
        preferenceManager.setDistance(currentSelectedValue);

    }

    /**
     * Switches the wheel to centimetres and converts the stored inch distance by multiplying by
     * 2.54 and rounding: 118 inches becomes round(299.72) = 300.
     */
    protected void Cm() {
        int cmValue = 0;
        horizontal_number_picker.setMinValue(180);
        horizontal_number_picker.setMaxValue(1000);
        horizontal_number_picker.setWrapSelectorWheel(false);
        cmValue = preferenceManager.getDistance();
        // The ends are mapped explicitly because rounding alone would give 394 × 2.54 = 1000.76,
        // or 1001, one above the wheel maximum of 1000.
        if (cmValue == 71) {
            cmValue = 180;
        } else if (cmValue == 394) {
            cmValue = 1000;
        } else {
            cmValue = Math.round(cmValue * 2.54f);
        }
        Log.d(TAG, "cmValue " + cmValue);
        scrollToPositionDistance(cmValue);
        horizontal_number_picker.setWrapSelectorWheel(false);
        preferenceManager.setDistanceUnit("CM");
        currentSelectedValue = cmValue;
        preferenceManager.setDistance(currentSelectedValue);


    }


    /**
     * Sends a distance given in the current unit to both speakers, which always receive
     * centimetres. In INCH, 100 becomes round(254.0) = 254. The preference holds the centimetre
     * value until the task's onPostExecute converts it back to the unit.
     */
    private void setDistanceValue(Integer value) {
        Log.d(TAG, "setting up the speakers to " + value);
        showLottieAnimation();
        // The loading overlay appears at once, before the background PUT starts.
        if (preferenceManager.getDistanceUnit().equals("CM")) {
            new setDistanceValues().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
            preferenceManager.setDistance(value);

        } else {
            int cmDistance = Math.round(value * (2.54f));
            new setDistanceValues().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmDistance);
            preferenceManager.setDistance(cmDistance);
        }

    }

    /**
     * PUTs {"distance": n} to /val/api/v1/distance on the left speaker and then on the right, and
     * hands n back to onPostExecute unchanged.
     */
    private class setDistanceValues extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            Map<String, Integer> map = new HashMap<>();
            map.put("distance", integers[0]);
            Gson gson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .create();
            String message = gson.toJson(map);
            // Pass 0 goes to the left host and pass 1 to the right host. Any exception breaks the
            // loop, so a failed left request means the right speaker is not contacted.
            for (int i = 0; i < 2; i++) {
                HttpURLConnection connection = null;

                try {
                    if (i == 0) {
                        URL url = new URL("http://" + serviceInfoLeft.getHost() + "/val/api/v1/distance");
                        Log.d("setting up the speakers", "message " + message);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setReadTimeout(10000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("PUT");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        // A fixed length requires the body to be exactly these bytes, so the same
                        // getBytes() result size must match what is written below.
                        connection.setFixedLengthStreamingMode(message.getBytes().length);
                        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                        // Asks the server to close the connection after each request instead of
                        // keeping it alive.
                        connection.setRequestProperty("Connection", "Close");
                        connection.connect();

                        // Only the request body is written; the response code and body are never
                        // read here.
                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        os.write(message.getBytes());
                        os.flush();
                        os.close();
                        connection.disconnect();

                    } else {
                        URL url = new URL("http://" + serviceInfoRight.getHost() + "/val/api/v1/distance");
                        Log.d("setting up the speakers", "message " + message);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setReadTimeout(10000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("PUT");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        connection.setFixedLengthStreamingMode(message.getBytes().length);
                        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                        connection.setRequestProperty("Connection", "Close");
                        connection.connect();

                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        os.write(message.getBytes());
                        os.flush();
                        os.close();
                        connection.disconnect();
                    }

                } catch (ProtocolException e) {
                    e.printStackTrace();
                    break;
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    break;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    break;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            // The value sent is returned whether or not either request succeeded.
            return integers[0];
        }

        /**
         * Runs on the UI thread. In CM the sent value is stored as is; otherwise it is converted
         * back to inches, so 254 cm gives round(100.0) = 100.
         */
        @Override
        protected void onPostExecute(Integer value) {
            super.onPostExecute(value);
            if (progressDialogDistance != null) {
                progressDialogDistance.dismiss();
            }
            if (preferenceManager.getDistanceUnit().equals("CM")) {
                preferenceManager.setDistance(value);
            } else {
                int inches = Math.round(value / 2.54f);
                preferenceManager.setDistance(inches);
            }

            Log.d(TAG, "distance set is " + value);
        }


    }

    /**
     * Formats the device's current UTC offset, daylight saving included, as "GMT+HH:MM" or
     * "GMT-HH:MM".
     */
    public String getCurrentTimezoneOffset() {

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        // The offset is taken at the present instant, so it changes across a daylight-saving
        // switch.
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        // Hours and minutes come from the signed offset and then drop their sign: +19800000 ms
        // gives 5 and 330 % 60 = 30, or "05:30"; -12600000 ms gives -3 and -210 % 60 = -30, so
        // "03:30" gets a "-" prefix below.
        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;

        Log.d(TAG, "tomezone is " + offset);
        return offset;
    }

    /**
     * Reloads the "left" and "right" service info through sharedPreferences when the stored
     * strings are present, and rebuilds both Retrofit clients from host and port once both objects
     * exist.
     */
    public void init() {
        String strLeft = sharedPreferences.getStringPref("left");
        Log.d("SpeakerSetUpActivity", "strLeft is " + strLeft);
        String strRight = sharedPreferences.getStringPref("right");
        Log.d("SpeakerSetUpActivity", "strRight is " + strRight);
        if (strLeft != null) {
            serviceInfoLeft = new Gson().fromJson(strLeft, ServiceInfo.class);
            Log.d("SpeakerSetUpActivity", "shared pref strLeft is null");
        }
        if (strRight != null) {
            serviceInfoRight = new Gson().fromJson(strRight, ServiceInfo.class);
            Log.d("SpeakerSetUpActivity", "shared pref strRight is null");
        }
        // A NullPointerException while building the clients is caught and ignored, leaving the
        // previous clients in place.
        try {
            if (serviceInfoLeft != null && serviceInfoRight != null) {
                retrofitOne = HttpClient.getClient("http://" + serviceInfoLeft.getHost() + ":"
                        + serviceInfoLeft.getPort() + "/");
                retrofitTwo = HttpClient.getClient("http://" + serviceInfoRight.getHost() + ":"
                        + serviceInfoRight.getPort() + "/");
            }
        } catch (NullPointerException e) {
        }
    }


    /**
     * PUTs {"timezone": "GMT±HH:MM"} to /system/api/v1/timezone on the left speaker and then the
     * right one, stopping at the first exception of any kind.
     */
    private class setTimeZone extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            // Nothing assigns value after this, so the task always returns -1, and onPostExecute
            // does not look at it.
            int value = -1;
            Map<String, String> map = new HashMap<>();
            String zone = getCurrentTimezoneOffset();
            Log.d(TAG, "timzone in asynctask is " + zone);
            map.put("timezone", zone);
            Gson gson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .create();
            String message = gson.toJson(map);
            // Same left-then-right loop as setDistanceValues, and also without reading the
            // response.
            for (int i = 0; i < 2; i++) {
                HttpURLConnection connection = null;

                try {
                    if (i == 0) {
                        URL url = new URL("http://" + serviceInfoLeft.getHost() + "/system/api/v1/timezone");
                        Log.d("setting up the timezone", "message " + message);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setReadTimeout(10000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("PUT");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        connection.setFixedLengthStreamingMode(message.getBytes().length);
                        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                        connection.setRequestProperty("Connection", "Close");
                        connection.connect();
                        Log.d(TAG, "api result is " + value);

                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        os.write(message.getBytes());
                        os.flush();
                        os.close();
                        connection.disconnect();

                    } else {
                        URL url = new URL("http://" + serviceInfoRight.getHost() + "/system/api/v1/timezone");
                        Log.d("setting up the timezone", "message " + message);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setReadTimeout(10000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("PUT");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        connection.setFixedLengthStreamingMode(message.getBytes().length);
                        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                        connection.setRequestProperty("Connection", "Close");
                        connection.connect();
                        Log.d(TAG, "api result is " + value);

                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        os.write(message.getBytes());
                        os.flush();
                        os.close();
                        connection.disconnect();

                    }

                } catch (ProtocolException e) {
                    e.printStackTrace();
                    break;
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    break;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    break;
                } catch (Exception e1) {
                    // This general catch also stops the loop on a runtime exception, for example
                    // when either ServiceInfo has no usable host.
                    e1.printStackTrace();
                    break;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            return value;
        }

        /**
         * The chain goes on to read the firmware versions whether or not the timezone requests
         * succeeded.
         */
        @Override
        protected void onPostExecute(Integer value) {
            super.onPostExecute(value);
            showLottieAnimation();
            new getLeftFirmwareVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * GETs the left speaker's version JSON and returns its "firmware" field, or null on a non-200
     * reply or any exception. onPostExecute keeps it as LeftVersion, the version from before an
     * update, and always moves on to the right speaker.
     */
    private class getLeftFirmwareVersion extends AsyncTask<String, Void, String> {
        private String jsonTextLeft = null;
        private String jsonTextRight = null;
        private InputStream inputStreamLeft = null;
        private InputStream inputStreamRight = null;
        HttpURLConnection conL = null;
        HttpURLConnection conR = null;
        URL urlLeft = null;
        URL urlRight = null;
        String erroVal = null;
        private BufferedReader br;


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            String str = null;
            try {
                Log.d(TAG, "getLeftFirmwareVersion  doInBackground");

                String urlStringLeft = "http://" + serviceInfoLeft.getHost() + "/system/api/v1/version";

                urlLeft = new URL(urlStringLeft);
                conL = (HttpURLConnection) urlLeft.openConnection();
                conL.setRequestMethod("GET");
                conL.setConnectTimeout(15000);
                conL.setReadTimeout(15000);
                conL.setRequestProperty("Connection", "Close");

                int respCode = conL.getResponseCode();

                if (respCode != 200) {
                    return str;
                }

                System.out.println("Response Code Left : " + conL.getResponseCode());
                inputStreamLeft = conL.getInputStream();
                jsonTextLeft = CharStreams.toString(new InputStreamReader(inputStreamLeft, Charsets.UTF_8));

                if (jsonTextLeft == null) {
                    return str;
                }

                JSONObject jObjLeft = new JSONObject(jsonTextLeft);
                str = jObjLeft.getString("firmware");

                Log.d(TAG, "firmware = " + str);
                return str;

            } catch (Exception e) {
                e.printStackTrace();
                str = null;
                erroVal = e.getMessage();
                Log.d(TAG, "catch block in getLeftFirmwareVersion" + erroVal);
                return str;
            } finally {
                try {

                    if (conL != null) {
                        conL.disconnect();
                        conL = null;
                    }

                    if (inputStreamLeft != null) {
                        inputStreamLeft.close();
                        inputStreamLeft = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String s) {
            showLottieAnimation();
            Log.d(TAG, "getLeftFirmwareVersion  onPostExecute");
            LeftVersion = s;
            new getRightFirmwareVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Same as getLeftFirmwareVersion but for the right speaker: returns its "firmware" field, or
     * null on a non-200 reply or any exception. The left-named fields are never used in this
     * class.
     */
    private class getRightFirmwareVersion extends AsyncTask<String, Void, String> {
        private String jsonTextLeft = null;
        private String jsonTextRight = null;
        private InputStream inputStreamLeft = null;
        private InputStream inputStreamRight = null;
        HttpURLConnection conL = null;
        HttpURLConnection conR = null;
        URL urlLeft = null;
        URL urlRight = null;
        String erroVal = null;
        private BufferedReader br;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            String str = null;
            try {
                Log.d(TAG, " getRightFirmwareVersion doInBackground");

                String urlStringRight = "http://" + serviceInfoRight.getHost() + "/system/api/v1/version";

                if (urlStringRight.isEmpty()) {
                    Log.d(TAG, "lrStatus urlStringLeft is empty");
                }

                urlRight = new URL(urlStringRight);
                conR = (HttpURLConnection) urlRight.openConnection();
                conR.setRequestMethod("GET");
                conR.setConnectTimeout(15000);
                conR.setReadTimeout(15000);
                conR.setRequestProperty("Connection", "Close");

                int respCode = conR.getResponseCode();

                // Any reply other than 200 yields null, so RightVersion is null in that case.
                if (respCode != 200) {
                    return str;
                }

                System.out.println("Response Code Right : " + conR.getResponseCode());
                inputStreamRight = conR.getInputStream();
                jsonTextRight = CharStreams.toString(new InputStreamReader(inputStreamRight, Charsets.UTF_8));

                if (jsonTextRight == null) {
                    return str;
                }

                // getString throws JSONException when "firmware" is missing, and the catch turns
                // that into null as well.
                JSONObject jObjRight = new JSONObject(jsonTextRight);
                str = jObjRight.getString("firmware");

                Log.d(TAG, "firmware = " + str);
                return str;

            } catch (Exception e) {
                e.printStackTrace();
                str = null;
                erroVal = e.getMessage();
                Log.d(TAG, "catch block in getRightFirmwareVersion" + erroVal);
                return str;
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
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        /**
         * Like the left version task, always moves on, here to the OTA "check" on the left
         * speaker.
         */
        @Override
        protected void onPostExecute(String s) {
            showLottieAnimation();
            Log.d(TAG, "getRightFirmwareVersion  onPostExecute");
            RightVersion = s;
            new OTACheckLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "check");
        }
    }


    /**
     * PUTs {"action": "check"} to the left speaker's /system/api/v1/otaaction and returns the
     * exception text, or null when the request completed.
     */
    private class OTACheckLeft extends AsyncTask<String, Void, String> {
        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        /**
         * Built when the task object is created on the UI thread, so it uses serviceInfoLeft as it
         * is at that moment.
         */
        String urls = "http://" + serviceInfoLeft.getHost() + "/system/api/v1/otaaction";
        String erroVal = null;

        @Override
        protected String doInBackground(String... strings) {

            try {
                Log.d(TAG, "OTACheckLeft  doInBackground");
                url = new URL(urls);

                JsonObject obj = new JsonObject();
                // The action comes from the first execute argument; this chain always passes
                // "check".
                obj.addProperty("action", strings[0]);

                Gson gson = new Gson();
                String message = gson.toJson(obj);

                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10 * 1000);
                conn.setConnectTimeout(10 * 1000);
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setFixedLengthStreamingMode(message.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.setRequestProperty("Connection", "Close");
                conn.connect();

                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(message.getBytes());

                os.flush();

                os.close();
                os = null;

                // Opening the response stream waits for the reply, and HttpURLConnection throws
                // here for an error status (400 and above), so such a reply counts as a failure
                // too.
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

            // erroVal is also a field, and onPostExecute reads the field instead of its argument;
            // both hold the same value.
            return erroVal;
        }

        /**
         * When the check fails, OTA is skipped: the app goes to SweetSpotActivity with path
         * "speakersetup" and clears this task's stack. On success the same check runs on the right
         * speaker.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "OTACheckLeft  onPostExecute");
            if (erroVal != null) {
                hideLottieAnimation();

                Intent intent = new Intent(getApplicationContext(), SweetSpotActivity.class);
                intent.putExtra("path", "speakersetup");
                startActivity(intent);
                finishAffinity();
            } else {
                showLottieAnimation();
                new OTACheckRight().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "check");
            }

        }
    }

    /**
     * Right-speaker version of OTACheckLeft with the same request and the same outcomes, except
     * that success moves on to polling the left speaker's status.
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
                Log.d(TAG, "OTACheckRight  doInBackground");
                url = new URL(urls);

                JsonObject obj = new JsonObject();
                obj.addProperty("action", strings[0]);

                Gson gson = new Gson();
                String message = gson.toJson(obj);

                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10 * 1000);
                conn.setConnectTimeout(10 * 1000);
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setFixedLengthStreamingMode(message.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.setRequestProperty("Connection", "Close");
                conn.connect();

                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(message.getBytes());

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
            Log.d(TAG, "OTACheckRight  onPostExecute");
            // The right check failing is handled like the left one: go to SweetSpotActivity and
            // skip any update.
            if (erroVal != null) {
                hideLottieAnimation();
                Intent intent = new Intent(getApplicationContext(), SweetSpotActivity.class);
                intent.putExtra("path", "speakersetup");
                startActivity(intent);
                finishAffinity();
            } else {
                showLottieAnimation();
                new OTAStatusLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "status");
            }
        }
    }

    /**
     * PUTs {"action": "status"} to the left speaker and returns the reply body, which
     * onPostExecute parses as JSON with an int field "status". On an exception the result stays
     * null and erroVal holds the exception text.
     */
    private class OTAStatusLeft extends AsyncTask<String, Void, String> {
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream in = null;
        URL url = null;
        String urls = "http://" + serviceInfoLeft.getHost() + "/system/api/v1/otaaction";
        String erroVal = null;
        String result = null;


        @Override
        protected String doInBackground(String... strings) {
            try {
                Log.d(TAG, "OTAStatusLeft  doInBackground");
                url = new URL(urls);

                JsonObject obj = new JsonObject();
                obj.addProperty("action", strings[0]);

                Gson gson = new Gson();
                String message = gson.toJson(obj);

                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10 * 1000);
                conn.setConnectTimeout(10 * 1000);
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setFixedLengthStreamingMode(message.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.setRequestProperty("Connection", "Close");
                conn.connect();

                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(message.getBytes());

                os.flush();

                os.close();
                os = null;

                in = conn.getInputStream();
                // The whole reply body is read as UTF-8 text before the stream is closed.
                result = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));

                Log.d("DistanceScreen", "result set" + result);
                in.close();
                in = null;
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

                if (in != null) {
                    try {
                        in.close();
                        in = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        /**
         * Handles the left status reply: 0 polls again after 5 s, 1 or 2 record whether an update
         * exists and move on to the right speaker, and 3 or a failed request opens the OTA-failed
         * screen with both versions.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "OTAStatusLeft  onPostExecute");
            // A request failure is checked before parsing, because s is null in that case.
            if (erroVal != null) {
                hideLottieAnimation();
                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                startActivity(intent);
                finishAffinity();
            } else {

                int statusValue = 0;

                try {
                    // A reply that is not JSON or has no int "status" lands in the JSONException
                    // catch; then, like a status value outside 0..3, nothing further is started.
                    JSONObject object = new JSONObject(s);
                    statusValue = object.getInt("status");

                    switch (statusValue) {
                        case 0:
                            Log.d(TAG, "OTAStatusLeft  statusValue" + statusValue);
                            // Counts replies of 0 across polls. The 15th one gives up, so with 5 s
                            // between polls the left speaker gets roughly 70 s plus request time
                            // before the failure screen.
                            handler_left_count++;
                            if (handler_left_count == 15) {
                                if (handler_left != null) {
                                    handler_left.removeCallbacksAndMessages(null);
                                }
                                hideLottieAnimation();
                                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                                startActivity(intent);
                                finishAffinity();
                            } else {
                                // Created on the UI thread, so the delayed poll also starts from
                                // the main looper; a fresh task is needed because an AsyncTask
                                // runs only once.
                                handler_left = new Handler();
                                handler_left.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new OTAStatusLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "status");

                                    }
                                }, 5000);
                                Log.d(TAG, "otaStatusCheck : onComplete: calling  otaStatusCheck again as status is 0");
                            }
                            break;
                        // Pending polls are cleared before moving on so that no earlier delayed
                        // poll runs again for the left speaker.
                        case 1:
                            Log.d(TAG, "otaStatusCheck : onComplete: left No update available");
                            leftUpdateAvailable = false;
                            if (handler_left != null) {
                                handler_left.removeCallbacksAndMessages(null);
                            }
                            showLottieAnimation();
                            new OTAStatusRight().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "status");
                            break;
                        case 2:
                            Log.d(TAG, "otaStatusCheck : onComplete: left update available");
                            leftUpdateAvailable = true;
                            if (handler_left != null) {
                                handler_left.removeCallbacksAndMessages(null);
                            }
                            showLottieAnimation();
                            new OTAStatusRight().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "status");
                            break;
                        // Status 3 is the speaker reporting OTA failure; the failed screen gets
                        // LeftVersion and RightVersion, which are null where a version request
                        // failed.
                        case 3:
                            if (handler_left != null) {
                                handler_left.removeCallbacksAndMessages(null);
                            }
                            Log.d(TAG, "otaStatusCheck : onComplete: CASE 3 OTA Fail");
                            hideLottieAnimation();
                            Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                            startActivity(intent);
                            finishAffinity();
                            break;
                    }


                } catch (JSONException e) {
                    // A malformed reply is only logged, leaving the overlay shown and no next task
                    // started.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Right-speaker status poll with the same reply format and the same 15-reply limit, using
     * handler_right and handler_Right_count; on status 1 or 2 it hands off to OTA_Navigation.
     */
    private class OTAStatusRight extends AsyncTask<String, Void, String> {
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream in = null;
        URL url = null;
        String urls = "http://" + serviceInfoRight.getHost() + "/system/api/v1/otaaction";
        String erroVal = null;
        String result = null;


        @Override
        protected String doInBackground(String... strings) {
            try {
                Log.d(TAG, "OTAStatusRight  doInBackground");
                url = new URL(urls);

                JsonObject obj = new JsonObject();
                obj.addProperty("action", strings[0]);

                Gson gson = new Gson();
                String message = gson.toJson(obj);

                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10 * 1000);
                conn.setConnectTimeout(10 * 1000);
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setFixedLengthStreamingMode(message.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.setRequestProperty("Connection", "Close");
                conn.connect();

                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(message.getBytes());

                os.flush();

                os.close();


                in = conn.getInputStream();
                result = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
                Log.d(TAG, "result set" + result);
                in.close();
                in = null;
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

                if (in != null) {
                    try {
                        in.close();
                        in = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On a request failure this branch opens the failed screen but, unlike the other
            // failure paths, does not call finishAffinity.
            if (erroVal != null) {
                hideLottieAnimation();
                Log.d(TAG, "OTAStatusRight  onPostExecute otafail");
                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                startActivity(intent);
            } else {

                int statusValue = 0;

                try {
                    JSONObject object = new JSONObject(s);
                    statusValue = object.getInt("status");
                    Log.d("SweetspotPreset", "Status value from response" + statusValue);
                    switch (statusValue) {
                        case 0:
                            // Counted separately from the left speaker, so each speaker has its
                            // own 15-reply limit.
                            handler_Right_count++;
                            if (handler_Right_count == 15) {
                                if (handler_right != null) {
                                    handler_right.removeCallbacksAndMessages(null);
                                }
                                hideLottieAnimation();
                                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                                startActivity(intent);
                                finishAffinity();

                            } else {
                                handler_right = new Handler();
                                handler_right.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new OTAStatusRight().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "status");
                                    }
                                }, 5000);
                                Log.d(TAG, "otaStatusCheck : onComplete: calling  otaStatusCheck again as status is 0");
                            }


                            break;
                        // Both update flags are known at this point, since the left poll had to
                        // finish with 1 or 2 before this task was started.
                        case 1:
                            if (handler_right != null) {
                                handler_right.removeCallbacksAndMessages(null);
                            }
                            Log.d(TAG, "otaStatusCheck : onComplete: Right No update available");
                            rightUpdateAvailable = false;
                            OTA_Navigation();
                            break;
                        case 2:
                            if (handler_right != null) {
                                handler_right.removeCallbacksAndMessages(null);
                            }
                            Log.d(TAG, "otaStatusCheck : onComplete: Right update available");
                            rightUpdateAvailable = true;
                            OTA_Navigation();
                            break;
                        case 3:
                            if (handler_right != null) {
                                handler_right.removeCallbacksAndMessages(null);
                            }
                            Log.d(TAG, "otaStatusCheck : onComplete: CASE 3 OTA Fail");
                            hideLottieAnimation();
                            Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                            startActivity(intent);
                            finishAffinity();
                            break;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * PUTs {"action": "start"} to the left speaker's otaaction endpoint and returns the exception
     * text, or null on success; success goes on to start the right speaker.
     */
    private class OTAStartLeft extends AsyncTask<String, Void, String> {
        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        String urls = "http://" + serviceInfoLeft.getHost() + "/system/api/v1/otaaction";
        String erroVal = null;

        @Override
        protected String doInBackground(String... params) {

            try {
                Log.d(TAG, "OTAStartLeft : doInBackground");
                url = new URL(urls);

                JsonObject obj = new JsonObject();
                // OTA_Navigation passes "start" as the action.
                obj.addProperty("action", params[0]);

                Gson gson = new Gson();
                String message = gson.toJson(obj);

                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10 * 1000);
                conn.setConnectTimeout(10 * 1000);
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setFixedLengthStreamingMode(message.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.setRequestProperty("Connection", "Close");
                conn.connect();

                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(message.getBytes());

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
            // Failing to start the left update opens the OTA-failed screen and clears this task's
            // stack, so the right speaker is not asked.
            if (erroVal != null) {
                Log.d(TAG, "OTAStartLeft : onPostExecute ota failed");
                hideLottieAnimation();
                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                startActivity(intent);
                finishAffinity();
            } else {
                showLottieAnimation();
                new OTAStartRight().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "start");
            }
        }
    }

    /**
     * Right-speaker start request; when it succeeds, SystemUpdateActivity opens with both
     * pre-update versions.
     */
    private class OTAStartRight extends AsyncTask<String, Void, String> {
        HttpURLConnection conn = null;
        OutputStream os = null;
        URL url = null;
        String urls = "http://" + serviceInfoRight.getHost() + "/system/api/v1/otaaction";
        String erroVal = null;

        @Override
        protected String doInBackground(String... params) {

            try {
                Log.d(TAG, "OTAStartRight : doInBackground");
                url = new URL(urls);

                JsonObject obj = new JsonObject();
                obj.addProperty("action", params[0]);

                Gson gson = new Gson();
                String message = gson.toJson(obj);

                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10 * 1000);
                conn.setConnectTimeout(10 * 1000);
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setFixedLengthStreamingMode(message.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.setRequestProperty("Connection", "Close");
                conn.connect();

                os = new BufferedOutputStream(conn.getOutputStream());
                os.write(message.getBytes());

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
                Log.d(TAG, "OTAStartRight : onPostExecute ota failed");
                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), OTAFailedFragment.class, LeftVersion, RightVersion);
                startActivity(intent);
                finishAffinity();
            } else {
                // After both starts succeed, the overlay is removed and SystemUpdateActivity takes
                // over; this screen is not finished here.
                hideLottieAnimation();
                Log.d(TAG, "OTAStartRight : onPostExecute starting SystemUpdateActivity");
                Intent intent = SystemUpdateActivity.firmwareIntent(getApplicationContext(), SystemUpdateActivity.class, LeftVersion, RightVersion);
                startActivity(intent);
            }
        }
    }

    /**
     * Chooses the outcome once both status polls have reported: if neither speaker has an update,
     * OTA is skipped and SweetSpotActivity opens. Otherwise the start request is sent to the left
     * and then the right speaker.
     */
    private void OTA_Navigation() {
        // Both the both-available case and the only-one-available case send "start" to both
        // speakers in the same order.
        if (leftUpdateAvailable && rightUpdateAvailable) {
            Log.d(TAG, "otaNavigation : update available");
            showLottieAnimation();
            new OTAStartLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "start");
        } else if (!leftUpdateAvailable && !rightUpdateAvailable) {
            hideLottieAnimation();
            Log.d(TAG, "otaNavigation : No update available");

            Intent intent = new Intent(getApplicationContext(), SweetSpotActivity.class);
            intent.putExtra("path", "speakersetup");
            startActivity(intent);
            finishAffinity();
        } else {
            // Only one speaker reported an update, but "start" still goes to both, beginning with
            // the left.
            showLottieAnimation();
            new OTAStartLeft().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "start");
        }

    }

    /**
     * Dismisses the shared progress dialog only if it exists and is showing, so calling it with no
     * dialog up does nothing.
     */
    public void hideProgress() {
        if ((progressDialogDistance != null) && progressDialogDistance.isShowing()) {

            progressDialogDistance.dismiss();
        }
    }
}
