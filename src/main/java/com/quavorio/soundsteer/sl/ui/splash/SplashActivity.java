/*
 * Runs the startup checks in a fixed order before leaving the splash: location settings, then the
 * coarse-location permission, then Wi-Fi, then Bluetooth, and finally picks the first real screen.
 * Each check either passes straight to the next one or opens a helper screen. That screen's answer
 * comes back through onActivityResult or onRequestPermissionsResult, which re-enter the chain at
 * the same check. Location refusals hand off to EnableLocationServiceAndPermission, which later
 * restarts this activity so the whole chain runs again.
 */
package com.quavorio.soundsteer.sl.ui.splash;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.SoundSteerApp;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.ui.onboard.WalkThroughActivity;
import com.quavorio.soundsteer.sl.ui.settings.BTRequiredActivity;
import com.quavorio.soundsteer.sl.ui.settings.WifiRequiredActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.SpeakerSetUpActivity;
import com.quavorio.soundsteer.sl.ui.sys_update.SystemUpdateActivity;
import com.quavorio.soundsteer.sl.utils.ConnectionUtils;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;
import com.quavorio.soundsteer.sl.utils.RequestCodes;

public class SplashActivity extends BaseActivity {
    /**
     * Milliseconds the splash stays visible before navigating when Wi-Fi is already on; see init.
     */
    private static final long SPLASH_DELAY = 1000;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the two
     * uses must stay equal.
     */
    private static final int MY_PERMISSIONS_REQUEST = 90;

    private static final String TAG = SplashActivity.class.getSimpleName();
    private LocationManager locationManager;
    private PreferenceManager preferenceManager, sharedPreferences;

    /**
     * Reports only whether the network location provider is on; GPS state is not consulted. Also
     * stores the LocationManager in the field.
     */
    protected boolean isLocationEnabled() {
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        preferenceManager = PreferenceManager.getInstance(getApplicationContext());
        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        // Starts the chain; every later step happens in callbacks.
        displayLocationSettingsRequest(this);
        // These flags are reset each time the splash is created, including the restart from the
        // permission screen.
        sharedPreferences.setisSetupDone(false);
        sharedPreferences.setIsSoftApMode(false);

    }

    /**
     * Builds a high-accuracy request that refreshes every 10 s and at most every 5 s, then submits
     * it to the settings client. The returned task is not kept, so its outcome does not reach this
     * activity.
     */
    private void enableLocation() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);
    }

    /**
     * Runtime permissions exist from API 23 (M); older devices hold the permission from install,
     * so they go straight to init.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            handleRuntimePermissions();
        } else {
            init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d(TAG, "onActivityResult: REQUEST_CHECK_SETTINGS");
        super.onActivityResult(requestCode, resultCode, data);
        // The Wi-Fi and Bluetooth screens re-enter the chain only on RESULT_OK. Any other result
        // leaves the splash on screen with nothing further started.
        if (requestCode == RequestCodes.REQUEST_ENABLE_WIFI) {
            if (resultCode == RESULT_OK) {
                navigateFromSplash();
            }
        } else if (requestCode == RequestCodes.REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                navigateFromSplash();
            }
        } else if (requestCode == RequestCodes.REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case RESULT_OK:
                    Log.i(TAG, "REQUEST_CHECK_SETTINGS User agreed to make required location settings changes.");
                    checkPermission();
                    break;
                case RESULT_CANCELED:
                    Log.i(TAG, "REQUEST_CHECK_SETTINGS User chose not to make required location settings changes.");
                    // goToLocation true makes the helper screen open location source settings.
                    Intent intent = new Intent(SplashActivity.this, EnableLocationServiceAndPermission.class);
                    intent.putExtra("goToLocation", true);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }

    }

    private void handleRuntimePermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // True when the user denied earlier without choosing never to ask again. In that case
            // the helper screen opens application settings (goToLocation false) instead of
            // prompting again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Log.i(TAG, "REQUEST_CHECK_SETTINGS User chose not to make required location settings changes.");
                Intent intent = new Intent(SplashActivity.this, EnableLocationServiceAndPermission.class);
                intent.putExtra("goToLocation", false);
                startActivity(intent);
            } else {
                // Shows the system prompt; the answer arrives in onRequestPermissionsResult under
                // MY_PERMISSIONS_REQUEST.
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST);
            }
        } else {
            init();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // An empty grantResults array, as when the prompt is interrupted, counts as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    startActivity(new Intent(getApplicationContext(), EnableLocationServiceAndPermission.class));
                }
            }
        }
    }

    private void init() {
        // Example: with Wi-Fi on and REQUEST_TO_SHOW_WIFI_REQUIRED_ACTIVITY false, navigation
        // follows after 1000 ms. With Wi-Fi off, or that flag true, WifiRequiredActivity opens,
        // and its RESULT_OK leads to navigateFromSplash.
        if (ConnectionUtils.isWifiEnabled(getApplicationContext()) && !RequestCodes.REQUEST_TO_SHOW_WIFI_REQUIRED_ACTIVITY) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateFromSplash();
                }
            }, SPLASH_DELAY);
        } else {
            Intent wifi_req_Intent = new Intent(getApplicationContext(), WifiRequiredActivity.class);
            Log.d(TAG, "REQUEST_ENABLE_WIFI from splash screen in init()");
            startActivityForResult(wifi_req_Intent, RequestCodes.REQUEST_ENABLE_WIFI);
        }
    }

    /**
     * Last check: Bluetooth must be on before any destination is chosen, otherwise
     * BTRequiredActivity opens and its RESULT_OK calls this method again. Destinations are tried
     * in order: IS_BYPASS first, then first launch, then speaker setup. The splash finishes only
     * on the Bluetooth-on branch, so it stays in the back stack while helper screens show.
     */
    public void navigateFromSplash() {
        if (ConnectionUtils.isBluetoothEnabled()) {
            Intent intent;
            if (SoundSteerApp.IS_BYPASS) {
                intent = new Intent(getApplicationContext(), SystemUpdateActivity.class);
            } else if (isFirstTime()) {
                Log.d("Splash Screen", "requesting to start WalkThroughActivity");

                intent = new Intent(getApplicationContext(), WalkThroughActivity.class);
                // Static flag set only on the first-launch path, before the walkthrough starts.
                RequestCodes.REQUEST_RESET_SWEETSPOT = true;
            } else {

                Log.d("Splash Screen", "requesting to start SpeakerSetUpActivity");

                intent = new Intent(getApplicationContext(), SpeakerSetUpActivity.class);
            }
            startActivity(intent);
            finish();
        } else {
            Log.d("Splash Screen", "requesting to start bt");

            Intent bt_req_Intent = new Intent(getApplicationContext(), BTRequiredActivity.class);
            startActivityForResult(bt_req_Intent, RequestCodes.REQUEST_ENABLE_BT);
        }
    }

    /**
     * True while the preference first_time_check reads false; nothing in this class writes it.
     */
    private boolean isFirstTime() {
        return !preferenceManager.getBoolPref("first_time_check");
    }


    private void displayLocationSettingsRequest(Context context) {
        Log.d(TAG, "requesting to start bt");
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        // The same high-accuracy 10 s / 5 s request as enableLocation; the check asks whether the
        // device settings can satisfy it.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Has Play services show the resolution dialog without the option to suppress it in
        // future.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                Log.d(TAG, "onResult: REQUEST_CHECK_SETTINGS " + status.getStatusMessage());
                // SUCCESS moves on to the permission check, and RESOLUTION_REQUIRED shows a dialog
                // whose answer returns as REQUEST_CHECK_SETTINGS. SETTINGS_CHANGE_UNAVAILABLE and
                // any other code only log, and no further screen starts.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.i(TAG, "REQUEST_CHECK_SETTINGS All location settings are satisfied.");
                        checkPermission();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i(TAG, "REQUEST_CHECK_SETTINGS " + "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(SplashActivity.this, RequestCodes.REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {

                            // If the dialog cannot be shown, the chain stops here with the splash
                            // still showing.
                            Log.i(TAG, "REQUEST_CHECK_SETTINGS PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are inadequate, and cannot be fixed here. Dialog not created.
                        Log.i(TAG, "REQUEST_CHECK_SETTINGS Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

}
