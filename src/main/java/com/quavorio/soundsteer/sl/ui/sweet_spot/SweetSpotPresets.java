/*
 * Shows a dialog listing the sweet-spot preset names held in the host SweetSpotActivity's data
 * list, and lets the user save the current setting as a new preset, delete one, or apply one. Each
 * action first puts its JSON request body in a field of this fragment, then starts an AsyncTask
 * that sends that body over HTTP to the left speaker host and then to the right one. When a save
 * or delete finishes without a recorded error, the activity's launchPreset is called and the list
 * is refreshed; an apply instead parses the reply and passes its beam width and appData to the
 * activity. A task that catches an exception records its message, and a recorded message opens
 * TroubleshootActivity instead. The code casts getActivity() to SweetSpotActivity throughout, so
 * it must be hosted by that activity.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preset list dialog whose rows come from MyListAdaper built over the activity's own data list, so
 * the rows show whatever that list holds once notifyDataSetChanged runs.
 */
public class SweetSpotPresets extends DialogFragment  {
    /**
     * Clicking this icon removes the fragment (finishFragment).
     */
    @BindView(R.id.preset_icon)
    ImageView presetIcon;
    @BindView(R.id.preset_tv)
    TextView presetTv;
    @BindView(R.id.ll)
    RelativeLayout heading;

    @BindView(R.id.devider)
    View devider;
    /**
     * Placeholder row, visible while the activity's data list is empty and hidden once it holds
     * any name.
     */
    @BindView(R.id.defaultRow)
    View defaultRow;

    /**
     * Clicking this opens either the add-preset dialog or the list-full dialog (presetAddDialog).
     */
    @BindView(R.id.add_preset)
    ImageView addPreset;

    /**
     * Overlay container behind the loading animation; it is made visible by showLottieAnimation
     * and hidden again by the delayed runnable in hideLottieAnimation.
     */
    @BindView(R.id.lottieflContainer)
    View lottie_progress_bar;

    /**
     * Same view as lv, but assigned by ButterKnife, so it is null until bind runs in onCreateView;
     * the height cap and reset work on this reference.
     */
    @BindView(R.id.lvList)
    ListView listView;

    /**
     * When the activity's list holds exactly this many names, the add button shows the list-full
     * dialog instead of the name entry dialog.
     */
    private final int MAX_PRESET_LIST_SIZE = 20;
    int max_list_size = MAX_PRESET_LIST_SIZE;
    int presetListLength;
    /**
     * Name of the preset chosen for deletion, copied into presetDelete.
     */
    String delete;
    String presetString = null;
    /**
     * JSON body for a new preset, built by the save click and read by setSweetSpotPreset on its
     * background thread, so it must be set before that task is started.
     */
    String leftRytValuePresetFromFragment = null;
    ProgressDialog progressDialog = null;
    String presetToapply;
    /**
     * Row position of the preset being deleted, set by the confirm button.
     */
    int positionDelete;
    private MyListAdaper adapter;
    /**
     * Body of the DELETE request, {"name": <preset>}, built by the confirm button before
     * deletePreset starts.
     */
    JSONObject presetDelete = null;
    /**
     * Body of the apply request, {"name": <preset>}; the inner task class has the same name, which
     * Java allows because a field and a type are looked up separately, so "new applyPreset()"
     * makes the task and "applyPreset = ..." sets this field.
     */
    JSONObject applyPreset = null;
    ListView lv;
    JSONArray presetList;
    private List<String> arrayList = new ArrayList<>();
     Object lock = new Object();
     /**
      * The activity's flContainer, found on the first showLottieAnimation call; until then
      * hideLottieAnimation does nothing.
      */
     private FrameLayout item = null;
     /**
      * Loading view most recently inflated by showLottieAnimation and removed by the runnable in
      * hideLottieAnimation.
      */
     private View child = null;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so this
     * one has to stay.
     */
    public SweetSpotPresets() {
    }

    /**
     * Looks up flContainer in the activity's layout rather than this dialog's, makes the overlay
     * visible with a solid background colour, and adds a freshly inflated loading_lottie view to
     * the container. lottie_progress_bar must already be assigned here, which is why onCreateView
     * looks it up by hand before its first call.
     */
    public void showLottieAnimation(){

        Log.d("alex lottei","in startLottieAnimation");
        item = (FrameLayout) getActivity().findViewById(R.id.flContainer);
        lottie_progress_bar.setVisibility(View.VISIBLE);
        lottie_progress_bar.setBackgroundColor(Color.parseColor("#233245"));
        child = getLayoutInflater().inflate(R.layout.loading_lottie, null, false);
        item.addView(child);
    }

    /**
     * Hides the overlay and removes the loading view half a second later on the main thread
     * instead of at once, so a show directly followed by a hide, as in dataSetChanged, still
     * leaves the animation on screen for about 500 ms. Before any show, item and child are null
     * and the call does nothing.
     */
    public void hideLottieAnimation(){

        if(item != null && child != null) {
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears the activity's visibility flag that onCreateView set to true.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((SweetSpotActivity) getActivity()).isPresetDialogVisible = false;
    }

    /**
     * Builds the dialog view, binds the adapter to the activity's data list, sets the placeholder
     * row and the list height, and marks the dialog visible on the activity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_preset, view, false);
        lv = rootView.findViewById(R.id.lvList);
        // This view is looked up by hand because dataSetChanged shows the loading animation
        // below, before ButterKnife.bind, and it needs this field to be set already.
        lottie_progress_bar = rootView.findViewById(R.id.lottieflContainer);

        SweetSpotActivity parentActivity = (SweetSpotActivity) getActivity();
        Log.d("sweetspotPreset", "onCreateView data list is " +parentActivity.data);

        // The adapter gets the activity's data list itself, so names the activity adds or removes
        // appear on the next refresh.
        adapter = new MyListAdaper(getActivity(), R.layout.list_row, ((SweetSpotActivity) getActivity()).data);
        lv.setAdapter(adapter);
        // Runs before ButterKnife.bind, so only the views found by hand above may be used on this
        // path.
        dataSetChanged(adapter);

        // Assigns the @BindView fields and wires the @OnClick methods; listView and defaultRow are
        // null until this line.
        ButterKnife.bind(this, rootView);

        if (((SweetSpotActivity)getActivity()).data.size() > 0){
            defaultRow.setVisibility(View.GONE);
        }
        if (((SweetSpotActivity)getActivity()).data.size() < 1){
            defaultRow.setVisibility(View.VISIBLE);
        }

        // cap the list height at about eight and a half rows
        if(adapter.getCount() > 8){
            Log.d("SweetSpotPreset", "adapter.getCount "+adapter.getCount());
            // Measures the first row unconstrained (measure(0,0) is an UNSPECIFIED spec) to get
            // one row's height; for example a row 48 px tall gives (int)(48 * 8.5) = 408 px for
            // the list.
            View item = adapter.getView(0 ,null,listView);

            item.measure(0,0);
            ViewGroup.LayoutParams params = listView.getLayoutParams();

            params.height = (int) (item.getMeasuredHeight() * 8.5);
            listView.setLayoutParams(params);
        }
        // ADJUST_NOTHING keeps the activity window from resizing when the keyboard opens for the
        // preset name field.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        ((SweetSpotActivity) getActivity()).isPresetDialogVisible = true;

        return rootView;


    }

    /**
     * Removing the fragment only schedules the transaction, so getActivity() still returns the
     * activity on the next statement, which hides its blur view.
     */
    @OnClick(R.id.preset_icon)
    public void finishFragment(View view) {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        ((SweetSpotActivity) getActivity()).blurr.setVisibility(View.GONE);
    }


    /**
     * Opens one of two dialogs: a list-full notice with a single cancel button, or a name entry
     * dialog whose save button starts the upload of a new preset.
     */
    @OnClick(R.id.add_preset)
    public void presetAddDialog(View v) {
        if (((SweetSpotActivity)getActivity()).data.size() == MAX_PRESET_LIST_SIZE) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_preset_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button cancel = (Button) dialog.findViewById(R.id.cancelbtn);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialogue_preset);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final TextView save = (TextView) dialog.findViewById(R.id.save);
            final TextView duplicatePreset = (TextView) dialog.findViewById(R.id.duplicatePreset);
            final EditText presetText = (EditText) dialog.findViewById(R.id.preset_name);
            // Puts the cursor at the start of the name field.
            presetText.setSelection(0);
            TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

            Log.d("preset_fragment", "str from fragment " + ((SweetSpotActivity) getActivity()).leftRytValuePreset);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            // An empty name does nothing and leaves the dialog open; a name already in the list
            // (exact, case-sensitive match through List.contains) shows the duplicate warning and
            // also leaves it open. Otherwise the body is {"name": name, "beamwidth": the
            // activity's beam_width_raw, "sweetspot": the activity's leftRytValuePreset parsed as
            // JSON}.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject object = null;
                    String presetName = presetText.getText().toString();
                    if (!presetName.isEmpty()) {
                        if (((SweetSpotActivity) getActivity()).data.contains(presetName)) {
                            duplicatePreset.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                JSONObject obj = new JSONObject(((SweetSpotActivity)getActivity()).leftRytValuePreset);
                                object = new JSONObject()
                                        .put("name", presetName)
                                        .put("beamwidth",((SweetSpotActivity)getActivity()).beam_width_raw)
                                        .put("sweetspot", obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            leftRytValuePresetFromFragment = object.toString();
                            // strip the backslashes that JSONObject adds when escaping
                            leftRytValuePresetFromFragment = leftRytValuePresetFromFragment.replaceAll("\\\\","");
                            Log.d("presetAddDialog", "jsonStringPreset" + leftRytValuePresetFromFragment);

                            // The task reads leftRytValuePresetFromFragment, set just above, on a
                            // pool thread.
                            new setSweetSpotPreset().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // These checks run right after the task starts, so they see the data
                            // list as it stands before the task's onPostExecute calls
                            // launchPreset.
                            if (((SweetSpotActivity)getActivity()).data.size() > 0){
                                defaultRow.setVisibility(View.GONE);
                            }

                            if (((SweetSpotActivity)getActivity()).data.size() < 1){
                                defaultRow.setVisibility(View.VISIBLE);
                            }

                            if(adapter.getCount() > 8){
                                Log.d("SweetSpotPreset", "adapter.getCount "+adapter.getCount());
                                View item = adapter.getView(0 ,null,listView);

                                item.measure(0,0);
                                ViewGroup.LayoutParams params = listView.getLayoutParams();

                                params.height = (int) (item.getMeasuredHeight() * 8.5);
                                listView.setLayoutParams(params);
                            }
                            // Resets the duplicate warning so it is hidden if the dialog is shown
                            // again.
                            duplicatePreset.setVisibility(View.GONE);
                            dialog.dismiss();

                        }
                    }
                }
            });
            dialog.show();
        }
    }


    /**
     * Refreshes the list between showing and hiding the loading animation; because the hide is
     * delayed, the animation stays up for about half a second after the refresh.
     */
    public void dataSetChanged(MyListAdaper adapter){
        showLottieAnimation();
        adapter.notifyDataSetChanged();
        hideLottieAnimation();
    }




    /**
     * Sends the DELETE body in presetDelete to /system/api/v1/presets on the left host, then on
     * the right host; the reply body is not read. An exception on the left host skips the right
     * one.
     */
    private class deletePreset extends AsyncTask<Void, Void, Void> {

        String errorVal = null;

        @Override
        protected Void doInBackground(Void... params) {
            URL url;
            HttpURLConnection urlConnection1 = null;
            HttpURLConnection urlConnection2 = null;
            OutputStream out1;
            OutputStream out2;
            try {
                String message = presetDelete.toString();
                // Two passes, the first for the left host and the second for the right, each with
                // its own connection variable so the finally block can close both.
                for (int i = 0; i < 2; i++) {
                    if (i == 0) {
                        url = new URL("http://" + ((SweetSpotActivity) getActivity()).serviceInfoLeft.getHost() + "/system/api/v1/presets");
                        if (message != null) {
                            Log.d("sweetspotPresets", "message " + message);
                            urlConnection1 = (HttpURLConnection) url.openConnection();
                            urlConnection1.setReadTimeout(10000);
                            urlConnection1.setConnectTimeout(10000);
                            urlConnection1.setRequestMethod("DELETE");
                            // Asks the server to close the connection after replying instead of
                            // keeping it alive.
                            urlConnection1.setRequestProperty("Connection", "Close");
                            urlConnection1.setDoInput(true);
                            urlConnection1.setDoOutput(true);
                            // The declared length counts bytes, not characters, and must equal
                            // what is written below; both use message.getBytes() with the same
                            // default charset, so a name with "é" counts that letter as 2 bytes
                            // under UTF-8.
                            urlConnection1.setFixedLengthStreamingMode(message.getBytes().length);
                            urlConnection1.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                            urlConnection1.connect();
                            out1 = new BufferedOutputStream(urlConnection1.getOutputStream());
                            out1.write(message.getBytes());
                            out1.flush();
                            out1.close();
                            urlConnection1.disconnect();
                        }
                    } else {
                        url = new URL("http://" + ((SweetSpotActivity) getActivity()).serviceInfoRight.getHost() + "/system/api/v1/presets");
                        if (message != null) {
                            Log.d("sweetspotPresets", "message " + message);
                            urlConnection2 = (HttpURLConnection) url.openConnection();
                            urlConnection2.setReadTimeout(10000);
                            urlConnection2.setConnectTimeout(10000);
                            urlConnection2.setRequestMethod("DELETE");
                            urlConnection2.setRequestProperty("Connection", "Close");
                            urlConnection2.setDoInput(true);
                            urlConnection2.setDoOutput(true);
                            urlConnection2.setFixedLengthStreamingMode(message.getBytes().length);
                            urlConnection2.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                            urlConnection2.connect();
                            out2 = new BufferedOutputStream(urlConnection2.getOutputStream());
                            out2.write(message.getBytes());
                            out2.flush();
                            out2.close();
                            urlConnection2.disconnect();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorVal = e.getMessage();

            } finally {
                // Covers the path where an exception skipped the disconnect inside the loop.
                if (urlConnection1 != null) urlConnection1.disconnect();
                if (urlConnection2 != null) urlConnection2.disconnect();

            }
            return null;
        }

        /**
         * Runs on the main thread after both requests: a recorded error opens
         * TroubleshootActivity; otherwise the activity reloads its presets through launchPreset
         * and the list is refreshed.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (errorVal != null) {
                startActivity(new Intent(getActivity(), TroubleshootActivity.class));

                Log.d("sweetSpotPreset", "Error in deletePreset");
            } else {
                ((SweetSpotActivity) getActivity()).launchPreset();
                dataSetChanged(adapter);
            }

        }
    }


    /**
     * Sends the apply body to /system/api/v1/applypreset on the left host, then the right host,
     * and returns the right host's reply text because each pass overwrites getResultStr. The
     * main-thread half parses that reply and hands the values to the activity.
     */
    private class applyPreset extends AsyncTask<Void, Void, String> {

        String errorVal = null;
        String appData = null;
        /**
         * Beam width read from the reply, 0 until a reply has been parsed.
         */
        int beamWidth = 0;
        // The hub as the task starts: the user may close this dialog before the reply comes.
        SweetSpotActivity activity = (SweetSpotActivity) getActivity();
        @Override
        protected String doInBackground(Void... params) {
            URL url;
            String getResultStr = null;
            HttpURLConnection urlConnection1 = null;
            HttpURLConnection urlConnection2 = null;
            OutputStream out1;
            OutputStream out2;
            InputStream in1 = null;
            InputStream in2 = null;
            try {
                String message = applyPreset.toString();
                for (int i = 0; i < 2; i++) {
                    if (i == 0) {
                        url = new URL("http://" + activity.serviceInfoLeft.getHost() + "/system/api/v1/applypreset");
                        if (message != null) {
                            Log.d("sweetspotPresets", "message " + message);
                            urlConnection1 = (HttpURLConnection) url.openConnection();
                            urlConnection1.setReadTimeout(10000);
                            urlConnection1.setConnectTimeout(10000);
                            urlConnection1.setRequestMethod("PUT");
                            urlConnection1.setRequestProperty("Connection", "Close");
                            urlConnection1.setDoInput(true);
                            urlConnection1.setDoOutput(true);
                            urlConnection1.setFixedLengthStreamingMode(message.getBytes().length);
                            urlConnection1.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                            urlConnection1.connect();
                            out1 = new BufferedOutputStream(urlConnection1.getOutputStream());
                            out1.write(message.getBytes());
                            out1.flush();
                            out1.close();
                            // Waits for the reply; HttpURLConnection throws an IOException here
                            // for an error status such as 404, so those replies end in the catch
                            // block below.
                            in1 = urlConnection1.getInputStream();
                            // Reads the whole reply as UTF-8 text.
                            getResultStr = CharStreams.toString((new InputStreamReader(
                                     in1, Charsets.UTF_8)));
                            Log.d("SweetspotPreset","apply preset result"+getResultStr );
                            in1.close();
                            urlConnection1.disconnect();
                        }
                    } else {
                        url = new URL("http://" + activity.serviceInfoRight.getHost() + "/system/api/v1/applypreset");
                        if (message != null) {
                            Log.d("sweetspotPresets", "message " + message);
                            urlConnection2 = (HttpURLConnection) url.openConnection();
                            urlConnection2.setReadTimeout(10000);
                            urlConnection2.setConnectTimeout(10000);
                            urlConnection2.setRequestMethod("PUT");
                            urlConnection2.setRequestProperty("Connection", "Close");
                            urlConnection2.setDoInput(true);
                            urlConnection2.setDoOutput(true);
                            urlConnection2.setFixedLengthStreamingMode(message.getBytes().length);
                            urlConnection2.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                            urlConnection2.connect();
                            out2 = new BufferedOutputStream(urlConnection2.getOutputStream());
                            out2.write(message.getBytes());
                            out2.flush();
                            out2.close();
                            in2 = urlConnection2.getInputStream();
                            getResultStr = CharStreams.toString((new InputStreamReader(
                                    in2, Charsets.UTF_8)));
                            Log.d("SweetspotPreset","apply preset result"+getResultStr );
                            in2.close();
                            urlConnection2.disconnect();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorVal = e.getMessage();

            } finally {
                if (urlConnection1 != null) urlConnection1.disconnect();
                if (urlConnection2 != null) urlConnection2.disconnect();
                if (in1 != null) {
                    try {
                        in1.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in2 != null) {
                    try {
                        in2.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            return getResultStr;
        }

        /**
         * Runs on the main thread through the activity captured when the task was made, so it does
         * not depend on this fragment still being attached.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (errorVal != null){
                activity.startActivity(new Intent(activity, TroubleshootActivity.class));

                Log.d("getBassTrebelValue", "Error in getting bass trebel value");
            }
            else if (result != null){
                try {
                    // Expects a reply such as {"beamwidth": 30, "sweetspot": {"appData": "..."}};
                    // a missing key or a non-integer beamwidth throws JSONException, and the
                    // values are then not passed to the activity.
                    JSONObject object = new JSONObject(result);
                    JSONObject sweetspot= object.getJSONObject("sweetspot");
                    beamWidth = object.getInt("beamwidth");
                    appData = sweetspot.getString("appData");
                    Log.d("sweetspotpreset","beamwidth "+beamWidth);
                    Log.d("sweetspotpreset","appData "+appData);
                    // Hands the parsed beam width and appData to the activity and records that a
                    // preset has been applied.
                    activity.setTheSelectedPreset(beamWidth,appData);
                    activity.preset_applied = true;
                    // Hides the loading view that the row click showed, now that the reply has
                    // been handed to the activity.
                    hideLottieAnimation();

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }


    /**
     * Uploads the new preset body from leftRytValuePresetFromFragment with PUT to
     * /system/api/v1/presets on the left host, then the right host, without reading the reply. An
     * exception on the left host skips the right one.
     */
    private class setSweetSpotPreset extends AsyncTask<Void, Void, Void> {

        String errorVal = null;

        @Override
        protected Void doInBackground(Void... params) {
            URL url;
            HttpURLConnection urlConnection1 = null;
            HttpURLConnection urlConnection2 = null;
            OutputStream out1;
            OutputStream out2;
            try {
                // A copy taken at the start of the background work; a later save click that
                // replaces the field does not change this request.
                String message = leftRytValuePresetFromFragment;
                for (int i = 0; i < 2; i++) {
                    if (i == 0) {
                        url = new URL("http://" + ((SweetSpotActivity) getActivity()).serviceInfoLeft.getHost() + "/system/api/v1/presets");
                        if (message != null) {
                            Log.d("sweetspotPresets", "message " + message);
                            urlConnection1 = (HttpURLConnection) url.openConnection();
                            urlConnection1.setReadTimeout(10000);
                            urlConnection1.setConnectTimeout(10000);
                            urlConnection1.setRequestProperty("Connection", "Close");
                            urlConnection1.setRequestMethod("PUT");
                            urlConnection1.setDoInput(true);
                            urlConnection1.setDoOutput(true);
                            urlConnection1.setFixedLengthStreamingMode(message.getBytes().length);
                            urlConnection1.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                            urlConnection1.connect();
                            out1 = new BufferedOutputStream(urlConnection1.getOutputStream());
                            out1.write(message.getBytes());
                            out1.flush();
                            out1.close();
                            urlConnection1.disconnect();
                        }
                    } else {
                        url = new URL("http://" + ((SweetSpotActivity) getActivity()).serviceInfoRight.getHost() + "/system/api/v1/presets");
                        if (message != null) {
                            Log.d("sweetspotPresets", "message " + message);
                            urlConnection2 = (HttpURLConnection) url.openConnection();
                            urlConnection2.setReadTimeout(10000);
                            urlConnection2.setConnectTimeout(10000);
                            urlConnection2.setRequestMethod("PUT");
                            urlConnection2.setRequestProperty("Connection", "Close");
                            urlConnection2.setDoInput(true);
                            urlConnection2.setDoOutput(true);
                            urlConnection2.setFixedLengthStreamingMode(message.getBytes().length);
                            urlConnection2.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                            urlConnection2.connect();
                            out2 = new BufferedOutputStream(urlConnection2.getOutputStream());
                            out2.write(message.getBytes());
                            out2.flush();
                            out2.close();
                            urlConnection2.disconnect();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorVal = e.getMessage();
            } finally {
                if (urlConnection1 != null) urlConnection1.disconnect();
                if (urlConnection2 != null) urlConnection2.disconnect();

            }
            return null;
        }

        /**
         * On the main thread: a recorded error opens TroubleshootActivity; otherwise the activity
         * reloads its presets and the list is refreshed.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (errorVal != null) {
                startActivity(new Intent(getActivity(), TroubleshootActivity.class));
                Log.d("SweetspotPreset", "Error in setting setSweetSpotPreset");
            } else {
                ((SweetSpotActivity) getActivity()).launchPreset();
                dataSetChanged(adapter);
            }

        }
    }

    /**
     * Row adapter over the activity's data list; each row has a title that applies the preset and
     * a delete icon that asks for confirmation first.
     */
    private class MyListAdaper extends ArrayAdapter<String> {
        /**
         * Row layout resource, inflated for each new row view.
         */
        private int layout;
        private List<String> mObjects;


        private MyListAdaper(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
        }

        /**
         * Uses the view-holder pattern: a new row view is inflated once and its title and delete
         * views are kept in its tag, while a recycled row reuses that holder. The click listeners
         * are set again on every call because they capture position, and a recycled view may now
         * show a different row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.tvContent);
                viewHolder.button = (ImageView) convertView.findViewById(R.id.preset_delete_row);
                convertView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    final Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.preset_delete_dialog);
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Button cancel = (Button) dialog.findViewById(R.id.cancelbtn);
                    Button yesBtn = (Button) dialog.findViewById(R.id.yesbtn);
                    TextView title = (TextView) dialog.findViewById(R.id.title);

                        // The dialog title shows the name at this row's position, formatted into
                        // the delete_preset string.
                        SweetSpotActivity parentActivity = (SweetSpotActivity) getActivity();

                        String preset = parentActivity.data.get(position);
                        title.setText(getString(R.string.delete_preset,preset));


                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // Builds {"name": <preset>} for the delete request, calls the activity's
                    // deleteSelectedPreset with the name, then starts deletePreset and refreshes
                    // the list at once without waiting for the reply.
                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            positionDelete = position;
                            if (positionDelete != -1) {
                                presetDelete = new JSONObject();

                                    SweetSpotActivity parentActivity = (SweetSpotActivity) getActivity();

                                    // The name is read from data at this row's position before the
                                    // activity's deleteSelectedPreset is called with it.
                                    delete = parentActivity.data.get(positionDelete);

                                    ((SweetSpotActivity) getActivity()).deleteSelectedPreset(delete);
                                try {
                                    presetDelete.put("name", delete);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The task reads presetDelete, built just above, on a pool thread.
                            new deletePreset().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            dataSetChanged(adapter);
                            SweetSpotActivity parentActivity = (SweetSpotActivity) getActivity();
                            if (parentActivity.data.size() < 1){
                                defaultRow.setVisibility(View.VISIBLE);
                            }
                            if (parentActivity.data.size() > 0){
                                defaultRow.setVisibility(View.GONE);
                            }
                            // Releases the height cap set when the list held more than 8 rows; the
                            // height goes back to wrapping the rows once fewer than 8 remain,
                            // while at exactly 8 the earlier height stays.
                            if(adapter.getCount() < 8){
                                ViewGroup.LayoutParams params = listView.getLayoutParams();
                                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                listView.setLayoutParams(params);
                            }

                            dialog.dismiss();
                        }
                    });
                    dialog.show();


                }
            });

            // Builds {"name": <preset>} for the apply request, records the row position on the
            // activity as the selected preset, and starts applyPreset.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    applyPreset = new JSONObject();
                    SweetSpotActivity parentActivity = (SweetSpotActivity) getActivity();

                    presetToapply = parentActivity.data.get(position);
                    try {
                        applyPreset.put("name", presetToapply);
                        ((SweetSpotActivity) getActivity()).selected_preset_position = position;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new applyPreset().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The task's onPostExecute is delivered on the main thread, so it cannot run
                    // before this click handler returns; the loading view is therefore shown
                    // before onPostExecute can hide it.
                    showLottieAnimation();

                }
            });

            SweetSpotActivity parentActivity = (SweetSpotActivity) getActivity();
            // Row text comes from the activity's data list, the same list the adapter was built
            // over.
            holder.title.setText(parentActivity.data.get(position));

            // Each row bind schedules a hide, so the loading view is removed about half a second
            // after the list is redrawn.
            hideLottieAnimation();

            return convertView;
        }
    }

    /**
     * Holds a row's views so they are found once per inflated row and kept in the row's tag.
     */
    public class ViewHolder {
        /**
         * Preset name; clicking it applies the preset.
         */
        TextView title;
        /**
         * Delete icon; clicking it opens the confirmation dialog.
         */
        ImageView button;
        ImageView thumbnail;
    }

}
