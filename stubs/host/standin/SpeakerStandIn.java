package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for one speaker (a device): serves the speaker's HTTP API on port 80 and takes the
 * volume datagrams {"volume":n} on UDP 6789, at the address it is given (left and right are two
 * instances at two loopback addresses, see {@link Speakers}). It keeps one JSON object per
 * endpoint: GET answers it, PUT merges the body into it and answers it, so a PUT changes what a
 * later GET answers. Endpoints with more behaviour:
 * <ul>
 * <li>/system/api/v1/otaaction: PUT {"action":"check"} sets "status" to 2 when the stored
 * "update" flag is true, else 1; "status" answers it; "start" with an update installs it (the
 * version's "firmware" becomes the stored "firmware", "update" false, status 1). A test seeds an
 * update with set(OTA, {"update":true,"firmware":"1.1.0"}), a failed update with set(OTA,
 * {"status":3}), a check that never ends with set(OTA, {"status":0}) (a check leaves status 0 and 3
 * as they are).</li>
 * <li>/system/api/v1/presets: GET {"presets":[[n,name,preset],...]}, PUT adds or replaces the
 * preset by name, DELETE {"name":...} removes it. /system/api/v1/applypreset PUT {"name":...}
 * answers the stored preset (name, beamwidth, sweetspot) and applies its beam width and sweet spot.</li>
 * <li>/system/api/v1/wisareset: pairs with a WiSA hub when its stored "hub" flag is true (wisastatus
 * "connected" 1, else 0).</li>
 * <li>/val/api/v1/roomeqgraph: PUT stores the raw bytes (kept as base64 under "graph"), GET
 * answers them, in two parts a moment apart as over a network; 404 until a graph was sent.</li>
 * </ul>
 * Requests are served one at a time, in the order they come, as by a speaker's small HTTP server.
 * Unknown paths answer 404 (set(path, null) makes one unknown). With setAnswering(false) every
 * request is dropped unanswered (the connection closes) and datagrams are ignored, as for a
 * speaker that is off the network.
 */
public final class SpeakerStandIn {
    static final String OTA = "/system/api/v1/otaaction";
    static final String VERSION = "/system/api/v1/version";
    static final String PRESETS = "/system/api/v1/presets";
    static final String APPLY = "/system/api/v1/applypreset";
    static final String GRAPH = "/val/api/v1/roomeqgraph";
    /** Hosts of the instances that are running and answering, for the NSD stand-in. */
    static final Set<String> UP = ConcurrentHashMap.newKeySet();

    private final String host;
    private final Map<String, JsonObject> state = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean answering = true;
    private HttpServer http;
    private ExecutorService pool;
    private DatagramSocket udp;

    public SpeakerStandIn(String host) {
        this.host = host;
        String ok = "{\"result\":\"OK\"";
        String[][] initial = {
                {"/system/api/v1/version", ok + ",\"firmware\":\"1.0.0\",\"dsp\":\"1.0.0\",\"build_info\":\"stand-in\",\"comment\":\"\"}"},
                {"/system/api/v1/wisastatus", ok + ",\"connected\":0}"},
                {"/system/api/v1/wisareset", ok + ",\"hub\":true}"},
                {"/system/api/v1/wifireset", ok + "}"},
                {"/system/api/v1/wificonfig", ok + ",\"ssid\":\"\",\"password\":\"\"}"}, // soft-AP setup (ConnectingBoardToWifiActivity)
                {"/system/api/v1/factoryreset", ok + "}"},
                {"/system/api/v1/reboot", ok + "}"},
                {"/system/api/v1/timezone", ok + ",\"timezone\":\"UTC\"}"},
                {OTA, ok + ",\"status\":1,\"update\":false,\"firmware\":\"1.1.0\"}"},
                {PRESETS, ok + ",\"presets\":[]}"},
                {APPLY, "{\"result\":\"NOK\"}"},
                {"/system/api/v1/grillstatus", ok + ",\"status\":true}"},
                {"/system/api/v1/standbystatus", ok + ",\"standbystatus\":\"0\"}"},
                {"/val/api/v1/channelconfig", ok + ",\"channel\":\"none\"}"},
                {"/val/api/v1/distance", ok + ",\"distance\":-1}"},
                {"/val/api/v1/volume", ok + ",\"volume\":20}"},
                {"/val/api/v1/beamwidth", ok + ",\"width\":0}"},
                {"/val/api/v1/sweetspot/1", ok + ",\"direction\":{\"left\":0.0,\"right\":0.0},"
                        + "\"delay\":{\"left\":0.0,\"right\":0.0},\"gain\":{\"left\":0.0,\"right\":0.0},\"appData\":\"\"}"},
                {"/val/api/v1/tonecontrol", ok + ",\"treble\":0.0,\"bass\":0.0}"},
                {"/val/api/v1/roomeq", "{\"result\":\"NOK\"}"},
                {GRAPH, "{\"result\":\"NOK\"}"},
                {"/val/api/v1/playsweep", ok + "}"},
                {"/val/api/v1/speakername", ok + ",\"name\":\"" + name(host) + "\"}"},
                {"/val/api/v1/inputsource", ok + ",\"source\":\"wifi\"}"},
                {"/val/api/v1/beammode", ok + ",\"mode\":0}"},
                {"/val/api/v1/panorama", ok + ",\"gain\":0}"},
                {"/val/api/v1/mute", ok + ",\"beam\":0,\"mute\":false}"},
                {"/led/api/v1/control", ok + ",\"brightness\":100,\"switch\":1,\"always_on\":1,\"auto_brightness\":0}"},
                {"/led/api/v1/reset", ok + "}"},
        };
        for (String[] endpoint : initial) {
            state.put(endpoint[0], parse(endpoint[1]));
        }
    }

    /** The service name the speaker announces over NSD and answers as its speaker name. */
    static String name(String host) {
        return "Speaker " + host;
    }

    public SpeakerStandIn start() {
        try {
            InetAddress address = InetAddress.getByName(host);
            http = HttpServer.create(new InetSocketAddress(address, 80), 16);
            pool = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "speaker " + host);
                thread.setDaemon(true);
                return thread;
            });
            http.setExecutor(pool);
            http.createContext("/", this::serve);
            http.start();
            udp = new DatagramSocket(new InetSocketAddress(address, 6789));
            Thread listener = new Thread(this::listen, "speaker volume " + host);
            listener.setDaemon(true);
            listener.start();
        } catch (IOException e) {
            stop();
            throw new IllegalStateException("speaker stand-in cannot bind " + host, e);
        }
        setAnswering(answering);
        return this;
    }

    public void stop() {
        UP.remove(host);
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
        if (udp != null) {
            udp.close();
            udp = null;
        }
    }

    public synchronized String get(String path) {
        JsonObject json = state.get(path);
        return json == null ? null : json.toString();
    }

    /** Sets an endpoint's stored JSON; null takes the endpoint away (it then answers 404). */
    public synchronized void set(String path, String json) {
        if (json == null) {
            state.remove(path);
        } else {
            state.put(path, parse(json));
        }
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void setAnswering(boolean on) {
        answering = on;
        if (on && http != null) {
            UP.add(host);
        } else {
            UP.remove(host);
        }
    }

    /** Standalone: serves each address given (e.g. 127.0.0.11 127.0.0.12) until killed. */
    public static void main(String[] args) throws InterruptedException {
        for (String host : args.length > 0 ? args : Speakers.hosts()) {
            new SpeakerStandIn(host).start();
            System.out.println("speaker stand-in on " + host + ":80 (HTTP) and :6789 (UDP volume)");
        }
        Thread.currentThread().join();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String text = path.equals(GRAPH) && body.length > 0
                    ? "<" + body.length + " bytes>" : new String(body, StandardCharsets.UTF_8);
            requests.add(method + " " + path + " " + text);
            if (!answering) {
                return; // closed without an answer
            }
            byte[] graph = null;
            JsonElement answer;
            synchronized (this) {
                if (path.equals(GRAPH) && state.containsKey(GRAPH)) {
                    if (method.equals("PUT")) {
                        state.put(GRAPH, parse("{\"result\":\"OK\",\"graph\":\"" + Base64.getEncoder().encodeToString(body) + "\"}"));
                    } else if (state.get(GRAPH).has("graph")) {
                        graph = Base64.getDecoder().decode(state.get(GRAPH).get("graph").getAsString());
                    }
                    answer = graph == null && method.equals("GET") ? null : parse("{\"result\":\"OK\"}");
                } else {
                    answer = answer(method, path, body.length == 0 ? new JsonObject() : parse(text));
                }
            }
            byte[] reply = graph != null ? graph
                    : (answer == null ? "{\"result\":\"NOK\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", graph != null ? "application/octet-stream" : "application/json");
            ex.sendResponseHeaders(answer == null && graph == null ? 404 : 200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                int first = graph != null ? reply.length / 2 : reply.length;
                out.write(reply, 0, first);
                if (graph != null) {
                    out.flush();
                    Thread.sleep(100);
                }
                out.write(reply, first, reply.length - first);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } catch (IOException | RuntimeException e) {
            // the app often drops the connection without reading the answer
        }
    }

    /** The endpoint's answer after the request changed its state; null for an unknown path or preset. */
    private JsonObject answer(String method, String path, JsonObject body) {
        JsonObject stored = state.get(path);
        if (stored == null) {
            return null;
        }
        if (path.equals(OTA) && method.equals("PUT")) {
            String action = body.has("action") ? body.get("action").getAsString() : "";
            boolean update = stored.has("update") && stored.get("update").getAsBoolean();
            int status = stored.has("status") ? stored.get("status").getAsInt() : 1;
            if (action.equals("check") && status != 0 && status != 3) {
                stored.addProperty("status", update ? 2 : 1);
            } else if (action.equals("start") && update) {
                if (stored.has("firmware")) {
                    state.get(VERSION).add("firmware", stored.get("firmware"));
                }
                stored.addProperty("update", false);
                stored.addProperty("status", 1);
            }
            return stored;
        }
        if (path.equals(PRESETS) && !method.equals("GET")) {
            JsonArray presets = stored.getAsJsonArray("presets");
            JsonArray kept = new JsonArray();
            String name = body.has("name") ? body.get("name").getAsString() : "";
            for (JsonElement preset : presets) {
                if (!preset.getAsJsonArray().get(1).getAsString().equals(name)) {
                    kept.add(preset);
                }
            }
            if (method.equals("PUT")) {
                JsonArray entry = new JsonArray();
                entry.add(0);
                entry.add(name);
                entry.add(body);
                kept.add(entry);
            }
            for (int i = 0; i < kept.size(); i++) {
                kept.get(i).getAsJsonArray().set(0, new JsonPrimitive(i + 1));
            }
            stored.add("presets", kept);
            return stored;
        }
        if (path.equals(APPLY) && method.equals("PUT")) {
            for (JsonElement preset : state.get(PRESETS).getAsJsonArray("presets")) {
                JsonArray entry = preset.getAsJsonArray();
                if (body.has("name") && entry.get(1).getAsString().equals(body.get("name").getAsString())) {
                    JsonObject applied = entry.get(2).getAsJsonObject().deepCopy();
                    applied.addProperty("result", "OK");
                    state.put(APPLY, applied);
                    if (applied.has("beamwidth")) {
                        state.get("/val/api/v1/beamwidth").add("width", applied.get("beamwidth"));
                    }
                    if (applied.has("sweetspot") && applied.get("sweetspot").isJsonObject()) {
                        merge(state.get("/val/api/v1/sweetspot/1"), applied.getAsJsonObject("sweetspot"));
                    }
                    return applied;
                }
            }
            return null;
        }
        if (path.equals("/system/api/v1/wisareset") && method.equals("PUT")) {
            boolean hub = stored.has("hub") && stored.get("hub").getAsBoolean();
            state.get("/system/api/v1/wisastatus").addProperty("connected", hub ? 1 : 0);
        }
        if (method.equals("PUT")) {
            merge(stored, body);
            stored.addProperty("result", "OK");
        }
        return stored;
    }

    private void listen() {
        byte[] buffer = new byte[512];
        DatagramSocket socket = udp;
        while (socket != null && !socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                requests.add("UDP :6789 " + text);
                JsonObject json = parse(text);
                if (answering && json.has("volume")) {
                    synchronized (this) {
                        state.get("/val/api/v1/volume").add("volume", json.get("volume"));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // closed by stop(), or not a JSON datagram
            }
        }
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            into.add(entry.getKey(), entry.getValue());
        }
    }

    @SuppressWarnings("deprecation") // Gson 2.8.5 here: no JsonParser.parseString yet
    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
