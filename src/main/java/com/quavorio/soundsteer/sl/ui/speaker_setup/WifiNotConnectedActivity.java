package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;

/**
 * A speaker could not join the network. Extras: "device" (the speaker), "ssid" and "errorCode": 0
 * when the speaker reported why (wrong password, network not found), -1 when the settings were
 * refused before sending (no SSID, a 5 GHz network) or the reason is unknown.
 */
public class WifiNotConnectedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_not_connected);
        Intent intent = getIntent();
        String message = getString(R.string.wifi_not_connected, intent.getStringExtra("device"),
                intent.getStringExtra("ssid"));
        if (intent.getIntExtra("errorCode", -1) == 0) {
            message += "\n" + getString(R.string.wifi_check_password);
        } else {
            message += "\n" + getString(R.string.wifi_check_network);
        }
        ((TextView) findViewById(R.id.textViewMessage)).setText(message);
        findViewById(R.id.buttonTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SpeakerSetUpActivity.class));
                finish();
            }
        });
        findViewById(R.id.buttonTroubleshoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), TroubleshootActivity.class));
                finish();
            }
        });
    }
}
