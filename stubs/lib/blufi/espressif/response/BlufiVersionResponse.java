// Stand-in for the BluFi BLE provisioning library (not served here): only the members this app calls.
package blufi.espressif.response;

public class BlufiVersionResponse {
    private final int major;
    private final int minor;

    public BlufiVersionResponse(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public String getVersionString() {
        return major + "." + minor;
    }
}
