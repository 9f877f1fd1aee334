/*
 * Shown after a successful system update. It inflates its layout and binds the done button. A tap
 * on that button opens SweetSpotActivity and finishes this screen along with the activities
 * beneath it that share its affinity.
 */
package com.quavorio.soundsteer.sl.ui.sys_update;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.sweet_spot.SweetSpotActivity;

public class OTASuccessFragment extends AppCompatActivity {
    @BindView(R.id.btnDone)
    Button done;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout for this screen
        setContentView(R.layout.fragment_system_update_success);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btnDone)
    public void doneOTA() {
        Intent intent = new Intent(getApplicationContext(), SweetSpotActivity.class);
        // SweetSpotActivity is started before finishAffinity runs. That way a screen remains once
        // this activity and those below it with the same affinity are finished.
        intent.putExtra("path", "speakersetup");
        startActivity(intent);
        finishAffinity();
    }
}
