/*
 * Stand-in for the app's backend server, which is not part of this project. A small working HTTP
 * server written from the client's code alone (engine/RPCClient, engine/param, engine/res,
 * engine/data, localengine/UploadThread): the SOAP envelope of RPCClient on
 * /userservice/webservice.asmx, UploadThread's album upload on /ArcOnlinePrint/, and the files
 * that the results name, served back by plain GET.
 * State is in memory; it listens on loopback only.
 *
 * Start alone: java server.AlbumServer <port> [appSecret [version package.apk]]   (see README,
 * "Stand-ins"); a version and a package file make it offer that build as an update.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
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
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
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
                {"UpdatePassword", "oldpwd", "newpwd"}, {"UpdateUserProfile", "fullname", "title"},
                {"Share_All", "title", "tags", "content", "sns", "receiver"}, {"SMSShareLog", "content", "receiver"},
                {"DoComment", "nickname", "email", "comment"}, {"DoFlag", "email", "nickname", "contents"},
                {"DoRepost", "towhere"}, {"FindWhips", "name"}};
        for (String[] op : e) {
            ENCODED.put(op[0], Arrays.copyOfRange(op, 1, op.length));
        }
    }
    private static final String[] BANNED = {"fuck", "shit"};

    static class User {
        int id;
        String email = "", password = "", name = "", sex = "M", title = "", icon = "", sns = "";
        /** The code of the activation link mailed to a new account; empty once it is opened. */
        String activation = "";
        boolean first = true, tagged;
        /** Subscribed tag id to its stream-filter state. */
        Map<Integer, Boolean> tags = new LinkedHashMap<>();
        /** The private friends list (who sees albums shared to friends) and the SNS ids invited. */
        Set<Integer> friends = new LinkedHashSet<>();
        Set<String> invited = new HashSet<>();
        /** The last message id read in the messages tab, and the last one reported by the poll. */
        int read, notified;
    }

    static class Message {
        int id, to, type, actor, share;
        String msg, date;
    }

    static class Tag {
        int id;
        String name;
        long used;
    }

    static class Album {
        int id, owner, dir, music, views, w = 640, h = 640;
        String title = "", content = "", token = "", verify = "", date = "", sound = "", record;
        boolean pub = true, toFriend, done;
        List<Integer> tags = new ArrayList<>();
        /** User to the time of the like, in the order of liking. */
        Map<Integer, Long> likes = new LinkedHashMap<>();
        /** User to flag id. */
        Map<Integer, Integer> flags = new HashMap<>();
        Set<Integer> favorites = new HashSet<>(), subscribers = new HashSet<>();
    }

    static class Comment {
        int id, share, author, parent;
        String text, date;
    }

    static class Track {
        int id, catalog;
        String name, author;
    }

    /** A template package offered for download, named by the Id of its style.xml. */
    static class Template {
        String guid, name, theme;
    }

    /** Thrown by a handler to answer with a result code other than 1. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            this.code = code;
        }
    }

    private HttpServer mHttp;
    private int mPort;
    private final String mSecret;
    /** One sequence for every id, so ids are positive and grow with time. */
    private int mSeq;
    /** Base URL of the current request, as the client addressed this server. */
    private String mBase;
    private final Map<Integer, User> mUsers = new LinkedHashMap<>();
    private final Map<Integer, Tag> mTags = new LinkedHashMap<>();
    private final Map<Integer, String> mCatalogs = new LinkedHashMap<>();
    private final List<Track> mTracks = new ArrayList<>();
    /** The offered templates by guid, and the themes that group them, by name, with their ids. */
    private final Map<String, Template> mTemplates = new LinkedHashMap<>();
    private final Map<String, Integer> mThemes = new LinkedHashMap<>();
    private final Map<Integer, Album> mAlbums = new LinkedHashMap<>();
    private final Map<Integer, Comment> mComments = new LinkedHashMap<>();
    /** Follow edges {follower, followed}, oldest first. */
    private final List<int[]> mFollows = new ArrayList<>();
    private final List<Message> mMessages = new ArrayList<>();
    /** The build offered as an update, whose package is served at upgradePath(); null for none. */
    private String mUpgradeVersion;
    /** Served files by path; also the chunked uploads in progress ("part:" keys). */
    private final Map<String, ByteArrayOutputStream> mFiles = new HashMap<>();
    /** Whether a new account must open the link mailed to it before it signs in. */
    private boolean mActivation;
    /** What the server did that a client can't read back: mails sent, feedback, reports. */
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<>());

    /** Listens on loopback; port 0 picks a free one. Requests are handled one at a time. */
    public AlbumServer(int port, String secret) throws IOException {
        mSecret = secret;
        // Tags, catalogs and tracks are fixed seeds made at start; the tracks are silent and the
        // covers one colour each, unlike a live catalog of real music.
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
            put("/files/music/" + t.id + ".jpg", cover(0x336699 * t.id));
        }
        listen(port);
    }

    private void listen(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/", this::serve);
        mHttp.start();
        mPort = mHttp.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        AlbumServer s = new AlbumServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_SECRET);
        if (args.length > 3) {
            s.offerUpgrade(args[2], java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[3])));
        }
        System.out.println("listening on http://127.0.0.1:" + s.getPort());
    }

    public int getPort() {
        return mPort;
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** Back after a stop: listens again on the same port, with the state that it had. */
    public void restart() throws IOException {
        listen(mPort);
    }

    /**
     * Offers a build for download: GetUpgradeInfo then answers a client older than version with
     * it, the package's address, MD5 and size.
     */
    public synchronized void offerUpgrade(String version, byte[] apk) {
        mUpgradeVersion = version;
        put(upgradePath(), apk);
    }

    /**
     * Offers a template package: a zip of the template's folder, its style.xml naming it (the
     * root's Id) and its first project giving its name. GetThemesList then lists it under the
     * theme, at a version that changes with each template offered.
     */
    public synchronized void offerTemplate(String theme, byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().equals("style.xml")) {
                    Element style = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(in.readAllBytes())).getDocumentElement();
                    Template t = new Template();
                    t.guid = style.getAttribute("Id");
                    t.name = ((Element) style.getElementsByTagName("Project").item(0)).getAttribute("Name");
                    t.theme = theme;
                    mTemplates.put(t.guid, t);
                    mThemes.putIfAbsent(theme, ++mSeq);
                    put(templatePath(t), zip);
                    return;
                }
            }
        } catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
            throw new IOException(e);
        }
        throw new IOException("no style.xml in the template package");
    }

    private static String templatePath(Template t) {
        return "/files/templates/" + t.guid + ".zip";
    }

    private String upgradePath() {
        return "/files/update/" + mUpgradeVersion + ".apk";
    }

    /** Whether the dotted version a is later than b: 1.10 after 1.9, 1.0.1 after 1.0. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = (k < x.length ? toInt(x[k]) : 0) - (k < y.length ? toInt(y[k]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    /** From now on, new accounts sign in only once the activation link mailed to them is opened. */
    public void setActivationRequired(boolean on) {
        mActivation = on;
    }

    /** The log so far: mails sent ("mail to <address>: <text>"), feedback and reports. */
    public List<String> log() {
        return new ArrayList<>(mLog);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "text/xml; charset=utf-8";
        int status = 200;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            mBase = "http://" + ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath();
            if (path.equalsIgnoreCase("/userservice/webservice.asmx")) {
                out = soap(body);
            } else if (path.toLowerCase(Locale.ROOT).startsWith("/arconlineprint/")) {
                out = order(path.substring(16).toLowerCase(Locale.ROOT), query(ex.getRequestURI().getRawQuery()), body);
            } else if (path.equals("/a") && mAlbums.containsKey(toInt(query(ex.getRequestURI().getRawQuery()).getOrDefault("id", "")))) {
                Album a = mAlbums.get(toInt(query(ex.getRequestURI().getRawQuery()).get("id")));
                out = ("<html><body><h1>" + a.title.replace("<", "&lt;") + "</h1><img src=\"" + url(dir(a) + a.dir + ".jpg")
                        + "\"></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/activate/")) {
                // the link in the activation mail
                String code = path.substring(10);
                User u = mUsers.values().stream().filter(x -> x.activation.equals(code)).findFirst().orElse(null);
                if (u != null && !code.isEmpty()) {
                    u.activation = "";
                }
                out = ("<html><body>" + (u == null ? "Unknown link" : "Activated") + "</body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (mFiles.containsKey(path)) {
                out = mFiles.get(path).toByteArray();
                type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".mp3") ? "audio/mpeg"
                        : path.endsWith(".aac") ? "audio/aac" : "application/octet-stream";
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
            if (mActivation) {
                u.activation = md5((u.id + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
                // Nothing is mailed: the address and activation link go only to the log and
                // standard output, and log() is how a test reads the link back.
                log("mail to " + u.email + ": activate at " + url("/activate/" + u.activation));
            }
            return o("userid", u.id, "email", e(u.email));
        }
        case "ArcSoftLogin": {
            User u = byEmail(s(p, "email"));
            need(u != null, -208);
            need(!u.password.isEmpty() && u.password.equals(s(p, "password")), -206);
            need(u.activation.isEmpty(), -214);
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
        case "ReActiveEmail": {
            User u = byEmail(s(p, "email"));
            need(u != null, -208);
            need(!u.activation.isEmpty(), -210);
            log("mail to " + u.email + ": activate at " + url("/activate/" + u.activation));
            return o();
        }
        case "ForgetPassword": {
            User u = byEmail(s(p, "email"));
            need(u != null, -208);
            // Only logged: no reset link or new password is made, so the account keeps its old
            // password.
            log("mail to " + u.email + ": reset the password of " + u.name);
            return o();
        }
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
                    "sex", t.sex, "albumnum", albums(a -> a.owner == t.id, v).size(), "followers", followers(t.id).size(),
                    "following", following(t.id).size(), "likes", liked(t.id).size(), "followed", follows(v, t.id) ? 1 : 0);
        }
        case "GetProfile": {
            User t = user(v, -213);
            List<Album> own = albums(a -> a.owner == v, v);
            return o("userid", t.id, "username", e(t.name), "iconurl", url(t.icon), "sex", t.sex, "email", e(t.email),
                    "followers", followers(v).size(), "following", following(v).size(), "albumnum", own.size(),
                    "lists", rows(own, a -> albumRow(a, v)),
                    "subjects", new JsonArray());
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
            log("feedback from " + v + " on " + s(p, "version") + " <" + s(p, "email") + ">: " + s(p, "subject") + " " + s(p, "contents"));
            return o();
        case "GetUpgradeInfo": {
            // -211: nothing later than the client's version is offered, which it reads as "up to date"
            need(mUpgradeVersion != null && newer(mUpgradeVersion, s(p, "version")), -211);
            byte[] apk = file(upgradePath());
            return o("latestversion", e(mUpgradeVersion), "downloadurl", e(url(upgradePath())), "filemd5", md5(apk),
                    "sizemb", apk.length / 1048576f, "upgradeinstructions", "", "adddate", "");
        }

        // album lists, newest first unless said otherwise
        case "GetWhipStream": {
            User u = mUsers.get(v);
            boolean all = u == null || !(s(p, "switch4following") + s(p, "switch4friends") + s(p, "switch4interests")).contains("1");
            boolean following = s(p, "switch4following").equals("1"), friends = s(p, "switch4friends").equals("1");
            boolean interests = s(p, "switch4interests").equals("1");
            return albumList(albums(a -> all || a.owner == v || following && follows(v, a.owner)
                    || friends && u.friends.contains(a.owner)
                    || interests && a.pub && a.tags.stream().anyMatch(t -> Boolean.TRUE.equals(u.tags.get(t))), v), p, v);
        }
        case "GetHotShareList_V2":
        case "GetPopularList":
            return albumList(hot(v), p, v);
        case "GetMyShareList_V2":
            return albumList(albums(a -> a.owner == i(p, "targetid"), v), p, v);
        case "GetMyLikedList":
            return albumList(liked(v), p, v);
        case "FindWhips": {
            String q = s(p, "name").toLowerCase(Locale.ROOT);
            p.add("preshareid", p.get("prexh"));
            return albumList(albums(a -> a.pub && (a.title + "\n" + a.content + "\n" + tagNames(a) + "\n"
                    + mUsers.get(a.owner).name).toLowerCase(Locale.ROOT).contains(q), v), p, v);
        }
        case "GetTag2WhipsList":
            return albumList(albums(a -> a.tags.contains(i(p, "tagsid")), v), p, v);

        // one album
        case "GetShareInfo4Size": {
            Album a = album(p, v);
            a.views++;
            JsonObject r = albumRow(a, v);
            JsonArray sizes = new JsonArray();
            for (String size : s(p, "size").split(",")) {
                sizes.add(o("size", size.trim(), "w", a.w, "h", a.h, "preurl", url(dir(a)),
                        "thumburl", url(dir(a) + "thumbnail.jpg"), "picfiles", pictures(a)));
            }
            r.add("lists", sizes);
            r.addProperty("tofriend", a.toFriend ? "1" : "0");
            return r;
        }
        case "GetShareInfo": {
            Album a = album(p, v);
            a.views++;
            JsonObject info = albumRow(a, v);
            info.remove("thumburl");
            for (int k = 1; k <= 4; k++) {
                info.add("picfiles" + k, pictures(a));
            }
            User u = mUsers.get(a.owner);
            info.add("authorinfo", o("userid", u.id, "nickname", e(u.name), "sex", u.sex, "iconurl", url(u.icon),
                    "followed", info.get("followed"), "albumnum", albums(x -> x.owner == u.id, v).size()));
            info.add("comments", rows(comments(a), this::commentRow));
            return o("info", info);
        }
        case "DoLike":
        case "DoFavorite":
        case "SubscribeCommentNotify": {
            Album a = album(p, v);
            user(v, -213);
            boolean on = s(p, "flag").equals("1");
            if (api.equals("DoLike") && on) {
                if (a.likes.putIfAbsent(v, System.nanoTime()) == null) {
                    message(a.owner, 1, v, a, name(v) + " liked your whip \"" + a.title + "\"");
                }
            } else if (api.equals("DoLike")) {
                a.likes.remove(v);
            } else if (on) {
                (api.equals("DoFavorite") ? a.favorites : a.subscribers).add(v);
            } else {
                (api.equals("DoFavorite") ? a.favorites : a.subscribers).remove(v);
            }
            return o("shareid", a.id, "userid", v);
        }
        case "DoFlag": {
            Album a = album(p, v);
            need(!a.flags.containsKey(v), -216);
            a.flags.put(v, ++mSeq);
            log("album " + a.id + " flagged by " + v + ": " + s(p, "contents"));
            return o("shareid", a.id, "flagid", mSeq);
        }
        case "DoRepost": {
            Album a = album(p, v);
            user(v, -213);
            Album c = newAlbum(v);
            c.dir = a.dir;
            c.title = a.title;
            c.content = a.content;
            c.tags = new ArrayList<>(a.tags);
            c.music = a.music;
            c.sound = a.sound;
            c.w = a.w;
            c.h = a.h;
            c.done = true;
            c.date = now();
            log("album " + a.id + " reposted by " + v + " to " + s(p, "towhere"));
            return o("shareid", a.id, "newshareid", c.id);
        }
        case "Share_All": {
            Album a = mAlbums.get(i(p, "shareid"));
            need(a != null && a.done, -211);
            // whoever sees an album may post it to their networks; only its owner edits it
            boolean edit = p.has("title") || p.has("content") || p.has("tags") || s(p, "whip").matches("[01]");
            need(a.owner == v || !edit && visible(a, v), -210);
            a.title = p.has("title") ? s(p, "title") : a.title;
            a.content = p.has("content") ? s(p, "content") : a.content;
            if (p.has("tags")) {
                a.tags = new ArrayList<>();
                for (String name : s(p, "tags").split(",")) {
                    Tag t = tag(name.replace("#", "").trim());
                    if (t != null && !a.tags.contains(t.id)) {
                        a.tags.add(t.id);
                    }
                }
            }
            a.pub = s(p, "whip").equals("0") || s(p, "whip").equals("1") ? s(p, "whip").equals("1") : a.pub;
            a.toFriend = p.has("ToFriend") && a.owner == v ? s(p, "ToFriend").equals("1") : a.toFriend;
            log("album " + a.id + " shared to sns [" + s(p, "sns") + "] facebook=" + s(p, "facebook") + " twitter=" + s(p, "twitter")
                    + " qq=" + s(p, "qq") + " txweibo=" + s(p, "txweibo") + " sina=" + s(p, "sina") + " mail=" + s(p, "receiver"));
            return o("shareid", a.id);
        }
        case "Share_Cancel": {
            Album a = mAlbums.get(i(p, "shareid"));
            need(a != null, -211);
            need(a.owner == v, -210);
            mAlbums.remove(a.id);
            mComments.values().removeIf(c -> c.share == a.id);
            mMessages.removeIf(m -> m.share == a.id);
            return o("shareid", a.id, "userid", v);
        }
        case "SMSShareLog":
            log("sms from " + v + " to " + s(p, "receiver") + ": " + s(p, "content"));
            return o();
        case "UploadFile": {
            Album a = mAlbums.get(i(p, "shareid"));
            need(a != null, -211);
            need(bytes != null && md5(bytes).equalsIgnoreCase(s(p, "md5")), -300);
            ByteArrayOutputStream part = chunk("part:record:" + a.id, i(p, "serial"), bytes);
            if (part.size() >= i(p, "totalbytes")) {
                a.record = "/files/album/" + a.id + "/" + s(p, "filename");
                mFiles.put(a.record, mFiles.remove("part:record:" + a.id));
            }
            return o("shareid", a.id, "serial", s(p, "serial"), "uploadedsize", part.size(), "filename", e(s(p, "filename")));
        }
        case "CompleteUploadNotify": {
            Album a = mAlbums.get(i(p, "shareid"));
            need(a != null, -211);
            need(a.record != null, -303);
            a.sound = a.record;
            a.record = null;
            // the voice as the first page's sound, its length in seconds at 128 kbit/s
            JsonArray sounds = new JsonArray();
            sounds.add(o("pageid", 0, "len", file(a.sound).length / 16000,
                    "videofile", a.sound.substring(a.sound.lastIndexOf('/') + 1)));
            put(soundList(a), sounds.toString().getBytes(StandardCharsets.UTF_8));
            return o();
        }

        // comments
        case "DoComment": {
            Album a = album(p, v);
            user(v, -213);
            need(!s(p, "comment").isEmpty(), -210);
            Comment c = new Comment();
            c.id = ++mSeq;
            c.share = a.id;
            c.author = v;
            c.parent = i(p, "parentcommentid");
            need(c.parent == 0 || mComments.containsKey(c.parent), -211);
            c.text = s(p, "comment");
            c.date = now();
            mComments.put(c.id, c);
            message(a.owner, 2, v, a, name(v) + " commented on your whip \"" + a.title + "\": " + c.text);
            if (c.parent != 0) {
                message(mComments.get(c.parent).author, 15, v, a, name(v) + " replied to your comment: " + c.text);
            }
            return o("commentid", c.id, "commentnum", comments(a).size(), "commentdate", c.date, "shareid", a.id, "userid", v);
        }
        case "GetWhipComment": {
            Album a = album(p, v);
            List<Comment> all = comments(a);
            JsonArray l = page(all, c -> c.id, s(p, "precommentid"), i(p, "nextnum"), this::commentRow);
            return o("num", l.size(), "totalnum", all.size(), "shareid", a.id, "userid", v, "lists", l);
        }
        case "DeleteComment": {
            Comment c = mComments.get(i(p, "commentid"));
            need(c != null, -211);
            need(c.author == v, -210);
            mComments.remove(c.id);
            return o("commentid", c.id, "shareid", c.share, "commentnum",
                    mComments.values().stream().filter(x -> x.share == c.share).count());
        }

        // following and people
        case "SetFollowing": {
            user(v, -213);
            User t = user(i(p, "friendid"), -211);
            need(t.id != v, -210);
            if (!s(p, "flag").equals("1")) {
                mFollows.removeIf(f -> f[0] == v && f[1] == t.id);
            } else if (!follows(v, t.id)) {
                mFollows.add(new int[] {v, t.id});
                message(t.id, 3, v, null, name(v) + " started following you");
            }
            return o("userid", v, "friendscount", following(v).size());
        }
        case "GetFollowing": {
            User t = user(i(p, "targetid"), -211);
            JsonObject r = userList(s(p, "type").equals("1") ? followers(t.id) : following(t.id), p, v, true);
            r.addProperty("targetid", String.valueOf(t.id));
            return r;
        }
        case "GetSuggestedList": {
            List<User> all = people(u -> !follows(v, u.id), v);
            all.sort(Comparator.comparingInt(u -> -followers(u.id).size()));
            return userList(all, p, v, false);
        }
        case "FindFriendsByName": {
            String q = s(p, "name").trim().toLowerCase(Locale.ROOT);
            need(!q.isEmpty(), -210);
            return userList(people(u -> u.name.toLowerCase(Locale.ROOT).contains(q), v), p, v, false);
        }
        case "FindFriendsByEmails": {
            List<String> mails = Arrays.stream(s(p, "emaillist").toLowerCase(Locale.ROOT).split(",")).map(String::trim)
                    .collect(Collectors.toList());
            List<User> all = people(u -> !u.email.isEmpty() && mails.contains(u.email), v);
            p.addProperty("nextnum", all.size());
            return userList(all, p, v, false);
        }
        case "GetFBFriends":
        case "GetSinaWeiboFriends":
        case "GetTXWeiboFriends": {
            // The SNS itself is out of reach: its friends here are the users who signed in with it.
            String source = api.equals("GetFBFriends") ? "2:" : api.equals("GetSinaWeiboFriends") ? "6:" : "5:";
            JsonObject r = userList(people(u -> u.sns.startsWith(source), v), p, v, false);
            r.addProperty(api.equals("GetFBFriends") ? "authid" : "partneruserid", s(p, api.equals("GetFBFriends") ? "authid" : "partneruserid"));
            return r;
        }
        case "InviteFriends":
            user(v, -213).invited.add(s(p, "friends"));
            log("invite from " + v + " to " + s(p, "friends") + " (type " + s(p, "type") + ")");
            return o();
        case "AddFriends":
        case "DelFriends": {
            User u = user(v, -213);
            for (int id : ids(s(p, "lists"))) {
                need(mUsers.containsKey(id) && id != v, -211);
                if (api.equals("AddFriends")) {
                    u.friends.add(id);
                } else {
                    u.friends.remove(id);
                }
            }
            return o();
        }
        case "GetFriendsList":
            return userList(user(v, -213).friends.stream().map(mUsers::get).collect(Collectors.toList()), p, v, false);

        // activity messages, newest first
        case "GetActivityList": {
            User u = mUsers.get(v);
            List<Message> all = messages(v, 0);
            int unread = messages(v, u == null ? 0 : u.read).size();
            if (u != null && toInt(s(p, "preaid")) == 0 && !all.isEmpty()) {
                u.read = all.get(0).id;
                u.notified = Math.max(u.notified, u.read);
            }
            JsonArray l = page(all, m -> m.id, s(p, "preaid"), i(p, "nextnum"), this::messageRow);
            return o("newcount", unread, "num", l.size(), "lists", l);
        }
        case "GetNewActivity_V2": {
            User u = mUsers.get(v);
            List<Message> fresh = u == null ? new ArrayList<>() : messages(v, Math.max(u.read, u.notified));
            if (!fresh.isEmpty()) {
                u.notified = fresh.get(0).id;
            }
            return o("num", fresh.size(), "lists", rows(fresh, this::messageRow));
        }

        // tags
        case "GetTagsList": {
            List<Tag> all = new ArrayList<>(mTags.values());
            JsonArray l = page(all, t -> t.id, s(p, "prexh"), i(p, "nextnum"), t -> tagRow(t, v, false));
            if (s(p, "hottag").equals("1") && toInt(s(p, "prexh")) == 0) {
                // Explore's first page opens with the hot albums' tile (the client shows its first
                // cell as that), under the cover of the hottest album.
                Album top = hot(v).stream().findFirst().orElse(null);
                JsonArray withHot = new JsonArray();
                withHot.add(o("tagsid", 0, "name", "Hot", "thumburl", top == null ? "" : url(dir(top) + "thumbnail.jpg"),
                        "shareid", top == null ? 0 : top.id, "checked", 0));
                withHot.addAll(l);
                l = withHot;
            }
            return o("lists", l);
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
                    "musicname", e(t.name), "author", e(t.author), "url", url(musicPath(t.id)), "thumburl", url("/files/music/" + t.id + ".jpg")));
            return o("num", lists.size(), "catalogs", catalogs, "lists", lists);
        }
        case "GetMusicByID": {
            int id = i(p, "musicID");
            need(id > 0 && id <= mTracks.size(), -211);
            return o("musicID", id, "url", e(url(musicPath(id))), "md5", e(md5(mFiles.get(musicPath(id)).toByteArray())));
        }
        case "GetThemesList": {
            if (mTemplates.isEmpty()) {
                // No "version": the client keeps its bundled themes and templates.
                return o("themes", new JsonArray(), "templates", new JsonArray());
            }
            JsonArray themes = new JsonArray();
            mThemes.forEach((name, id) -> themes.add(o("id", id, "name", e(name), "tagname", e(name), "musiccatalog",
                    mCatalogs.keySet().iterator().next(), "tguids", mTemplates.values().stream()
                            .filter(t -> t.theme.equals(name)).map(t -> t.guid).collect(Collectors.joining(",")))));
            // the bundled themes are version 1
            return o("version", 1 + mTemplates.size(), "themes", themes, "templates", rows(new ArrayList<>(mTemplates.values()),
                    t -> o("guid", t.guid, "tguid", t.guid, "name", e(t.name), "musicid", mTracks.get(0).id,
                            "md5", md5(file(templatePath(t))), "url", url(templatePath(t)))));
        }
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
        Album cover = albums(a -> a.pub && a.tags.contains(t.id), viewer).stream().findFirst().orElse(null);
        return o("tagsid", t.id, "name", e(t.name), "thumburl", cover == null ? "" : url(dir(cover) + "thumbnail.jpg"),
                "shareid", cover == null ? 0 : cover.id,
                "checked", sub != null && (!filterState || sub) ? 1 : 0);
    }

    private String name(int id) {
        return mUsers.get(id).name;
    }

    private boolean follows(int follower, int followed) {
        return mFollows.stream().anyMatch(f -> f[0] == follower && f[1] == followed);
    }

    /** The users the user follows, the last followed first. */
    private List<User> following(int user) {
        return edges(f -> f[0] == user, 1);
    }

    /** The users following the user, the last one first. */
    private List<User> followers(int user) {
        return edges(f -> f[1] == user, 0);
    }

    private List<User> edges(Predicate<int[]> filter, int end) {
        List<User> l = mFollows.stream().filter(filter).map(f -> mUsers.get(f[end])).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    /** The users other than the viewer that pass the filter. */
    private List<User> people(Predicate<User> filter, int viewer) {
        return mUsers.values().stream().filter(u -> u.id != viewer && filter.test(u)).collect(Collectors.toList());
    }

    /**
     * A page of user rows (both the find and the follow lists read them), xh being the place in
     * the whole list. isfriend: on the viewer's friends list, or in the follow lists following
     * each other.
     */
    private JsonObject userList(List<User> all, JsonObject p, int viewer, boolean mutual) {
        User me = mUsers.get(viewer);
        List<Integer> at = IntStream.rangeClosed(1, all.size()).boxed().collect(Collectors.toList());
        JsonArray l = page(at, k -> k, s(p, "prexh"), i(p, "nextnum"), k -> {
            User u = all.get(k - 1);
            String partner = u.sns.substring(u.sns.indexOf(':') + 1);
            // whipuser 0: someone on the app, whom the client offers to follow (not 0: to invite)
            boolean friend = mutual ? follows(viewer, u.id) && follows(u.id, viewer) : me != null && me.friends.contains(u.id);
            return o("xh", k, "userid", u.id, "username", e(u.name), "iconurl", url(u.icon), "sex", u.sex, "title", u.title,
                    "albumnum", albums(a -> a.owner == u.id, viewer).size(), "followers", followers(u.id).size(),
                    "following", following(u.id).size(), "followed", follows(viewer, u.id) ? 1 : 0, "isfriend", friend ? 1 : 0,
                    "issystem", 0, "partneruserid", partner, "whipuser", 0,
                    "invited", me != null && me.invited.contains(partner) && !partner.isEmpty() ? 1 : 0);
        });
        return o("num", l.size(), "totalnum", all.size(), "userid", viewer, "lists", l);
    }

    /** A message to a user about another user's action; none about one's own. */
    private void message(int to, int type, int actor, Album a, String text) {
        if (to != actor) {
            Message m = new Message();
            m.id = ++mSeq;
            m.to = to;
            m.type = type;
            m.actor = actor;
            m.share = a == null ? 0 : a.id;
            m.msg = text;
            m.date = now();
            mMessages.add(m);
        }
    }

    /** The user's messages after the given id, newest first. */
    private List<Message> messages(int to, int after) {
        List<Message> l = mMessages.stream().filter(m -> m.to == to && m.id > after).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    /** A message row with its actor, and the album's cover when it is about one. */
    private JsonObject messageRow(Message m) {
        User u = mUsers.get(m.actor);
        Album a = mAlbums.get(m.share);
        return o("aid", m.id, "type", m.type, "shareid", m.share, "date", m.date, "msg", e(m.msg), "userid", u.id,
                "username", e(u.name), "sex", u.sex, "iconurl", url(u.icon), "title", e(a == null ? "" : a.title),
                "thumburl", a == null ? "" : e(url(dir(a) + "thumbnail.jpg")), "preurl", a == null ? "" : e(url(dir(a))),
                "picfiles", a == null ? new JsonArray() : pictures(a), "w", a == null ? 0 : a.w, "h", a == null ? 0 : a.h,
                "sizeratio", "", "pagecount", 1, "isbutterfly", 0);
    }

    /** Whether the viewer may see the album: uploaded, and public, the viewer's own or shared to the viewer. */
    private boolean visible(Album a, int viewer) {
        return a.done && (a.pub || a.owner == viewer || a.toFriend && mUsers.get(a.owner).friends.contains(viewer));
    }

    /** The albums the viewer may see that pass the filter, newest first. */
    private List<Album> albums(Predicate<Album> filter, int viewer) {
        List<Album> l = mAlbums.values().stream().filter(a -> visible(a, viewer) && filter.test(a)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    /** The public albums, the most liked first, then the most viewed. */
    private List<Album> hot(int viewer) {
        List<Album> hot = albums(a -> a.pub, viewer);
        hot.sort(Comparator.comparingInt((Album a) -> -a.likes.size()).thenComparingInt(a -> -a.views));
        return hot;
    }

    /** The albums the user liked, the last liked first. */
    private List<Album> liked(int user) {
        List<Album> l = albums(a -> a.likes.containsKey(user), user);
        l.sort(Comparator.comparingLong(a -> -a.likes.get(user)));
        return l;
    }

    private Album album(JsonObject p, int viewer) {
        Album a = mAlbums.get(i(p, "shareid"));
        need(a != null && visible(a, viewer), -211);
        return a;
    }

    private Album newAlbum(int owner) {
        Album a = new Album();
        a.id = ++mSeq;
        a.dir = a.id;
        a.owner = owner;
        mAlbums.put(a.id, a);
        return a;
    }

    private List<Comment> comments(Album a) {
        List<Comment> l = mComments.values().stream().filter(c -> c.share == a.id).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    /** The tag of that name, made when it is new; null for an empty name. */
    private Tag tag(String name) {
        if (name.isEmpty()) {
            return null;
        }
        Tag t = mTags.values().stream().filter(x -> x.name.equalsIgnoreCase(name)).findFirst().orElse(null);
        if (t == null) {
            t = new Tag();
            t.id = ++mSeq;
            t.name = name;
            mTags.put(t.id, t);
        }
        t.used = System.nanoTime();
        return t;
    }

    private String tagNames(Album a) {
        return a.tags.stream().map(id -> mTags.get(id).name).collect(Collectors.joining(","));
    }

    /** The album's web page, the link that users share: the client reads the id after its '='. */
    private String link(Album a) {
        return url("/a?id=" + a.id);
    }

    private static String dir(Album a) {
        return "/files/album/" + a.dir + "/";
    }

    /** The album's one picture: the share file, which the upload names after the order. */
    private JsonArray pictures(Album a) {
        JsonArray l = new JsonArray();
        l.add(o("u", a.dir + ".jpg", "w", a.w, "h", a.h));
        return l;
    }

    private JsonObject albumList(List<Album> all, JsonObject p, int viewer) {
        JsonArray l = page(all, a -> a.id, s(p, "preshareid"), i(p, "nextnum"), a -> albumRow(a, viewer));
        return o("num", l.size(), "totalnum", all.size(), "lists", l);
    }

    /** An album as the lists and the detail screen read it, with the viewer's flags. */
    private JsonObject albumRow(Album a, int viewer) {
        User u = mUsers.get(a.owner);
        return o("shareid", a.id, "title", e(a.title), "content", e(a.content), "tags", e(tagNames(a)), "date", a.date,
                "url", link(a), "sizeratio", "", "w", a.w, "h", a.h, "picfiles", pictures(a),
                "thumburl", url(dir(a) + "thumbnail.jpg"), "preurl", url(dir(a)), "pagecount", 1,
                "likenum", a.likes.size(), "commentnum", comments(a).size(), "viewnum", a.views,
                "liked", a.likes.containsKey(viewer) ? 1 : 0, "flaged", a.flags.containsKey(viewer) ? 1 : 0,
                "followed", follows(viewer, a.owner) ? 1 : 0, "ispublic", a.pub ? 1 : 0, "isbutterfly", 0,
                "music", a.music > 0 && a.music <= mTracks.size() ? url(musicPath(a.music)) : "", "sound", url(a.sound),
                "soundlist", sounds(a),
                "soundlistinfo", a.sound.isEmpty() ? "" : url(soundList(a)), "video", "", "videoinfo", "",
                "userid", u.id, "username", e(u.name), "sex", u.sex, "iconurl", url(u.icon),
                "albumnum", albums(x -> x.owner == u.id, viewer).size());
    }

    /** The album's voice files: its recorded voice, if it has one. */
    private JsonArray sounds(Album a) {
        JsonArray l = new JsonArray();
        if (!a.sound.isEmpty()) {
            l.add(url(a.sound));
        }
        return l;
    }

    /** The JSON file that tells which page each voice file belongs to, beside the voice. */
    private static String soundList(Album a) {
        return a.sound.substring(0, a.sound.lastIndexOf('/') + 1) + "soundlist.json";
    }

    /** A comment; a reply names the comment it answers, others the album. */
    private JsonObject commentRow(Comment c) {
        User u = mUsers.get(c.author);
        Comment parent = mComments.get(c.parent);
        User target = mUsers.get(parent == null ? mAlbums.get(c.share).owner : parent.author);
        return o("commentid", c.id, "content", e(c.text), "date", c.date, "authorid", u.id, "authorname", e(u.name),
                "sex", u.sex, "iconurl", url(u.icon), "parentid", parent == null ? 0 : parent.id,
                "targetid", parent == null ? c.share : parent.id,
                "targetname", e(parent == null ? mAlbums.get(c.share).title : target.name), "targeticon", url(target.icon));
    }

    /**
     * UploadThread's album upload: an order (WapShare), each file in chunks (WapFilesize,
     * WapFileUploader), then the album made from them (WapCompleteOrder). Small XML replies.
     */
    private byte[] order(String step, Map<String, String> q, byte[] body) {
        Album a = mAlbums.get(toInt(q.getOrDefault("OrderId", "")));
        String name = q.getOrDefault("FileName", "");
        String xml;
        if (step.equals("wapshare.aspx")) {
            String tk = q.getOrDefault("tk", ""), verify = q.getOrDefault("VerifyCode", "");
            a = mAlbums.values().stream().filter(x -> x.token.equals(tk) && x.verify.equalsIgnoreCase(verify))
                    .findFirst().orElse(null);
            User u = mUsers.get(toInt(q.getOrDefault("UserID", "")));
            if (a == null && u != null) {
                a = newAlbum(u.id);
                a.token = tk;
                a.verify = verify;
                a.title = q.getOrDefault("PrjName", "");
                a.music = toInt(q.getOrDefault("MID", ""));
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            xml = a == null ? "<Share><Code>0</Code></Share>" : "<Share><Code>" + (a.done ? 2 : 1) + "</Code><OrderId>" + a.id
                    + "</OrderId><ServerDate>" + f.format(new Date()) + "</ServerDate><ShareID>" + a.id + "</ShareID><URL>"
                    + link(a) + "</URL></Share>";
        } else if (a != null && step.equals("wapcompleteorder.aspx")) {
            boolean ok = md5(file(dir(a) + a.id + ".jpg")).equalsIgnoreCase(a.verify);
            if (ok && !a.done) {
                a.done = true;
                a.date = now();
                for (String pic : new String[] {dir(a) + "thumbnail.jpg", dir(a) + a.id + ".jpg"}) {
                    try {
                        BufferedImage img = ImageIO.read(new ByteArrayInputStream(file(pic)));
                        if (img != null) {
                            a.w = img.getWidth();
                            a.h = img.getHeight();
                        }
                    } catch (IOException e) {
                        log("not an image: " + pic);
                    }
                }
            }
            xml = "<CompleteOrderNotify><Code>" + (ok ? 1 : 0) + "</Code>" + (ok ? "<OrderId id=\"" + a.id + "\"/>" : "")
                    + "</CompleteOrderNotify>";
        } else if (a == null || a.done) {
            xml = "<R><Code>0</Code></R>";
        } else if (step.equals("wapfilesize.aspx")) {
            byte[] b = file(dir(a) + name);
            xml = "<R><Code>1</Code><Size>" + b.length + "</Size><md5>" + md5(b) + "</md5></R>";
        } else if (step.equals("wapfileuploader.aspx")) {
            // The chunk is kept only when its MD5 matches; IsFirst starts the file again.
            boolean ok = md5(body).equalsIgnoreCase(q.getOrDefault("md5", ""));
            if (ok) {
                if (!"0".equals(q.get("IsFirst")) || !mFiles.containsKey(dir(a) + name)) {
                    mFiles.put(dir(a) + name, new ByteArrayOutputStream());
                }
                mFiles.get(dir(a) + name).writeBytes(body);
            }
            xml = "<R><Code>" + (ok ? 1 : 0) + "</Code></R>";
        } else {
            xml = "<R><Code>0</Code></R>";
        }
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
    }

    private byte[] file(String path) {
        ByteArrayOutputStream b = mFiles.get(path);
        return b == null ? new byte[0] : b.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : (raw == null ? "" : raw).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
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

    /** A track's cover: a small JPEG of one colour. */
    private static byte[] cover(int rgb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private String url(String path) {
        return path.startsWith("/") ? mBase + path : path;
    }

    private void log(String s) {
        mLog.add(s);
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
