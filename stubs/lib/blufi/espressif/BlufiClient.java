// Stand-in for the BluFi BLE provisioning library (not served here): only the members this app calls.
// It exchanges no BluFi frames; the speaker's answers are worked out from the parameters sent.
package blufi.espressif;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.params.BlufiParameter;
import blufi.espressif.response.BlufiStatusResponse;

public class BlufiClient {
    private static final int MIN_WPA2_PASSWORD_LENGTH = 8;
    // Reason byte the speaker puts in the first BSSID byte when the station did not connect.
    private static final int REASON_UNKNOWN = 0;
    private static final int REASON_WRONG_PASSWORD = 1;
    private static final int REASON_AP_NOT_FOUND = 2;

    private final BluetoothGatt gatt;
    private final BlufiCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean closed;

    public BlufiClient(BluetoothGatt gatt, BluetoothGattCharacteristic writeCharacteristic,
                       BluetoothGattCharacteristic notifyCharacteristic, BlufiCallback callback) {
        this.gatt = gatt;
        this.callback = callback;
    }

    public void configure(BlufiConfigureParams params) {
        if (closed) {
            return;
        }
        final BlufiStatusResponse response = stationStatus(params);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                callback.onConfigureResult(BlufiClient.this, BlufiCallback.STATUS_SUCCESS);
                if (closed) {
                    return;
                }
                callback.onDeviceStatusResponse(BlufiClient.this, BlufiCallback.STATUS_SUCCESS, response);
            }
        });
    }

    private static BlufiStatusResponse stationStatus(BlufiConfigureParams params) {
        String ssid = params.getStaSSID();
        String password = params.getStaPassword();
        int reason;
        if (params.getOpMode() != BlufiParameter.OP_MODE_STA) {
            reason = REASON_UNKNOWN;
        } else if (ssid == null || ssid.isEmpty()) {
            reason = REASON_AP_NOT_FOUND;
        } else if (password == null || password.length() < MIN_WPA2_PASSWORD_LENGTH) {
            reason = REASON_WRONG_PASSWORD;
        } else {
            // Connected: the AP's BSSID is not known to the stand-in.
            return new BlufiStatusResponse(params.getOpMode(), 0, ssid, "");
        }
        return new BlufiStatusResponse(params.getOpMode(), 1, ssid,
                String.format("%02x0000000000", reason));
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // No frames are written, so there is no write completion to wait for.
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // No frames are parsed; answers come from configure() itself.
    }

    public void requestCloseConnection() {
        // The speaker answers this request by dropping the BLE link.
        gatt.disconnect();
    }

    public void close() {
        closed = true;
        mainHandler.removeCallbacksAndMessages(null);
        gatt.close();
    }
}
