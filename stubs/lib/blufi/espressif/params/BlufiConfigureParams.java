// Stand-in for the BluFi BLE provisioning library (not served here): only the members this app calls,
// plus the getters BlufiClient reads.
package blufi.espressif.params;

public class BlufiConfigureParams {
    private int opMode;
    private String staSSID;
    private String staPassword;

    public void setOpMode(int opMode) {
        this.opMode = opMode;
    }

    public int getOpMode() {
        return opMode;
    }

    public void setStaSSID(String staSSID) {
        this.staSSID = staSSID;
    }

    public String getStaSSID() {
        return staSSID;
    }

    public void setStaPassword(String staPassword) {
        this.staPassword = staPassword;
    }

    public String getStaPassword() {
        return staPassword;
    }
}
