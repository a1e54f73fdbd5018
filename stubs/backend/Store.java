/*
 * Replaces the app's REST backend, together with BackendServer: the data read from data.json and
 * files/, and what the API changes (sessions, devices, flags, feedback, votes, likes, posted media,
 * deletions), kept in memory until the server stops. Every answer is built here from that data.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {

    static final ObjectMapper JSON = new ObjectMapper();

    /** A file the server can hand out: shipped in files/ or posted to the media stream. */
    record Blob(String name, String hash, String mime, byte[] bytes) {}

    /** A logged-in session, found by its token. */
    static class Session {
        int id, deviceId;
        String token;
        ObjectNode user;
        Date created, expiry;

        int userId() {
            return user.get("id").asInt();
        }
    }

    /** An error answered with an HTTP status of 400 or more and the API's error code. */
    static class ApiError extends RuntimeException {
        final int http, code;

        ApiError(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    private final Properties settings;
    private final ObjectNode data;
    private final Map<String, Blob> filesByName = new HashMap<>();
    private final Map<String, Blob> blobs = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, ObjectNode> devices = new HashMap<>();
    /** Flags set by a user, keyed "userId:itemId". */
    private final Map<String, ObjectNode> flags = new HashMap<>();
    private int nextId = 10000;

    Store(File dir, String baseUrl, Properties settings) throws IOException {
        this.settings = settings;
        File[] files = new File(dir, "files").listFiles();
        for (File f : files == null ? new File[0] : files) {
            byte[] bytes = Files.readAllBytes(f.toPath());
            Blob b = new Blob(f.getName(), md5(bytes), mime(f.getName()), bytes);
            filesByName.put(b.name(), b);
            blobs.put(b.hash(), b);
        }
        String text = new String(Files.readAllBytes(new File(dir, settings.getProperty("data")).toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\{\\{file:([\\w.-]+)}}").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            Blob b = filesByName.get(m.group(1));
            if (b == null) {
                throw new IOException("data.json names a missing file: " + m.group(1));
            }
            m.appendReplacement(sb, b.hash());
        }
        m.appendTail(sb);
        data = (ObjectNode) JSON.readTree(sb.toString().replace("{{base}}", baseUrl));
        for (ObjectNode n : list("media")) {
            if (n.has("picture")) {
                ownPicture(n, blob(n.get("picture").asText()));
            }
        }
    }

    // ------------------------------ helpers

    static String fmt(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** Parses the app's date format; a raw '+' of a query has turned into a space, which fails here. */
    static Date date(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(s.trim());
        } catch (ParseException e) {
            throw new ApiError(400, -4007, "Bad date: " + s);
        }
    }

    static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String mime(String name) {
        String m = URLConnection.guessContentTypeFromName(name);
        if (m == null && name.endsWith(".mp4")) {
            m = "video/mp4";
        }
        return m != null ? m : "application/octet-stream";
    }

    static ObjectNode ok(String key, JsonNode value) {
        ObjectNode o = JSON.createObjectNode().put("result", true);
        return key == null ? o : (ObjectNode) o.set(key, value);
    }

    private List<ObjectNode> list(String name) {
        List<ObjectNode> out = new ArrayList<>();
        data.withArray(name).forEach(n -> out.add((ObjectNode) n));
        return out;
    }

    private ObjectNode find(String list, int id) {
        for (ObjectNode n : list(list)) {
            if (n.get("id").asInt() == id) {
                return n;
            }
        }
        throw new ApiError(404, -4008, "Not found: " + list + " " + id);
    }

    private ObjectNode user(int id) {
        return find("users", id);
    }

    private static String modified(ObjectNode n) {
        return n.path("modified").asText(n.path("created").asText());
    }

    private Blob blob(String nameOrHash) {
        Blob b = filesByName.get(nameOrHash);
        return b != null ? b : blobs.get(nameOrHash);
    }

    private ObjectNode fileRef(String name) {
        Blob b = blob(name);
        return JSON.createObjectNode().put("filename", b.name()).put("hash", b.hash()).put("mime", b.mime());
    }

    private int pageSize() {
        return Integer.parseInt(settings.getProperty("page_size"));
    }

    private boolean splashOn() {
        return "on".equals(settings.getProperty("splash"));
    }

    /** The menu with this id, which must be of the given type. */
    private ObjectNode menu(int id, String type) {
        ObjectNode m = find("menus", id);
        if (!m.get("type").asText().equals(type)) {
            throw new ApiError(404, -4008, "Menu " + id + " is no " + type + " menu");
        }
        return m;
    }

    /**
     * One page of a list, newest (highest id) first: {@code before}/{@code since} keep ids below/above
     * the given one, {@code modified_since} keeps what changed at or after the date (all of it, no
     * paging); otherwise, where {@code paged}, {@code limit} or the page size cuts the page and
     * "more-available" tells whether older entries remain.
     */
    private ObjectNode page(String key, List<ObjectNode> all, Map<String, String> q, Function<ObjectNode, String> modified,
            Function<ObjectNode, JsonNode> json, boolean paged) {
        int before = intQ(q, "before"), since = intQ(q, "since"), limit = intQ(q, "limit");
        Date modSince = q.containsKey("modified_since") ? date(q.get("modified_since")) : null;
        List<ObjectNode> hits = new ArrayList<>();
        for (ObjectNode n : all) {
            int id = n.get("id").asInt();
            if ((before < 0 || id < before) && (since < 0 || id > since)
                    && (modSince == null || !date(modified.apply(n)).before(modSince))) {
                hits.add(n);
            }
        }
        hits.sort(Comparator.comparingInt((ObjectNode n) -> n.get("id").asInt()).reversed());
        int size = modSince != null || !paged ? hits.size() : limit > 0 ? limit : pageSize();
        ArrayNode out = JSON.createArrayNode();
        hits.stream().limit(size).forEach(n -> out.add(json.apply(n)));
        return ok(key, out).put("more-available", hits.size() > size);
    }

    private static int intQ(Map<String, String> q, String key) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key).trim()) : -1;
        } catch (NumberFormatException e) {
            throw new ApiError(400, -4007, "Bad number: " + key);
        }
    }

    private List<ObjectNode> where(String list, Predicate<ObjectNode> p) {
        List<ObjectNode> out = new ArrayList<>(list(list));
        out.removeIf(p.negate());
        return out;
    }

    private static boolean toggle(ObjectNode n, String field, int userId) {
        ArrayNode a = n.withArray(field);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).asInt() == userId) {
                a.remove(i);
                return false;
            }
        }
        a.add(userId);
        return true;
    }

    private static boolean contains(JsonNode array, int userId) {
        for (JsonNode n : array) {
            if (n.asInt() == userId) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------ sessions and devices

    synchronized ObjectNode login(JsonNode body) {
        if (!settings.getProperty("api_key").equals(body.path("key").asText())
                || !settings.getProperty("api_secret").equals(body.path("secret").asText())) {
            throw new ApiError(401, -4000, "Unknown client key or secret");
        }
        ObjectNode user = null;
        for (ObjectNode u : list("users")) {
            if (u.get("username").asText().equalsIgnoreCase(body.path("username").asText())
                    && u.get("password").asText().equals(body.path("password").asText())) {
                user = u;
            }
        }
        if (user == null) {
            throw new ApiError(401, -4003, "Invalid user name or password");
        }
        String status = user.path("status").asText("active");
        if (!status.equals("active")) {
            throw new ApiError(403, status.equals("locked") ? -4031 : -4019, "User is " + status);
        }
        Session s = new Session();
        s.id = nextId++;
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.user = user;
        s.created = new Date();
        s.expiry = new Date(s.created.getTime() + 60000L * Long.parseLong(settings.getProperty("session_minutes")));
        s.deviceId = device(body.path("device_fingerprint").asText("unknown"), s).get("id").asInt();
        sessions.put(s.token, s);
        int w = data.get("whitelabel").get("id").asInt();
        ObjectNode o = JSON.createObjectNode().put("id", s.id).put("expiry_date", fmt(s.expiry))
                .put("creation_date", fmt(s.created)).put("session_token", s.token).put("device_id", s.deviceId)
                .put("user_id", s.userId()).put("whitelabel_id", w);
        o.putObject("user").put("username", user.get("username").asText()).put("role", user.get("role").asInt())
                .put("last_significant_change", user.get("last_significant_change").asText());
        o.putObject("whitelabel").put("display_name", data.get("whitelabel").get("display_name").asText());
        return ok("session", o);
    }

    synchronized boolean knownUser(String name) {
        return list("users").stream().anyMatch(u -> u.get("username").asText().equalsIgnoreCase(name.trim()));
    }

    /** The session of a token; -4005 when unknown, -4018 when expired. */
    synchronized Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null) {
            throw new ApiError(401, -4005, "Invalid session");
        }
        if (s.expiry.before(new Date())) {
            sessions.remove(token);
            throw new ApiError(401, -4018, "Session expired");
        }
        return s;
    }

    synchronized ObjectNode logout(Session s) {
        sessions.remove(s.token);
        return ok(null, null);
    }

    private ObjectNode device(String udid, Session s) {
        ObjectNode d = devices.computeIfAbsent(udid, k -> JSON.createObjectNode().put("id", nextId++)
                .put("created", fmt(new Date())).put("push", 0).put("status", 1)
                .put("whitelabel_id", data.get("whitelabel").get("id").asInt()));
        return d.put("user_id", s.userId()).put("lastLogin", fmt(s.created)).put("modified", fmt(new Date()));
    }

    synchronized String device(String udid) {
        ObjectNode d = devices.get(udid);
        return d == null ? null : d.toString();
    }

    synchronized ObjectNode putDevice(Session s, String udid, JsonNode body) {
        JsonNode push = body.path("push");
        ObjectNode d = device(udid, s).put("push", push.isBoolean() ? (push.asBoolean() ? 1 : 0) : push.asInt());
        if (body.has("push_token")) {
            d.put("push_token", body.get("push_token").asText());
        }
        return ok("device", d);
    }

    // ------------------------------ menus and items

    synchronized ObjectNode menus() {
        ArrayNode out = JSON.createArrayNode();
        for (ObjectNode m : list("menus")) {
            if (m.path("splash").asBoolean() && !splashOn()) {
                continue;
            }
            ObjectNode o = out.addObject().put("id", m.get("id").asInt())
                    .put("created", m.path("created").asText("2026-11-01T08:00:00+0000"));
            o.put("modified", m.path("modified").asText(o.get("created").asText()));
            if (m.has("last_reset")) {
                o.put("last_reset", m.get("last_reset").asText());
            }
            for (String k : new String[] {"description", "display_name", "display_name_long", "type", "layout", "string_identifier", "group_by"}) {
                if (m.hasNonNull(k)) {
                    o.put(k, m.get(k).asText());
                }
            }
            o.put("hidden", m.path("hidden").asBoolean(false)).put("weight", m.path("weight").asInt());
            o.set("parent_id", m.path("parent_id").isInt() ? m.get("parent_id") : null);
            if (m.has("thumbnail")) {
                o.set("thumbnail", fileRef(m.get("thumbnail").asText()));
            }
        }
        return ok("menu-collection", out);
    }

    private List<ObjectNode> feedbackOf(int itemId) {
        return where("feedback", f -> f.get("item_id").asInt() == itemId);
    }

    /** An item changes when feedback is added or voted on, so that modified_since finds it. */
    private String itemModified(ObjectNode it) {
        String m = modified(it);
        for (ObjectNode f : feedbackOf(it.get("id").asInt())) {
            if (date(modified(f)).after(date(m))) {
                m = modified(f);
            }
        }
        return m;
    }

    private ObjectNode flagsOf(int userId, ObjectNode it) {
        ObjectNode f = flags.get(userId + ":" + it.get("id").asInt());
        return f != null ? f : JSON.createObjectNode().put("modified", it.get("created").asText())
                .put("opened", false).put("marked_as_read", false);
    }

    private ObjectNode itemJson(ObjectNode it, Session s) {
        int id = it.get("id").asInt();
        String fb = it.path("feedback").asText("");
        long readCount = flags.entrySet().stream()
                .filter(e -> e.getKey().endsWith(":" + id) && e.getValue().get("opened").asBoolean()).count();
        ObjectNode o = JSON.createObjectNode().put("id", id).put("user_id", it.get("user_id").asInt())
                .put("menu_id", it.get("menu_id").asInt()).put("created", it.get("created").asText())
                .put("modified", itemModified(it)).put("publish_date", it.path("publish_date").asText(it.get("created").asText()))
                .put("status", it.path("status").asInt(1)).put("push", it.path("push").asBoolean(false))
                .put("read_count", readCount).put("feedback_read_enabled", fb.contains("r"))
                .put("feedback_write_enabled", fb.contains("w")).put("feedback_vote_enabled", fb.contains("v"))
                .put("feedback_count", feedbackOf(id).size()).put("title", it.get("title").asText())
                .put("content", it.get("content").asText());
        if (it.has("date")) {
            o.put("date", it.get("date").asText());
        }
        if (it.has("thumbnail")) {
            o.set("thumbnail", fileRef(it.get("thumbnail").asText()));
        }
        ArrayNode atts = o.putArray("attachments");
        for (JsonNode a : it.withArray("attachments")) {
            atts.add(fileRef(a.get("file").asText()).put("offline_available", a.path("offline_available").asBoolean()));
        }
        o.set("categories", it.has("categories") ? it.get("categories") : JSON.createArrayNode());
        o.set("flags", flagsOf(s.userId(), it));
        return o;
    }

    private ObjectNode item(int id) {
        return find("items", id);
    }

    /** GET menu/m/message (type "message", paged) or menu/m/event (type "calendar", all hits: the app asks events for no more). */
    synchronized ObjectNode items(Session s, int menuId, String type, String key, Map<String, String> q) {
        menu(menuId, type);
        return page(key, where("items", i -> i.get("menu_id").asInt() == menuId), q, this::itemModified, i -> itemJson(i, s), "message".equals(type));
    }

    private ObjectNode itemOfMenu(int menuId, int itemId) {
        ObjectNode it = item(itemId);
        if (it.get("menu_id").asInt() != menuId) {
            throw new ApiError(404, -4008, "Item " + itemId + " is not in menu " + menuId);
        }
        return it;
    }

    synchronized ObjectNode putFlags(Session s, int menuId, int itemId, JsonNode body) {
        ObjectNode it = itemOfMenu(menuId, itemId);
        ObjectNode f = flagsOf(s.userId(), it).deepCopy();
        if (body.has("opened")) {
            f.put("opened", body.get("opened").asBoolean());
        }
        if (body.has("marked_as_read")) {
            f.put("marked_as_read", body.get("marked_as_read").asBoolean());
        }
        flags.put(s.userId() + ":" + itemId, f.put("modified", fmt(new Date())));
        ObjectNode o = JSON.createObjectNode().put("item_id", itemId);
        o.set("flags", f);
        return ok("item", o);
    }

    /** The flags this user set in the menu, changed at or after modified_since if given. */
    synchronized ObjectNode syncFlags(Session s, int menuId, Map<String, String> q) {
        Date since = q.containsKey("modified_since") ? date(q.get("modified_since")) : null;
        ArrayNode out = JSON.createArrayNode();
        for (ObjectNode it : where("items", i -> i.get("menu_id").asInt() == menuId)) {
            ObjectNode f = flags.get(s.userId() + ":" + it.get("id").asInt());
            if (f != null && (since == null || !date(f.get("modified").asText()).before(since))) {
                out.addObject().put("item_id", it.get("id").asInt()).set("flags", f);
            }
        }
        return ok("item-collection", out);
    }

    // ------------------------------ feedback

    private ObjectNode feedbackJson(ObjectNode f, Session s) {
        ObjectNode u = user(f.get("user_id").asInt());
        ObjectNode o = JSON.createObjectNode().put("id", f.get("id").asInt()).put("user_id", u.get("id").asInt())
                .put("item_id", f.get("item_id").asInt()).put("whitelabel_id", data.get("whitelabel").get("id").asInt());
        o.putObject("user").put("username", u.get("username").asText()).put("alias", u.get("alias").asText());
        return o.put("date", f.get("created").asText()).put("created", f.get("created").asText()).put("modified", modified(f))
                .put("did_vote", contains(f.withArray("votes"), s.userId())).put("like_count", f.withArray("votes").size())
                .put("content", f.get("content").asText());
    }

    synchronized ObjectNode feedback(Session s, int itemId) {
        item(itemId);
        ArrayNode out = JSON.createArrayNode();
        feedbackOf(itemId).forEach(f -> out.add(feedbackJson(f, s)));
        return ok("feedback-collection", out);
    }

    synchronized ObjectNode feedbackCount(int itemId) {
        item(itemId);
        return ok("count", JSON.getNodeFactory().numberNode(feedbackOf(itemId).size()));
    }

    synchronized ObjectNode postFeedback(Session s, int itemId, JsonNode body) {
        if (!item(itemId).path("feedback").asText("").contains("w")) {
            throw new ApiError(403, -4006, "Feedback is closed for item " + itemId);
        }
        String content = body.path("content").asText("").trim();
        if (content.isEmpty()) {
            throw new ApiError(400, -4007, "Empty feedback");
        }
        ObjectNode f = data.withArray("feedback").addObject().put("id", nextId++).put("item_id", itemId)
                .put("user_id", s.userId()).put("created", fmt(new Date())).put("content", content);
        f.putArray("votes");
        return ok("feedback", feedbackJson(f, s));
    }

    synchronized ObjectNode vote(Session s, int feedbackId) {
        ObjectNode f = find("feedback", feedbackId);
        if (!item(f.get("item_id").asInt()).path("feedback").asText("").contains("v")) {
            throw new ApiError(403, -4006, "Voting is closed for this item");
        }
        toggle(f, "votes", s.userId());
        f.put("modified", fmt(new Date()));
        return ok("feedback", feedbackJson(f, s));
    }

    // ------------------------------ links

    private static ObjectNode linkJson(ObjectNode l) {
        return JSON.createObjectNode().put("id", l.get("id").asInt()).put("created", l.get("created").asText())
                .put("modified", modified(l)).put("status", l.path("status").asInt(1)).put("menu_id", l.get("menu_id").asInt())
                .put("url", l.get("url").asText()).put("is_resolvable", l.path("is_resolvable").asBoolean())
                .put("title", l.get("title").asText()).put("weight", l.path("weight").asInt())
                .put("target", l.path("target").asText("extern"));
    }

    synchronized ObjectNode links(int menuId, Map<String, String> q) {
        menu(menuId, "link");
        Date since = q.containsKey("modified_since") ? date(q.get("modified_since")) : null;
        ArrayNode out = JSON.createArrayNode();
        where("links", l -> l.get("menu_id").asInt() == menuId && (since == null || !date(modified(l)).before(since)))
                .forEach(l -> out.add(linkJson(l)));
        return ok("link-collection", out);
    }

    /** A resolvable link's URL gets the user and session added; other URLs stay as they are. */
    synchronized ObjectNode resolveLink(Session s, int menuId, int linkId) {
        ObjectNode l = find("links", linkId);
        if (l.get("menu_id").asInt() != menuId) {
            throw new ApiError(404, -4008, "Link " + linkId + " is not in menu " + menuId);
        }
        String url = l.get("url").asText();
        if (l.path("is_resolvable").asBoolean()) {
            url += (url.contains("?") ? "&" : "?") + "user=" + s.user.get("username").asText() + "&session=" + s.id;
        }
        return ok("link", linkJson(l).put("url", url));
    }

    // ------------------------------ media stream

    private ObjectNode mediaJson(ObjectNode m, Session s) {
        ObjectNode u = user(m.get("user_id").asInt());
        ObjectNode o = JSON.createObjectNode().put("id", m.get("id").asInt()).put("menu_id", m.get("menu_id").asInt())
                .put("message", m.path("message").asText("")).put("likes", m.withArray("likes").size())
                .put("did_like", contains(m.withArray("likes"), s.userId())).put("created", m.get("created").asText())
                .put("modified", modified(m));
        ArrayNode media = o.putArray("media");
        if (m.has("picture")) {
            Blob b = blob(m.get("picture").asText());
            media.addObject().put("mimetype", b.mime()).put("link", "attachment://" + b.hash()).put("type", 1);
        }
        o.putObject("user").put("id", u.get("id").asInt()).put("alias", u.get("alias").asText()).put("username", u.get("username").asText());
        return o;
    }

    private ObjectNode mediaItem(int menuId, int itemId) {
        ObjectNode m = find("media", itemId);
        if (m.get("menu_id").asInt() != menuId) {
            throw new ApiError(404, -4008, "Media item " + itemId + " is not in menu " + menuId);
        }
        return m;
    }

    /** The stream, filtered by hashtag {@code h} (without '#') when given. */
    synchronized ObjectNode media(Session s, int menuId, Map<String, String> q) {
        menu(menuId, "mediastream");
        String tag = q.containsKey("h") ? "#" + q.get("h").toLowerCase(Locale.ROOT) : null;
        List<ObjectNode> all = where("media", m -> m.get("menu_id").asInt() == menuId
                && (tag == null || m.path("message").asText().toLowerCase(Locale.ROOT).contains(tag)));
        return page("mediastream-collection", all, q, Store::modified, m -> mediaJson(m, s), true);
    }

    /** A post: the "message" text and the picture in "willekeurige_key", either may be missing. */
    synchronized ObjectNode postMedia(Session s, int menuId, String message, String fileName, String mime, byte[] picture) {
        menu(menuId, "mediastream");
        if ((message == null || message.isBlank()) && picture == null) {
            throw new ApiError(400, -4007, "Nothing to post");
        }
        String now = fmt(new Date());
        ObjectNode m = data.withArray("media").addObject().put("id", nextId++).put("menu_id", menuId)
                .put("user_id", s.userId()).put("created", now).put("message", message == null ? "" : message);
        m.putArray("likes");
        if (picture != null) {
            String name = fileName == null ? "picture" : fileName;
            ownPicture(m, new Blob(name, md5(picture), mime != null ? mime : mime(name), picture));
        }
        return ok("mediastream", mediaJson(m, s));
    }

    /** Gives a media item a file of its own, as each upload is: the app keys media attachments by their link. */
    private void ownPicture(ObjectNode m, Blob b) {
        String id = md5((m.get("id").asText() + ":" + b.hash()).getBytes(StandardCharsets.UTF_8));
        blobs.put(id, new Blob(b.name(), id, b.mime(), b.bytes()));
        m.put("picture", id);
    }

    synchronized ObjectNode like(Session s, int menuId, int itemId) {
        ObjectNode m = mediaItem(menuId, itemId);
        toggle(m, "likes", s.userId());
        m.put("modified", fmt(new Date()));
        return ok("mediastream", mediaJson(m, s));
    }

    /** Likes of the items named in {@code q} (comma separated ids); unknown ids are left out. */
    synchronized ObjectNode likes(Session s, int menuId, Map<String, String> q) {
        ObjectNode out = JSON.createObjectNode();
        for (String id : q.getOrDefault("q", "").split(",")) {
            for (ObjectNode m : where("media", n -> n.get("menu_id").asInt() == menuId && n.get("id").asText().equals(id.trim()))) {
                out.putObject(id.trim()).put("likes", m.withArray("likes").size()).put("did_like", contains(m.withArray("likes"), s.userId()));
            }
        }
        return ok("like-collection", out);
    }

    synchronized ObjectNode likers(int menuId, int itemId) {
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode id : mediaItem(menuId, itemId).withArray("likes")) {
            ObjectNode u = user(id.asInt());
            out.addObject().put("id", u.get("id").asInt()).put("alias", u.get("alias").asText()).put("username", u.get("username").asText());
        }
        return ok("user-collection", out);
    }

    synchronized ObjectNode deleteMedia(Session s, int menuId, int itemId) {
        ObjectNode m = mediaItem(menuId, itemId);
        if (m.get("user_id").asInt() != s.userId()) {
            throw new ApiError(403, -4006, "Only the author may delete this item");
        }
        ArrayNode all = data.withArray("media");
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) == m) {
                all.remove(i);
            }
        }
        return ok(null, null);
    }

    // ------------------------------ contacts, locations, definitions

    private ObjectNode extrasJson(ObjectNode n) {
        ObjectNode o = JSON.createObjectNode().put("id", n.get("id").asInt()).put("menu_id", n.get("menu_id").asInt())
                .put("modified", modified(n)).put("created", n.get("created").asText());
        if (n.has("deleted")) {
            o.put("deleted", n.get("deleted").asText());
        }
        o.set("extras", n.path("extras").isObject() ? n.get("extras") : JSON.createObjectNode());
        for (String k : new String[] {"alias", "username", "display_name"}) {
            if (n.has(k)) {
                o.put(k, n.get(k).asText());
            }
        }
        if (n.has("profile_picture")) {
            o.set("profile_picture", fileRef(n.get("profile_picture").asText()));
        }
        return o;
    }

    /** GET menu/m/contact or menu/m/location: all entries changed at or after modified_since. */
    synchronized ObjectNode extras(int menuId, String type, String list, String key, Map<String, String> q) {
        menu(menuId, type);
        Date since = q.containsKey("modified_since") ? date(q.get("modified_since")) : null;
        ArrayNode out = JSON.createArrayNode();
        where(list, n -> n.get("menu_id").asInt() == menuId && (since == null || !date(modified(n)).before(since)))
                .forEach(n -> out.add(extrasJson(n)));
        return ok(key, out);
    }

    synchronized ObjectNode definitions(int whitelabelId, String list, String key) {
        whitelabel(whitelabelId);
        ArrayNode out = JSON.createArrayNode();
        for (ObjectNode d : list(list)) {
            ObjectNode o = d.deepCopy();
            o.put("created", d.path("created").asText("2026-11-01T08:00:00+0000"));
            o.put("modified", d.path("modified").asText(o.get("created").asText()));
            out.add(o);
        }
        return ok(key, out);
    }

    private void whitelabel(int id) {
        if (data.get("whitelabel").get("id").asInt() != id) {
            throw new ApiError(404, -4008, "Unknown whitelabel " + id);
        }
    }

    // ------------------------------ files and status

    /** A whitelabel file such as the splash screen (only while the splash setting is on). */
    synchronized Blob whitelabelFile(int whitelabelId, String key) {
        whitelabel(whitelabelId);
        String name = data.get("whitelabel").path("files").path(key).asText(null);
        if (name == null || (key.equals("public.client.all.splashscreen") && !splashOn())) {
            throw new ApiError(404, -4008, "No file " + key);
        }
        return blob(name);
    }

    synchronized Blob attachment(String hash) {
        Blob b = blobs.get(hash.toLowerCase(Locale.ROOT));
        if (b == null) {
            throw new ApiError(404, -4008, "No attachment " + hash);
        }
        return b;
    }

    /** The status message as the "status" setting wants it: off, on or blocking. */
    synchronized ObjectNode status() {
        String mode = settings.getProperty("status");
        if (!mode.equals("on") && !mode.equals("blocking")) {
            return ok(null, null);
        }
        JsonNode st = data.get("status");
        boolean blocking = mode.equals("blocking");
        ObjectNode m = JSON.createObjectNode().put("severity", blocking ? "critical" : st.path("severity").asText("notice"))
                .put("message", st.get(blocking ? "blocking_message" : "message").asText()).put("blocking", blocking);
        if (st.has("link")) {
            m.set("link", st.get("link"));
        }
        return ok("message", m);
    }
}
