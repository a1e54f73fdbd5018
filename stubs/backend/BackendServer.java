/*
 * Replaces the app's REST backend, which cannot be had: a small HTTP server on 127.0.0.1 that
 * answers every call the app makes (shared/API.md) from its own data (Store, data.json, files/).
 * Run main, or call BackendServer.start() / stop() from a test in the same JVM.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final String STOPPER = "backend.server.stopper";
    private static BackendServer sRunning = null;

    private final Properties settings;
    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;

    /** A part of a multipart body. */
    private record Part(String filename, String type, byte[] bytes) {}

    /**
     * Starts the server with the settings of backend.properties (each overridable by a system
     * property "backend.KEY"), or returns the one already running in this JVM.
     */
    public static synchronized BackendServer start() {
        if (sRunning == null) {
            // A copy of this class in another class loader (e.g. another Robolectric sandbox) may
            // hold the port: it left a stopper in the system properties, so it is restarted here.
            if (System.getProperties().get(STOPPER) instanceof Runnable other) {
                other.run();
            }
            try {
                sRunning = new BackendServer(loadSettings());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.getProperties().put(STOPPER, (Runnable) BackendServer::stop);
        }
        return sRunning;
    }

    /** Stops the running server, if any; what the API changed in memory is gone with it. */
    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.server.stop(0);
            sRunning.pool.shutdownNow();
            sRunning = null;
            System.getProperties().remove(STOPPER);
        }
    }

    /** Stops and starts again: fresh data, new settings from the file and system properties. */
    public static synchronized BackendServer restart() {
        stop();
        return start();
    }

    public static void main(String[] args) {
        BackendServer s = start();
        System.out.println("Backend replacement: API_URL=" + s.apiUrl() + " API_STATUS_URL=" + s.baseUrl()
                + " (stop with Ctrl-C)");
    }

    /** The root URL, e.g. http://127.0.0.1:18080/ (the app's API_STATUS_URL). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The app's API_URL. */
    public String apiUrl() {
        return baseUrl() + "api/";
    }

    public String setting(String key) {
        return settings.getProperty(key);
    }

    /** Changes a setting of the running server, e.g. setting("status", "blocking"). */
    public BackendServer setting(String key, String value) {
        settings.setProperty(key, value);
        return this;
    }

    /** What the server keeps of a device (push, push_token, user_id) as JSON, or null: for tests. */
    public String device(String udid) {
        return store.device(udid);
    }

    private BackendServer(Properties settings) throws IOException {
        this.settings = settings;
        int port = Integer.parseInt(settings.getProperty("port"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            store = new Store(new File(settings.getProperty("dir")), baseUrl(), settings);
        } catch (IOException | RuntimeException e) {
            server.stop(0);
            throw e;
        }
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    private static Properties loadSettings() throws IOException {
        Properties p = new Properties();
        String[] defaults = {"port", "18080", "api_key", "bakery-staff-key", "api_secret", "bakery-staff-secret",
            "page_size", "5", "status", "off", "splash", "on", "session_minutes", "1440", "data", "data.json", "log", "off"};
        for (int i = 0; i < defaults.length; i += 2) {
            p.setProperty(defaults[i], defaults[i + 1]);
        }
        File dir = dataDir();
        File file = new File(dir, "backend.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        }
        p.setProperty("dir", dir.getPath());
        for (String k : System.getProperties().stringPropertyNames()) {
            if (k.startsWith("backend.")) {
                p.setProperty(k.substring(8), System.getProperty(k));
            }
        }
        return p;
    }

    /** -Dbackend.dir, else stubs/backend of the working directory or of the build's root. */
    private static File dataDir() {
        if (System.getProperty("backend.dir") != null) {
            return new File(System.getProperty("backend.dir"));
        }
        File here = new File(System.getProperty("user.dir"), "stubs/backend");
        if (here.isDirectory()) {
            return here;
        }
        try {
            File classes = new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new File(classes.getParentFile().getParentFile(), "stubs/backend");
        } catch (Exception e) {
            return here;
        }
    }

    // ------------------------------ HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("on".equals(settings.getProperty("log"))) {
                System.out.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5), q, body);
            } else if (path.equals("/status")) {
                String client = ex.getRequestHeaders().getFirst("X-ICP-Client");
                if (client != null && !client.matches("(ntrl|shdw|acpt|prod)/.+:.*/android:.*;build=-?\\d+")) {
                    throw new Store.ApiError(400, -40001, "Incorrect X-ICP-Client header");
                }
                sendJson(ex, 200, store.status());
            } else if (path.equals("/passwordreset") || path.equals("/status-info")) {
                sendPage(ex, path, form(new String(body, StandardCharsets.UTF_8)));
            } else {
                throw new Store.ApiError(404, -4008, "Not found: " + path);
            }
        } catch (Store.ApiError e) {
            sendError(ex, e.http, e.code, e.getMessage());
        } catch (Exception e) {
            sendError(ex, 500, -5000, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** Routes a call below api/; numeric path parts match "#", hashes and device ids "*". */
    private void api(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        String[] seg = path.split("/");
        StringBuilder route = new StringBuilder(ex.getRequestMethod()).append(' ');
        for (int i = 0; i < seg.length; i++) {
            boolean wild = i == 1 && (seg[0].equals("device") || seg[0].equals("attachment"))
                    || i == 3 && seg[0].equals("whitelabel") && seg.length == 5;
            route.append(i > 0 ? "/" : "").append(wild ? "*" : seg[i].matches("-?\\d+") ? "#" : seg[i]);
        }
        String r = route.toString();
        if (r.equals("POST session")) {
            sendJson(ex, 200, store.login(json(body)));
            return;
        }
        String token = ex.getRequestHeaders().getFirst("Session-Token");
        Store.Session s = store.session(token == null && seg[0].equals("attachment") ? q.get("token") : token);
        int a = seg.length > 1 && seg[1].matches("-?\\d+") ? Integer.parseInt(seg[1]) : 0;
        int b = seg.length > 3 && seg[3].matches("-?\\d+") ? Integer.parseInt(seg[3]) : 0;
        ObjectNode out;
        switch (r) {
            case "DELETE session": out = store.logout(s); break;
            case "PUT device/*": out = store.putDevice(s, seg[1], json(body)); break;
            case "GET menu": out = store.menus(); break;
            case "GET menu/#/message": out = store.items(s, a, "message", "message-collection", q); break;
            case "GET menu/#/event": out = store.items(s, a, "calendar", "event-collection", q); break;
            case "PUT menu/#/item/#/flags": out = store.putFlags(s, a, b, json(body)); break;
            case "GET menu/#/item/flags": out = store.syncFlags(s, a, q); break;
            case "GET item/#/feedback": out = store.feedback(s, a); break;
            case "POST item/#/feedback": out = store.postFeedback(s, a, json(body)); break;
            case "GET item/#/feedback_count": out = store.feedbackCount(a); break;
            case "PUT feedback/#/vote": out = store.vote(s, a); break;
            case "GET menu/#/link": out = store.links(a, q); break;
            case "GET menu/#/link/#": out = store.resolveLink(s, a, b); break;
            case "GET menu/#/mediastream": out = store.media(s, a, q); break;
            case "GET menu/#/mediastream/likes": out = store.likes(s, a, q); break;
            case "PUT menu/#/mediastream/#/like": out = store.like(s, a, b); break;
            case "GET menu/#/mediastream/#/likes": out = store.likers(a, b); break;
            case "DELETE menu/#/mediastream/#": out = store.deleteMedia(s, a, b); break;
            case "GET menu/#/contact": out = store.extras(a, "contacts", "contacts", "contact-collection", q); break;
            case "GET menu/#/location": out = store.extras(a, "locations", "locations", "location-collection", q); break;
            case "GET whitelabel/#/user-extras-definition":
                out = store.definitions(a, "user_extras_definitions", "user-extras-definition-collection");
                break;
            case "GET whitelabel/#/location-extras-definition":
                out = store.definitions(a, "location_extras_definitions", "location-extras-definition-collection");
                break;
            case "POST menu/#/mediastream": {
                Map<String, Part> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                Part msg = parts.get("message"), pic = parts.get("willekeurige_key");
                out = store.postMedia(s, a, msg == null ? null : new String(msg.bytes(), StandardCharsets.UTF_8),
                        pic == null ? null : pic.filename(), pic == null ? null : pic.type(), pic == null ? null : pic.bytes());
                break;
            }
            case "GET whitelabel/#/file/*/binary": sendBlob(ex, store.whitelabelFile(a, seg[3])); return;
            case "GET attachment/*/binary": sendBlob(ex, store.attachment(seg[1])); return;
            default: throw new Store.ApiError(404, -4008, "No such call: " + r);
        }
        sendJson(ex, 200, out);
    }

    /** The request body as JSON, whatever its Content-Type; a form body is read as key/values. */
    private static JsonNode json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return Store.JSON.createObjectNode();
        }
        try {
            return Store.JSON.readTree(text);
        } catch (IOException e) {
            if (!text.contains("=")) {
                throw new Store.ApiError(400, -4007, "Body is no JSON");
            }
            return Store.JSON.valueToTree(form(text));
        }
    }

    /** Query or form text; '+' reads as a space. */
    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) {
                m.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static Map<String, Part> multipart(String contentType, byte[] body) {
        String ct = contentType == null ? "" : contentType;
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!ct.toLowerCase().startsWith("multipart/") || !m.find()) {
            throw new Store.ApiError(400, -4007, "Expected a multipart body");
        }
        String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + m.group(1);
        Map<String, Part> parts = new HashMap<>();
        int at = all.indexOf(delim);
        while (at >= 0) {
            int start = at + delim.length(), next = all.indexOf(delim, start);
            if (next < 0) {
                break;
            }
            int split = all.indexOf("\r\n\r\n", start);
            if (split > 0 && split < next) {
                String head = all.substring(start, split);
                int end = all.startsWith("\r\n", next - 2) ? next - 2 : next;
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                if (name.find()) {
                    parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, type.find() ? type.group(1).trim() : null,
                            Arrays.copyOfRange(body, split + 4, end)));
                }
            }
            at = next;
        }
        return parts;
    }

    private static void sendJson(HttpExchange ex, int status, ObjectNode node) throws IOException {
        byte[] bytes = Store.JSON.writeValueAsBytes(node);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void sendError(HttpExchange ex, int status, int code, String message) {
        ObjectNode o = Store.JSON.createObjectNode().put("result", false);
        o.putObject("error").put("code", code).put("message", message);
        try {
            sendJson(ex, status, o);
        } catch (IOException e) {
            // the client is gone
        }
    }

    /** Bytes of a file, honouring a single "Range: bytes=a-b" (as a video player sends). */
    private static void sendBlob(HttpExchange ex, Store.Blob blob) throws IOException {
        int len = blob.bytes().length, from = 0, to = len - 1, status = 200;
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
            from = m.group(1).isEmpty() ? Math.max(0, len - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
            to = m.group(1).isEmpty() || m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                throw new Store.ApiError(416, -4007, "Range not satisfiable");
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        ex.getResponseHeaders().set("Content-Type", blob.mime());
        ex.sendResponseHeaders(status, to - from + 1);
        ex.getResponseBody().write(blob.bytes(), from, to - from + 1);
    }

    /** The forgot-password page (a form, and its answer) and the page the status message links to. */
    private void sendPage(HttpExchange ex, String path, Map<String, String> form) throws IOException {
        String html;
        if (path.equals("/status-info")) {
            JsonNode msg = store.status().path("message");
            html = "<h1>Status</h1><p>" + esc(msg.path("message").asText("No notices at the moment.")) + "</p>";
        } else if (ex.getRequestMethod().equals("POST")) {
            String name = form.getOrDefault("username", "");
            html = "<h1>Password reset</h1><p>" + (store.knownUser(name)
                    ? "A reset link is on its way to the e-mail address of " + esc(name) + "."
                    : "No user " + esc(name) + " is known here.") + "</p>";
        } else {
            html = "<h1>Password reset</h1><form method=\"post\" action=\"passwordreset\">"
                    + "<label>User name <input name=\"username\"></label> <button type=\"submit\">Send reset link</button></form>";
        }
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Bakery Staff</title></head><body>"
                + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
