package com.quavorio.soundsteer.sl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: puts the Robolectric device in the state the app's gates check, and clears what
 * the app keeps across tests in static fields.
 */
public final class Device {
    private Device() {
    }

    /**
     * Location, permission, Wi-Fi (with an empty scan list) and Bluetooth on; fresh preferences and
     * click debouncing; Retrofit callbacks on the main looper.
     */
    public static Application ready() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // On a device Retrofit hands its callbacks to the main thread (it knows the device by
        // java.vm.name "Dalvik"), and the app touches views in them: pick that platform before
        // Retrofit first loads, else the callbacks run on OkHttp's threads.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Device.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        Field instance = PreferenceManager.class.getDeclaredField("preferenceManager");
        instance.setAccessible(true);
        instance.set(null, null);
        butterknife.internal.DebounceReset.reset();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // A phone's Wi-Fi scan list is empty, never null as in Robolectric's WifiManager.
        shadowOf(wifi).setScanResults(new java.util.ArrayList<>());
        BluetoothAdapter.getDefaultAdapter().enable();
        return app;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper and lets the app's background threads work until done holds, failing
     * after about a minute.
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
