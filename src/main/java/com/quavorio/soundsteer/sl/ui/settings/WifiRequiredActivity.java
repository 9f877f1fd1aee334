package com.quavorio.soundsteer.sl.ui.settings;

import android.os.Bundle;
import android.view.View;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.utils.ConnectionUtils;

/**
 * Opened for result 91 while Wi-Fi is off. Its button opens the Wi-Fi settings; once Wi-Fi is on
 * when the user comes back, it returns OK.
 */
public class WifiRequiredActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_required);
        findViewById(R.id.buttonTurnOnWifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectionUtils.openWifiSettings(WifiRequiredActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ConnectionUtils.isWifiEnabled(getApplicationContext())) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
