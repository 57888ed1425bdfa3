/*
 * Stand-in for the app's backend, which can't be had here: the HTTP API (form POSTs under /v1/...,
 * answered with {result, data, error:{msg}}), the media service (/MediaServer/service/FileService,
 * AvatarService and the stored files) and, through ImServer, the IM server. Everything
 * is kept in memory and every answer is computed from that state. The book-club posts, the help
 * page, the contact address, the share base URL and the current app version come from
 * stubs/server/data.json, where "{base}" stands for this server's own http://host:port.
 * The SMS gateway is stood in for by a line "SMS to <phone>: code <code>" on stdout.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {

    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final int PAGE_SIZE = 10;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Endpoints that need no live token (they are called before login). */
    private static final List<String> NO_AUTH = Arrays.asList("verifycodes/regist", "verifycodes/reset_passwd",
            "users/regist", "users/login", "users/verifycode/reset_passwd",
            "configs/code");

    static class User {
        int uid;
        String phone = "", passwd = "", nick = "", sex = "", signature = "", smallAvatar = "", largeAvatar = "";
        Double lat, lng;
    }

    static class Book {
        int id, owner, status;
        String name = "", author = "", cover = "", remark = "";
        List<String> imgs = new ArrayList<>();
        Double lat, lng;
        long created;
        boolean active = true;
    }

    static class Req {
        int id, pid, from, to, book, type, status = -1;
        long created;
    }

    static class Hist {
        int uid;
        String cover, name, action;
        long date;
    }

    static class Code {
        String phone, purpose, code;
        long expiry;
        boolean used;
    }

    static class Stored {
        byte[] bytes;
        String type;
    }

    /** A failure answered as {result:0, error:{msg}}. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** Form fields in arrival order (duplicates kept). */
    static class Form {
        final List<String[]> pairs = new ArrayList<>();

        String get(String k) {
            for (String[] p : pairs) if (p[0].equals(k)) return p[1];
            return "";
        }

        String last(String k) {
            String v = "";
            for (String[] p : pairs) if (p[0].equals(k)) v = p[1];
            return v;
        }

        boolean has(String k) {
            for (String[] p : pairs) if (p[0].equals(k)) return true;
            return false;
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<Code> codes = new ArrayList<>();
    private final Map<Integer, Book> books = new LinkedHashMap<>();
    private final Map<Integer, Req> reqs = new LinkedHashMap<>();
    private final List<Hist> history = new ArrayList<>();
    private final Map<String, Stored> files = new ConcurrentHashMap<>();
    private int nextUid = 1001, nextBook = 1, nextReq = 1, nextFile = 1;
    private final Random random = new Random();

    private JsonObject data;
    private String host, base, mediaBase;
    private HttpServer api, media;
    private ImServer im;
    private ExecutorService pool;

    private StubServer() {
    }

    /** Starts the HTTP API, the media service and the IM server; a port of 0 picks a free one. */
    public static StubServer start(String host, int httpPort, int mediaPort, int imPort) {
        StubServer s = new StubServer();
        try {
            s.host = host;
            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-http");
                t.setDaemon(true);
                return t;
            });
            s.api = HttpServer.create(new InetSocketAddress(host, httpPort), 50);
            s.media = HttpServer.create(new InetSocketAddress(host, mediaPort), 50);
            s.base = "http://" + host + ":" + s.api.getAddress().getPort();
            s.mediaBase = "http://" + host + ":" + s.media.getAddress().getPort();
            s.data = s.loadData();
            s.api.createContext("/", ex -> s.serve(ex, true));
            s.media.createContext("/", ex -> s.serve(ex, false));
            s.api.setExecutor(s.pool);
            s.media.setExecutor(s.pool);
            s.api.start();
            s.media.start();
            s.im = new ImServer(s, host, imPort);
            log("started: api " + s.base + "/v1/, media " + s.mediaBase + "/MediaServer/service, im " + host + ":"
                    + s.im.port());
            return s;
        } catch (IOException e) {
            s.stop();
            throw new UncheckedIOException(e);
        }
    }

    /** http://host:httpPort (the API lives under /v1/). */
    public String getBaseUrl() {
        return base;
    }

    /** The latest SMS verify code sent to this phone (as written to the log), or null. */
    public synchronized String lastVerifyCode(String phone) {
        for (int i = codes.size() - 1; i >= 0; i--) if (codes.get(i).phone.equals(phone)) return codes.get(i).code;
        return null;
    }

    /** Sets the version code settings/newversion offers as the newest; gives the one it replaces. */
    public synchronized int setVersionCode(int code) {
        int old = data.getAsJsonObject("version").get("code").getAsInt();
        data.getAsJsonObject("version").addProperty("code", code);
        return old;
    }

    public void stop() {
        if (im != null) im.close();
        if (api != null) api.stop(0);
        if (media != null) media.stop(0);
        if (pool != null) pool.shutdownNow();
        log("stopped");
    }

    public static void main(String[] args) throws InterruptedException {
        start("127.0.0.1", 8189, 8080, 6222);
        Thread.currentThread().join();
    }

    static void log(String s) {
        System.out.println("[stubserver] " + s);
    }

    private JsonObject loadData() throws IOException {
        File f = new File(System.getProperty("stubs.dir", "stubs"), "server/data.json");
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return json(text.replace("{base}", base)).getAsJsonObject();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange ex, boolean isApi) {
        try {
            String path = ex.getRequestURI().getPath();
            if (isApi && path.startsWith("/v1/") && !path.startsWith("/v1/infos/page/")) {
                answerApi(ex, path.substring(4));
            } else if (isApi) {
                servePage(ex, path);
            } else {
                mediaService(ex, path);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parseUrlEncoded(String s, Form f) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            f.pairs.add(new String[]{URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8)});
        }
    }

    private void answerApi(HttpExchange ex, String ep) throws IOException {
        Form f = new Form();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), f);
        String method = ex.getRequestMethod();
        if (method.equals("POST")) {
            parseUrlEncoded(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
        }
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            Object d = call(ep, method, f);
            env.put("result", 1);
            env.put("data", d);
            env.put("error", null);
        } catch (Fail e) {
            env.put("result", 0);
            env.put("error", m("code", 0, "msg", e.getMessage()));
        }
        log(method + " /v1/" + ep + " -> " + env.get("result") + (env.get("result").equals(0) ? " " + errMsg(env) : ""));
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static String errMsg(Map<String, Object> env) {
        return String.valueOf(((Map<?, ?>) env.get("error")).get("msg"));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static JsonElement json(String s) {
        return new JsonParser().parse(s);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** sign = md5("k1=v1&...&key=SIGN_KEY") over every field but sign, sorted by key (stable). */
    private static void checkSign(Form f) {
        List<String[]> ps = new ArrayList<>();
        for (String[] p : f.pairs) if (!p[0].equals("sign")) ps.add(p);
        ps.sort(Comparator.comparing(p -> p[0]));
        StringBuilder sb = new StringBuilder();
        for (String[] p : ps) sb.append(p[0]).append('=').append(p[1]).append('&');
        sb.append("key=").append(SIGN_KEY);
        if (!md5(sb.toString()).equals(f.get("sign"))) throw new Fail("签名错误");
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Double dbl(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static <T> List<T> page(List<T> all, Form f) {
        int p = Math.max(1, num(f.get("page"), 1));
        int from = Math.min(all.size(), (p - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String fmt(String pattern, long t) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    // ------------------------------------------------------------------ state used by the IM server

    /** The uid if this token was issued to it by an HTTP login, else -1. */
    synchronized int uidForToken(String uid, String token) {
        Integer u = tokens.get(token);
        return u != null && String.valueOf(u).equals(uid) ? u : -1;
    }

    synchronized boolean userExists(int uid) {
        return users.containsKey(uid);
    }

    // ------------------------------------------------------------------ API

    private synchronized Object call(String ep, String method, Form f) {
        if (method.equals("GET")) {
            // GETs carry the DES-signed D params, which are not checked.
            if (ep.equals("settings/newversion")) return data.getAsJsonObject("version");
            throw new Fail("请使用POST");
        }
        checkSign(f);
        User me = null;
        if (!NO_AUTH.contains(ep)) {
            Integer uid = tokens.get(f.last("token"));
            if (uid == null || !String.valueOf(uid).equals(f.get("uid"))) throw new Fail("请重新登录");
            me = users.get(uid);
        }
        switch (ep) {
            case "verifycodes/regist":
            case "verifycodes/reset_passwd": {
                String phone = f.get("phone").trim();
                boolean regist = ep.endsWith("regist");
                if (!phone.matches("\\d{11}")) throw new Fail("请输入正确的手机号");
                if (regist && byPhone(phone) != null) throw new Fail("该手机号已注册");
                if (!regist && byPhone(phone) == null) throw new Fail("该手机号未注册");
                Code c = new Code();
                c.phone = phone;
                c.purpose = regist ? "regist" : "reset";
                c.code = String.format("%06d", random.nextInt(1000000));
                c.expiry = System.currentTimeMillis() + 10 * 60 * 1000;
                codes.add(c);
                System.out.println("SMS to " + phone + ": code " + c.code);
                return m();
            }
            case "users/regist": {
                String phone = f.get("phone").trim();
                if (byPhone(phone) != null) throw new Fail("该手机号已注册");
                useCode(phone, "regist", f.get("verifycode"));
                User u = newUser();
                u.phone = phone;
                u.passwd = f.get("passwd");
                u.nick = "书友" + phone.substring(phone.length() - 4);
                return self(u, issue(u));
            }
            case "users/login": {
                User u = byPhone(f.get("username").trim());
                if (u == null || !u.passwd.equalsIgnoreCase(f.get("passwd"))) throw new Fail("用户名或密码错误");
                return self(u, issue(u));
            }
            case "users/logout":
                tokens.remove(f.last("token"));
                return m();
            case "users/verifycode/reset_passwd": {
                String phone = f.get("phone").trim();
                User u = byPhone(phone);
                if (u == null) throw new Fail("该手机号未注册");
                useCode(phone, "reset", f.get("code"));
                u.passwd = f.get("passwd");
                tokens.values().removeIf(v -> v == u.uid);
                return m();
            }
            case "users/simple_info": {
                User u = users.get(num(f.get("user_id"), 0));
                if (u == null) throw new Fail("用户不存在");
                Map<String, Object> r = pub(u);
                if (u == me) r.put("phone", u.phone);
                return r;
            }
            case "users/update_info": {
                JsonObject d;
                try {
                    d = json(f.get("data")).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Fail("参数错误");
                }
                if (d.has("nick")) me.nick = d.get("nick").getAsString();
                if (d.has("signature")) me.signature = d.get("signature").getAsString();
                if (d.has("sex")) me.sex = d.get("sex").getAsString();
                if (d.has("small_avatar")) me.smallAvatar = d.get("small_avatar").getAsString();
                if (d.has("large_avatar")) me.largeAvatar = d.get("large_avatar").getAsString();
                Map<String, Object> r = pub(me);
                r.put("phone", me.phone);
                return r;
            }
            case "configs/code": {
                JsonObject configs = data.getAsJsonObject("configs");
                List<Object> out = new ArrayList<>();
                try {
                    for (JsonElement c : json(f.get("code")).getAsJsonArray()) {
                        String k = c.getAsString();
                        if (configs.has(k)) out.add(m("code", k, "value", configs.get(k).getAsString()));
                    }
                } catch (RuntimeException e) {
                    throw new Fail("参数错误");
                }
                return out;
            }
            case "books/add": {
                Book b = new Book();
                b.id = nextBook++;
                b.owner = me.uid;
                b.created = System.currentTimeMillis();
                b.lat = me.lat;
                b.lng = me.lng;
                fill(b, f);
                books.put(b.id, b);
                hist(me.uid, b, "发布");
                return m("book_id", b.id);
            }
            case "books/update": {
                Book b = book(f);
                if (b.owner != me.uid) throw new Fail("只能修改自己的书籍");
                fill(b, f);
                return m();
            }
            case "books/detail_info": {
                Book b = book(f);
                User o = users.get(b.owner);
                List<Object> imgs = new ArrayList<>();
                for (String u : b.imgs) imgs.add(m("url", u));
                return m("book_id", b.id, "user_id", b.owner, "user_name", o.nick, "vartar", o.smallAvatar,
                        "name", b.name, "author", b.author, "cover_url", b.cover, "status", b.status,
                        "remark", b.remark, "distance", distance(gps(me), b), "brief_imgs", imgs);
            }
            case "books/list/user": {
                int uid = num(f.get("user_id"), 0);
                List<Book> list = new ArrayList<>();
                for (Book b : books.values()) if (b.active && b.owner == uid) list.add(0, b);
                return items(gps(me), page(list, f));
            }
            case "books/near/list":
                return items(from(me, f), page(near(me, f, false), f));
            case "books/near": {
                Map<Integer, List<Book>> byOwner = new LinkedHashMap<>();
                for (Book b : near(me, f, true)) byOwner.computeIfAbsent(b.owner, k -> new ArrayList<>()).add(b);
                List<Object> out = new ArrayList<>();
                double[] from = from(me, f);
                for (List<Book> list : byOwner.values()) {
                    Book first = list.get(0);
                    User o = users.get(first.owner);
                    double[] at = pos(first);
                    out.add(m("user_id", o.uid, "user_name", o.nick, "small_avatar", o.smallAvatar,
                            "distance", distance(from, first), "lat", at[0], "lng", at[1], "count", list.size(),
                            "name", first.name, "cover_url", first.cover, "books", items(from, list)));
                }
                return out;
            }
            case "lbs/upload_gps": {
                boolean legacy = ep.startsWith("user/");
                Double lat = dbl(f.get("lat")), lng = dbl(f.get(legacy ? "lon" : "lng"));
                if (lat == null || lng == null) throw new Fail("位置信息错误");
                me.lat = lat;
                me.lng = lng;
                return legacy ? "" : m();
            }
            case "search/keyword": {
                String key = f.get("keywords").trim();
                List<Book> found = new ArrayList<>();
                List<Object> people = new ArrayList<>();
                if (!key.isEmpty()) {
                    for (Book b : books.values()) {
                        if (b.active && (b.name.contains(key) || b.author.contains(key))) found.add(0, b);
                    }
                    if (num(f.get("page"), 1) <= 1) {
                        for (User u : users.values()) {
                            if (u.nick.contains(key)) {
                                people.add(m("user_id", u.uid, "user_name", u.nick, "small_avatar", u.smallAvatar));
                            }
                        }
                    }
                }
                return m("book_list", items(gps(me), page(found, f)), "user_list", people);
            }
            case "books/exchange/request":
                return request(me, f);
            case "books/rquest/get_list":
            case "books/rquest/list":
            case "books/rquest/send_list": {
                boolean sent = ep.endsWith("send_list");
                int bookId = num(f.get("book_id"), 0);
                List<Req> list = new ArrayList<>();
                for (Req r : reqs.values()) {
                    if ((sent ? r.from : r.to) == me.uid && (bookId == 0 || r.book == bookId)) list.add(0, r);
                }
                List<Object> out = new ArrayList<>();
                for (Req r : page(list, f)) out.add(reqItem(r, sent));
                return out;
            }
            case "books/exchange/confirm":
                return confirm(me, f);
            case "books/share_history": {
                List<Hist> mine = new ArrayList<>();
                for (Hist h : history) if (h.uid == me.uid) mine.add(0, h);
                Map<String, List<Object>> years = new LinkedHashMap<>();
                for (Hist h : page(mine, f)) {
                    years.computeIfAbsent(fmt("yyyy", h.date), k -> new ArrayList<>()).add(
                            m("cover_url", h.cover, "name", h.name, "date", fmt("MM-dd", h.date), "action", h.action));
                }
                List<Object> out = new ArrayList<>();
                years.forEach((y, list) -> out.add(m("year", y, "books", list)));
                return out;
            }
            case "infos/list": {
                JsonArray posts = data.getAsJsonArray("posts");
                List<Object> all = new ArrayList<>();
                for (int i = 0; i < posts.size(); i++) {
                    JsonObject p = posts.get(i).getAsJsonObject();
                    all.add(m("info_id", i + 1, "title", str(p, "title"), "brief", str(p, "brief"),
                            "picture", str(p, "picture"), "detail_url", base + "/v1/infos/page/" + (i + 1)));
                }
                return page(all, f);
            }
            default:
                throw new Fail("接口不存在");
        }
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    private User newUser() {
        User u = new User();
        u.uid = nextUid++;
        users.put(u.uid, u);
        return u;
    }

    private void useCode(String phone, String purpose, String code) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            Code c = codes.get(i);
            if (c.phone.equals(phone) && c.purpose.equals(purpose) && !c.used
                    && c.expiry > System.currentTimeMillis() && c.code.equals(code.trim())) {
                c.used = true;
                return;
            }
        }
        throw new Fail("验证码错误或已过期");
    }

    private String issue(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.uid);
        return t;
    }

    private static Map<String, Object> pub(User u) {
        return m("uid", String.valueOf(u.uid), "nick", u.nick, "sex", u.sex, "signature", u.signature,
                "small_avatar", u.smallAvatar, "large_avatar", u.largeAvatar, "jid", u.uid + "@ai", "isfriend", 0);
    }

    private static Map<String, Object> self(User u, String token) {
        Map<String, Object> r = pub(u);
        r.put("token", token);
        r.put("phone", u.phone);
        return r;
    }

    private Book book(Form f) {
        Book b = books.get(num(f.get("book_id"), 0));
        if (b == null) throw new Fail("书籍不存在");
        return b;
    }

    /** Sets the book fields the form carries; a missing cover_url / brief_imgs keeps the old value. */
    private static void fill(Book b, Form f) {
        if (f.has("name")) b.name = f.get("name").trim();
        if (f.has("author")) b.author = f.get("author").trim();
        if (f.has("share_type")) b.status = num(f.get("share_type"), 2);
        if (f.has("remark")) b.remark = f.get("remark").trim();
        if (f.has("cover_url")) b.cover = f.get("cover_url");
        if (f.has("brief_imgs")) {
            List<String> imgs = new ArrayList<>();
            try {
                for (JsonElement e : json(f.get("brief_imgs")).getAsJsonArray()) {
                    imgs.add(e.getAsJsonObject().get("url").getAsString());
                }
            } catch (RuntimeException e) {
                throw new Fail("图片参数错误");
            }
            b.imgs = imgs;
        }
    }

    private void hist(int uid, Book b, String action) {
        Hist h = new Hist();
        h.uid = uid;
        h.cover = b.cover;
        h.name = b.name;
        h.action = action;
        h.date = System.currentTimeMillis();
        history.add(h);
    }

    /** A book's position: its owner's last gps, else where it was added; null if neither is known. */
    private double[] pos(Book b) {
        User o = users.get(b.owner);
        if (o.lat != null && o.lng != null) return new double[]{o.lat, o.lng};
        if (b.lat != null && b.lng != null) return new double[]{b.lat, b.lng};
        return null;
    }

    static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, h)));
    }

    /** The caller's last gps, or null. */
    private static double[] gps(User me) {
        return me == null || me.lat == null || me.lng == null ? null : new double[]{me.lat, me.lng};
    }

    /** Where a nearby search stands: its own (lat,lng), else the caller's gps. */
    private double[] origin(User me, Form f) {
        Double lat = dbl(f.get("lat")), lng = dbl(f.get("lng"));
        return lat != null && lng != null ? new double[]{lat, lng} : gps(me);
    }

    /** Where a nearby answer measures distance from: the caller's gps, else (before the first upload) the search's position. */
    private double[] from(User me, Form f) {
        double[] gps = gps(me);
        return gps != null ? gps : origin(me, f);
    }

    /** Whole metres from a position to the book; 0 when either is unknown. */
    private long distance(double[] from, Book b) {
        double[] at = pos(b);
        if (from == null || at == null) return 0;
        return Math.round(haversine(from, at));
    }

    /** Active books within max_distance of (lat,lng) (or the caller's gps), nearest first. */
    private List<Book> near(User me, Form f, boolean placedOnly) {
        double[] at = origin(me, f);
        Double maxD = dbl(f.get("max_distance"));
        double max = maxD == null ? 3000 : maxD;
        List<Book> list = new ArrayList<>();
        Map<Book, Double> dist = new HashMap<>();
        for (Book b : books.values()) {
            if (!b.active) continue;
            double[] p = pos(b);
            if (p == null && (at != null || placedOnly)) continue;
            double d = at == null || p == null ? 0 : haversine(at, p);
            if (d <= max) {
                list.add(0, b);
                dist.put(b, d);
            }
        }
        list.sort(Comparator.comparing(dist::get));
        return list;
    }

    private List<Object> items(double[] from, List<Book> list) {
        List<Object> out = new ArrayList<>();
        for (Book b : list) {
            out.add(m("book_id", b.id, "user_id", b.owner, "user_name", users.get(b.owner).nick, "name", b.name,
                    "author", b.author, "cover_url", b.cover, "remark", b.remark, "status", b.status,
                    "distance", distance(from, b)));
        }
        return out;
    }

    private Object request(User me, Form f) {
        int tuid = num(f.get("tuid"), 0), pid = num(f.get("pid"), 0), type = num(f.get("type"), -1);
        Book b = book(f);
        Req parent = null;
        if (pid == 0) {
            if (!b.active || b.owner != tuid) throw new Fail("这本书已不属于对方");
            if (b.owner == me.uid) throw new Fail("不能请求自己的书");
            if (!(type == 1 && b.status == 0) && !(type == 0 && b.status == 1)) throw new Fail("这本书暂不交换或赠送");
            for (Req r : reqs.values()) {
                if (r.from == me.uid && r.book == b.id && r.pid == 0 && r.status == -1) {
                    throw new Fail("你已发送过请求，请等待对方确认");
                }
            }
        } else {
            parent = reqs.get(pid);
            if (parent == null || parent.to != me.uid) throw new Fail("请求不存在");
            if (parent.status != -1) throw new Fail("该请求已处理");
            if (!b.active || b.owner != parent.from || b.owner != tuid) throw new Fail("这本书已不属于对方");
            type = 1;
        }
        Req r = new Req();
        r.id = nextReq++;
        r.pid = pid;
        r.from = me.uid;
        r.to = tuid;
        r.book = b.id;
        r.type = type;
        r.created = System.currentTimeMillis();
        reqs.put(r.id, r);
        if (parent != null) parent.status = 0;
        im.push(tuid, "<message type='notify' from='ai' to='" + tuid + "@ai' id='n" + r.id + "'><type>req_notify</type><msg>"
                + ImServer.esc(me.nick + message(r, false)) + "</msg><reqid>" + r.id + "</reqid></message>");
        return m("req_id", r.id);
    }

    private String message(Req r, boolean sent) {
        String book = "《" + books.get(r.book).name + "》";
        if (r.pid != 0) return sent ? "挑选了对方的" + book + "与其交换" : "挑选了你的" + book + "与你交换";
        if (r.type == 1) return sent ? "想用书换对方的" + book : "想用书换你的" + book;
        return sent ? "想要对方赠送的" + book : "想要你赠送的" + book;
    }

    private Object reqItem(Req r, boolean sent) {
        User o = users.get(sent ? r.to : r.from);
        return m("req_id", r.id, "fuid", o.uid, "user_name", o.nick, "small_avatar", o.smallAvatar,
                "datetime", fmt("yyyy-MM-dd HH:mm", r.created), "message", (sent ? "我" : o.nick) + message(r, sent),
                "status", r.status, "flag", r.pid != 0 ? 1 : 0, "type", r.type, "book_id", r.book);
    }

    private Object confirm(User me, Form f) {
        Req r = reqs.get(num(f.get("req_id"), 0));
        if (r == null || r.to != me.uid) throw new Fail("请求不存在");
        if (r.status != -1) throw new Fail("该请求已处理");
        Req parent = r.pid != 0 ? reqs.get(r.pid) : null;
        if (num(f.get("flag"), 0) == 1) {
            r.status = 1;
            if (parent != null) parent.status = 1;
            return m();
        }
        Book b = books.get(r.book);
        if (parent != null) {
            // the requester agrees to the book the owner picked: the two books change hands
            Book theirs = books.get(parent.book);
            if (!b.active || !theirs.active || b.owner != me.uid || theirs.owner != r.from) {
                throw new Fail("书籍信息已变化");
            }
            hist(me.uid, b, "已交换");
            hist(r.from, theirs, "已交换");
            b.owner = r.from;
            theirs.owner = me.uid;
            b.status = 2;
            theirs.status = 2;
            parent.status = 0;
            ignoreOthers(r, b.id, theirs.id);
        } else if (r.type == 0) {
            if (!b.active || b.owner != me.uid) throw new Fail("书籍信息已变化");
            hist(me.uid, b, "赠出");
            b.owner = r.from;
            b.status = 2;
            hist(r.from, b, "获赠");
            ignoreOthers(r, b.id, b.id);
        }
        r.status = 0;
        return m();
    }

    private void ignoreOthers(Req done, int book1, int book2) {
        for (Req x : reqs.values()) {
            if (x != done && x.id != done.pid && x.status == -1 && (x.book == book1 || x.book == book2)) x.status = 2;
        }
    }

    private JsonObject post(int id) {
        JsonArray posts = data.getAsJsonArray("posts");
        return id >= 1 && id <= posts.size() ? posts.get(id - 1).getAsJsonObject() : null;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    // ------------------------------------------------------------------ pages the client opens

    private void servePage(HttpExchange ex, String path) throws IOException {
        String html = null;
        if (path.startsWith("/v1/infos/page/")) {
            JsonObject p = post(num(path.substring(15), 0));
            if (p != null) {
                html = html(str(p, "title"), "<p><small>" + ImServer.esc(str(p, "datetime")) + "</small></p>"
                        + (str(p, "picture").isEmpty() ? "" : "<img src='" + str(p, "picture") + "' width='100%'>")
                        + paragraphs(str(p, "content")));
            }
        } else if (path.equals("/help.html")) {
            JsonObject h = data.getAsJsonObject("help");
            html = html(str(h, "title"), paragraphs(str(h, "text")));
        } else if (path.startsWith("/share/")) {
            synchronized (this) {
                Book b = books.get(num(path.substring(7), 0));
                if (b != null) {
                    StringBuilder sb = new StringBuilder();
                    if (!b.cover.isEmpty()) sb.append("<img src='").append(b.cover).append("' width='60%'>");
                    sb.append("<p>作者：").append(ImServer.esc(b.author)).append("</p><p>书主：")
                            .append(ImServer.esc(users.get(b.owner).nick)).append("</p>").append(paragraphs(b.remark));
                    for (String u : b.imgs) sb.append("<img src='").append(u).append("' width='30%'> ");
                    html = html("《" + b.name + "》", sb.toString());
                }
            }
        } else if (path.startsWith("/download/")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(data.getAsJsonObject("version").toString().getBytes(StandardCharsets.UTF_8));
            }
            send(ex, 200, "application/vnd.android.package-archive", bos.toByteArray());
            return;
        } else if (path.startsWith("/pictures/")) {
            // a plain coloured picture for the book-club posts, drawn from the file name
            BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
            g.fillRect(0, 0, 320, 200);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            send(ex, 200, "image/png", bos.toByteArray());
            return;
        }
        if (html == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + ImServer.esc(title) + "</title></head><body><h2>" + ImServer.esc(title) + "</h2>"
                + body + "</body></html>";
    }

    private static String paragraphs(String text) {
        StringBuilder sb = new StringBuilder();
        for (String p : text.split("\n")) if (!p.trim().isEmpty()) sb.append("<p>").append(ImServer.esc(p)).append("</p>");
        return sb.toString();
    }

    // ------------------------------------------------------------------ media service

    private void mediaService(HttpExchange ex, String path) throws IOException {
        String svc = "/MediaServer/service/";
        if (path.startsWith("/files/")) {
            Stored s = files.get(path.substring(7));
            if (s == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, s.type, s.bytes);
        } else if (path.equals(svc + "FileService") || path.equals(svc + "AvatarService")) {
            Map<String, String> fields = new HashMap<>();
            Object[] file = multipart(ex.getRequestBody().readAllBytes(),
                    nz(ex.getRequestHeaders().getFirst("Content-Type")), fields);
            if (file == null) {
                send(ex, 400, "text/plain; charset=utf-8", "no file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String fname = nz(fields.get("filename"));
            if (fname.isEmpty()) fname = (String) file[0];
            String large = store(fname, (byte[]) file[1]);
            log("POST " + path + " uid=" + fields.get("uid") + " -> " + large);
            if (path.endsWith("FileService")) {
                send(ex, 200, "text/plain; charset=utf-8", large.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String small = large;
            BufferedImage img = ImageIO.read(new ByteArrayInputStream((byte[]) file[1]));
            if (img != null) {
                double k = Math.min(1.0, 200.0 / Math.max(img.getWidth(), img.getHeight()));
                int w = Math.max(1, (int) (img.getWidth() * k)), h = Math.max(1, (int) (img.getHeight() * k));
                BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = t.createGraphics();
                g.drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
                g.dispose();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ImageIO.write(t, "png", bos);
                small = store("small_" + fname.replaceAll("\\.[^.]*$", "") + ".png", bos.toByteArray());
            }
            send(ex, 200, "application/json; charset=utf-8",
                    GSON.toJson(m("result", 1, "data", m("small", small, "large", large))).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String store(String name, byte[] bytes) {
        String safe;
        synchronized (this) {
            safe = (nextFile++) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        }
        Stored s = new Stored();
        s.bytes = bytes;
        String type = URLConnection.guessContentTypeFromName(safe);
        if (type == null && safe.endsWith(".amr")) type = "audio/amr";
        s.type = type == null ? "application/octet-stream" : type;
        files.put(safe, s);
        return mediaBase + "/files/" + safe;
    }

    /** Reads a multipart/form-data body: text fields into {@code fields}; returns {filename, bytes} of the file part. */
    private static Object[] multipart(byte[] body, String contentType, Map<String, String> fields) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return null;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Object[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
            Matcher fname = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fname.find()) {
                if (file == null) file = new Object[]{fname.group(1), value};
            } else if (name.find()) {
                fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
