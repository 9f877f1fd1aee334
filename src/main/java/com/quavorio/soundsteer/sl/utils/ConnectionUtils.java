/*
 * Queries and changes the device's Wi-Fi and Bluetooth state through Android system services; the
 * methods share no state and can be called in any order. The Wi-Fi and connectivity helpers look
 * up their managers from the caller's Context, while the Bluetooth helpers go straight to the
 * default adapter. getCurrentSsid returns the network name without surrounding quotes. That is the
 * same form scan results use, so its result can be passed to isOpenNetwork to judge whether the
 * current network is open or protected.
 */
package com.quavorio.soundsteer.sl.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Connection utils (wifi, bt)
 * Change and inquire status
 *
 */
public class ConnectionUtils {
    private final static String TAG = ConnectionUtils.class.getSimpleName();

    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The system Settings Wi-Fi screen is targeted by explicit component name rather than by a
        // settings action.
        intent.setComponent(new ComponentName("com.android.settings","com.android.settings.wifi.WifiSettings"));
        // NEW_TASK lets this start from a non-activity context such as an application or service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No default adapter means the device has no Bluetooth, which is reported as disabled.
        if (adapter == null) {
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager adapter = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi manager is treated the same as Wi-Fi being off.
        if (adapter == null) {
            return false;
        }
        if (adapter.isWifiEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true at once when the adapter is already in the requested state; otherwise it
     * returns whether the enable or disable request was accepted. The adapter is used directly, so
     * this requires a device that has Bluetooth.
     */
    public static boolean setBTEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = adapter.isEnabled();
        if (enabled && !isEnabled) {
            return adapter.enable();
        } else if (!enabled && isEnabled) {
            return adapter.disable();
        }

        return true;
    }

    /**
     * Get the SSID (Network name of routers)
     *
     * @param context
     * @return the SSID of the router
     */
    public static String getCurrentSsid(Context context) {
        String ssid = null;
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network of any kind the result is null.
        if (networkInfo == null) {
            return null;
        }
        if (networkInfo.isConnected()) {
            // The SSID is read from WifiManager whenever the active network is connected, whatever
            // that network's transport is.
            final WifiInfo connectionInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        // Android reports SSIDs wrapped in double quotes, and the regex strips one leading and one
        // trailing quote, so "Home" becomes Home; a null SSID stays null.
        return ssid == null ? null : ssid.replaceAll("^\"|\"$", "");
    }

    /**
     * Whether the routers new network is open or protected
     *
     * @param context
     * @return boolean : true if the access point is open else false.
     */
    public static boolean isOpenNetwork(Context context, String currentSSID) {
        // currentSSID must be non-null, because equals is called on it for every scan entry.
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();

        // With no scan results the network cannot be judged, so it counts as not open.
        if(scanResults == null || scanResults.size() == 0){
            return false;
        }

        if(scanResults!=null) {
            for (ScanResult scanResult : scanResults) {
                // Only the first scan entry whose SSID matches decides the answer.
                if(currentSSID.equals(scanResult.SSID)) {
                    String capabilities = scanResult.capabilities;
                    Log.d(TAG, scanResult.SSID + " capabilities : " + capabilities);

                    // Capabilities form a bracketed string. For example, [WPA2-PSK-CCMP][ESS]
                    // matches WPA2 and gives false, while [ESS] alone matches none of the three
                    // and gives true.
                    if (capabilities.contains("WPA2")) {
                        //WPA2
                        return false;
                    } else if (capabilities.contains("WPA")) {
                        //WPA
                        return false;
                    } else if (capabilities.contains("WEP")) {
                        //WEP
                        return false;
                    } else {
                        //OPEN
                        return true;
                    }
                }
            }
        }
        // When no access point in the scan has the requested SSID, the network also counts as not
        // open.
        return false;
    }

    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports that it is connected; both other
        // paths give false.
        if (null != activeNetwork) {
            if (activeNetwork.isConnected()) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }
}
