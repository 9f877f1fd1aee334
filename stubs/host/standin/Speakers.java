package standin;

import android.content.Context;

import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

/**
 * The pair of speaker stand-ins (left and right, see {@link SpeakerStandIn}) at the loopback
 * addresses that the system property "speakers" names (default 127.0.0.11,127.0.0.12).
 */
public final class Speakers {
    private final SpeakerStandIn left;
    private final SpeakerStandIn right;

    private Speakers(SpeakerStandIn left, SpeakerStandIn right) {
        this.left = left;
        this.right = right;
    }

    /**
     * Pairs started so far in this process. Each pair after the first moves to new loopback
     * addresses (the second byte goes up by one), so that a request an earlier test's screen still
     * sends never reaches a later test's speakers.
     */
    private static int pairs;

    /** The addresses of the current pair. */
    public static String[] hosts() {
        String[] hosts = System.getProperty("speakers", "127.0.0.11,127.0.0.12").split(",");
        for (int i = 0; i < hosts.length; i++) {
            String[] bytes = hosts[i].trim().split("\\.");
            bytes[1] = String.valueOf((Integer.parseInt(bytes[1]) + Math.max(pairs - 1, 0)) % 256);
            hosts[i] = String.join(".", bytes);
        }
        return hosts;
    }

    /** Starts a speaker stand-in on each host: left on the first, right on the second. */
    public static Speakers start() {
        pairs++;
        String[] hosts = hosts();
        SpeakerStandIn left = new SpeakerStandIn(hosts[0].trim()).start();
        try {
            return new Speakers(left, new SpeakerStandIn(hosts[1].trim()).start());
        } catch (RuntimeException e) {
            left.stop();
            throw e;
        }
    }

    public SpeakerStandIn left() {
        return left;
    }

    public SpeakerStandIn right() {
        return right;
    }

    /** Saves "left" and "right" as the app's speaker setup saves them after discovery, port 80. */
    public void pair(Context context) {
        PreferenceManager preferences = PreferenceManager.getInstance(context);
        preferences.saveStringPref("left", json(hosts()[0].trim()));
        preferences.saveStringPref("right", json(hosts()[1].trim()));
    }

    public void stop() {
        left.stop();
        right.stop();
    }

    private static String json(String host) {
        ServiceInfo info = new ServiceInfo();
        info.setName(SpeakerStandIn.name(host));
        info.setHost(host);
        info.setPort("80");
        info.setType(ShadowNsdManager.TYPE);
        return new Gson().toJson(info);
    }
}
