/*
 * Confirmation screen shown after the speakers reach the wireless hub; its single button returns
 * to the settings.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;

/**
 * The speakers found the wireless hub. Done returns to the settings, which read the new state.
 */
public class WisaHubConnected extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wisa_connected);
        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WisaHubConnected.this, SettingsActivity.class);
                // If a SettingsActivity is already in the task, CLEAR_TOP finishes the screens
                // above it instead of stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
