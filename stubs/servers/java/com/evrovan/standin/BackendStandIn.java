/* Stand-in for every HTTP server the app names, on 127.0.0.1 (JDK com.sun.net.httpserver, one port):
 * - the app backend "/parrot/apis/..." (records, uploads, transcription, edits and versions, labels, marks, speakers,
 *   memos, images, settings, export, denoise/transcode jobs, shop, assets, transfer orders) and its object storage
 *   (the presigned URLs it hands out: "/store/<key>", PUT keeps the bytes, GET gives them back);
 * - the IoT API "/tr/..." (login by passport sgid or phone + password, user, settings, pens, cloud sessions, places,
 *   languages, shares, feedback and logs) and the order-language config "/airec/config/language_config";
 * - the passport "/sapi/..." and the account binding "/union/...", the analytics collector "/api/v1/...",
 *   the remote-interpretation conference "/rmt/weixin/api", the speech token and resolve endpoints "/api/auth/create_token",
 *   "/api/etc/resolve", and web pages (GET of /web/..., /record_app/..., /protocol/..., *.html: a page naming its path).
 * It keeps what the app sends and answers from it. Transcription of a record is Recogniser's (voiced stretches of
 * its audio, telling their time spans), run when a transfer order is paid with the duration cards the app names on
 * confirming it (their time deducted); shop orders are created and listed and never paid; assets are what the server
 * holds for the user (none bought; a trial granted once per trial type; setAssets is for tests). The SMS code
 * it "sends" (lastSmsCode) is the only one it accepts. Unknown sgid/token answers the codes the app handles
 * (USER_NOT_CHECKIN, USER_NOT_LOGIN, /tr code 401, stats code 401/404). Export: txt and srt from the stored
 * sentences; docx (a WordprocessingML zip) and pdf (one uncompressed page) made from the same text. Paths it does not
 * serve answer HTTP 404. */
package com.evrovan.standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class BackendStandIn {
    private static final Gson GSON = new Gson();
    final HttpServer http;
    final LenientHttpFront front;
    final String base;
    public final Map<String, Long> tokens;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Random random = new Random();
    // what the app sent
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>(), captchas = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> passport = new ConcurrentHashMap<>();   // sgid -> {userid, mobile, uniqname, sgunionid}
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();      // sgid -> backend user (checked in)
    public final Map<String, JsonObject> trUsers = new ConcurrentHashMap<>();    // /tr token -> user
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> records = new ConcurrentHashMap<>(), memos = new ConcurrentHashMap<>(), orders = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> statsDevices = new ConcurrentHashMap<>();
    public final List<JsonObject> received = Collections.synchronizedList(new ArrayList<>()); // feedback, logs, events, pings ...
    public final Map<String, JsonObject> conferences = new ConcurrentHashMap<>();
    public final Set<String> otgModels = ConcurrentHashMap.newKeySet();
    /** The server's catalogues (/tr/properties.do by key, e.g. "profession"): none unless a test puts some. */
    public final Map<String, JsonArray> properties = new ConcurrentHashMap<>();
    /** Phone accounts with a password (/tr/login/phone): phone -> {password, udid}. */
    public final Map<String, JsonObject> phoneUsers = new ConcurrentHashMap<>();
    /** What the server holds for tests to put: /tr/config.do (e.g. "android_version_latest", an AppUpdateBean), pen
     *  upgrades by equipment_id (UpdateBean), the language catalogue, places (PoiData: name, longitude, latitude, address). */
    public final JsonObject config = new JsonObject(), languages = set(new JsonObject(), "codeDesc", new JsonArray(), "codeDesc_en", new JsonArray(),
            "LANGUAGES", new JsonArray(), "TTS_NOT_SUPPORT", new JsonArray(), "ONLINE_NOT_SUPPORT_TRANSLATE", new JsonArray());
    public final Map<String, JsonObject> upgrades = new ConcurrentHashMap<>();   // by equipment_id or by the registered pen's SN
    /** The pens registered (/tr/tr2/register.do) by SN: the form as sent, with the equ_id given. */
    public final Map<String, JsonObject> pens = new ConcurrentHashMap<>();
    /** The transcription-order language config (LanguageConfig) of /airec/config/language_config; none unless a test puts one. */
    public volatile JsonObject languageConfig;
    public final List<JsonObject> places = Collections.synchronizedList(new ArrayList<>());

    static final class Fail extends RuntimeException { final String code; Fail(String c, String m) { super(m); code = c; } }

    /** One request: its path, method, body, its parameters (query, form, JSON body or multipart fields) and files. */
    static final class Req {
        String path, method; byte[] body; JsonObject p = new JsonObject(); Map<String, byte[]> files = new HashMap<>();
        String s(String k) { JsonElement e = p.get(k); return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
        JsonArray a(String k) {
            JsonElement e = p.get(k);
            if (e != null && e.isJsonPrimitive() && e.getAsString().startsWith("[")) e = parse(e.getAsString());
            if (e != null && e.isJsonArray()) return e.getAsJsonArray();
            JsonArray one = new JsonArray();
            if (e != null && !e.isJsonNull()) one.add(e);
            return one;
        }
        JsonObject o(String k) { JsonElement e = p.get(k); return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }
    }

    BackendStandIn(int port, Map<String, Long> tokens) throws java.io.IOException {
        this.tokens = tokens;
        // The app's own canary route: its HTTP client sends plain requests (no encrypted gateway) to a backend
        // whose host names "kube-canary"; stubs/servers/hosts maps this name to 127.0.0.1 (jdk.net.hosts.file).
        base = "http://kube-canary.standin:" + port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);   // behind the front door on the port (LenientHttpFront)
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        passportRoutes();
        trRoutes();
        parrotRoutes();
        http.start();
        front = new LenientHttpFront(port, http.getAddress().getPort());
    }

    /** The last SMS code "sent" to this phone (what a user would read on the phone). */
    public String lastSmsCode(String phone) { return smsCodes.get(phone); }

    /** Sets the assets the server holds for the user of this sgid (AssetInfo objects as the app reads them). */
    public void setAssets(String sgid, JsonArray assets) { user(sgid).add("assets", assets); }

    static JsonElement parse(String s) { return new JsonParser().parse(s); }

    private void handle(HttpExchange x) throws java.io.IOException {
        Req r = new Req();
        r.path = x.getRequestURI().getPath();
        r.method = x.getRequestMethod();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = x.getRequestBody()) { byte[] buf = new byte[8192]; for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n); }
        r.body = b.toByteArray();
        form(x.getRequestURI().getRawQuery(), r.p);
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") || text.startsWith("{")) {
            try { for (Map.Entry<String, JsonElement> e : parse(text).getAsJsonObject().entrySet()) r.p.add(e.getKey(), e.getValue()); } catch (RuntimeException ignored) { }
        } else if (type.contains("x-www-form-urlencoded")) form(text, r.p);
        else if (type.contains("multipart/form-data")) {   // fields as parameters, files kept by field name
            String all = new String(r.body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")))) {
                int h = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"[^\"]*\")?").matcher(part);
                if (h < 0 || !m.find() || m.start() > h) continue;
                byte[] v = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (m.group(2) != null) r.files.put(m.group(1), v); else r.p.addProperty(m.group(1), new String(v, StandardCharsets.UTF_8));
            }
        }
        Object out;
        int code = 200;
        Function<Req, Object> route = routes.get(r.path);
        try {
            if (route != null) synchronized (this) { out = route.apply(r); }
            else if (r.path.startsWith("/store/")) out = store(r);
            else if (r.method.equals("GET") && (r.path.startsWith("/web/") || r.path.startsWith("/record_app/") || r.path.startsWith("/protocol/") || r.path.endsWith(".html") || r.path.endsWith("/"))) out = page(r.path);
            else { code = 404; out = "not served by the stand-in: " + r.path; }
        } catch (Fail f) {
            out = r.path.startsWith("/parrot") ? status(f.code, f.getMessage()) : r.path.startsWith("/tr/") ? tr(f.code, f.getMessage(), null)
                    : r.path.startsWith("/api/v1") ? stats(Integer.parseInt(f.code), null) : passportReply(Integer.parseInt(f.code), f.getMessage(), r.path.startsWith("/union/") ? new JsonObject() : null);   // account binding answers always hold data
        } catch (RuntimeException e) {
            code = 400;
            out = String.valueOf(e);
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out : String.valueOf(out).getBytes(StandardCharsets.UTF_8);
        String ct = out instanceof JsonElement ? "application/json; charset=utf-8" : out instanceof byte[] ? (r.path.equals("/sapi/captcha") ? "image/png" : "application/octet-stream")
                : out.toString().startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
        x.getResponseHeaders().set("Content-Type", ct);
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) x.getResponseBody().write(bytes);
        x.close();
    }

    private static void form(String q, JsonObject into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            try { into.addProperty(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8")); }
            catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
        }
    }

    private Object store(Req r) {
        String key = r.path.substring("/store/".length());
        if (r.method.equals("PUT") || r.method.equals("POST")) { objects.put(key, r.body); return ""; }
        byte[] b = objects.get(key);
        if (b == null) throw new IllegalArgumentException("no object " + key);
        return b;
    }

    private static String page(String path) { return "<html><body><h1>" + path.replace("<", "&lt;") + "</h1><p>Page of the stand-in server.</p></body></html>"; }

    String id() { return Long.toHexString(random.nextLong() & Long.MAX_VALUE); }
    static String now() { return String.valueOf(System.currentTimeMillis()); }

    // ---------------------------------------------------------------- passport, account binding, stats, speech token
    static JsonObject passportReply(int status, String text, JsonObject data) {
        JsonObject o = set(new JsonObject(), "status", status, "statusText", text);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject stats(int code, JsonObject data) {
        JsonObject o = set(new JsonObject(), "code", code, "message", code == 0 ? "" : code == 401 ? "token expired" : "unknown udid");
        if (data != null) o.add("data", data);
        return o;
    }

    private JsonObject known(String sgid) {
        JsonObject u = passport.get(sgid);
        if (u == null) throw new Fail("20202", "sgid invalid");
        return u;
    }

    private String checkSms(Req r, String codeKey) {
        String phone = r.s("mobile"), code = r.s(codeKey);
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) throw new Fail("20216", "wrong sms code");
        smsCodes.remove(phone);
        return phone;
    }

    private void passportRoutes() {
        routes.put("/sapi/sms/send", r -> {
            String phone = r.s("mobile");
            if (!phone.matches("1\\d{10}")) throw new Fail("10002", "bad mobile");
            String want = captchas.get(r.s("token"));
            if (want != null && !want.equalsIgnoreCase(r.s("captcha"))) throw new Fail("20221", "wrong check code");
            smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
            return passportReply(0, "", new JsonObject());
        });
        // the SMS login: mobile + smscode -> a new passport session (sgid)
        routes.put("/sapi/login/mobile", r -> {
            String phone = checkSms(r, "smscode");
            JsonObject u = null;
            for (JsonObject p : passport.values()) if (phone.equals(p.get("mobile").getAsString())) u = p;
            if (u == null) {
                u = new JsonObject();
                set(u, "userid", phone + "@stand-in", "mobile", phone,
                        "uniqname", phone.substring(0, 3) + "****" + phone.substring(7), "sgunionid", id());
            }
            JsonObject d = u.deepCopy();
            String sgid = id() + id();
            d.addProperty("sgid", sgid);
            passport.put(sgid, u);
            return passportReply(0, "", d);
        });
        routes.put("/sapi/userinfo", r -> passportReply(0, "", known(r.s("sgid")).deepCopy()));
        routes.put("/sapi/verify_sgid", r -> passportReply(0, "", known(r.s("sgid")).deepCopy()));
        routes.put("/sapi/logout", r -> { passport.remove(r.s("sgid")); return passportReply(0, "", null); });
        routes.put("/sapi/login/huawei", r -> passportReply(20213, "third-party sign-in is not served by the stand-in", null));
        routes.put("/sapi/captcha", r -> {
            String code = String.format("%04d", random.nextInt(10000));
            captchas.put(r.s("token"), code);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(100, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.WHITE); g.fillRect(0, 0, 100, 40);
            g.setColor(java.awt.Color.BLACK); g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 24)); g.drawString(code, 18, 29);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try { javax.imageio.ImageIO.write(img, "png", o); } catch (java.io.IOException e) { throw new IllegalStateException(e); }
            return o.toByteArray();
        });
        routes.put("/union/sendsms", r -> { known(r.s("sgid")); return routes.get("/sapi/sms/send").apply(r); });
        routes.put("/union/bindmobile", r -> {
            JsonObject u = known(r.s("sgid"));
            u.addProperty("mobile", checkSms(r, "smsCode"));
            if (u.get("sgunionid").getAsString().isEmpty()) u.addProperty("sgunionid", id());   // a bound account gets its union id
            JsonObject d = set(new JsonObject(), "userid", u.get("userid").getAsString(), "channelId", r.s("channelId"),
                    "mobile", u.get("mobile").getAsString(), "sgunionid", u.get("sgunionid").getAsString(),
                    "related", new JsonArray());
            return passportReply(0, "", d);
        });
        // analytics: signup gives a device token, signin renews it, events need it
        Function<Req, Object> sign = r -> {
            String udid = r.s("udId").isEmpty() ? r.s("udid") : r.s("udId");
            if (udid.isEmpty() && r.path.endsWith("signup")) udid = id();   // a new device gets its udid here
            if (r.path.endsWith("signin") && !statsDevices.containsKey(udid)) throw new Fail("404", "unknown udid");
            JsonObject dev = statsDevices.computeIfAbsent(udid, k -> new JsonObject());
            dev.addProperty("token", id());
            JsonObject d = set(new JsonObject(), "key", udid, "value", dev.get("token").getAsString());
            return stats(0, d);
        };
        routes.put("/api/v1/signup", sign);
        routes.put("/api/v1/signin", sign);
        routes.put("/api/v1/event", r -> {
            JsonObject dev = statsDevices.get(r.s("udId"));
            if (dev == null) throw new Fail("404", "");
            if (!dev.get("token").getAsString().equals(r.s("token"))) throw new Fail("401", "");
            JsonObject kept = r.p.deepCopy();
            set(kept, "path", r.path, "events", new String(r.body, StandardCharsets.UTF_8));
            received.add(kept);
            return stats(0, null);
        });
        // remote simultaneous interpretation (mini-program conference): status kept per conference, a short id each
        routes.put("/rmt/weixin/api", r -> {
            JsonObject cmd = parse(r.s("cmd")).getAsJsonObject(), args = cmd.getAsJsonObject("Args"), o = new JsonObject(), res = new JsonObject();
            JsonObject conf = conferences.computeIfAbsent(args.get("ConferId").getAsString(), k -> new JsonObject());
            if (args.has("Status")) conf.add("Status", args.get("Status"));
            if (!conf.has("Shortid")) conf.addProperty("Shortid", String.format("%06d", random.nextInt(1000000)));
            res.add("Shortid", conf.get("Shortid"));
            set(o, "Code", 0, "Status", conf.has("Status") ? conf.get("Status").getAsString() : "", "Disp", "", "Result", res);
            return o;
        });
        routes.put("/api/etc/resolve", r -> { JsonObject o = new JsonObject(); o.addProperty("server", base.substring("http://".length())); return o; });
        routes.put("/api/auth/create_token", r -> {
            JsonObject o = new JsonObject();
            if (r.s("appid").isEmpty() || r.s("appkey").isEmpty()) {
                set(o, "status", 401, "errmsg", "empty credentials");
                return o;
            }
            long exp = r.p.has("exp") ? r.p.get("exp").getAsLong() : 3600, end = System.currentTimeMillis() / 1000 + exp;
            String t = id() + id();
            tokens.put(t, end * 1000);
            JsonObject c = set(new JsonObject(), "token", t, "tokenexp", end);
            set(o, "status", 200, "content", c);
            return o;
        });
    }

    // ---------------------------------------------------------------- "/tr" IoT API: {"code":"200","data":{...}}
    static JsonObject tr(String code, String message, JsonObject data) {
        JsonObject o = set(new JsonObject(), "code", code, "message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private JsonObject trUser(Req r) {
        JsonObject u = trUsers.get(r.s("token"));
        if (u == null) throw new Fail("401", "token expired, sign in again");
        return u;
    }

    private void trRoutes() {
        routes.put("/tr/login/passport/login.do", r -> trLogin(known(r.s("sgid")).get("userid").getAsString()));
        // phone + password accounts; the sign-up code is the one the passport's SMS route sent to the phone
        // a phone account's user has the masked phone as its nickname until the user changes it (as the passport's uniqname)
        Function<String, JsonObject> phoneLogin = phone -> {
            JsonObject a = trLogin(phone + "@stand-in"), d = a.getAsJsonObject("data"), u = trUsers.get(d.get("token").getAsString());
            if (!u.has("nickname")) u.addProperty("nickname", phone.substring(0, 3) + "****" + phone.substring(7));
            d.add("nickname", u.get("nickname"));
            return a;
        };
        routes.put("/tr/login/phone/check.do", r -> tr("200", "", set(new JsonObject(), "status", phoneUsers.containsKey(r.s("phone")) ? 1 : 0)));
        routes.put("/tr/login/phone/register.do", r -> {
            String phone = r.s("phone");
            if (r.s("captcha").isEmpty() || !r.s("captcha").equals(smsCodes.get(phone))) throw new Fail("403", "wrong sms code");
            if (phoneUsers.containsKey(phone)) throw new Fail("409", "this phone is registered already");
            smsCodes.remove(phone);
            phoneUsers.put(phone, set(new JsonObject(), "password", r.s("password"), "udid", r.s("udid")));
            return phoneLogin.apply(phone);
        });
        routes.put("/tr/login/phone/login.do", r -> {
            JsonObject u = phoneUsers.get(r.s("phone"));
            if (u == null || !u.get("password").getAsString().equals(r.s("password"))) throw new Fail("403", "wrong phone or password");
            return phoneLogin.apply(r.s("phone"));
        });
        routes.put("/tr/logout.do", r -> { trUsers.remove(r.s("token")); return tr("200", "", null); });
        routes.put("/tr/user/info/get.do", r -> tr("200", "", trUser(r).deepCopy()));
        routes.put("/tr/user/info/update.do", r -> {
            JsonObject u = trUser(r);
            for (String k : new String[]{"nickname", "gender", "profession", "portrait"}) if (r.p.has(k)) u.addProperty(k, r.s(k));
            if (!r.s("profession_id").isEmpty()) u.addProperty("professionId", Integer.parseInt(r.s("profession_id")));
            return tr("200", "", u.deepCopy());
        });
        routes.put("/tr/user/portrait/upload.do", r -> {
            JsonObject u = trUser(r);
            String key = "portrait/" + id();
            objects.put(key, r.files.getOrDefault("portrait_file", r.body));
            u.addProperty("portrait", base + "/store/" + key);
            JsonObject d = new JsonObject();
            d.addProperty("url", base + "/store/" + key);
            return tr("200", "", d);
        });
        routes.put("/tr/user/settings/set.do", r -> {
            JsonObject s = settings(trUser(r));
            JsonElement items = parse(r.s("items"));
            for (Map.Entry<String, JsonElement> e : (items.isJsonObject() ? items.getAsJsonObject() : new JsonObject()).entrySet()) s.add(e.getKey(), e.getValue());
            return tr("200", "", null);
        });
        routes.put("/tr/user/settings/get.do", r -> tr("200", "", settings(trUser(r)).deepCopy()));
        routes.put("/tr/OTG/spt/model/update.do", r -> { trUser(r); otgModels.add(r.s("model")); return tr("200", "", null); });
        routes.put("/tr/OTG/spt/model/get.do", r -> { trUser(r); JsonObject o = tr("200", "", null); o.add("data", GSON.toJsonTree(otgModels)); return o; });
        routes.put("/tr/properties.do", r -> { trUser(r); JsonObject o = tr("200", "", null); o.add("data", properties.getOrDefault(r.s("key"), new JsonArray())); return o; });
        // app and pen releases: what the server holds (config, upgrades; none unless a test puts some); no log asked for.
        // The latest app release is always named: the app's own (3.9.1, build 21052718) unless a test puts a newer one
        routes.put("/tr/config.do", r -> {
            trUser(r);
            JsonObject c = config.deepCopy();
            if (!c.has("android_version_latest")) c.add("android_version_latest", set(new JsonObject(), "version", "3.9.1", "feature", "", "url", "",
                    "versionCode", 21052718, "update_required", 0, "fileMD5", "", "manualUpdateCode", 21052718));
            return tr("200", "", c);
        });
        routes.put("/tr/upgrade/info/get.do", r -> {
            trUser(r);
            JsonArray a = new JsonArray();
            String sn = "";   // the registered pen of this equipment id: its releases may be held by its SN
            for (JsonObject pen : pens.values()) if (pen.get("equ_id").getAsString().equals(r.s("equipment_id"))) sn = pen.get("sn").getAsString();
            JsonObject held = upgrades.containsKey(r.s("equipment_id")) ? upgrades.get(r.s("equipment_id")) : upgrades.get(sn);
            a.add(held != null ? set(held.deepCopy(), "equipment_id", Long.parseLong(r.s("equipment_id"))) : set(new JsonObject(), "equipment_id", Long.parseLong(r.s("equipment_id"))));
            JsonObject o = tr("200", "", null);
            o.add("data", a);
            return o;
        });
        routes.put("/tr/tr1/languages.do", r -> { trUser(r); return tr("200", "", languages.deepCopy()); });
        routes.put("/tr/geo/nearPoi.do", r -> {
            trUser(r);
            double lo = Double.parseDouble(r.s("longitude")), la = Double.parseDouble(r.s("latitude"));
            List<JsonObject> near = new ArrayList<>(places);
            near.sort(Comparator.comparingDouble(q -> Math.hypot(q.get("longitude").getAsDouble() - lo, q.get("latitude").getAsDouble() - la)));
            JsonArray pois = new JsonArray();
            near.forEach(pois::add);
            JsonObject d = set(new JsonObject(), "pois", pois);
            if (!near.isEmpty()) set(d, "name", near.get(0).get("name"), "address", near.get(0).get("address"));
            return tr("200", "", d);
        });
        routes.put("/tr/geo/poiSearch.do", r -> {   // 10 a page, pages from 0 (the app's first request is page 0)
            trUser(r);
            List<JsonObject> hit = new ArrayList<>();
            for (JsonObject q : places) if ((q.get("name").getAsString() + " " + q.get("address").getAsString()).contains(r.s("key"))) hit.add(q);
            int page = r.s("page").isEmpty() ? 0 : Integer.parseInt(r.s("page"));
            JsonArray one = new JsonArray();
            for (int i = page * 10; i >= 0 && i < Math.min(hit.size(), (page + 1) * 10); i++) one.add(hit.get(i));
            return tr("200", "", set(new JsonObject(), "pageSize", 10, "pageCount", (hit.size() + 9) / 10, "pois", one));
        });
        routes.put("/tr/log/status/query.do", r -> { trUser(r); return tr("200", "", new JsonObject()); });
        routes.put("/tr/file/upload/url.do", r -> {
            trUser(r);
            JsonObject d = new JsonObject();
            String key = "file/" + id();
            set(d, "file_id", key, "file_url", url(key));
            return tr("200", "", d);
        });
        // cloud sessions of the old transcription path, kept per user under camelCase names as the app reads them
        routes.put("/tr/cloud/storage/session/create.do", r -> {
            JsonObject s = session(r, null);
            s.addProperty("id", Math.abs(random.nextInt()));
            for (String k : new String[]{"voice", "content"}) {
                s.addProperty(k + "Id", Math.abs(random.nextInt()));
                s.addProperty(k + "Version", 1);
                s.addProperty(k + "Url", url(k + "/" + s.get(k + "Id").getAsString()));
            }
            set(s, "createdAt", now(), "listVersion", 1, "transStatus", 0);
            trUser(r).getAsJsonObject("sessions").add(s.get("id").getAsString(), s);
            return tr("200", "", s.deepCopy());
        });
        routes.put("/tr/cloud/storage/session/update.do", r -> tr("200", "", session(r, r.s("session_id")).deepCopy()));
        routes.put("/tr/cloud/storage/session/get.do", r -> tr("200", "", session(r, r.s("session_id")).deepCopy()));
        routes.put("/tr/cloud/storage/session/batch/del.do", r -> {
            JsonObject all = sessions(trUser(r));
            for (JsonElement id : r.a("session_ids")) all.remove(id.getAsString());
            return tr("200", "", null);
        });
        // transcription of a session: its voice must be uploaded (else 823, the app uploads again); the result is the
        // content the app uploaded (no recogniser here for the pen's voice format)
        routes.put("/tr/cloud/storage/session/offline/trans.do", r -> {
            JsonObject s = sessions(trUser(r)).getAsJsonObject(r.s("session_id"));
            if (s == null) throw new Fail("404", "no session " + r.s("session_id"));
            if (!s.has("voiceId") || !objects.containsKey(s.get("voiceId").getAsString())) throw new Fail("823", "no voice uploaded");
            s.addProperty("transStatus", 3);
            return tr("200", "", null);
        });
        routes.put("/tr/tr2/share.do", r -> {
            trUser(r);
            String key = "share/" + id();
            objects.put(key, r.s("content").getBytes(StandardCharsets.UTF_8));
            objects.put(key + ".mp3", r.files.getOrDefault("voice", new byte[0]));
            return tr("200", "", set(new JsonObject(), "title", r.s("title"), "desc", r.s("title"), "url", url(key), "musicUrl", url(key + ".mp3"),
                    "content", r.s("content"), "picUrl", ""));
        });
        routes.put("/tr/cloud/storage/session/del.do", r -> { session(r, r.s("session_id")); trUser(r).getAsJsonObject("sessions").remove(r.s("session_id")); return tr("200", "", null); });
        for (String p : new String[]{"list.do", "interpretation/list.do"})
            routes.put("/tr/cloud/storage/session/" + p, r -> {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonElement> e : sessions(trUser(r)).entrySet())   // interpretations: the simultaneous sessions (metadata type "3")
                    if (p.equals("list.do") || interpretation(e.getValue().getAsJsonObject())) list.add(e.getValue());
                JsonObject d = set(new JsonObject(), "list", list, "listVersion", list.size());
                return tr("200", "", d);
            });
        routes.put("/tr/tr2/register.do", r -> {   // keeps the pen (one equipment id per SN) and answers its equ_id
            JsonObject u = trUser(r);
            u.addProperty("lastBinding", r.s("sn"));
            JsonObject pen = r.p.deepCopy();
            pen.remove("token");
            JsonObject known = pens.get(r.s("sn"));
            pen.addProperty("equ_id", known != null ? known.get("equ_id").getAsLong() : pens.size() + 1L);
            pens.put(r.s("sn"), pen);
            u.add("pen", pen);
            return tr("200", "", set(new JsonObject(), "status", 0, "halted", 0, "msg", "", "equ_id", pen.get("equ_id")));
        });
        routes.put("/tr/tr2/unbind.do", r -> { JsonObject u = trUser(r); u.remove("pen"); u.addProperty("lastBinding", ""); return tr("200", "", null); });
        routes.put("/tr/time/sync.do", r -> tr("200", "", set(new JsonObject(), "time_stamp", System.currentTimeMillis())));
        // kept as received and answered with no data: feedback, logs, pings, migration, cloud sessions of the old version
        for (String p : new String[]{"/tr/feedback/upload.do", "/tr/log/upload.do", "/tr/ping.gif", "/tr/tr2/parrot/migrate.do"})
            routes.put(p, r -> {
                if (!p.equals("/tr/ping.gif")) trUser(r);
                JsonObject kept = r.p.deepCopy();
                set(kept, "path", p, "size", r.body.length);
                r.files.forEach((k, v) -> { String key = "upload/" + id(); objects.put(key, v); kept.addProperty(k, url(key)); });
                received.add(kept);
                return tr("200", "", null);
            });
    }

    /** A new /tr token for the user of this id (a new user the first time): the user, with first_time_login. */
    private JsonObject trLogin(String userId) {
        JsonObject u = null;
        for (JsonObject t : trUsers.values()) if (t.get("user_id").getAsString().equals(userId)) u = t;
        boolean first = u == null;
        if (first) { u = new JsonObject(); u.addProperty("user_id", userId); }
        trUsers.values().remove(u);
        u.addProperty("token", id());
        trUsers.put(u.get("token").getAsString(), u);
        JsonObject d = u.deepCopy();
        d.addProperty("first_time_login", first);
        return tr("200", "", d);
    }

    private static JsonObject sessions(JsonObject u) {
        if (!u.has("sessions")) u.add("sessions", new JsonObject());
        return u.getAsJsonObject("sessions");
    }

    /** A cloud session of the user (a new one when id is null), updated with the request's fields in camelCase. */
    private JsonObject session(Req r, String id) {
        JsonObject all = sessions(trUser(r)), s = id == null ? new JsonObject() : all.getAsJsonObject(id);
        if (s == null) throw new Fail("404", "no session " + id);
        for (Map.Entry<String, JsonElement> e : r.p.entrySet()) {
            if (e.getKey().equals("token") || e.getKey().equals("session_id") || e.getKey().equals("sig")) continue;
            StringBuilder k = new StringBuilder();
            for (String w : e.getKey().split("_")) k.append(k.length() == 0 ? w : w.isEmpty() ? "" : Character.toUpperCase(w.charAt(0)) + w.substring(1));
            s.add(k.toString(), e.getValue());
        }
        String[] idUrl = {"voiceId", "voiceUrl", "contentId", "contentUrl", "mp3Id", "mp3Url", "voiceInfo", "voiceInfoUrl"};
        for (int i = 0; i < idUrl.length; i += 2)   // a file uploaded through file/upload/url.do is fetched at its URL
            if (s.has(idUrl[i]) && objects.containsKey(s.get(idUrl[i]).getAsString())) s.addProperty(idUrl[i + 1], url(s.get(idUrl[i]).getAsString()));
        s.addProperty("updatedAt", now());
        return s;
    }

    private static JsonObject settings(JsonObject u) {
        if (!u.has("settings")) u.add("settings", new JsonObject());
        return u.getAsJsonObject("settings");
    }

    // ---------------------------------------------------------------- "/parrot/apis" backend: {"status":{code,...},...}
    static JsonObject status(String code, String message) {
        JsonObject s = set(new JsonObject(), "code", code, "message", message == null ? "" : message, "requestid", UUID.randomUUID().toString(),
                "current_time", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString()); // as the app parses it
        JsonObject o = new JsonObject();
        o.add("status", s);
        return o;
    }

    /** SUCCESS with the given members (name, value, name, value ...), values as JSON. */
    static JsonObject ok(Object... kv) {
        return set(status("SUCCESS", ""), kv);
    }

    private JsonObject user(String sgid) {
        JsonObject u = users.get(sgid);
        if (u == null) throw new Fail(passport.containsKey(sgid) ? "USER_NOT_CHECKIN" : "USER_NOT_LOGIN", "sign in again");
        return u;
    }

    private JsonObject record(Req r, String id) {
        JsonObject rec = records.get(id);
        if (rec == null || !rec.get("_owner").getAsString().equals(r.s("sgid")) && !users.get(r.s("sgid")).equals(users.get(rec.get("_owner").getAsString())))
            throw new Fail("RECORD_NOT_EXIST", "no record " + id);
        return rec;
    }

    private static boolean interpretation(JsonObject session) {
        try { return "3".equals(parse(session.get("metadata").getAsString()).getAsJsonObject().get("type").getAsString()); } catch (RuntimeException e) { return false; }
    }

    /** The record's times as the app parses them in a record list and a record by id ("2021-05-27T10:00:00.000Z", UTC); kept as milliseconds. */
    static JsonObject literalTimes(JsonObject info) {
        for (String k : new String[]{"create_time", "upload_time", "last_modified_time"})
            if (info.has(k) && info.get(k).getAsString().matches("\\d{10,}"))
                info.addProperty(k, java.time.Instant.ofEpochMilli(Long.parseLong(info.get(k).getAsString())).toString().replaceAll("(:\\d\\d)Z$", "$1.000Z"));
        return info;
    }

    /** The user's configs (key, value): none until the app sets some. */
    private static JsonArray configs(JsonObject u) {
        if (!u.has("configs")) u.add("configs", new JsonArray());
        return u.getAsJsonArray("configs");
    }

    private JsonObject rec(Req r) { user(r.s("sgid")); return record(r, r.s("record_id")); }

    /** The record as the app reads it (RecordInfo): the stored object without its inner members. */
    static JsonObject info(JsonObject rec) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : rec.entrySet()) if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue());
        return o;
    }

    private String url(String key) { return base + "/store/" + key; }

    private JsonObject content(JsonObject rec) {
        JsonArray v = rec.getAsJsonArray("_versions");
        return v.size() == 0 ? null : v.get(v.size() - 1).getAsJsonObject().getAsJsonObject("content");
    }

    /** Adds a version of the record's content: its sentences as given, a new version number. */
    private JsonObject version(JsonObject rec, JsonObject content, String speakers, boolean auto) {
        JsonArray v = rec.getAsJsonArray("_versions");
        JsonObject vi = set(new JsonObject(), "version", String.valueOf(v.size() + 1), "last_edit_time", now(),
                "speaker_cnt", speakers.isEmpty() ? 1 : Integer.parseInt(speakers), "smooth", 0, "auto_save", auto ? 1 : 0,
                "current_format_version", "1.0.1", "create_format_version", "1.0.1", "subversion", 0);
        content = content.deepCopy();
        content.add("version_info", vi);
        JsonObject entry = set(new JsonObject(), "info", vi, "content", content);
        v.add(entry);
        set(rec, "version", vi.get("version").getAsString(), "last_modified_time", now());
        return vi;
    }

    /** Transcribes the record from its uploaded audio (Recogniser) into its first content version. */
    private void transcribe(JsonObject rec) {
        byte[] audio = objects.get(rec.get("_key").getAsString());
        if (audio == null) { rec.addProperty("transfer_state", "RTS_TRANSFER_FAILED"); rec.addProperty("transfer_error_info", "no audio uploaded"); return; }
        JsonArray sentences = new JsonArray();
        for (Recogniser.Result x : Recogniser.ofFile(audio)) {
            JsonObject s = set(new JsonObject(), "id", sentences.size(), "start", secs(x.startMs), "end", secs(x.endMs),
                    "text", x.text(), "stop", 1, "speaker", "1", "multi_result_words", new JsonArray());
            sentences.add(s);
        }
        JsonObject c = new JsonObject();
        c.add("sentences", sentences);
        version(rec, c, "1", false);
        set(rec, "transfer_state", "RTS_TRANSFER_FINISHED", "transfer_result_word_cnt", sentences.size(),
                "transfer_result_summary", sentences.size() > 0 ? sentences.get(0).getAsJsonObject().get("text").getAsString() : "");
    }

    /** Transfer time (seconds) the user's assets hold (their value_duration, "Ns"). */
    private long transferTimeLeft(JsonObject u) {
        long ms = 0;
        if (u.has("assets")) for (JsonElement a : u.getAsJsonArray("assets")) {
            JsonObject o = a.getAsJsonObject();
            if (o.has("value_duration") && String.valueOf(o.get("goods_type")).contains("TRANS")) ms += (long) Double.parseDouble(o.get("value_duration").getAsString().replace("s", ""));
        }
        return ms;
    }

    private long duration(JsonObject rec) {
        long end = 0;
        byte[] a = objects.get(rec.get("_key").getAsString());
        if (a != null) for (Recogniser.Result x : Recogniser.ofFile(a)) end = x.endMs;
        return end;
    }

    private JsonObject job(String type, String key) {
        JsonObject j = new JsonObject();
        boolean have = objects.containsKey(key);
        if (have) objects.put(key + "." + type, objects.get(key));
        j.addProperty(type.equals("denoise") ? "denoise_status" : "trans_status", have ? (type.equals("denoise") ? "ADS_SUCCEEDED" : "2") : (type.equals("denoise") ? "ADS_FAILED" : "3"));
        if (have) j.addProperty("download_url", url(key + "." + type));
        j.addProperty("progress", have ? 1f : 0f);
        return merge(ok(), j);
    }

    /** Sets members (name, value, ...) of o, values as JSON. */
    static JsonObject set(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject merge(JsonObject a, JsonObject b) { for (Map.Entry<String, JsonElement> e : b.entrySet()) a.add(e.getKey(), e.getValue()); return a; }

    private String text(JsonObject rec, boolean srt) {
        JsonObject c = content(rec);
        StringBuilder b = new StringBuilder();
        int n = 0;
        if (c != null) for (JsonElement e : c.getAsJsonArray("sentences")) {
            JsonObject s = e.getAsJsonObject();
            if (srt) b.append(++n).append('\n').append(srtTime(ms(s.get("start")))).append(" --> ").append(srtTime(ms(s.get("end")))).append('\n');
            b.append(s.get("text").getAsString()).append(srt ? "\n\n" : "\n");
        }
        return b.toString();
    }

    /** A Word document: the zip parts a docx needs, one paragraph a line. */
    static byte[] docx(String text) {
        StringBuilder body = new StringBuilder();
        for (String line : text.split("\n")) body.append("<w:p><w:r><w:t xml:space=\"preserve\">")
                .append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</w:t></w:r></w:p>");
        String[][] parts = {
            {"[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>"},
            {"_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
            {"word/document.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                + body + "</w:body></w:document>"}};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (String[] p : parts) { zip.putNextEntry(new java.util.zip.ZipEntry(p[0])); zip.write(p[1].getBytes(StandardCharsets.UTF_8)); zip.closeEntry(); }
        } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        return out.toByteArray();
    }

    /** A one-page PDF showing the text a line at a time (uncompressed, Helvetica). */
    static String pdf(String text) {
        StringBuilder page = new StringBuilder("BT /F1 12 Tf 50 800 Td 14 TL");
        for (String line : text.split("\n")) page.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        page.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + page.length() + " >>\nstream\n" + page + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int at = b.length();
        return b.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n").toString();
    }

    /** Durations as the app writes and reads them: seconds, "1.5s". */
    static String secs(long ms) { return String.format(Locale.ROOT, "%.3fs", ms / 1000.0); }
    static long ms(JsonElement secs) { return Math.round(Double.parseDouble(secs.getAsString().replace("s", "")) * 1000); }

    static String srtTime(long ms) { return String.format("%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000); }

    private void parrotRoutes() {
        String P = "/parrot/apis/";
        routes.put(P + "user/v1/checkin", r -> {
            String sgid = r.s("sgid");
            if (!passport.containsKey(sgid)) throw new Fail("USER_NOT_LOGIN", "sgid unknown to the passport");
            JsonObject p = passport.get(sgid);
            JsonObject u = null;
            for (JsonObject o : users.values()) if (o.get("_userid").getAsString().equals(p.get("userid").getAsString())) u = o;
            boolean first = u == null;
            if (first) {
                u = new JsonObject();
                set(u, "_userid", p.get("userid").getAsString(), "nickname", p.get("uniqname").getAsString(),
                        "phone", p.get("mobile").getAsString(), "avatar_url", "", "vip_infos", new JsonArray(),
                        "vip_expired_time", "0", "total_storage_time", "0", "gender", "", "storage_usage", "0",
                        "is_2019_c1_user", 0, "batch_transfer_limit", 0, "user_speech_id", p.get("userid").getAsString(),
                        "login_type", "LT_PHONE", "configs", new JsonArray(), "assets", new JsonArray(),
                        "labels", new JsonArray());
            }
            u.addProperty("_device", r.s("device_id"));
            users.put(sgid, u);
            return ok("user_info", userInfo(u), "is_first_checkin", first ? 1 : 0, "login_type", "LT_PHONE", "token", sgid);
        });
        routes.put("/airec/config/language_config", r -> ok("config", languageConfig == null ? "" : languageConfig.toString()));
        routes.put(P + "user/v1/checkout", r -> { user(r.s("sgid")); users.remove(r.s("sgid")); return ok(); });
        routes.put(P + "user/v1/get_user_info", r -> ok("user_info", userInfo(user(r.s("sgid")))));
        routes.put(P + "user/v1/update_user_info", r -> {
            JsonObject u = user(r.s("sgid"));
            for (String k : new String[]{"nickname", "avatar_url", "gender"}) if (r.p.has(k)) u.addProperty(k, r.s(k));
            return ok();
        });
        routes.put(P + "user/v1/upload_avatar", r -> {
            JsonObject u = user(r.s("sgid"));
            String key = "avatar/" + id();
            objects.put(key, Base64.getMimeDecoder().decode(r.s("image_data")));
            u.addProperty("avatar_url", url(key));
            return ok("avatar_url", url(key));
        });
        routes.put(P + "user/v1/get_user_conf", r -> ok("configs", configs(user(r.s("sgid")))));
        routes.put(P + "user/v1/set_user_conf", r -> {
            JsonArray c = configs(user(r.s("sgid")));
            for (JsonElement e : r.a("configs")) {
                for (Iterator<JsonElement> i = c.iterator(); i.hasNext(); )
                    if (i.next().getAsJsonObject().get("key").equals(e.getAsJsonObject().get("key"))) i.remove();
                c.add(e);
            }
            return ok("configs", c);
        });
        routes.put(P + "user/v1/has_connected_sogou_device", r -> ok("has_connected", !trUsers.isEmpty() && trUsers.values().stream().anyMatch(t -> t.has("pen"))));
        routes.put(P + "user/v1/ime_user_auth", r -> { user(r.s("sgid")).addProperty("_ime_auth", r.s("auth").equals("true")); return ok(); });
        routes.put(P + "user/v1/ime_user_info", r -> {
            JsonObject u = user(r.s("sgid"));
            boolean auth = u.has("_ime_auth") && u.get("_ime_auth").getAsBoolean();
            return ok("number", u.get("phone"), "bind_status", auth ? 1 : 0, "is_input", auth ? 1 : 0);
        });
        routes.put(P + "statistic/v1/ping", r -> { JsonObject kept = r.p.deepCopy(); kept.addProperty("path", r.path); received.add(kept); return ok(); });
        routes.put(P + "auth/v1/token", r -> {
            user(r.s("sgid"));
            String t = id() + id();
            long end = System.currentTimeMillis() + 10 * 3600 * 1000L;
            tokens.put(t, end);
            return ok("token", t, "end_time", String.valueOf(end / 1000));
        });
        // storage: presigned URLs of this server's object store
        routes.put(P + "storage/v1/generate_presigned_url", r -> {
            user(r.s("sgid"));
            String key = r.s("op").equals("OM_GET") ? r.s("object_key") : "audio/" + id();
            return ok("presigned_url", url(key), "object_key", key);
        });
        for (String p : new String[]{"transcode/v1/gene_in_audio_upload_url", "denoise/v1/gene_denoise_upload_url"})
            routes.put(P + p, r -> { user(r.s("sgid")); String key = "in/" + id(); return ok("presigned_url", url(key), "object_key", key); });
        routes.put(P + "transcode/v1/async_transcode_audio", r -> { user(r.s("sgid")); return ok(); });
        routes.put(P + "transcode/v1/async_transcode_status", r -> { user(r.s("sgid")); return job("transcode", r.s("object_key")); });
        routes.put(P + "denoise/v1/async_denoise_audio", r -> { user(r.s("sgid")); return ok(); });
        routes.put(P + "denoise/v1/async_denoise_status", r -> { user(r.s("sgid")); return job("denoise", r.s("object_key")); });
        // records
        routes.put(P + "record/v1/create_record", r -> {
            user(r.s("sgid"));
            JsonObject rec = new JsonObject();
            String id = id();
            set(rec, "record_id", id, "title", r.s("title"), "version", "0");
            byte[] audio = objects.get(r.s("object_key"));
            set(rec, "decode_state", audio == null ? "RDS_ERROR" : "RDS_DECODED",
                    "play_audio_size", audio == null ? 0 : audio.length, "upload_time", now(), "last_modified_time", now(),
                    "create_time", now(), "expired_time", "0", "storageType", r.s("storage_type"), "extra_info", "",
                    "transfer_state", "RTS_UNSTART", "inTrash", 0, "recommended_speaker_cnt", 1, "transfer_language", "",
                    "transfer_order_id", "", "current_edit_type", "",
                    "decode_error_info", audio == null ? "no audio uploaded under " + r.s("object_key") : "",
                    "transfer_error_info", "", "transfer_result_word_cnt", 0, "transfer_result_summary", "",
                    "supported_speakers", "1", "speaker_names", "", "labels", new JsonArray(),
                    "new_extra_info", r.o("new_extra_info"), "has_denoised_audio", false, "denosed_swich_on", false,
                    "thumbnails", new JsonArray(), "_owner", r.s("sgid"), "_key", r.s("object_key"),
                    "_encoding", r.s("audio_encoding"), "_versions", new JsonArray(), "_marks", new JsonArray());
            rec.addProperty("audio_duration", String.format(Locale.ROOT, "%.3fs", duration(rec) / 1000.0));   // durations as the app reads them: seconds, "12.345s"
            records.put(id, rec);
            JsonObject o = ok("record_info", info(rec));
            o.addProperty("record_id", id);
            return o;
        });
        routes.put(P + "record/v1/get_record_list", r -> {
            user(r.s("sgid"));
            String trash = r.s("is_in_trash");
            JsonArray list = new JsonArray();
            for (JsonObject rec : records.values())
                if (users.get(r.s("sgid")).equals(users.get(rec.get("_owner").getAsString())) && !rec.has("_deleted")
                        && (trash.equals("-1") || trash.isEmpty() || trash.equals(rec.get("inTrash").getAsString()))) list.add(literalTimes(info(rec)));
            return ok("records", list, "nextOffset", list.size(), "total", list.size());
        });
        routes.put(P + "record/v1/get_record_by_id", r -> ok("record", literalTimes(info(rec(r)))));
        routes.put(P + "record/v1/get_record_decode_status", r -> {
            JsonObject rec = rec(r), d = new JsonObject();
            set(d, "record_id", rec.get("record_id").getAsString(), "progress_percent", 100f,
                    "ready_transfer", rec.get("decode_state").getAsString().equals("RDS_DECODED"),
                    "error_info", rec.get("decode_error_info").getAsString(),
                    "decode_state", rec.get("decode_state").getAsString());
            return ok("decode_status", d);
        });
        routes.put(P + "record/v1/get_record_detail", r -> {
            JsonObject rec = rec(r);
            return ok("record_id", rec.get("record_id"), "waveform_url", "", "playback_url", url(rec.get("_key").getAsString()),
                    "content", content(rec) == null ? JsonNull.INSTANCE : content(rec), "denoised_audio_url", rec.has("_denoised") ? url(rec.get("_denoised").getAsString()) : "", "collection_id", "");
        });
        routes.put(P + "record/v1/get_record_origin_transfer_result", r -> {
            JsonObject rec = rec(r);
            JsonArray v = rec.getAsJsonArray("_versions");
            return ok("record_id", rec.get("record_id"), "content", v.size() == 0 ? JsonNull.INSTANCE : v.get(0).getAsJsonObject().get("content"));
        });
        routes.put(P + "record/v1/get_record_waveform_url", r -> { JsonObject rec = rec(r); return ok("record_id", rec.get("record_id"), "waveform_url", ""); });
        routes.put(P + "record/v1/rename_record", r -> { rec(r).addProperty("title", r.s("title")); return ok(); });
        routes.put(P + "record/v1/update_new_extra_info", r -> { rec(r).add("new_extra_info", r.o("new_extra_info")); return ok(); });
        routes.put(P + "record/v1/rename_speakers", r -> { JsonObject rec = rec(r); rec.addProperty("speaker_names", r.o("conf").toString()); return ok("record_id", rec.get("record_id")); });
        routes.put(P + "record/v1/record_label", r -> {
            JsonObject rec = rec(r);
            rec.add("labels", r.a("labels"));
            JsonArray recent = users.get(r.s("sgid")).getAsJsonArray("labels");
            for (JsonElement l : r.a("labels")) { JsonElement name = l.getAsJsonObject().get("name"); recent.remove(name); recent.add(name); }
            return ok();
        });
        routes.put(P + "record/v1/get_recent_record_labels", r -> ok("labels", user(r.s("sgid")).getAsJsonArray("labels")));
        routes.put(P + "record/v1/add_ai_marks", r -> {
            JsonArray marks = rec(r).getAsJsonArray("_marks");
            for (JsonElement t : r.a("ai_marks")) {
                JsonObject m = set(new JsonObject(), "id", marks.size() == 0 ? 1 : marks.get(marks.size() - 1).getAsJsonObject().get("id").getAsInt() + 1,
                        "point_time", t.getAsString());
                marks.add(m);
            }
            return ok();
        });
        routes.put(P + "record/v1/delete_ai_marks", r -> {
            JsonArray marks = rec(r).getAsJsonArray("_marks");
            Set<Integer> ids = new HashSet<>();
            for (JsonElement e : r.a("ai_mark_ids")) ids.add(e.getAsInt());
            for (Iterator<JsonElement> i = marks.iterator(); i.hasNext(); ) if (ids.contains(i.next().getAsJsonObject().get("id").getAsInt())) i.remove();
            return ok("ai_marks", marks);
        });
        routes.put(P + "record/v1/ai_marks", r -> ok("ai_marks", rec(r).getAsJsonArray("_marks")));
        routes.put(P + "record/v1/record_emphasis", r -> {
            JsonObject rec = rec(r), emphasis = new JsonObject();
            emphasis.add("key_sentences", new JsonArray());
            return ok("ai_marks", rec.getAsJsonArray("_marks"), "emphasis", emphasis);
        });
        routes.put(P + "record/v1/get_edit_result_version_info", r -> {
            JsonObject rec = rec(r);
            JsonArray infos = new JsonArray();
            for (JsonElement v : rec.getAsJsonArray("_versions")) infos.add(v.getAsJsonObject().get("info"));
            return ok("record_id", rec.get("record_id"), "version_infos", infos);
        });
        routes.put(P + "record/v1/get_edit_result", r -> {
            JsonObject rec = rec(r);
            JsonObject c = null;
            for (JsonElement v : rec.getAsJsonArray("_versions"))
                if (r.s("version").isEmpty() || v.getAsJsonObject().getAsJsonObject("info").get("version").getAsString().equals(r.s("version"))) c = v.getAsJsonObject().getAsJsonObject("content");
            if (c == null) return status("VERSION_NOT_EXIST", "no version " + r.s("version"));
            return ok("record_id", rec.get("record_id"), "content", c);
        });
        routes.put(P + "record/v1/save_edit_result", r -> {
            JsonObject rec = rec(r);
            JsonObject c = r.o("content"), last = content(rec);
            if (last != null) for (Map.Entry<String, JsonElement> e : last.entrySet()) if (!c.has(e.getKey())) c.add(e.getKey(), e.getValue());
            return ok("record_id", rec.get("record_id"), "version_info", version(rec, c, "", r.o("content").has("auto_save")));
        });
        routes.put(P + "record/v1/delete_records", r -> {
            user(r.s("sgid"));
            for (JsonElement id : r.a("record_id")) {
                JsonObject rec = record(r, id.getAsString());
                if (rec.get("inTrash").getAsInt() == 1) rec.addProperty("_deleted", true); else rec.addProperty("inTrash", 1);
            }
            return ok();
        });
        for (String p : new String[]{"record/v1/restore_records", "record/v1/restore_deleted_records"})
            routes.put(P + p, r -> {
                user(r.s("sgid"));
                JsonArray done = new JsonArray();
                for (JsonElement id : r.a("record_ids")) { JsonObject rec = record(r, id.getAsString()); rec.remove("_deleted"); rec.addProperty("inTrash", 0); done.add(id); }
                return ok("restored_ids", done);
            });
        routes.put(P + "record/v1/change_record_to_vip_storage", r -> {
            user(r.s("sgid"));
            for (JsonElement id : r.a("record_ids")) record(r, id.getAsString()).addProperty("storageType", "RST_MEMBER");
            return ok("storage_left", 0);
        });
        routes.put(P + "record/v1/get_transfer_status", r -> {
            user(r.s("sgid"));
            JsonArray list = new JsonArray();
            for (JsonElement id : r.a("record_ids")) {
                JsonObject rec = record(r, id.getAsString()), t = new JsonObject();
                set(t, "record_id", id.getAsString(), "trans_state", rec.get("transfer_state").getAsString(),
                        "error_info", rec.get("transfer_error_info").getAsString(),
                        "progress_percent", rec.get("transfer_state").getAsString().equals("RTS_TRANSFER_FINISHED") ? 100f : 0f,
                        "try_speed_up", "STS_CAN_NOT_SPEED_UP", "speed_up_times", 0f, "time_save", "0");
                list.add(t);
            }
            return ok("trans_status", list);
        });
        routes.put(P + "record/v1/try_speed_up_transfer", r -> { rec(r); JsonObject o = status("SPEED_UP_TIMES_EXCEED_LIMIT", "no speed-up times held"); o.addProperty("remaining_speed_times", 0); return o; });
        routes.put(P + "record/v1/get_try_speed_up_times_transfer_remaining", r -> { user(r.s("sgid")); return ok("remaining_speed_times", 0); });
        routes.put(P + "record/v1/create_record_share", r -> {
            JsonObject rec = rec(r);
            String key = "share/" + id();
            objects.put(key, (rec.get("title").getAsString() + "\n" + text(rec, false)).getBytes(StandardCharsets.UTF_8));
            return ok("title", rec.get("title"), "desc", text(rec, false), "url", url(key), "weibo_desc", rec.get("title"), "icon", "");
        });
        routes.put(P + "record/v1/denoise", r -> { JsonObject rec = rec(r); rec.addProperty("_denoised", rec.get("_key").getAsString()); rec.addProperty("has_denoised_audio", true); return ok(); });
        routes.put(P + "record/v1/get_denoise_status", r -> { JsonObject rec = rec(r); return job("denoise", rec.has("_denoised") ? rec.get("_denoised").getAsString() : ""); });
        routes.put(P + "record/v1/get_denoised_audio_url", r -> {
            JsonObject rec = rec(r);
            return ok("record_id", rec.get("record_id"), "denoised_auido_url", rec.has("_denoised") ? url(rec.get("_denoised").getAsString()) : "");
        });
        routes.put(P + "record/v1/get_upload_denoised_audio_url", r -> {
            JsonObject rec = rec(r);
            rec.addProperty("_upload_denoised", "denoised/" + id());
            return ok("record_id", rec.get("record_id"), "denoised_audio_url", url(rec.get("_upload_denoised").getAsString()));
        });
        routes.put(P + "record/v1/finish_upload_denoise_audio", r -> {
            JsonObject rec = rec(r);
            if (rec.has("_upload_denoised") && objects.containsKey(rec.get("_upload_denoised").getAsString())) { rec.add("_denoised", rec.get("_upload_denoised")); rec.addProperty("has_denoised_audio", true); }
            rec.addProperty("denosed_swich_on", r.s("switch_on").equals("true"));
            return ok();
        });
        routes.put(P + "record/v1/change_denoise_state", r -> { rec(r).addProperty("denosed_swich_on", r.s("switch_on").equals("true")); return ok(); });
        routes.put(P + "stwl/v1/disfluency_detection", r -> { user(r.s("sgid")); return ok("texts", r.a("texts"), "wordinfos", new JsonArray()); });
        // export: txt and srt from the stored sentences; docx and pdf made from the same text
        for (String t : new String[]{"txt", "srt"})
            routes.put(P + "export/v1/export_to_" + t, r -> ok("content", text(rec(r), t.equals("srt"))));
        routes.put(P + "export/v1/export_to_pdf", r -> ok("content", pdf(text(rec(r), false))));
        routes.put(P + "export/v2/export_to_docx", r -> {
            JsonObject rec = rec(r);
            String key = "export/" + rec.get("record_id").getAsString() + ".docx";
            objects.put(key, docx(text(rec, false)));
            return ok("download_url", url(key));
        });
        // memos
        routes.put(P + "memo/v1/get_upload_url", r -> { user(r.s("sgid")); return ok("upload_url", url("memo/" + id())); });
        routes.put(P + "memo/v1/create", r -> {
            user(r.s("sgid"));
            JsonObject m = new JsonObject();
            String id = id();
            set(m, "memo_id", id, "title", r.s("title"), "content", "", "create_time", now(), "last_edit_time", now(),
                    "extra_info", r.s("extra_info"), "tranfer_state", "RTS_UNSTART", "tranfer_error_info", "",
                    "language", r.s("language"), "wave", r.s("wave"), "duration", 0, "_owner", r.s("sgid"),
                    "_audio", r.s("upload_url"));
            memos.put(id, m);
            return ok("upload_url", r.s("upload_url"), "memo_id", id);
        });
        Function<Req, JsonObject> memo = r -> {
            user(r.s("sgid"));
            JsonObject m = memos.get(r.s("memo_id"));
            if (m == null || !users.get(r.s("sgid")).equals(users.get(m.get("_owner").getAsString()))) throw new Fail("MEMO_NOT_EXIST", "no memo " + r.s("memo_id"));
            return m;
        };
        routes.put(P + "memo/v1/get", r -> { JsonObject m = memo.apply(r); return ok("memo", info(m), "memo_audio_url", m.get("_audio")); });
        routes.put(P + "memo/v1/update", r -> {
            JsonObject m = memo.apply(r);
            for (Map.Entry<String, JsonElement> e : r.o("update_fields").entrySet()) m.add(e.getKey(), e.getValue());
            m.addProperty("last_edit_time", now());
            return ok("memo_id", m.get("memo_id"));
        });
        routes.put(P + "memo/v1/delete", r -> { memos.remove(memo.apply(r).get("memo_id").getAsString()); return ok(); });
        routes.put(P + "memo/v1/versions", r -> {
            user(r.s("sgid"));
            JsonArray list = new JsonArray();
            for (JsonObject m : memos.values()) if (users.get(r.s("sgid")).equals(users.get(m.get("_owner").getAsString()))) {
                JsonObject v = set(new JsonObject(), "memo_id", m.get("memo_id"), "last_edit_time", m.get("last_edit_time"));
                list.add(v);
            }
            return ok("version_infos", list);
        });
        routes.put(P + "memo/v1/get_batch", r -> {
            user(r.s("sgid"));
            JsonArray list = new JsonArray();
            for (String id : r.s("memo_ids").replaceAll("[\\[\\]\" ]", "").split(",")) {
                JsonObject m = memos.get(id);
                if (m != null && users.get(r.s("sgid")).equals(users.get(m.get("_owner").getAsString()))) list.add(info(m));
            }
            return ok("memo_list", list);
        });
        routes.put(P + "image/v1/get_collection_images", r -> { user(r.s("sgid")); return ok("images", new JsonArray()); });
        // billing: shop orders are created and listed, never paid; assets are the server's record for the user
        routes.put(P + "asset/v1/get", r -> { JsonObject u = user(r.s("sgid")); return ok("assets", u.has("assets") ? u.getAsJsonArray("assets") : new JsonArray()); });
        // a trial: one per trial type, a week long, kept as an asset of the right it tries (the trial types the app asks for)
        routes.put(P + "asset/v1/trial_func", r -> {
            JsonObject u = user(r.s("sgid"));
            String right = new HashMap<String, String>() {{ put("TFT_FANYI", "GT_SESS_RIGTHTS"); put("TFT_TONGCHUAN", "GT_SIMU_RIGTHTS");
                put("TFT_DENOISE", "GT_DENOISE"); put("TFT_COMPRESS_EMPTY", "GT_COMPRESS_EMPTY"); }}.get(r.s("trial_type"));
            if (right == null) return status("TRIAL_NOT_AVAILABLE", "no trial of " + r.s("trial_type"));
            if (!u.has("assets")) u.add("assets", new JsonArray());
            for (JsonElement e : u.getAsJsonArray("assets"))
                if (e.getAsJsonObject().get("goods_type").getAsString().equals(right) && e.getAsJsonObject().get("source_type").getAsString().equals("AST_TRIAL"))
                    return status("ASSET_TRIAL_FUNC_ALREADY_USED", "the trial of " + r.s("trial_type") + " was used");
            java.time.Instant from = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
            JsonObject a = set(new JsonObject(), "asset_id", id(), "name", r.s("trial_type"), "goods_id", "", "goods_type", right, "value_duration", "0s",
                    "value_int", 0, "max_value_duration", "0s", "max_value_int", 0, "expire_from", from.toString(),
                    "expire_to", from.plus(java.time.Duration.ofDays(7)).toString(), "create_time", from.toString(), "source_type", "AST_TRIAL",
                    "source_info", "", "transfer_speed", "", "can_boost", false);
            u.getAsJsonArray("assets").add(a);
            return ok("asset", a);
        });
        routes.put(P + "shop/v1/create_order", r -> {
            user(r.s("sgid"));
            JsonObject o = new JsonObject();
            String id = id();
            set(o, "order_id", id, "order_status", "OS_WAIT_PAY", "product_id", r.s("product_id"),
                    "pay_channel", r.s("pay_channel"), "_owner", r.s("sgid"));
            orders.put(id, o);
            // the pay payload the app hands to its pay SDK: {"data": "{payType, orderInfo}"} (Alipay reads a string, WeChat a map)
            JsonObject pay = set(new JsonObject(), "payType", r.s("pay_channel"), "orderInfo", r.s("pay_channel").equals("WECHAT") ? set(new JsonObject(), "prepayid", id) : GSON.toJsonTree("order_id=" + id));
            return ok("order_id", id, "pay_id", set(new JsonObject(), "data", pay.toString()).toString());
        });
        routes.put(P + "shop/v1/get_order", r -> {
            user(r.s("sgid"));
            JsonObject o = orders.get(r.s("order_id"));
            if (o == null) return status("ORDER_NOT_EXIST", "no order " + r.s("order_id"));
            return ok("order_id", o.get("order_id"), "order_status", o.get("order_status"));
        });
        routes.put(P + "trans/v1/create_trans_order", r -> {
            JsonObject u = user(r.s("sgid"));
            JsonObject o = new JsonObject();
            JsonArray snaps = new JsonArray(), wrong = new JsonArray();
            long total = 0;
            for (JsonElement e : r.a("records")) {
                JsonObject want = e.getAsJsonObject();
                JsonObject rec = records.get(want.get("record_id").getAsString());
                if (rec == null || !u.equals(users.get(rec.get("_owner").getAsString())) || !rec.get("decode_state").getAsString().equals("RDS_DECODED")) { wrong.add(want.get("record_id")); continue; }
                set(rec, "transfer_language", want.has("language") ? want.get("language").getAsString() : "",
                        "transfer_field", want.has("field") ? want.get("field").getAsString() : "");
                total += (long) Double.parseDouble(rec.get("audio_duration").getAsString().replace("s", ""));
                JsonObject s = set(new JsonObject(), "record_id", rec.get("record_id"), "title", rec.get("title"), "language", rec.get("transfer_language"),
                        "field", rec.get("transfer_field"), "duration", rec.get("audio_duration"));
                snaps.add(s);
            }
            long pay = total;   // paid with the user's duration cards when the order is confirmed
            String id = id();
            java.time.Instant created = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
            set(o, "order_id", id, "AudioCount", snaps.size(), "total_time", total + "s",
                    "time_need_to_pay", pay + "s", "time_actually_pay", "0s", "create_time", created.toString(), "pay_time", "",
                    "expired_time", created.plus(java.time.Duration.ofMinutes(30)).toString(), "wrong_records", wrong,
                    "deduction_infos", new JsonArray(), "_owner", r.s("sgid"));
            for (JsonElement s : snaps) {
                JsonObject rec = records.get(s.getAsJsonObject().get("record_id").getAsString());
                rec.addProperty("transfer_order_id", id);
                if (pay == 0) transcribe(rec); else rec.addProperty("transfer_state", "RTS_UNSTART");
                s.getAsJsonObject().add("transfer_state", rec.get("transfer_state"));
            }
            set(o, "status", pay == 0 ? "TOS_TRANSFER_COMPLETE" : "TOS_WAIT_PAY", "record_snaps", snaps);
            orders.put(id, o);
            return ok("trans_order", info(o));
        });
        Function<Req, JsonObject> transOrder = r -> {
            user(r.s("sgid"));
            JsonObject o = orders.get(r.s("order_id"));
            if (o == null || !o.has("record_snaps")) throw new Fail("ORDER_NOT_EXIST", "no order " + r.s("order_id"));
            return o;
        };
        routes.put(P + "trans/v1/get_transfer_order", r -> ok("order", info(transOrder.apply(r))));
        routes.put(P + "trans/v1/confirm_trans_order", r -> {
            JsonObject o = transOrder.apply(r);
            if (o.get("status").getAsString().equals("TOS_WAIT_PAY")) {   // the chosen duration cards pay the order when they cover it
                long need = Long.parseLong(o.get("time_need_to_pay").getAsString().replace("s", "")), have = 0;
                List<JsonObject> cards = new ArrayList<>();
                JsonObject u = user(r.s("sgid"));
                if (u.has("assets")) for (JsonElement e : u.getAsJsonArray("assets")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.has("value_duration") && c.get("goods_type").getAsString().contains("TRANS")
                            && r.a("card_ids").contains(c.get("asset_id"))) { cards.add(c); have += (long) Double.parseDouble(c.get("value_duration").getAsString().replace("s", "")); }
                }
                if (have < need) {
                    JsonObject a = status("ORDER_NOT_PAID", "the chosen cards do not cover the order");
                    a.add("trans_order", info(o));
                    return a;
                }
                long left = need;
                JsonArray deductions = new JsonArray();
                for (JsonObject c : cards) {
                    long v = (long) Double.parseDouble(c.get("value_duration").getAsString().replace("s", "")), take = Math.min(v, left);
                    if (take == 0) continue;
                    c.addProperty("value_duration", (v - take) + "s");
                    left -= take;
                    deductions.add(set(new JsonObject(), "deduction_type", c.get("goods_type"), "deduction_time", take + "s", "deduction_note", c.get("name")));
                }
                set(o, "time_actually_pay", need + "s", "pay_time", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString(),
                        "deduction_infos", deductions);
                for (JsonElement s : o.getAsJsonArray("record_snaps")) {
                    JsonObject rec = records.get(s.getAsJsonObject().get("record_id").getAsString());
                    transcribe(rec);
                    s.getAsJsonObject().add("transfer_state", rec.get("transfer_state"));
                }
                o.addProperty("status", "TOS_TRANSFER_COMPLETE");
            }
            JsonObject a = ok();
            a.add("trans_order", info(o));
            return a;
        });
        routes.put(P + "trans/v1/close_transfer_order", r -> { JsonObject o = transOrder.apply(r); o.addProperty("status", "TOS_CLOSED"); o.addProperty("close_reason", "closed by the user"); return ok("trans_order", info(o)); });
        routes.put(P + "trans/v1/delete_transfer_order", r -> { orders.remove(transOrder.apply(r).get("order_id").getAsString()); return ok(); });
    }

    JsonObject userInfo(JsonObject u) {
        JsonObject o = info(u);
        o.remove("configs");
        o.remove("assets");
        o.remove("labels");
        o.addProperty("transfer_time_left", transferTimeLeft(u) + "s");
        return o;
    }
}
