package com.quavorio.soundsteer.sl.ui.sweet_spot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import java.util.ArrayList;

/**
 * The main screen once both speakers are set up: sweet spot, beam width, volume, presets and the
 * way into the settings.
 */
public class SweetSpotActivity extends BaseActivity {
    public static final String ACTION_CLOSE_SETTINGS = "com.quavorio.soundsteer.sl.ui.sweet_spot.ACTION_CLOSE_SETTINGS";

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
    public View blurr;
    public String leftRytValuePreset;
    public int beam_width_raw;
    public ServiceInfo serviceInfoLeft, serviceInfoRight;
    public boolean preset_applied;
    public int selected_preset_position = -1;
    public boolean isPresetDialogVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_spot);
        ButterKnife.bind(this);
        blurr = findViewById(R.id.blurr);
        PreferenceManager sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        serviceInfoLeft = new Gson().fromJson(sharedPreferences.getStringPref("left"), ServiceInfo.class);
        serviceInfoRight = new Gson().fromJson(sharedPreferences.getStringPref("right"), ServiceInfo.class);
    }

    @OnClick(R.id.preset)
    public void launchPreset() {
        blurr.setVisibility(View.VISIBLE);
        new SweetSpotPresets().show(getSupportFragmentManager(), "presets");
    }

    @OnClick(R.id.grillNote)
    public void showGrillScreen(View view) {
        startActivity(new Intent(this, GrillActivity.class));
    }

    public void setTheSelectedPreset(int beamWidth, String appData) {
        beam_width_raw = beamWidth;
        leftRytValuePreset = appData;
    }

    public void deleteSelectedPreset(String preset) {
        data.remove(preset);
    }
}
