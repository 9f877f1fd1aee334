// Stand-in for the Espressif network helpers shipped with the BluFi library (not served here):
// only the members this app calls.
package libs.espressif.net;

public final class NetUtil {
    private NetUtil() {
    }

    public static boolean is5GHz(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }
}
