// Stand-in for the phone's Bluetooth LE radio and the speakers' BLE side (a device), loaded in
// Robolectric runs through robolectric.properties. Robolectric's own scanner shadow hands stored
// results to the callback on the thread that starts the scan; a real radio reports on the main
// thread, and so does this one. A scan reports the devices that the setting "ble" names
// (-Dble=SL1-LEFT,SL1-RIGHT; none by default), or that a test gives to advertise(). Each device
// accepts a GATT connection (none with -DbleSilent=true or setAnswering(false)) and offers the
// BluFi service 0xffff with its write (ff01) and notify (ff02) characteristics; the BluFi exchange
// itself is the BluFi stand-in's (stubs/lib/blufi).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@Implements(BluetoothLeScanner.class)
public class ShadowBleRadio extends ShadowBluetoothLeScanner {
    private static final UUID SERVICE = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    private static List<String> advertised;
    private static boolean answering = !Boolean.getBoolean("bleSilent");

    /** The devices that later scans report, in this order; none for a quiet room. */
    public static void advertise(String... names) {
        advertised = Arrays.asList(names);
    }

    /** false: the devices are seen but never accept a GATT connection (out of range). */
    public static void setAnswering(boolean on) {
        answering = on;
    }

    /** Back to the settings: "ble"'s devices, answering unless -DbleSilent=true. */
    public static void reset() {
        advertised = null;
        answering = !Boolean.getBoolean("bleSilent");
    }

    private static List<String> names() {
        if (advertised != null) {
            return advertised;
        }
        List<String> names = new ArrayList<>(Arrays.asList(System.getProperty("ble", "").split(",")));
        names.remove("");
        return names;
    }

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, final ScanCallback callback) {
        super.startScan(filters, settings, callback);
        Handler main = new Handler(Looper.getMainLooper());
        List<String> names = names();
        for (int i = 0; i < names.size(); i++) {
            final ScanResult result = new ScanResult(device(i, names.get(i)), null, -50, SystemClock.elapsedRealtimeNanos());
            main.post(() -> {
                if (getScanCallbacks().contains(callback)) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            });
        }
    }

    private static BluetoothDevice device(int index, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(String.format("02:00:00:00:00:%02X", index + 1));
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(ShadowBleRadio::accept);
        return device;
    }

    private static void accept(final BluetoothGatt gatt) {
        if (!answering) {
            return;
        }
        BluetoothGattService blufi = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        blufi.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        blufi.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        shadowOf(gatt).addDiscoverableService(blufi);
        // The link comes up a moment later, as onConnectionStateChange(GATT_SUCCESS, CONNECTED).
        new Handler(Looper.getMainLooper()).post(gatt::connect);
    }
}
