/*
 * Shows a one-button screen that sends the user to system settings so the splash checks can pass.
 * The boolean extra goToLocation is read once in onCreate: true opens the location source
 * settings, and false or a missing extra opens the application settings list. Whatever comes back
 * from settings restarts SplashActivity.
 */
package com.quavorio.soundsteer.sl.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;

public class EnableLocationServiceAndPermission extends BaseActivity {

    @BindView(R.id.goTo_wifi_settings)
    Button locationPermission;

    boolean goToLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_permission);
        ButterKnife.bind(this);

        // Intents started without extras, such as the one sent after a denied permission prompt,
        // reach the else branch and get the application settings.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            goToLocation = extras.getBoolean("goToLocation");
        } else {
            goToLocation = false;
        }

        locationPermission = findViewById(R.id.goTo_wifi_settings);
    }

    @OnClick(R.id.goTo_wifi_settings)
    public void goToSettings(View view) {
        if (!goToLocation) {
            // Both branches use request code 0, and onActivityResult never checks it, so any
            // return triggers the restart.
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_SETTINGS), 0);
        } else if (goToLocation) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        }
    }

    /**
     * Any return from settings, whatever the code or result, restarts SplashActivity so every
     * check runs again; CLEAR_TOP closes this screen and the splash under it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("location permission granted", "Wifi change success start wait ");

        startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
