// Stand-in for the BluFi BLE provisioning library (not served here): only the members this app calls.
package blufi.espressif.params;

public final class BlufiParameter {
    public static final int OP_MODE_STA = 1;

    private BlufiParameter() {
    }
}
