// Stand-in for the BluFi BLE provisioning library (not served here): only the members this app calls.
package blufi.espressif.response;

public class BlufiStatusResponse {
    private final int opMode;
    private final int staConnectionStatus;
    private final String staSSID;
    private final String staBSSID;

    // staConnectionStatus 0 means the station joined the network.
    public BlufiStatusResponse(int opMode, int staConnectionStatus, String staSSID, String staBSSID) {
        this.opMode = opMode;
        this.staConnectionStatus = staConnectionStatus;
        this.staSSID = staSSID;
        this.staBSSID = staBSSID;
    }

    public int getStaConnectionStatus() {
        return staConnectionStatus;
    }

    public String getStaBSSID() {
        return staBSSID;
    }

    public String generateValidInfo() {
        StringBuilder info = new StringBuilder();
        info.append("OpMode: ").append(opMode).append('\n');
        info.append("Station connection status: ")
                .append(staConnectionStatus == 0 ? "connected" : "not connected").append('\n');
        if (staSSID != null && !staSSID.isEmpty()) {
            info.append("Station SSID: ").append(staSSID).append('\n');
        }
        if (staBSSID != null && !staBSSID.isEmpty()) {
            info.append("Station BSSID: ").append(staBSSID).append('\n');
        }
        return info.toString();
    }
}
