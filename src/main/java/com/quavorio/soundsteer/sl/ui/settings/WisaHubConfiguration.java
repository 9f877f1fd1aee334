package com.quavorio.soundsteer.sl.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;

/**
 * Wireless hub page of the settings. The "wisa" extra ("yes" or "no") says whether the speakers
 * report a connected hub; Search starts WisaHubSearching, which pairs them again.
 */
public class WisaHubConfiguration extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wisa_configuration);
        ((TextView) findViewById(R.id.textViewWisaStatus)).setText("yes".equals(getIntent().getStringExtra("wisa"))
                ? R.string.wisa_connected : R.string.wisa_not_connected);
        findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WisaHubConfiguration.this, WisaHubSearching.class));
                finish();
            }
        });
        // Back opens the settings again, as its neighbours do: the settings closed when this opened.
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WisaHubConfiguration.this, SettingsActivity.class));
                finish();
            }
        });
    }
}
