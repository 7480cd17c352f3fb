/*
 * Stand-in for the app's backend (accounts, profiles, follows, pets, feeds, comments, likes,
 * messages and files), which can't be had. Written for this project from the client code; it keeps
 * everything in memory and listens on 127.0.0.1:5050 (HTTPS, with the test certificate in
 * stubs/stub-tls.p12, which the tests' JVM trusts) and 127.0.0.1:8080, routing by path alone.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend server. {@link #start()} gives a new, empty server on both ports; {@link #stop()}
 * frees them. Every handled call answers HTTP 200 with JSON; business errors go in retCode.
 */
public class StubServer {

    private static final int OK = 0;
    private static final int BAD_REQUEST = 400001;
    private static final int NOT_FOUND = 404000;
    private static final String[] PROFILE_KEYS = {"address", "city", "email", "gender", "imgId",
            "mobile", "nickname", "province", "remark", "signature"};

    /** One post with its likers and its comments (oldest first). */
    private static class Feed {
        JsonObject data;
        Set<String> likers = new HashSet<>();
        List<JsonObject> comments = new ArrayList<>();
    }

    private final List<HttpServer> servers = new ArrayList<>();
    private long lastTm;
    private long lastId = 10000;
    private final Map<String, String[]> accounts = new HashMap<>(); // account -> {userId, password}
    private final Map<String, String> accountOf = new HashMap<>(); // userId -> account
    private final Map<String, JsonObject> profiles = new HashMap<>();
    private final Set<List<String>> follows = new LinkedHashSet<>(); // [from, to], oldest first
    private final Map<String, JsonObject> pets = new LinkedHashMap<>();
    private final Map<String, Feed> feeds = new LinkedHashMap<>(); // oldest first
    private final List<JsonObject> messages = new ArrayList<>(); // oldest first
    private final Map<String, byte[]> files = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("StubServer listening on 127.0.0.1:5050 and 127.0.0.1:8080");
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        for (int port : new int[] {5050, 8080}) {
            InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
            HttpServer server;
            if (port == 5050) {
                HttpsServer https = HttpsServer.create(address, 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls()));
                server = https;
            } else {
                server = HttpServer.create(address, 0);
            }
            server.createContext("/", stub::handle);
            server.start();
            stub.servers.add(server);
        }
        return stub;
    }

    /** The account service's TLS key and certificate (for www.snsserver.example and www.snsapp.example). */
    private static SSLContext tls() throws IOException {
        try (FileInputStream in = new FileInputStream("stubs/stub-tls.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, "stubserver".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "stubserver".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        int status = 200;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                answer = route(ex.getRequestURI(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
            if (answer == null) {
                status = 404;
                answer = t(NOT_FOUND);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = t(500);
        }
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(out));
            type = type != null ? type : "application/octet-stream";
        } else {
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** A JsonObject answer, the bytes of a download, or null for an unknown path or file. */
    private Object route(URI uri, String contentType, byte[] body) {
        String path = uri.getPath().replaceAll("/+$", "");
        if (path.equals("/italk-ofs/uploadfile")) {
            return upload(contentType, body);
        }
        if (path.equals("/italk-ofs/downloadfile") || path.equals("/ofs/downloadfile")) {
            return files.get(form(uri.getRawQuery()).get("fileId"));
        }
        JsonObject in = parse(body);
        String[] m;
        if (path.equals("/aas/subscriber")) return register(in);
        if (path.equals("/aas/login")) return login(in);
        if (path.equals("/aas/logout")) return r(OK);
        if (path.equals("/aas/resetpasswd")) return resetPassword(in);
        if (path.equals("/sns/v1/user/profile/create")) return createProfile(in);
        if ((m = match(path, "/sns/v1/user/profile/update/([^/]+)")) != null) return updateProfile(m[0], in);
        if ((m = match(path, "/sns/v1/user/profile/([^/]+)")) != null) return viewProfile(m[0]);
        if ((m = match(path, "/sns/v1/user/list_(following|follower)/([^/]+)")) != null) {
            return followList(m[1], m[0].equals("following"));
        }
        if ((m = match(path, "/sns/v1/user/([^/]+)/follow/([^/]+)/([01])")) != null) {
            return follow(m[0], m[1], m[2].equals("1"));
        }
        if (path.equals("/sns/v1/pet/add")) return addPet(in);
        if (path.equals("/sns/v1/pet/update")) return updatePet(in);
        if ((m = match(path, "/sns/v1/pet/delete/([^/]+)")) != null) return t(pets.remove(m[0]) != null ? OK : NOT_FOUND);
        if ((m = match(path, "/sns/v1/pet/list/([^/]+)")) != null) return listPets(m[0]);
        if (path.equals("/sns/v1/feed/add")) return addFeed(in);
        if (path.equals("/sns/v1/feed/list")) return listFeeds(in);
        if ((m = match(path, "/sns/v1/feed/detail/([^/]+)/([^/]+)")) != null) return feedDetail(m[1]);
        if ((m = match(path, "/sns/v1/feed/([^/]+)/comment/([^/]+)")) != null) return comment(m[0], m[1], in);
        if ((m = match(path, "/sns/v1/feed/([^/]+)/like/([^/]+)/([01])")) != null) {
            return like(m[0], m[1], m[2].equals("1"));
        }
        if (path.equals("/sns/v1/message/send")) return sendMessage(in);
        if (path.equals("/sns/v1/message/list")) return listMessages(in);
        return null;
    }

    // Accounts

    private JsonObject register(JsonObject in) {
        String account = str(in, "account");
        String password = str(in, "password");
        if (account == null || password == null) return r(BAD_REQUEST);
        if (accounts.containsKey(account)) return r(400005);
        String userId = newId("");
        accounts.put(account, new String[] {userId, password});
        accountOf.put(userId, account);
        JsonObject out = r(OK);
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("account", account);
        out.add("user", user);
        return out;
    }

    private JsonObject login(JsonObject in) {
        String[] account = accounts.get(str(in, "account"));
        if (account == null) return r(404001);
        if (!account[1].equals(str(in, "password"))) return r(400006);
        JsonObject out = r(OK);
        out.add("profile", profile(account[0], "0"));
        return out;
    }

    private JsonObject resetPassword(JsonObject in) {
        String[] account = accounts.get(str(in, "account"));
        if (account == null) return t(404001);
        if (!account[1].equals(str(in, "oldPasswd"))) return t(400006);
        if (str(in, "newPasswd") == null) return t(BAD_REQUEST);
        account[1] = str(in, "newPasswd");
        return t(OK);
    }

    // Profiles and follows

    private JsonObject createProfile(JsonObject in) {
        String userId = str(in, "userId");
        if (userId == null) return t(BAD_REQUEST);
        JsonObject p = profiles.computeIfAbsent(userId, k -> new JsonObject());
        copy(in, p, PROFILE_KEYS);
        if (!p.has("createTm")) {
            p.addProperty("createTm", num(in, "createTm", now()));
        }
        return t(OK);
    }

    private JsonObject updateProfile(String userId, JsonObject in) {
        JsonObject p = profiles.get(userId);
        if (p == null) return t(304001);
        String nickname = str(in, "nickname");
        for (String other : profiles.keySet()) {
            if (nickname != null && !other.equals(userId) && nickname.equals(nicknameOf(other))) return t(400009);
        }
        copy(in, p, PROFILE_KEYS);
        return t(OK);
    }

    private JsonObject viewProfile(String userId) {
        if (!profiles.containsKey(userId)) return r(304001);
        JsonObject out = r(OK);
        out.add("profile", profile(userId, "0"));
        return out;
    }

    /** P4 (following) or P5 (followers) of userId, newest first; friendType is relative to userId. */
    private JsonObject followList(String userId, boolean following) {
        List<List<String>> edges = new ArrayList<>(follows);
        Collections.reverse(edges);
        JsonArray list = new JsonArray();
        for (List<String> e : edges) {
            if (!e.get(following ? 0 : 1).equals(userId)) continue;
            boolean mutual = follows.contains(List.of(e.get(1), e.get(0)));
            list.add(profile(e.get(following ? 1 : 0), mutual ? "3" : following ? "1" : "2"));
        }
        JsonObject out = r(OK);
        out.add("userList", list);
        return out;
    }

    private JsonObject follow(String userId, String friendUserId, boolean on) {
        if (userId == null || friendUserId == null || userId.equals(friendUserId)) return t(BAD_REQUEST);
        if (on) {
            follows.add(List.of(userId, friendUserId));
        } else {
            follows.remove(List.of(userId, friendUserId));
        }
        return t(OK);
    }

    /** The stored profile with its live counts; the nickname defaults to the account. */
    private JsonObject profile(String userId, String friendType) {
        JsonObject p = profiles.containsKey(userId) ? profiles.get(userId).deepCopy() : new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("nickname", nicknameOf(userId));
        p.addProperty("nickName", nicknameOf(userId));
        if (p.has("createTm")) {
            p.add("creatTm", p.get("createTm"));
        }
        long feedCount = feeds.values().stream().filter(f -> userId.equals(str(f.data, "userId"))).count();
        p.addProperty("feedCount", String.valueOf(feedCount));
        p.addProperty("bookCount", "0");
        p.addProperty("friendType", friendType);
        p.addProperty("following", String.valueOf(follows.stream().filter(e -> e.get(0).equals(userId)).count()));
        p.addProperty("follower", String.valueOf(follows.stream().filter(e -> e.get(1).equals(userId)).count()));
        return p;
    }

    private String nicknameOf(String userId) {
        String nickname = profiles.containsKey(userId) ? str(profiles.get(userId), "nickname") : null;
        return nickname != null ? nickname : accountOf.getOrDefault(userId, userId);
    }

    /** The small user object (O1) nested in posts, comments and messages. */
    private JsonObject user(String userId) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("nickname", nicknameOf(userId));
        if (profiles.containsKey(userId)) {
            copy(profiles.get(userId), user, "imgId");
        }
        return user;
    }

    // Pets

    private JsonObject addPet(JsonObject in) {
        String userId = str(in, "userId");
        if (userId == null) return r(BAD_REQUEST);
        JsonObject pet = new JsonObject();
        pet.addProperty("petId", newId("p"));
        pet.addProperty("userId", userId);
        setPet(pet, in);
        pets.put(pet.get("petId").getAsString(), pet);
        JsonObject out = r(OK);
        out.add("petId", pet.get("petId"));
        return out;
    }

    private JsonObject updatePet(JsonObject in) {
        JsonObject pet = pets.get(str(in, "petId"));
        if (pet == null || !pet.get("userId").getAsString().equals(str(in, "userId"))) return t(NOT_FOUND);
        setPet(pet, in);
        return t(OK);
    }

    /** The request says sex and cid; the pet bean reads petSex and cId: keep both spellings. */
    private static void setPet(JsonObject pet, JsonObject in) {
        copy(in, pet, "petName", "petImgId", "sex", "cid");
        if (str(in, "sex") != null) pet.addProperty("petSex", str(in, "sex"));
        if (str(in, "cid") != null) pet.addProperty("cId", str(in, "cid"));
    }

    private JsonObject listPets(String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject pet : pets.values()) {
            if (pet.get("userId").getAsString().equals(userId)) list.add(pet);
        }
        JsonObject out = r(OK);
        out.add("petList", list);
        return out;
    }

    // Feeds (diary 1, goods 2, topic 3, suggestion 99), comments and likes

    private JsonObject addFeed(JsonObject in) {
        if (str(in, "userId") == null) return r(BAD_REQUEST);
        Feed feed = new Feed();
        feed.data = new JsonObject();
        feed.data.addProperty("feedId", newId("f"));
        copy(in, feed.data, "userId", "petId", "device", "geo", "sourceId", "text", "title");
        feed.data.addProperty("cid", num(in, "cid", 0));
        feed.data.addProperty("tagId", num(in, "tagId", 0));
        feed.data.addProperty("createTm", now());
        feeds.put(feed.data.get("feedId").getAsString(), feed);
        return r(OK);
    }

    /** Posts of one cid (and petId if given) older than timestamp, newest first. */
    private JsonObject listFeeds(JsonObject in) {
        long cid = num(in, "cid", 0);
        long before = num(in, "timestamp", 0);
        long count = num(in, "count", 20);
        String petId = str(in, "petId");
        List<Feed> all = new ArrayList<>(feeds.values());
        Collections.reverse(all);
        JsonArray infos = new JsonArray();
        for (Feed feed : all) {
            if (infos.size() >= count) break;
            if (num(feed.data, "cid", 0) != cid
                    || (petId != null && !petId.equals(str(feed.data, "petId")))
                    || (before > 0 && num(feed.data, "createTm", 0) >= before)) continue;
            JsonObject item = feed.data.deepCopy();
            item.addProperty("isLiked", feed.likers.contains(str(in, "userId")) ? 1 : 0);
            item.addProperty("likeCount", feed.likers.size());
            item.addProperty("commentCount", feed.comments.size());
            item.addProperty("isBooked", 0);
            item.addProperty("bookCount", 0);
            item.add("user", user(str(feed.data, "userId")));
            infos.add(item);
        }
        JsonObject out = r(OK);
        out.add("infos", infos);
        return out;
    }

    private JsonObject feedDetail(String feedId) {
        Feed feed = feeds.get(feedId);
        if (feed == null) return r(NOT_FOUND);
        JsonArray comments = new JsonArray();
        for (int i = feed.comments.size() - 1; i >= 0; i--) {
            JsonObject c = feed.comments.get(i).deepCopy();
            c.add("user", user(str(c, "userId")));
            comments.add(c);
        }
        JsonObject out = r(OK);
        out.add("comments", comments);
        return out;
    }

    private JsonObject comment(String userId, String feedId, JsonObject in) {
        Feed feed = feeds.get(feedId);
        if (feed == null) return r(NOT_FOUND);
        if (userId == null) return r(BAD_REQUEST);
        JsonObject c = new JsonObject();
        c.addProperty("commentId", newId("c"));
        c.addProperty("feedId", feedId);
        c.addProperty("userId", userId);
        copy(in, c, "text", "title", "device", "geo", "replyCommentId", "sourceId");
        c.addProperty("createTm", now());
        feed.comments.add(c);
        return r(OK);
    }

    /** Sets (not toggles) the like of userId on the post. */
    private JsonObject like(String userId, String feedId, boolean on) {
        Feed feed = feeds.get(feedId);
        JsonObject rsp = r(feed == null || userId == null ? NOT_FOUND : OK);
        if (feed != null && userId != null) {
            if (on) {
                feed.likers.add(userId);
            } else {
                feed.likers.remove(userId);
            }
            rsp.addProperty("favorCount", String.valueOf(feed.likers.size()));
        }
        JsonObject out = new JsonObject();
        out.add("likeOrUnlikeRsp", rsp);
        return out;
    }

    // Messages

    private JsonObject sendMessage(JsonObject in) {
        if (str(in, "userId") == null || str(in, "friendUserId") == null) return r(BAD_REQUEST);
        JsonObject m = new JsonObject();
        m.addProperty("msgId", newId("m"));
        copy(in, m, "userId", "friendUserId", "device", "text", "title", "cid");
        m.addProperty("createTm", now());
        messages.add(m);
        JsonObject out = r(OK);
        out.add("feedId", m.get("msgId"));
        return out;
    }

    /**
     * One conversation (with friendUserId) or the whole inbox, newest first. Each message's user is
     * the other party as seen by the requesting user.
     */
    private JsonObject listMessages(JsonObject in) {
        String userId = str(in, "userId");
        if (userId == null) return r(BAD_REQUEST);
        String friend = str(in, "friendUserId");
        long before = num(in, "timestamp", 0);
        long count = num(in, "count", 20);
        JsonArray infos = new JsonArray();
        for (int i = messages.size() - 1; i >= 0 && infos.size() < count; i--) {
            JsonObject m = messages.get(i);
            String from = str(m, "userId");
            String to = str(m, "friendUserId");
            String other = userId.equals(from) ? to : userId.equals(to) ? from : null;
            if (other == null || (friend != null && !friend.equals(other))
                    || (before > 0 && num(m, "createTm", 0) >= before)) continue;
            JsonObject item = m.deepCopy();
            item.add("user", user(other));
            infos.add(item);
        }
        JsonObject out = r(OK);
        out.add("infos", infos);
        return out;
    }

    // Files

    private JsonObject upload(String contentType, byte[] body) {
        byte[] data = firstFilePart(contentType, body);
        JsonObject desc = new JsonObject();
        if (data != null) {
            String id = newId("file");
            files.put(id, data);
            desc.addProperty("id", id);
        }
        JsonObject out = new JsonObject();
        out.addProperty("retCode", data != null ? "10000000" : "10000001");
        out.add("retDesc", desc);
        return out;
    }

    /** The content of the first multipart part that has a file name (else of the first part). */
    private static byte[] firstFilePart(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return null;
        String boundary = "--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        String first = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            if (part.substring(0, head).contains("filename=")) {
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
            first = first != null ? first : content;
        }
        return first != null ? first.getBytes(StandardCharsets.ISO_8859_1) : null;
    }

    // Helpers

    /** Server time in ms, strictly increasing. */
    private long now() {
        lastTm = Math.max(System.currentTimeMillis(), lastTm + 1);
        return lastTm;
    }

    private String newId(String prefix) {
        return prefix + (++lastId);
    }

    /** The groups of a full match, with the literal path segment "null" read as null. */
    private static String[] match(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = "null".equals(m.group(i + 1)) ? null : m.group(i + 1);
        }
        return groups;
    }

    /** The body as a JSON object, else as form fields. */
    private static JsonObject parse(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException e) {
            // not JSON: read it as a form
        }
        JsonObject fields = new JsonObject();
        form(text).forEach(fields::addProperty);
        return fields;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** A value as text; absent, null and "" all give null. Numbers give their digits. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString();
        return s.isEmpty() ? null : s;
    }

    /** A number or numeric string as a long, else def. */
    private static long num(JsonObject o, String key, long def) {
        String s = str(o, key);
        try {
            return s == null ? def : new BigDecimal(s).longValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Copies the keys that have a value, as text. */
    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            String value = str(from, key);
            if (value != null) to.addProperty(key, value);
        }
    }

    /** Envelope R: {"result":{"retCode":code}}. */
    private static JsonObject r(int code) {
        JsonObject out = new JsonObject();
        out.add("result", t(code));
        return out;
    }

    /** Envelope T: {"retCode":code}. */
    private static JsonObject t(int code) {
        JsonObject out = new JsonObject();
        out.addProperty("retCode", code);
        return out;
    }
}
