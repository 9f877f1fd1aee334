package standin;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Android's network service discovery (NSD) service under Robolectric, whose own
 * NsdManager shadow never reports a service. Registered for every Robolectric run in
 * robolectric.properties. discoverServices reports each speaker that the "speakers" setting names
 * and whose stand-in ({@link SpeakerStandIn}) is running and answering here, with the service type
 * as Android reports found services ("_soundsteer._tcp.", trailing dot); resolveService gives its
 * host and port 80. As in Android, the app's listeners are called one at a time on the service's
 * own thread, not on the main thread. With setFailing(true) discovery fails to start: the listener
 * gets onStartDiscoveryFailed and is not registered.
 */
@Implements(NsdManager.class)
public class ShadowNsdManager extends org.robolectric.shadows.ShadowNsdManager {
    static final String TYPE = "_soundsteer._tcp.";
    private static final Map<NsdManager.DiscoveryListener, String> discoveries = new ConcurrentHashMap<>();
    private static final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "NsdManager");
        t.setDaemon(true);
        return t;
    });

    private static volatile boolean failing;

    /** Discovery fails to start, as when the phone's NSD service refuses it; reset with false. */
    public static void setFailing(boolean on) {
        failing = on;
    }

    @Implementation
    protected void discoverServices(String serviceType, int protocolType, NsdManager.DiscoveryListener listener) {
        if (failing) {
            thread.execute(() -> listener.onStartDiscoveryFailed(serviceType, NsdManager.FAILURE_INTERNAL_ERROR));
            return;
        }
        if (discoveries.putIfAbsent(listener, serviceType) != null) {
            throw new IllegalArgumentException("listener already in use");
        }
        thread.execute(() -> {
            listener.onDiscoveryStarted(serviceType);
            for (String host : Speakers.hosts()) {
                if (discoveries.containsKey(listener) && SpeakerStandIn.UP.contains(host.trim())) {
                    NsdServiceInfo found = new NsdServiceInfo();
                    found.setServiceName(SpeakerStandIn.name(host.trim()));
                    found.setServiceType(TYPE);
                    listener.onServiceFound(found);
                }
            }
        });
    }

    @Implementation
    protected void resolveService(NsdServiceInfo serviceInfo, NsdManager.ResolveListener listener) {
        thread.execute(() -> {
            String name = serviceInfo.getServiceName();
            for (String host : Speakers.hosts()) {
                if (name.equals(SpeakerStandIn.name(host.trim())) && SpeakerStandIn.UP.contains(host.trim())) {
                    NsdServiceInfo resolved = new NsdServiceInfo();
                    resolved.setServiceName(name);
                    resolved.setServiceType(serviceInfo.getServiceType());
                    try {
                        resolved.setHost(InetAddress.getByName(host.trim()));
                    } catch (UnknownHostException e) {
                        break;
                    }
                    resolved.setPort(80);
                    listener.onServiceResolved(resolved);
                    return;
                }
            }
            listener.onResolveFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR);
        });
    }

    @Implementation
    protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
        String serviceType = listener == null ? null : discoveries.remove(listener);
        if (serviceType == null) {
            throw new IllegalArgumentException("listener not registered");
        }
        thread.execute(() -> listener.onDiscoveryStopped(serviceType));
    }
}
