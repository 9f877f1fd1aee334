/*
 * Robolectric tests of SplashActivity's start-up choices: the walk-through on first run, setup
 * afterwards, the system update under the bypass flag, and the detours taken when Wi-Fi,
 * Bluetooth, the location permission or location services are off. start builds the splash and
 * idles 1.5 s, and next reads the class of the activity it started. Detour tests follow the
 * request the splash made, drive the detour screen, then feed a result back with receiveResult to
 * see the splash go on.
 */
package com.quavorio.soundsteer.sl.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.SoundSteerApp;
import com.quavorio.soundsteer.sl.ui.onboard.WalkThroughActivity;
import com.quavorio.soundsteer.sl.ui.settings.BTRequiredActivity;
import com.quavorio.soundsteer.sl.ui.settings.WifiRequiredActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.SpeakerSetUpActivity;
import com.quavorio.soundsteer.sl.ui.sys_update.SystemUpdateActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.ready();
    }

    @After
    public void tearDown() {
        // IS_BYPASS is static, so it is cleared here or it would stay on for later tests.
        SoundSteerApp.IS_BYPASS = false;
    }

    private SplashActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idles 1.5 s so the splash has made its choice before the test reads it.
        Device.idle(1500);
        return splash;
    }

    private static String next(Activity activity) {
        // Throws if nothing was started, so it is used only where a screen is expected.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheWalkThroughAndLaterRunsTheSetup() {
        SplashActivity splash = start();
        assertEquals(WalkThroughActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());

        // Setting first_time_check marks the walk-through as done; a new splash then goes to
        // setup.
        PreferenceManager.getInstance(app).saveBoolPref("first_time_check", true);
        assertEquals(SpeakerSetUpActivity.class.getName(), next(start()));
    }

    @Test
    public void bypassGoesToTheSystemUpdate() {
        // The bypass flag wins over the first-run check, since without it the walk-through would
        // open here.
        SoundSteerApp.IS_BYPASS = true;
        assertEquals(SystemUpdateActivity.class.getName(), next(start()));
    }

    @Test
    public void wifiOffAsksForWifiThenGoesOn() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off before the splash starts, so its check finds it off.
        wifi.setWifiEnabled(false);
        SplashActivity splash = start();
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(WifiRequiredActivity.class.getName(), request.intent.getComponent().getClassName());
        // The Wi-Fi screen is started for a result with request code 91; Bluetooth below uses 92.
        assertEquals(91, request.requestCode);

        ActivityController<WifiRequiredActivity> controller = Robolectric.buildActivity(WifiRequiredActivity.class, request.intent).setup();
        WifiRequiredActivity wifiRequired = controller.get();
        // performClick returns true only when a click listener ran.
        assertTrue(wifiRequired.findViewById(R.id.buttonTurnOnWifi).performClick());
        // The test enables Wi-Fi itself, and the pause-resume cycle is what lets the screen see
        // it; the screen then sets RESULT_OK and finishes.
        wifi.setWifiEnabled(true);
        controller.pause().resume();
        assertEquals(Activity.RESULT_OK, shadowOf(wifiRequired).getResultCode());
        assertTrue(wifiRequired.isFinishing());

        // Given RESULT_OK, the splash goes on to the walk-through, as first_time_check is unset.
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(WalkThroughActivity.class.getName(), next(splash));
    }

    @Test
    public void bluetoothOffAsksForBluetoothThenGoesOn() {
        BluetoothAdapter.getDefaultAdapter().disable();
        SplashActivity splash = start();
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(BTRequiredActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(92, request.requestCode);

        BTRequiredActivity btRequired = Robolectric.buildActivity(BTRequiredActivity.class, request.intent).setup().get();
        // Unlike the Wi-Fi screen, this button enables the adapter itself and sets RESULT_OK with
        // no resume needed.
        btRequired.findViewById(R.id.buttonTurnOnBt).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(btRequired).getResultCode());

        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(WalkThroughActivity.class.getName(), next(splash));
    }

    @Test
    public void deniedPermissionLeadsToTheSettingsScreen() {
        // Denying coarse location makes the splash request it on start.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashActivity splash = start();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        // The denial is delivered by calling the callback directly with the recorded request code.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(EnableLocationServiceAndPermission.class.getName(), intent.getComponent().getClassName());

        EnableLocationServiceAndPermission screen = Robolectric.buildActivity(EnableLocationServiceAndPermission.class, intent).setup().get();
        screen.findViewById(R.id.goTo_wifi_settings).performClick();
        // In this case the goTo_wifi_settings button opens the application settings.
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // Coming back from those settings, even cancelled, starts the splash again.
        shadowOf(screen).receiveResult(new Intent(Settings.ACTION_APPLICATION_SETTINGS), Activity.RESULT_CANCELED, null);
        assertEquals(SplashActivity.class.getName(), next(screen));
    }

    @Test
    public void locationOffOpensTheLocationSettings() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both network and GPS providers are disabled, so location counts as off.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashActivity splash = start();
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        // Location settings are started for a result with request code 1.
        assertEquals(1, request.requestCode);

        // A cancelled return leads to the permission screen with goToLocation set to true.
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(EnableLocationServiceAndPermission.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("goToLocation", false));
    }

    @Test
    public void returningFromTheLocationSettingsLeavesOneSplash() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashActivity splash = start();
        // Same path as the test above: cancelled location settings lead to the permission screen.
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        EnableLocationServiceAndPermission screen = Robolectric.buildActivity(EnableLocationServiceAndPermission.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // With goToLocation set, the same button opens the location settings instead of the
        // application settings.
        screen.findViewById(R.id.goTo_wifi_settings).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing splash rather than stacking
        // a second one, which is what leaves only one splash.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
