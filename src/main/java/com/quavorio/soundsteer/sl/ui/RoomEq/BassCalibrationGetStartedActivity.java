/*
 * Acts as the entry screen for bass calibration. onCreate inflates the layout, binds the views
 * with ButterKnife and keeps the "calibration_done" string extra from the launching intent.
 * Tapping get-started passes that value unchanged to BassCalibrationMainActivity. Close sends a
 * broadcast and finishes, and back opens SpeakerSettings. onStop finishes the activity, so it does
 * not stay in the back stack once another screen covers it.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.settings.SpeakerSettings;

public class BassCalibrationGetStartedActivity extends AppCompatActivity {
    @BindView(R.id.closeIcon)
    ImageView closeIcon;
    @BindView(R.id.backIcon)
    ImageView backIcon;
    @BindView(R.id.get_started)
    Button getStarted;
    String intent_extra;
    /**
     * Action string carried by the close broadcast; whichever receiver registers for this action
     * decides what closing settings means.
     */
    public static final String ACTION_CLOSE_SETTINGS =
            "com.quavorio.soundsteer.sl.ui.sweet_spot.ACTION_CLOSE_SETTINGS";
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bass_calibration_get_started);
        ButterKnife.bind(this);
        // Read once here and reused on each get-started tap. It is null when the launcher set no
        // such extra, and a null is then forwarded as is.
        intent_extra = getIntent().getStringExtra("calibration_done");
    }

    @OnClick(R.id.closeIcon)
    public void imageViewCloseClick(View view){
        Intent old_home = new Intent();
        // The broadcast has no explicit component, so only receivers matching this action get it,
        // with "path" set to "settings".
        old_home.setAction(ACTION_CLOSE_SETTINGS);
        old_home.putExtra("path", "settings");
        sendBroadcast(old_home);
        finish();
    }


    @OnClick(R.id.backIcon)
    public void onClickBack(View view){
        startActivity(new Intent(this, SpeakerSettings.class));
    }

    @OnClick(R.id.get_started)
    public void onClickGetStarted(View view){
        Intent intent = new Intent(this,BassCalibrationMainActivity.class);
        Log.d("jdoe ","BassCalibrationGetStartedActivity intent_extra "+intent_extra);
        intent.putExtra("calibration_done",intent_extra);
        startActivity(intent);


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on every stop means leaving through back or get-started also destroys this
        // screen, so returning later recreates it through onCreate.
        finish();
    }
}
