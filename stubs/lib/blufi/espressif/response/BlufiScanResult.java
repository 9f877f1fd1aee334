// Stand-in for the BluFi BLE provisioning library (not served here): only the members this app calls
// (a device Wi-Fi scan entry; the app only prints it).
package blufi.espressif.response;

public class BlufiScanResult {
    private final String ssid;
    private final int rssi;

    public BlufiScanResult(String ssid, int rssi) {
        this.ssid = ssid;
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "ssid: " + ssid + ", rssi: " + rssi;
    }
}
