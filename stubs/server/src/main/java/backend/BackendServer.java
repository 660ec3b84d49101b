package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mx.welvilor.utils.EncryptionModes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's backend (its API server, which can't be had here), with the event
 * upload paths, the ad configuration and its house ads. It keeps users, videos, comments, follows,
 * messages, cash and games in memory (Store), serves the API paths the app calls (Api) over the
 * app's request protocol (RequestProtocol: signed, body encrypted for the test host's key) and
 * answers plain JSON without the encryption-mode header. Media are generated placeholders (Media).
 * Listens on 127.0.0.1; the app reaches it through its selected_server setting.
 *
 * <pre>java backend.BackendServer &lt;port&gt;</pre>
 */
public final class BackendServer {

    private static final String EVENTS_PATH = "v1/app/client/records";
    private static final String REALTIME_EVENTS_PATH = "v1/app/client/realtime/records";

    private final HttpServer server;
    private final Store store = new Store();
    private final Api api = new Api(store);
    private final Gson gson = new Gson();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        // One request thread: Store needs no locking.
        server.setExecutor(Executors.newSingleThreadExecutor());
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in backend on " + backend.baseUrl());
    }

    /** The value for the app's selected_server setting, e.g. http://127.0.0.1:8080/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** The event batches received on the event upload paths, unzipped, oldest first. */
    public List<byte[]> events() {
        return store.events;
    }

    /** The path each of events() came to, in the same order. */
    public List<String> eventPaths() {
        return store.eventPaths;
    }

    /** The reports received on v1/report (id, type, content, by), oldest first. */
    public List<Map<String, Object>> reports() {
        return store.reports;
    }

    /** Adds a video of the user with this phone number (for tests that change or delete one); returns its id. */
    public String addVideo(String phone, String desc) {
        Store.User owner = store.users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().get();
        return store.addVideo(owner, desc, "90a4ae", store.sounds.keySet().iterator().next()).id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().substring(1);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("media/")) {
                media(exchange, path, body);
            } else if (path.equals(EVENTS_PATH) || path.equals(REALTIME_EVENTS_PATH)) {
                store.eventPaths.add(path);
                store.events.add(body.length > 1 && body[0] == 0x1f && (body[1] & 0xff) == 0x8b
                        ? readAll(new GZIPInputStream(new ByteArrayInputStream(body))) : body);
                json(exchange, 200, Api.obj("status", "ok"));
            } else if (path.equals("ad/config")) {
                // The ad configuration, valid for an hour: the feeds' in-app video ads, filled by the
                // house-ad server under ad/ (its ad/fetch below); no other placement.
                json(exchange, 200, Api.obj("periodOfValiditySeconds", "3600", "MxAdServerURL", base + "ad/",
                        "OmSdkURL", "", "OmPartnerName", "", "takatakAdConfig", Api.obj("inAppVideoAd", store.inAppVideoAds)));
            } else if (path.equals("ad/ad/fetch")) {
                json(exchange, 200, houseAd(query(exchange.getRequestURI().getRawQuery()).get("adType")));
            } else if (path.startsWith("games/") || path.equals("invite") || path.equals("download")) {
                // The pages the config and the game list name: a plain page with the path as title.
                send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                apiCall(exchange, path, base, body);
            }
        } catch (Exception e) {
            json(exchange, 500, Api.obj("error", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** The house ad of an ad unit: one of the store's videos (cmsVideoId); an answer without payload is no fill. */
    private Object houseAd(String unit) {
        Store.Video v = unit == null ? null : store.videos.get(store.houseAds.get(unit));
        if (v == null) {
            return Api.obj("currentTime", System.currentTimeMillis());
        }
        return Api.obj("currentTime", System.currentTimeMillis(), "payload", Api.obj("adId", "ad_" + v.id,
                "adunitId", unit, "campaignId", "house", "creativeId", v.id,
                "adDetail", Api.obj("type", "inAppVideo", "cmsVideoId", v.id, "skipTime", 3, "body", v.desc)));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private void apiCall(HttpExchange exchange, String path, String base, byte[] body) throws IOException {
        String method = exchange.getRequestMethod();
        if (!api.has(method, path)) {
            json(exchange, 404, Api.obj("error", "no such path " + method + " " + path));
            return;
        }
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String url = base + path + (rawQuery != null ? "?" + rawQuery : "");
        String plain;
        try {
            plain = RequestProtocol.open(url, method, name -> exchange.getRequestHeaders().getFirst(name),
                    new String(body, StandardCharsets.UTF_8));
        } catch (RequestProtocol.RejectedException e) {
            json(exchange, 403, Api.obj("error", e.getMessage()));
            return;
        }
        Api.Call call = new Api.Call();
        call.method = method;
        call.path = path;
        call.base = base;
        call.query = query(rawQuery);
        exchange.getRequestHeaders().forEach((name, values) -> call.headers.put(name.toLowerCase(), values.get(0)));
        if (!plain.isEmpty()) {
            JsonElement parsed = JsonParser.parseString(plain);
            call.body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }
        String token = exchange.getRequestHeaders().getFirst(EncryptionModes.tokenKey());
        call.user = token == null ? null : store.users.get(store.sessions.get(token));
        try {
            // A stale token doesn't stop a new login.
            if (token != null && call.user == null && !path.equals("v1/login") && !path.equals("v2/user/precheck")) {
                throw new Api.HttpError(401, "unknown token");
            }
            json(exchange, 200, api.handle(call));
        } catch (Api.HttpError e) {
            json(exchange, e.code, Api.obj("error", e.getMessage()));
        }
    }

    private void media(HttpExchange exchange, String path, byte[] body) throws IOException {
        String[] parts = path.split("/");
        if (parts.length == 3 && parts[1].equals("upload")) {
            if (exchange.getRequestMethod().equals("GET")) {
                byte[] image = store.uploads.get(parts[2]);
                if (image == null) {
                    json(exchange, 404, Api.obj("error", "no upload"));
                } else {
                    send(exchange, 200, "image/jpeg", image);
                }
                return;
            }
            String md5 = exchange.getRequestHeaders().getFirst("content-md5");
            String actual = Base64.getEncoder().encodeToString(md5(body));
            if (md5 != null && !md5.equals(actual)) {
                json(exchange, 400, Api.obj("error", "content-md5 mismatch"));
                return;
            }
            store.uploads.put(parts[2], body);
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (parts.length == 4 && parts[1].equals("img") && parts[3].matches("\\d+x\\d+\\.png")
                && parts[2].matches("[0-9a-f]{6}")) {
            String[] size = parts[3].replace(".png", "").split("x");
            send(exchange, 200, "image/png", Media.png(parts[2],
                    Math.min(1080, Integer.parseInt(size[0])), Math.min(1920, Integer.parseInt(size[1]))));
        } else if (parts.length == 3 && parts[1].equals("clip") && parts[2].matches("[0-9a-f]{6}\\.mp4")) {
            send(exchange, 200, "video/mp4", Media.mp4(parts[2].substring(0, 6)));
        } else {
            json(exchange, 404, Api.obj("error", "no media " + path));
        }
    }

    private void json(HttpExchange exchange, int code, Object value) throws IOException {
        send(exchange, code, "application/json; charset=utf-8",
                value == null ? new byte[0] : gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("x-server-ts", String.valueOf(System.currentTimeMillis()));
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
