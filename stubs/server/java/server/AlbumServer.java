/*
 * Stand-in for the app's backend server, which is not part of this project. A small working HTTP
 * server written from the client's code alone (engine/RPCClient, engine/param, engine/res,
 * engine/data, localengine/UploadThread): the SOAP envelope of RPCClient on
 * /userservice/webservice.asmx, and the files that the results name, served back by plain GET.
 * State is in memory; it listens on loopback only.
 *
 * Start alone: java server.AlbumServer <port> [appSecret]   (see README, "Stand-ins").
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AlbumServer {
    public static final String DEFAULT_SECRET = "YOUR_SNSALBUM_APP_SECRET";
    private static final String NS = "http://www.arcsoft.com/UserService/";

    /** Request fields that the client's param classes URL-encode, per operation. */
    private static final Map<String, String[]> ENCODED = new HashMap<>();
    static {
        String[][] e = {{"ArcSoftLogin", "email"}, {"ArcSoftRegister", "email", "firstname", "lastname"},
                {"ReActiveEmail", "email"}, {"ForgetPassword", "email"}, {"CheckWord", "word"},
                {"AccountSyncToArcSoft", "firstname", "lastname", "email", "title", "myimage"},
                {"ArcSoftFeedBack", "version", "email", "subject", "contents"},
                {"UpdatePassword", "oldpwd", "newpwd"}, {"UpdateUserProfile", "fullname", "title"}};
        for (String[] op : e) {
            ENCODED.put(op[0], java.util.Arrays.copyOfRange(op, 1, op.length));
        }
    }
    private static final String[] BANNED = {"fuck", "shit"};

    static class User {
        int id;
        String email = "", password = "", name = "", sex = "M", title = "", icon = "", sns = "";
        boolean first = true, tagged;
        /** Subscribed tag id to its stream-filter state. */
        Map<Integer, Boolean> tags = new LinkedHashMap<>();
    }

    static class Tag {
        int id;
        String name;
        long used;
    }

    static class Track {
        int id, catalog;
        String name, author;
    }

    /** Thrown by a handler to answer with a result code other than 1. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            this.code = code;
        }
    }

    private final HttpServer mHttp;
    private final String mSecret;
    /** One sequence for every id, so ids are positive and grow with time. */
    private int mSeq;
    /** Base URL of the current request, as the client addressed this server. */
    private String mBase;
    private final Map<Integer, User> mUsers = new LinkedHashMap<>();
    private final Map<Integer, Tag> mTags = new LinkedHashMap<>();
    private final Map<Integer, String> mCatalogs = new LinkedHashMap<>();
    private final List<Track> mTracks = new ArrayList<>();
    /** Served files by path; also the chunked uploads in progress ("part:" keys). */
    private final Map<String, ByteArrayOutputStream> mFiles = new HashMap<>();

    /** Listens on loopback; port 0 picks a free one. Requests are handled one at a time. */
    public AlbumServer(int port, String secret) throws IOException {
        mSecret = secret;
        for (String t : new String[] {"Travel", "Family", "Food", "Pets", "Friends", "Nature", "Party", "Sports"}) {
            Tag tag = new Tag();
            tag.id = ++mSeq;
            tag.name = t;
            mTags.put(tag.id, tag);
        }
        String[][] music = {{"Light", "Morning", "Studio A"}, {"Light", "Breeze", "Studio B"}, {"Party", "Dance", "Studio A"}};
        for (String[] m : music) {
            if (!mCatalogs.containsValue(m[0])) {
                mCatalogs.put(mCatalogs.size() + 1, m[0]);
            }
            Track t = new Track();
            t.id = mTracks.size() + 1;
            t.catalog = mCatalogs.size();
            t.name = m[1];
            t.author = m[2];
            mTracks.add(t);
            put("/files/music/" + t.id + ".mp3", silentMp3(t.id * 38));
        }
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/", this::serve);
        mHttp.start();
    }

    public static void main(String[] args) throws IOException {
        AlbumServer s = new AlbumServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_SECRET);
        System.out.println("listening on http://127.0.0.1:" + s.getPort());
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "text/xml; charset=utf-8";
        int status = 200;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            mBase = "http://" + ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath();
            if (path.equalsIgnoreCase("/userservice/webservice.asmx")) {
                out = soap(body);
            } else if (mFiles.containsKey(path)) {
                out = mFiles.get(path).toByteArray();
                type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
            } else {
                out = new byte[0];
                status = 404;
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new byte[0];
            status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One RPC: check the sign, decode the encoded fields, run the operation, wrap its result. */
    private byte[] soap(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element op = firstChild(firstChild(env));
        String api = op.getLocalName();
        String json = text(op, "RequestJson");
        String bytes = text(op, "bytes");
        JsonObject res;
        try {
            need(json != null, -201);
            int at = json.lastIndexOf(",\"sign\":\"");
            need(at > 0 && md5((json.substring(0, at) + "}" + mSecret).getBytes(StandardCharsets.UTF_8))
                    .equalsIgnoreCase(json.substring(at + 9, Math.min(json.length(), at + 41))), -206);
            JsonObject p = JsonParser.parseString(json).getAsJsonObject();
            for (String k : ENCODED.getOrDefault(api, new String[0])) {
                if (p.has(k) && !p.get(k).isJsonNull()) {
                    p.addProperty(k, URLDecoder.decode(p.get(k).getAsString(), "UTF-8"));
                }
            }
            res = handle(api, p, bytes == null ? null : Base64.getMimeDecoder().decode(bytes));
        } catch (Fail e) {
            res = o("code", e.code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = o("code", -202);
        }
        if (!res.has("code")) {
            res.addProperty("code", 1);
        }
        String result = res.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + api + "Response xmlns=\"" + NS + "\"><" + api + "Result>" + result + "</" + api
                + "Result></" + api + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    /** The dispatcher: every operation of the client's protocol, computed from the state above. */
    private JsonObject handle(String api, JsonObject p, byte[] bytes) {
        int v = i(p, "userid");
        switch (api) {
        // accounts and profile
        case "ArcSoftRegister": {
            String email = s(p, "email").trim().toLowerCase(Locale.ROOT);
            need(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), -203);
            need(byEmail(email) == null, -204);
            need(!s(p, "password").isEmpty(), -205);
            User u = newUser(s(p, "firstname").trim());
            u.email = email;
            u.password = s(p, "password");
            return o("userid", u.id, "email", e(u.email));
        }
        case "ArcSoftLogin": {
            User u = byEmail(s(p, "email"));
            need(u != null, -208);
            need(u.password.equals(s(p, "password")), -206);
            JsonObject r = o("userid", u.id, "email", e(u.email), "firstname", e(u.name), "lastname", "",
                    "myimage", url(u.icon), "sex", u.sex);
            return signedIn(u, r);
        }
        case "AccountSyncToArcSoft": {
            String sns = s(p, "source") + ":" + s(p, "userid");
            User u = mUsers.values().stream().filter(x -> x.sns.equals(sns)).findFirst().orElse(null);
            if (u == null) {
                u = newUser("");
                u.sns = sns;
            }
            u.name = s(p, "firstname").isEmpty() ? u.name : s(p, "firstname");
            u.icon = s(p, "myimage").isEmpty() ? u.icon : s(p, "myimage");
            u.sex = s(p, "sex").isEmpty() ? u.sex : s(p, "sex");
            u.email = s(p, "email").isEmpty() ? u.email : s(p, "email").toLowerCase(Locale.ROOT);
            return signedIn(u, o("arcsoftuserid", u.id, "userid", u.id));
        }
        case "ReActiveEmail":
        case "ForgetPassword":
            need(byEmail(s(p, "email")) != null, -208);
            log(api + " for " + s(p, "email"));
            return o();
        case "UpdatePassword": {
            User u = user(v, -213);
            need(u.password.equals(s(p, "oldpwd")), -215);
            need(!s(p, "newpwd").isEmpty(), -205);
            u.password = s(p, "newpwd");
            return o("userid", v);
        }
        case "UpdateUserProfile": {
            User u = user(v, -213);
            u.name = p.has("fullname") ? s(p, "fullname") : u.name;
            u.title = p.has("title") ? s(p, "title") : u.title;
            u.sex = p.has("sex") ? s(p, "sex") : u.sex;
            return o("userid", v);
        }
        case "GetUserInfo": {
            User t = user(i(p, "targetid"), -211);
            return o("targetid", t.id, "userid", v, "username", e(t.name), "title", e(t.title), "iconurl", url(t.icon),
                    "sex", t.sex, "albumnum", 0, "followers", 0, "following", 0, "likes", 0, "followed", 0);
        }
        case "GetProfile": {
            User t = user(v, -213);
            return o("userid", t.id, "username", e(t.name), "iconurl", url(t.icon), "sex", t.sex, "email", e(t.email),
                    "followers", 0, "following", 0, "albumnum", 0, "lists", new JsonArray(), "subjects", new JsonArray());
        }
        case "CheckWord":
            for (String w : BANNED) {
                need(!s(p, "word").toLowerCase(Locale.ROOT).contains(w), -231);
            }
            return o();
        case "ArcSoftUploadPic": {
            User u = user(v, -213);
            ByteArrayOutputStream part = chunk("part:avatar:" + v, i(p, "serial"), bytes);
            JsonObject r = o("userid", v, "serial", s(p, "serial"), "uploadedsize", part.size());
            if (part.size() >= i(p, "totalbytes")) {
                u.icon = "/files/avatar/" + v + "_" + System.currentTimeMillis() + ".jpg";
                mFiles.put(u.icon, mFiles.remove("part:avatar:" + v));
                r.addProperty("url", e(url(u.icon)));
            }
            return r;
        }
        case "ArcSoftFeedBack":
            log("feedback from " + v + " <" + s(p, "email") + ">: " + s(p, "subject") + " " + s(p, "contents"));
            return o();
        case "GetUpgradeInfo":
            // No newer build than the client's is held here: the client reads -211 as "up to date".
            throw new Fail(-211);

        // tags
        case "GetTagsList": {
            List<Tag> all = new ArrayList<>(mTags.values());
            return o("lists", page(all, t -> t.id, s(p, "prexh"), i(p, "nextnum"), t -> tagRow(t, v, false)));
        }
        case "GetTrendingTags": {
            List<Tag> all = new ArrayList<>(mTags.values());
            all.sort(Comparator.comparingLong((Tag t) -> -t.used));
            return o("lists", page(all, t -> t.id, s(p, "prexh"), i(p, "nextnum"), t -> tagRow(t, v, false)));
        }
        case "SearchTags": {
            String q = s(p, "lists").toLowerCase(Locale.ROOT);
            List<Tag> all = mTags.values().stream().filter(t -> t.name.toLowerCase(Locale.ROOT).contains(q))
                    .collect(Collectors.toList());
            return o("lists", page(all, t -> t.id, s(p, "prexh"), i(p, "nextnum"), t -> tagRow(t, v, false)));
        }
        case "QueryTagsInfo":
            return o("lists", rows(ids(s(p, "lists")).stream().map(mTags::get).filter(t -> t != null)
                    .collect(Collectors.toList()), t -> tagRow(t, v, false)));
        case "SaveMyTags":
        case "SubscribeTags": {
            User u = user(v, -213);
            for (int id : ids(s(p, "lists"))) {
                need(mTags.containsKey(id), -211);
                if (api.equals("SaveMyTags") || s(p, "flag").equals("1")) {
                    u.tags.putIfAbsent(id, true);
                } else {
                    u.tags.remove(id);
                }
            }
            u.tagged = true;
            return o("userid", v);
        }
        case "GetMyTagList": {
            User u = user(v, -213);
            return o("userid", v, "lists", rows(new ArrayList<>(u.tags.keySet()), id -> tagRow(mTags.get(id), v, true)));
        }
        case "FilteredTags": {
            User u = user(v, -213);
            for (int id : ids(s(p, "lists"))) {
                need(u.tags.containsKey(id), -211);
                u.tags.put(id, s(p, "flag").equals("1"));
            }
            return o("userid", v);
        }

        // catalogs
        case "GetMusicList": {
            int cat = i(p, "catalogID");
            JsonArray catalogs = new JsonArray();
            mCatalogs.forEach((id, name) -> catalogs.add(o("id", id, "name", e(name))));
            List<Track> all = mTracks.stream().filter(t -> cat == 0 || t.catalog == cat).collect(Collectors.toList());
            JsonArray lists = page(all, t -> t.id, s(p, "preXH"), i(p, "nextNUM"), t -> o("xh", t.id, "catid", t.catalog,
                    "musicname", e(t.name), "author", e(t.author), "url", url(musicPath(t.id)), "thumburl", ""));
            return o("num", lists.size(), "catalogs", catalogs, "lists", lists);
        }
        case "GetMusicByID": {
            int id = i(p, "musicID");
            need(id > 0 && id <= mTracks.size(), -211);
            return o("musicID", id, "url", e(url(musicPath(id))), "md5", e(md5(mFiles.get(musicPath(id)).toByteArray())));
        }
        case "GetThemesList":
            // No "version": the client keeps its bundled themes and templates (none are held here).
            return o("themes", new JsonArray(), "templates", new JsonArray());
        case "GetTemplateList":
            return o("lists", new JsonArray());
        default:
            throw new Fail(-210);
        }
    }

    // ---- state helpers

    private User newUser(String name) {
        User u = new User();
        u.id = ++mSeq;
        u.name = name;
        mUsers.put(u.id, u);
        return u;
    }

    private User byEmail(String email) {
        return mUsers.values().stream().filter(u -> u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private User user(int id, int code) {
        User u = mUsers.get(id);
        need(u != null, code);
        return u;
    }

    /** The common part of a sign-in reply; the first sign-in is reported once. */
    private JsonObject signedIn(User u, JsonObject r) {
        r.addProperty("tags", u.tags.keySet().stream().map(String::valueOf).collect(Collectors.joining(",")));
        r.addProperty("first", u.first ? "1" : "0");
        r.addProperty("tagged", u.tagged ? "1" : "0");
        u.first = false;
        return r;
    }

    private JsonObject tagRow(Tag t, int viewer, boolean filterState) {
        User u = mUsers.get(viewer);
        Boolean sub = u == null ? null : u.tags.get(t.id);
        return o("tagsid", t.id, "name", e(t.name), "thumburl", "", "shareid", 0,
                "checked", sub != null && (!filterState || sub) ? 1 : 0);
    }

    private static String musicPath(int id) {
        return "/files/music/" + id + ".mp3";
    }

    /** Appends one block of a chunked RPC upload; serial 1 starts the file again. */
    private ByteArrayOutputStream chunk(String key, int serial, byte[] bytes) {
        need(bytes != null, -210);
        if (serial <= 1) {
            mFiles.put(key, new ByteArrayOutputStream());
        }
        ByteArrayOutputStream part = mFiles.get(key);
        need(part != null, -301);
        part.writeBytes(bytes);
        return part;
    }

    private void put(String path, byte[] data) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(data);
        mFiles.put(path, b);
    }

    /** Short silent MPEG-1 Layer III: frames of 128 kbit/s at 44.1 kHz whose audio data is all zero. */
    private static byte[] silentMp3(int frames) {
        byte[] b = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            b[f * 417] = (byte) 0xFF;
            b[f * 417 + 1] = (byte) 0xFB;
            b[f * 417 + 2] = (byte) 0x90;
        }
        return b;
    }

    private String url(String path) {
        return path.startsWith("/") ? mBase + path : path;
    }

    private static void log(String s) {
        System.out.println("[AlbumServer] " + s);
    }

    // ---- JSON, paging and encoding helpers

    private static void need(boolean ok, int code) {
        if (!ok) {
            throw new Fail(code);
        }
    }

    /** An object from key/value pairs: every scalar as a string, as the client's classes hold them. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            if (kv[k + 1] instanceof JsonElement) {
                j.add((String) kv[k], (JsonElement) kv[k + 1]);
            } else if (kv[k].equals("code")) {
                j.addProperty("code", (Integer) kv[k + 1]);
            } else {
                j.addProperty((String) kv[k], String.valueOf(kv[k + 1]));
            }
        }
        return j;
    }

    private static <T> JsonArray rows(List<T> items, Function<T, JsonObject> row) {
        JsonArray a = new JsonArray();
        items.forEach(t -> a.add(row.apply(t)));
        return a;
    }

    /**
     * The page after the item whose cursor equals the given one (from the start for "0"), of at
     * most nextNum items; an unknown cursor gives an empty page.
     */
    private static <T> JsonArray page(List<T> all, Function<T, Integer> key, String cursor, int nextNum,
            Function<T, JsonObject> row) {
        int from = 0;
        int c = toInt(cursor);
        if (c != 0) {
            from = all.size();
            for (int k = 0; k < all.size(); k++) {
                if (key.apply(all.get(k)) == c) {
                    from = k + 1;
                }
            }
        }
        int to = Math.min(all.size(), from + (nextNum > 0 ? nextNum : 20));
        return rows(all.subList(Math.min(from, to), to), row);
    }

    private static String s(JsonObject p, String k) {
        JsonElement v = p.get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int i(JsonObject p, String k) {
        return toInt(s(p, k));
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Integer> ids(String list) {
        List<Integer> r = new ArrayList<>();
        for (String id : list.split(",")) {
            if (toInt(id) != 0) {
                r.add(toInt(id));
            }
        }
        return r;
    }

    /** URL-encodes a field that the client's result classes URL-decode. */
    private static String e(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    private static Element firstChild(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                return (Element) c;
            }
        }
        throw new Fail(-201);
    }

    private static String text(Element op, String name) {
        NodeList l = op.getElementsByTagNameNS("*", name);
        return l.getLength() == 0 ? null : l.item(0).getTextContent();
    }
}
