/*
 * Main control screen. onCreate loads the saved speakers, gives both volume sliders one listener,
 * loads the sweet spot page and registers a receiver for closing settings. Each onResume starts
 * three background tasks: one reads the sweet spot, beam width and volume from the left speaker,
 * and two poll each speaker's standby and grille state. Those polls retry every two seconds
 * through a main-thread Handler that onPause empties. The page gets set_app_data only once both
 * the page has loaded and a sweet spot is known. Presets are read from the left speaker and shown
 * in a SweetSpotPresets dialog that uses this class's public fields.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.api.HttpClient;
import com.quavorio.soundsteer.sl.api.RetrofitApi;
import com.quavorio.soundsteer.sl.models.GetBeamwidth;
import com.quavorio.soundsteer.sl.models.GetTotalBeam;
import com.quavorio.soundsteer.sl.models.GetVolume;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.models.SpeakerWifiStatusInfo;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.ui.settings.SettingsActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;
import com.quavorio.soundsteer.sl.utils.RequestCodes;

import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen once both speakers are set up: sweet spot, beam width, volume, presets and the
 * way into the settings.
 */
public class SweetSpotActivity extends BaseActivity {
    /**
     * Must match EQToneControlActivity.ACTION_CLOSE_SETTINGS, which the settings screens broadcast
     * when they close.
     */
    public static final String ACTION_CLOSE_SETTINGS = "com.quavorio.soundsteer.sl.ui.sweet_spot.ACTION_CLOSE_SETTINGS";
    /**
     * Failed checks in a row before a speaker counts as not connecting.
     */
    private static final int MAX_DISCONNECTIONS = 3;

    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.setting)
    ImageView setting_icon;
    @BindView(R.id.preset)
    ImageView preset_icon;
    @BindView(R.id.volume_bar)
    SeekBar volumeSlider;
    @BindView(R.id.volume_bar_top)
    SeekBar volumeSliderTop;
    @BindView(R.id.volume_include)
    View volume_view;
    @BindView(R.id.volume_include_top)
    View volume_view_top;
    @BindView(R.id.decible_value)
    TextView decibleValue;
    @BindView(R.id.decible_value_top)
    TextView decibleValueTop;
    @BindView(R.id.layoutGrill)
    RelativeLayout grill;
    @BindView(R.id.tvGrill)
    TextView grillText;
    @BindView(R.id.grillNote)
    ImageView grillNote;
    @BindView(R.id.layoutLeftSpeakerConnecing)
    RelativeLayout layoutLeftSpeakerConnecing;
    @BindView(R.id.layoutRightSpeakerConnecing)
    RelativeLayout layoutRightSpeakerConnecing;
    @BindView(R.id.presetText)
    TextView presetText;
    @BindView(R.id.lottieflContainer)
    View lottie_progress_bar;

    /**
     * Names of the speakers' presets, shown by SweetSpotPresets.
     */
    public ArrayList<String> data = new ArrayList<>();
    /**
     * Overlay made visible when the preset icon is pressed; this class hides it again only when
     * the preset list cannot be read.
     */
    public View blurr;
    /**
     * The speakers' sweet spot as JSON (direction, delay, gain, appData); a new preset stores it.
     */
    public String leftRytValuePreset;
    /**
     * Beam width last read from the speaker or set by an applied preset; showSweetSpot passes it
     * as the second argument of set_app_data.
     */
    public int beam_width_raw;
    public ServiceInfo serviceInfoLeft, serviceInfoRight;
    /**
     * Cleared here on a sweet spot reset and when the applied preset is deleted.
     */
    public boolean preset_applied;
    /**
     * Index into data of the chosen preset; -1 means none is chosen.
     */
    public int selected_preset_position = -1;
    /**
     * Read by getPresetList to decide between refreshing the open dialog and opening a new one.
     */
    public boolean isPresetDialogVisible;

    private PreferenceManager sharedPreferences;
    /**
     * Set in onPageFinished; until then showSweetSpot does nothing, because the page's function is
     * not yet defined.
     */
    private boolean pageLoaded;
    /**
     * Grille-off flag for each speaker, index 0 left and 1 right.
     */
    private final boolean[] grillOff = new boolean[2];
    /**
     * Main-looper handler that runs the two-second rechecks on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The settings screens send path "settings" when they close: the hub comes back to the front.
     */
    private final BroadcastReceiver closeSettings = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other path are ignored.
            if ("settings".equals(intent.getStringExtra("path"))) {
                // CLEAR_TOP with SINGLE_TOP finishes the screens above this one and hands the
                // intent to the existing hub instead of creating a second one.
                startActivity(new Intent(context, SweetSpotActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_spot);
        ButterKnife.bind(this);
        blurr = findViewById(R.id.blurr);
        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        serviceInfoLeft = new Gson().fromJson(sharedPreferences.getStringPref("left"), ServiceInfo.class);
        serviceInfoRight = new Gson().fromJson(sharedPreferences.getStringPref("right"), ServiceInfo.class);

        setting_icon.setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send a volume; showVolume's own setProgress calls arrive with
                // fromUser false, so mirroring the value to the other slider does not send it
                // again.
                if (fromUser) {
                    showVolume(progress);
                    sendVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        volumeSlider.setOnSeekBarChangeListener(volumeListener);
        volumeSliderTop.setOnSeekBarChangeListener(volumeListener);

        // Needed for the javascript: URLs that showSweetSpot loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // set_app_data only exists once the page has loaded.
                pageLoaded = true;
                showSweetSpot();
            }
        });
        webView.loadUrl("file:///android_asset/sweetspot/sweet_spot.html");
        // Stays registered for the activity's whole life and is unregistered in onDestroy;
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        ContextCompat.registerReceiver(this, closeSettings, new IntentFilter(ACTION_CLOSE_SETTINGS),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The speaker settings' volume switch puts the volume slider at the top of the screen.
        boolean volumeOnTop = sharedPreferences.getVolumeSwitchStatus();
        volume_view_top.setVisibility(volumeOnTop ? View.VISIBLE : View.GONE);
        volume_view.setVisibility(volumeOnTop ? View.GONE : View.VISIBLE);
        // Set on the first run and by "restore app defaults", which deletes the presets: the
        // applied preset is forgotten and the speakers' values are read afresh below.
        if (RequestCodes.REQUEST_RESET_SWEETSPOT) {
            // Cleared at once, so the reset runs only on the first resume after the flag is
            // raised.
            RequestCodes.REQUEST_RESET_SWEETSPOT = false;
            preset_applied = false;
            selected_preset_position = -1;
            presetText.setText("");
            data.clear();
        }
        // The three tasks run in parallel on the thread pool each time the screen comes back to
        // the front.
        new readSweetSpot().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new checkSpeaker(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new checkSpeaker(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any queued speaker rechecks so polling stops while the screen is in the
        // background; onResume starts fresh checks.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(closeSettings);
    }

    /**
     * Reads the speakers' preset list, then shows it: in a new SweetSpotPresets dialog, or in the
     * one already open after it added or deleted a preset.
     */
    @OnClick(R.id.preset)
    public void launchPreset() {
        // The overlay stays up until the list arrives or the read fails.
        blurr.setVisibility(View.VISIBLE);
        new getPresetList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @OnClick(R.id.grillNote)
    public void showGrillScreen(View view) {
        startActivity(new Intent(this, GrillActivity.class));
    }

    /**
     * An applied preset: the speakers now have its sweet spot and beam width, and the hub shows
     * its name.
     */
    public void setTheSelectedPreset(int beamWidth, String appData) {
        beam_width_raw = beamWidth;
        try {
            // Only appData is replaced, and the other sweet spot keys read from the speaker are
            // kept; a sweet spot not yet read starts from an empty object.
            leftRytValuePreset = new JSONObject(leftRytValuePreset == null ? "{}" : leftRytValuePreset)
                    .put("appData", appData).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // selected_preset_position must index an entry of data; at -1, get throws
        // IndexOutOfBoundsException.
        presetText.setText(data.get(selected_preset_position));
        showSweetSpot();
    }

    /**
     * If the name is not in data, remove changes nothing; the label and the applied flag are
     * cleared only when the deleted name is the one on screen.
     */
    public void deleteSelectedPreset(String preset) {
        data.remove(preset);
        if (preset.equals(presetText.getText().toString())) {
            presetText.setText("");
            preset_applied = false;
        }
    }

    private void showSweetSpot() {
        // Called both from onPageFinished and after the speaker read, so whichever of the two
        // finishes last draws the page; before that one condition is still false.
        if (pageLoaded && leftRytValuePreset != null) {
            String appData = new Gson().fromJson(leftRytValuePreset, GetTotalBeam.class).getAppData();
            // JSONObject.quote makes appData a quoted, escaped JavaScript string literal, so
            // quotes inside it cannot break the call.
            webView.loadUrl("javascript:set_app_data(" + JSONObject.quote(appData) + "," + beam_width_raw + ")");
        }
    }

    /**
     * Sets both sliders and both labels, so the top and bottom controls agree whichever one is
     * visible; a volume of 12 shows as "12 dB".
     */
    private void showVolume(int volume) {
        volumeSlider.setProgress(volume);
        volumeSliderTop.setProgress(volume);
        decibleValue.setText(volume + " dB");
        decibleValueTop.setText(volume + " dB");
    }

    /**
     * Sends {"volume": n} over UDP to port 6789 of both speakers, as RestoreAppDefaults does.
     */
    private void sendVolume(final int volume) {
        // Hosts are read before the thread starts; name lookup and sending run off the main
        // thread, where Android does not allow network calls.
        final String left = serviceInfoLeft.getHost(), right = serviceInfoRight.getHost();
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                // Each call opens a new socket for one datagram to each speaker; UDP brings no
                // reply, and failures are only logged.
                byte[] message = new JSONObject().put("volume", volume).toString().getBytes();
                socket.send(new DatagramPacket(message, message.length, InetAddress.getByName(left), 6789));
                socket.send(new DatagramPacket(message, message.length, InetAddress.getByName(right), 6789));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Base URL built from the discovered host and port; Retrofit requires it to end with a slash.
     */
    private static RetrofitApi api(ServiceInfo speaker) {
        return HttpClient.getClient("http://" + speaker.getHost() + ":" + speaker.getPort() + "/").create(RetrofitApi.class);
    }

    /**
     * Reads the sweet spot, beam width and volume that the left speaker holds.
     */
    private class readSweetSpot extends AsyncTask<Void, Void, Void> {
        GetTotalBeam sweetSpot;
        GetBeamwidth beamWidth;
        GetVolume volume;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The three calls run one after another; an exception skips the rest, leaving
                // those fields null, and onPostExecute skips each null.
                RetrofitApi api = api(serviceInfoLeft);
                sweetSpot = api.getTotalBeamValue().execute().body();
                beamWidth = api.getBeamwidthValue().execute().body();
                volume = api.getVolumeValue().execute().body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (sweetSpot != null) {
                // Kept as JSON so setTheSelectedPreset can replace appData and new presets can
                // store it.
                leftRytValuePreset = new Gson().toJson(sweetSpot);
            }
            if (beamWidth != null) {
                beam_width_raw = beamWidth.getWidth();
            }
            if (volume != null && volume.getVolume() != null) {
                // Volume arrives as text: "12.6" parses and rounds to 13.
                showVolume((int) Math.round(Double.parseDouble(volume.getVolume())));
            }
            // Runs even when the read failed, drawing with the values from before.
            showSweetSpot();
        }
    }

    /**
     * Asks one speaker for its standby and grille state. While it does not answer, its
     * "connecting" row shows and the check is repeated; after MAX_DISCONNECTIONS failures in a row
     * SweetSpotSpeakerNotConnecting opens for that side.
     */
    private class checkSpeaker extends AsyncTask<Void, Void, SpeakerWifiStatusInfo> {
        final boolean left;

        checkSpeaker(boolean left) {
            this.left = left;
        }

        @Override
        protected SpeakerWifiStatusInfo doInBackground(Void... voids) {
            try {
                RetrofitApi api = api(left ? serviceInfoLeft : serviceInfoRight);
                // Grille state is read only after a successful standby reply; a non-2xx standby
                // reply, an exception or an empty body all return null and count as a failure.
                if (api.getSpeakerStandByStatusValue().execute().isSuccessful()) {
                    return api.getSpeakerWifiStatusValue().execute().body();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(SpeakerWifiStatusInfo grillStatus) {
            // Results that arrive after the screen has left the front are dropped, so they
            // schedule no recheck.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                return;
            }
            View row = left ? layoutLeftSpeakerConnecing : layoutRightSpeakerConnecing;
            // Failure counts are kept in preferences for each side, and a success resets them to
            // 0. With a stored 1, this failure gives 2 and a recheck follows in 2 s; with a stored
            // 2, it gives 3, the dialog opens and the count goes back to 0 without a recheck.
            int failures = grillStatus == null ? (left ? sharedPreferences.getDisconnectionCountLeft()
                    : sharedPreferences.getDisconnectionCountRight()) + 1 : 0;
            row.setVisibility(grillStatus == null ? View.VISIBLE : View.GONE);
            if (failures == MAX_DISCONNECTIONS) {
                failures = 0;
                SweetSpotSpeakerNotConnecting dialog = new SweetSpotSpeakerNotConnecting();
                Bundle args = new Bundle();
                args.putString("lr", left ? "L" : "R");
                dialog.setArguments(args);
                // The tag includes the side, so each speaker has its own dialog.
                dialog.show(getSupportFragmentManager(), "notConnecting" + (left ? "L" : "R"));
            } else if (failures > 0) {
                // The new task keeps the same side, so each speaker has its own retry chain.
                handler.postDelayed(() -> new checkSpeaker(left).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR), 2000);
            }
            if (left) {
                sharedPreferences.setDisconnectionCountLeft(failures);
            } else {
                sharedPreferences.setDisconnectionCountRight(failures);
            }
            // After a failure the grille flags keep their last values.
            if (grillStatus != null) {
                // grillstatus "status" false: that speaker's grille is off, and the grille note shows.
                grillOff[left ? 0 : 1] = Boolean.FALSE.equals(grillStatus.getStatus());
                // The note shows when either speaker's grille is off.
                grill.setVisibility(grillOff[0] || grillOff[1] ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Reads the preset names from the left speaker, as RestoreAppDefaults does: each entry of
     * "presets" is an array whose index 1 is the name.
     */
    private class getPresetList extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... voids) {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL("http://" + serviceInfoLeft.getHost() + "/system/api/v1/presets").openConnection();
                // Each limit is 15 s, so a speaker that does not answer ends as a failure instead
                // of a long wait.
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                con.setRequestProperty("Connection", "Close");
                // A reply without a "presets" array, or one that is not JSON, throws and is
                // handled like a network failure.
                JSONArray presets = new JSONObject(CharStreams.toString(new InputStreamReader(con.getInputStream(), Charsets.UTF_8)))
                        .getJSONArray("presets");
                List<String> names = new ArrayList<>();
                for (int i = 0; i < presets.length(); i++) {
                    // An entry [a, "Movie"] adds "Movie"; an entry with fewer than two items
                    // throws.
                    names.add(presets.getJSONArray(i).getString(1));
                }
                return names;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (con != null) con.disconnect();
            }
        }

        @Override
        protected void onPostExecute(List<String> names) {
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                return;
            }
            // null stands for any failure in reading the list.
            if (names == null) {
                blurr.setVisibility(View.GONE);
                startActivity(new Intent(SweetSpotActivity.this, TroubleshootActivity.class));
                return;
            }
            // The same list object is refilled, not replaced.
            data.clear();
            data.addAll(names);
            SweetSpotPresets presets = (SweetSpotPresets) getSupportFragmentManager().findFragmentByTag("presets");
            // An open dialog is refreshed instead of a second one being shown; its default row
            // shows when no preset is left.
            if (isPresetDialogVisible && presets != null) {
                ((ArrayAdapter<?>) presets.listView.getAdapter()).notifyDataSetChanged();
                presets.defaultRow.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                new SweetSpotPresets().show(getSupportFragmentManager(), "presets");
            }
        }
    }
}
