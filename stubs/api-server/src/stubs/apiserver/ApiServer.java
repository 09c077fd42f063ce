/*
 * Stand-in for the channel's REST API (the service behind Preferences.baseUrl, which the app's
 * Retrofit interfaces and API client call). A small working replacement on 127.0.0.1: in-memory
 * state seeded from stubs/api-server/data/seed.json (system property "apiserver.data" overrides the
 * data folder), media files served from data/media, and admin calls that stand in for a person
 * (clicking the magic link in an email, entering a TV code on the web). It never calls another host.
 */
package stubs.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private final File dataDir;
    private HttpServer http;
    private ExecutorService executor;
    private State state;

    private ApiServer(File dataDir) { this.dataDir = dataDir; }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(new File(System.getProperty("apiserver.data", "stubs/api-server/data")));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.reset();
        server.http.start();
        return server;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Drops every change made since start: state is seeded again from the data file. */
    public synchronized void reset() {
        try {
            state = new State(new File(dataDir, "seed.json"), getBaseUrl());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed in " + dataDir.getAbsolutePath(), e);
        }
    }

    /** Serves on 127.0.0.1:args[0] (default 8080) until the process is stopped. */
    public static void main(String[] args) throws IOException, InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in serving " + server.getBaseUrl() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static class Req {
        String method, path, range;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> rawQuery = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        State.Customer me;
        Matcher m;

        boolean is(String verb, String regex) {
            if (!method.equals(verb)) return false;
            m = Pattern.compile(regex).matcher(path);
            return m.matches();
        }

        long id(int group) { return Long.parseLong(m.group(group)); }

        String q(String name) { return query.get(name); }

        /** A value from the JSON/form body, or else from the query. */
        String param(String... names) {
            String v = find(body, names);
            for (int i = 0; v == null && i < names.length; i++) v = q(names[i]);
            return v;
        }
    }

    static class Res {
        int status = 200;
        JsonElement json;
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, JsonElement json) { this.status = status; this.json = json; }

        Res header(String name, Object value) { headers.put(name, String.valueOf(value)); return this; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod().toUpperCase();
            req.path = ex.getRequestURI().getRawPath().replaceAll("/+$", "");
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : pair.substring(eq + 1);
                    if (!req.query.containsKey(k)) { req.query.put(k, decode(v)); req.rawQuery.put(k, v); }
                }
            }
            req.range = ex.getRequestHeaders().getFirst("Range");
            byte[] body = readAll(ex.getRequestBody());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (text.startsWith("{")) {
                req.body = new JsonParser().parse(text).getAsJsonObject();
            } else if (contentType.contains("form-urlencoded")) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) req.body.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            synchronized (this) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth != null && auth.toLowerCase().startsWith("bearer ")) {
                    Long id = state.accessTokens.get(auth.substring(7).trim());
                    req.me = id == null ? null : state.customers.get(id);
                }
                res = route(req);
            }
        } catch (Exception e) {
            res = error(400, e.toString());
        }
        if (res == null) res = error(404, "not found");
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        byte[] out = res.bytes != null ? res.bytes : res.json == null ? new byte[0] : res.json.toString().getBytes(StandardCharsets.UTF_8);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head || out.length == 0) {
            if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(out.length));
            ex.sendResponseHeaders(res.status, -1);
        } else {
            ex.sendResponseHeaders(res.status, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    /** First primitive value under any of the keys, searched depth-first ("purchase_token" matches "purchaseToken"). */
    static String find(JsonElement e, String... names) {
        if (e == null || !e.isJsonObject()) return null;
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            String key = entry.getKey().replace("_", "").toLowerCase();
            for (String n : names) {
                if (key.equals(n.replace("_", "").toLowerCase()) && entry.getValue().isJsonPrimitive()) {
                    return entry.getValue().getAsString();
                }
            }
        }
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            String v = find(entry.getValue(), names);
            if (v != null) return v;
        }
        return null;
    }

    private Res ok(JsonElement json) { return new Res(200, json); }

    private Res error(int status, String message) { return new Res(status, state == null ? null : state.obj("error", message)); }

    private Res noContent() { return new Res(204, null); }

    /** One page of a list: {count, total, page, per_page, _links, _embedded:{key:[...]}}. */
    private Res page(Req req, String key, List<JsonObject> all) {
        int page = Math.max(1, parseInt(req.q("page"), 1));
        int perPage = Math.max(1, parseInt(req.q("per_page"), 20));
        int from = Math.min(all.size(), (page - 1) * perPage), to = Math.min(all.size(), from + perPage);
        JsonArray items = new JsonArray();
        for (JsonObject o : all.subList(from, to)) items.add(o);
        int last = Math.max(1, (all.size() + perPage - 1) / perPage);
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> e : req.rawQuery.entrySet()) {
            if (!e.getKey().equals("page")) q.append(q.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String self = req.path + q + (q.length() == 0 ? "?" : "&") + "page=";
        JsonObject links = state.obj("self", state.link(self + page), "first", state.link(self + 1), "last", state.link(self + last),
                "prev", page > 1 ? state.link(self + (page - 1)) : null, "next", page < last ? state.link(self + (page + 1)) : null);
        return ok(state.obj("count", items.size(), "total", all.size(), "page", page, "per_page", perPage,
                "_links", links, "_embedded", state.obj(key, items)));
    }

    private static int parseInt(String s, int dflt) {
        try { return s == null ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private File media(String name) { return new File(new File(dataDir, "media"), name); }

    /** A media file; a "Range: bytes=a-[b]" request gets 206 with that part (416 past the end). */
    private Res file(Req req, File f, String type) throws IOException {
        if (!f.isFile()) return error(404, "no such file");
        byte[] all = Files.readAllBytes(f.toPath());
        Res res = new Res(200, null);
        res.type = type;
        res.bytes = all;
        Matcher range = req.range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(req.range);
        if (range != null && range.matches()) {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(range.group(2)));
            if (from >= all.length || from > to) return new Res(416, null).header("Content-Range", "bytes */" + all.length);
            res.status = 206;
            res.bytes = java.util.Arrays.copyOfRange(all, from, to + 1);
            res.header("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        return res.header("Accept-Ranges", "bytes");
    }

    /** Email from the query as the app sends it (raw, not URL-encoded): a "+" is kept when that matches. */
    private State.Customer customerFromEmailQuery(Req req) {
        String raw = req.rawQuery.get("email");
        if (raw == null) return null;
        State.Customer c = state.customerByEmail(decode(raw.replace("+", "%2B")));
        return c != null ? c : state.customerByEmail(decode(raw));
    }

    private Res signedIn(State.Customer c, JsonObject body) { return ok(body).header("X-User-Id", c.id); }

    // ------------------------------------------------------------------ routes

    private Res route(Req r) throws IOException {
        State s = state;
        File clip = media("clip.mp4");

        // product check: any "product" parameter must name the seeded product
        String product = r.q("product");
        if (product != null && !product.replaceAll("/+$", "").endsWith("/products/" + s.product.id)) {
            return error(404, "unknown product " + product);
        }

        // ---- media (the files the video and subtitle links point at)
        if (r.is("GET", "/media/videos/(\\d+)\\.mp4") || r.is("HEAD", "/media/videos/(\\d+)\\.mp4")) {
            State.Video v = s.videos.get(r.id(1));
            return v == null || !s.hasFile(v) ? error(404, "no file") : file(r, clip, "video/mp4");
        }
        if (r.is("GET", "/media/subtitles/(\\d+)/(\\w+)\\.(vtt|srt)") || r.is("HEAD", "/media/subtitles/(\\d+)/(\\w+)\\.(vtt|srt)")) {
            State.Video v = s.videos.get(r.id(1));
            String lang = r.m.group(2), ext = r.m.group(3);
            if (v == null || !v.subtitles.contains(lang)) return error(404, "no subtitle");
            return file(r, media(lang + "." + ext), ext.equals("vtt") ? "text/vtt; charset=utf-8" : "application/x-subrip; charset=utf-8");
        }
        if (r.is("GET", "/media/thumb\\.png")) return file(r, media("thumb.png"), "image/png");

        // ---- admin calls (stand-ins for a person outside the app)
        if (r.is("POST", "/admin/reset")) { reset(); return noContent(); }
        if (r.is("POST", "/admin/magic_links/confirm")) {
            int n = 0;
            for (State.MagicLink l : s.magicLinks.values()) {
                if (l.email.equalsIgnoreCase(String.valueOf(r.param("email")))) { l.confirmed = true; n++; }
            }
            return n == 0 ? error(404, "no pending magic link for that email") : ok(s.obj("confirmed", n));
        }
        if (r.is("POST", "/admin/codes(?:/(\\w+))?/activate")) {
            String code = r.m.group(1);
            if (code == null) for (Map.Entry<String, Long> e : s.deviceCodes.entrySet()) if (e.getValue() == null) code = e.getKey();
            State.Customer c = s.customerByEmail(r.param("email"));
            if (code == null || !s.deviceCodes.containsKey(code.toUpperCase())) return error(404, "no such code");
            if (c == null) return error(404, "no such customer");
            s.deviceCodes.put(code.toUpperCase(), c.id);
            return ok(s.obj("code", code.toUpperCase(), "customer", c.id));
        }
        if (r.is("POST", "/admin/videos/(\\d+)/live")) { s.videos.get(r.id(1)).live = r.param("status"); return noContent(); }
        if (r.is("GET", "/admin/codes")) {
            JsonArray pending = new JsonArray();
            for (Map.Entry<String, Long> e : s.deviceCodes.entrySet()) if (e.getValue() == null) pending.add(e.getKey());
            return ok(s.obj("pending", pending));
        }

        // ---- sign-in, tokens and device codes
        if (r.is("POST", "/login")) {
            State.Customer c = s.customerByEmail(r.param("email"));
            if (c == null) return error(404, "no such customer");
            String password = r.param("password");
            if (password != null && !password.isEmpty()) {
                if (!password.equals(c.password)) return error(401, "wrong email or password");
                return signedIn(c, s.obj("user", s.userJson(c), "_embedded", s.obj("oauth", s.issueToken(c))));
            }
            String token = s.newMagicLink(c);
            return ok(s.obj("user", s.userJson(c), "status_url", "/login/status/" + token));
        }
        if (r.is("POST", "/login/status/(\\w+)")) {
            State.MagicLink link = s.magicLinks.get(r.m.group(1));
            if (link == null) return error(404, "no such magic link");
            if (!link.confirmed) return new Res(202, s.obj("status", "pending"));
            s.magicLinks.remove(r.m.group(1));
            State.Customer c = s.customerByEmail(link.email);
            return signedIn(c, s.issueToken(c));
        }
        if (r.is("POST", "/oauth/codes")) {
            String code = s.newCode();
            s.deviceCodes.put(code, null);
            return ok(s.obj("code", code, "expires_in", 900));
        }
        if (r.is("GET", "/oauth/codes/(\\w+)")) {
            String code = r.m.group(1).toUpperCase();
            if (!s.deviceCodes.containsKey(code)) return error(404, "no such code");
            Long id = s.deviceCodes.get(code);
            if (id == null) return error(400, "authorization_pending");
            s.deviceCodes.remove(code);
            State.Customer c = s.customers.get(id);
            return signedIn(c, s.issueToken(c));
        }
        if (r.is("POST", "/oauth/token")) {
            String grant = String.valueOf(r.param("grant_type"));
            State.Customer c = null;
            if (grant.equals("refresh_token")) {
                Long id = s.refreshTokens.remove(String.valueOf(r.param("refresh_token")));
                c = id == null ? null : s.customers.get(id);
            } else if (grant.equals("password")) {
                c = s.customerByEmail(r.param("username", "email"));
                if (c != null && (c.password == null || !c.password.equals(r.param("password")))) c = null;
            } else {
                return error(400, "unsupported_grant_type");
            }
            return c == null ? error(401, "invalid_grant") : signedIn(c, s.issueToken(c));
        }
        if (r.is("GET", "/me")) return r.me == null ? error(401, "sign in first") : ok(s.userJson(r.me));

        // ---- customers
        if (r.is("GET", "/customers/find_by_email")) {
            State.Customer c = customerFromEmailQuery(r);
            return c == null ? error(404, "no such customer") : ok(s.obj("id", c.id, "email", c.email, "name", c.name, "has_password", c.password != null));
        }
        if (r.is("GET", "/customers/subscription")) {
            State.Customer c = customerFromEmailQuery(r);
            return c == null ? error(404, "no such customer") : ok(s.customerJson(c));
        }
        if (r.is("POST", "/customers")) {
            String email = r.param("email");
            if (email == null || !email.contains("@")) return error(422, "email required");
            if (s.customerByEmail(email) != null) return error(409, "an account with this email exists");
            String token = r.param("purchase_token");
            State.Customer c = new State.Customer();
            c.id = s.nextId++;
            c.email = email.trim();
            c.name = r.param("name");
            c.password = r.param("password");
            if (r.param("package_name", "product_id") != null || token != null) {
                // a billing was sent: it has to carry the store's purchase token
                if (token == null || token.isEmpty()) return error(402, "payment required");
                c.subscription = "active";
                c.purchaseToken = token;
            }
            s.customers.put(c.id, c);
            return signedIn(c, s.obj("id", c.id, "name", c.name, "email", c.email, "oauth", s.issueToken(c)));
        }
        if (r.is("POST", "/customers/find_by_billing")) {
            String token = r.param("purchase_token");
            for (State.Customer c : s.customers.values()) {
                if (token != null && token.equals(c.purchaseToken)) {
                    return signedIn(c, s.obj("id", c.id, "name", c.name, "email", c.email, "oauth", s.issueToken(c)));
                }
            }
            return error(404, "no customer for this purchase");
        }
        if (r.is("HEAD", "/customers/(\\d+)")) {
            State.Customer c = s.customers.get(r.id(1));
            String sub = r.q("subscription");
            boolean subscribed = c != null && s.isActive(c) && (sub == null || sub.replaceAll("/+$", "").endsWith("/products/" + s.product.id));
            return subscribed ? noContent() : error(404, "no subscription");
        }
        if (r.is("POST", "/login/send_login_email")) {
            State.Customer c = s.customerByEmail(r.param("email"));
            if (c == null) return error(404, "no such customer");
            String token = s.newMagicLink(c);
            return ok(s.obj("token", token, "status_url", "/login/status/" + token));
        }
        if (r.is("POST", "/devices")) return r.me == null ? error(401, "sign in first") : new Res(201, s.obj("registered", true));
        if (r.is("PUT", "/settings")) return r.me == null ? error(401, "sign in first") : ok(r.body);

        // ---- catalogue
        if (r.is("GET", "/products/(\\d+)")) return r.id(1) == s.product.id ? ok(s.productJson()) : error(404, "no such product");
        if (r.is("GET", "/browse")) {
            List<JsonObject> rows = new ArrayList<>();
            for (long id : s.browse) rows.add(s.collectionJson(s.collections.get(id), r.me, clip));
            return page(r, "collections", rows);
        }
        if (r.is("GET", "/collections")) {
            List<JsonObject> found = new ArrayList<>();
            for (State.Coll c : s.collections.values()) {
                if (matches(c.name, r.q("query")) && (r.q("type") == null || r.q("type").equals(c.type))) {
                    found.add(s.collectionJson(c, r.me, clip));
                }
            }
            return page(r, "collections", found);
        }
        if (r.is("GET", "/collections/(\\d+)")) {
            State.Coll c = s.collections.get(r.id(1));
            return c == null ? error(404, "no such collection") : ok(s.collectionJson(c, r.me, clip));
        }
        if (r.is("GET", "/collections/(\\d+)/items")) {
            State.Coll c = s.collections.get(r.id(1));
            if (c == null) return error(404, "no such collection");
            List<JsonObject> items = new ArrayList<>();
            for (String ref : c.items) items.add(s.itemJson(ref, r.me, clip));
            return page(r, "items", items);
        }
        if (r.is("GET", "/videos")) {
            List<JsonObject> found = new ArrayList<>();
            for (State.Video v : s.videos.values()) if (matches(v.title, r.q("query"))) found.add(s.videoJson(v, r.me, clip));
            return page(r, "videos", found);
        }
        if (r.is("GET", "/videos/(\\d+)")) {
            State.Video v = s.videos.get(r.id(1));
            return v == null ? error(404, "no such video") : ok(s.videoJson(v, r.me, clip));
        }
        if (r.is("GET", "/videos/(\\d+)/subtitles")) {
            State.Video v = s.videos.get(r.id(1));
            if (v == null) return error(404, "no such video");
            List<JsonObject> subs = new ArrayList<>();
            for (JsonElement e : s.subtitlesJson(v)) subs.add(e.getAsJsonObject());
            return page(r, "subtitles", subs);
        }
        if (r.is("GET", "/videos/(\\d+)/files")) {
            State.Video v = s.videos.get(r.id(1));
            if (v == null) return error(404, "no such video");
            List<JsonObject> files = new ArrayList<>();
            for (JsonElement e : s.filesJson(v, clip)) files.add(e.getAsJsonObject());
            return page(r, "files", files);
        }
        if (r.is("GET", "/videos/(\\d+)/files/(\\d+)")) {
            State.Video v = s.videos.get(r.id(1));
            if (v == null || !s.hasFile(v) || r.id(2) != v.id * 10 + 1) return error(404, "no such file");
            return ok(s.fileJson(v, clip));
        }
        if (r.is("POST", "/videos/(\\d+)/views")) {
            State.Video v = s.videos.get(r.id(1));
            if (v == null) return error(404, "no such video");
            v.views++;
            return ok(s.obj("video_id", v.id, "views_count", v.views));
        }

        // ---- the signed-in customer's lists (watchlist, play states, purchases)
        if (r.path.startsWith("/me/") && r.me == null) return error(401, "sign in first");
        if (r.is("GET", "/me/watchlist")) {
            List<JsonObject> items = new ArrayList<>();
            for (String ref : r.me.watchlist) items.add(s.itemJson(ref, r.me, clip));
            return page(r, "items", items);
        }
        if (r.is("PUT", "/me/watchlist") || r.is("POST", "/me/watchlist")) {
            String href = r.param("video");
            String ref = s.refOf(href != null ? href : r.param("collection"));
            if (ref == null) return error(404, "no such item");
            r.me.watchlist.remove(ref);
            r.me.watchlist.add(0, ref);
            return noContent();
        }
        if (r.is("DELETE", "/me/watchlist")) {
            String href = r.param("video");
            String ref = s.refOf(href != null ? href : r.param("collection"));
            return ref != null && r.me.watchlist.remove(ref) ? noContent() : error(404, "not on the watchlist");
        }
        if (r.is("GET", "/me/watching")) return page(r, "videos", watching(r));
        if (r.is("GET", "/me/watching/(\\d+)")) {
            if (!s.videos.containsKey(r.id(1))) return error(404, "no such video");
            return ok(s.playStateJson(r.id(1), r.me.playStates.get(r.id(1))));
        }
        if (r.is("PUT", "/me/watching/(\\d+)") || r.is("POST", "/me/watching/(\\d+)")) {
            State.Video v = s.videos.get(r.id(1));
            if (v == null) return error(404, "no such video");
            State.PlayState p = new State.PlayState();
            p.timecode = (long) Double.parseDouble(String.valueOf(r.param("timecode")));
            String duration = r.param("duration");
            p.duration = duration == null ? v.seconds : (long) Double.parseDouble(duration);
            p.platform = r.param("platform") == null ? "android" : r.param("platform");
            p.updated = new Date();
            r.me.playStates.remove(v.id);
            r.me.playStates.put(v.id, p);
            return ok(s.playStateJson(v.id, p));
        }
        if (r.is("GET", "/me/purchases")) {
            List<JsonObject> owned = new ArrayList<>();
            for (State.Purchase p : s.purchases.values()) if (p.customer == r.me.id) owned.add(s.purchaseJson(p, r.me, clip));
            return page(r, "purchases", owned);
        }
        if (r.is("GET", "/me/purchases/(\\d+)(/videos|/items)?")) {
            State.Purchase p = s.purchases.get(r.id(1));
            if (p == null || p.customer != r.me.id) return error(404, "no such purchase");
            if (r.m.group(2) == null) return ok(s.purchaseJson(p, r.me, clip));
            List<JsonObject> out = new ArrayList<>();
            if (r.m.group(2).equals("/items")) {
                out.add(s.obj("purchase_id", p.id, "item_id", p.collection, "item_type", "collection"));
                for (State.Video v : s.videosOf(s.collections.get(p.collection))) out.add(s.obj("purchase_id", p.id, "item_id", v.id, "item_type", "video"));
                return page(r, "items", out);
            }
            for (State.Video v : s.videosOf(s.collections.get(p.collection))) out.add(s.videoJson(v, r.me, clip));
            return page(r, "videos", out);
        }

        // ---- comments (LegacyApiServices) and analytics events
        if (r.is("GET", "/comments")) {
            List<JsonObject> list = new ArrayList<>();
            for (State.Comment c : s.comments.values()) if (String.valueOf(c.videoId).equals(videoIdOf(r.q("video")))) list.add(commentJson(c));
            return page(r, "comments", list);
        }
        if (r.is("GET", "/comments/(\\d+)")) {
            State.Comment c = s.comments.get(r.id(1));
            return c == null ? error(404, "no such comment") : ok(commentJson(c));
        }
        if (r.is("POST", "/comments")) {
            if (r.me == null) return error(401, "sign in first");
            String video = videoIdOf(r.param("video"));
            String content = r.param("content", "comment", "text");
            if (video == null || !s.videos.containsKey(Long.parseLong(video)) || content == null || content.trim().isEmpty()) {
                return error(422, "video and content required");
            }
            State.Comment c = new State.Comment();
            c.id = s.nextId++;
            c.videoId = Long.parseLong(video);
            c.customerId = r.me.id;
            c.content = content.trim();
            c.created = new Date();
            s.comments.put(c.id, c);
            return new Res(201, commentJson(c));
        }
        if (r.is("DELETE", "/comments/(\\d+)")) {
            State.Comment c = s.comments.get(r.id(1));
            if (r.me == null) return error(401, "sign in first");
            if (c == null) return error(404, "no such comment");
            if (c.customerId != r.me.id) return error(403, "not your comment");
            s.comments.remove(c.id);
            return ok(commentJson(c));
        }
        if (r.is("POST", "/events")) {
            JsonElement events = r.body.has("events") ? r.body.get("events") : r.body;
            if (events.isJsonArray()) for (JsonElement e : events.getAsJsonArray()) s.events.add(e); else s.events.add(events);
            return new Res(201, s.obj("received", s.events.size()));
        }
        return null;
    }

    private static boolean matches(String title, String query) {
        return query == null || query.trim().isEmpty() || title.toLowerCase().contains(query.trim().toLowerCase());
    }

    private String videoIdOf(String hrefOrId) {
        if (hrefOrId == null) return null;
        Matcher m = Pattern.compile("(\\d+)/?$").matcher(hrefOrId);
        return m.find() ? m.group(1) : null;
    }

    private JsonObject commentJson(State.Comment c) {
        State.Customer author = state.customers.get(c.customerId);
        return state.obj("id", c.id, "content", c.content, "created_at", State.iso(c.created), "updated_at", State.iso(c.created),
                "name", author.name, "thumbnail", state.thumbnail(),
                "_links", state.obj("self", state.link("/comments/" + c.id), "video", state.link("/videos/" + c.videoId)));
    }

    /**
     * Videos the customer is part-way through, latest first. With ?collection=<href>: the collection's
     * videos in progress, or else the one after the last finished; empty when none was started.
     */
    private List<JsonObject> watching(Req r) {
        State s = state;
        List<State.Video> pool = new ArrayList<>(s.videos.values());
        String collectionRef = s.refOf(r.q("collection"));
        if (r.q("collection") != null) {
            if (collectionRef == null || !collectionRef.startsWith("c")) return new ArrayList<>();
            pool = s.videosOf((State.Coll) s.item(collectionRef));
        }
        List<Long> byRecency = new ArrayList<>(r.me.playStates.keySet());
        java.util.Collections.reverse(byRecency);
        List<State.Video> result = new ArrayList<>();
        State.Video lastFinished = null;
        for (long id : byRecency) {
            State.Video v = s.videos.get(id);
            State.PlayState p = r.me.playStates.get(id);
            if (!pool.contains(v)) continue;
            boolean finished = p.duration > 0 && p.timecode >= p.duration * 0.9;
            if (!finished && p.timecode > 0) result.add(v);
            if (finished && lastFinished == null) lastFinished = v;
        }
        if (result.isEmpty() && collectionRef != null && lastFinished != null) {
            int next = pool.indexOf(lastFinished) + 1;
            if (next < pool.size()) result.add(pool.get(next));
        }
        List<JsonObject> out = new ArrayList<>();
        for (Iterator<State.Video> it = result.iterator(); it.hasNext(); ) out.add(s.videoJson(it.next(), r.me, media("clip.mp4")));
        return out;
    }
}
