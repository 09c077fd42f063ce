/*
 * Stand-in for the channel's REST API (the service behind Preferences.baseUrl): the in-memory state
 * of the stand-in server, seeded from stubs/api-server/data/seed.json, and the JSON it renders.
 */
package stubs.apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps the server's data in memory and renders it as JSON: the constructor reads the seed file
 * with Gson into maps keyed by id, kept in seed order, and the other methods look items up by refs
 * such as "v3" or "c20" and build responses through obj and link, which drop null values and
 * prefix relative paths with base. Tokens, magic links, device codes, comments and events are held
 * only here and start empty each time a State is built. Created and updated dates, purchase and
 * rental dates and schedules are all counted from started, the moment the object was made.
 */
class State {

    static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    // ---- seed shapes (field names follow data/seed.json) ----

    static class Price { int cents; String currency; String formatted; }

    static class Product {
        long id; String name, title, description, color;
        @SerializedName("purchase_type") String purchaseType;
        List<String> types = new ArrayList<>();
        Map<String, Price> price;
    }

    static class Video {
        long id; String title, description, series, movie, live;
        int seconds; boolean free, drm;
        List<String> subtitles = new ArrayList<>();
        @SerializedName("scheduled_in_hours") Integer scheduledInHours;
        transient int views;
    }

    static class Coll {
        long id; String name, slug, type, description; boolean featured;
        List<String> items = new ArrayList<>();
        long trailer;
    }

    static class Customer {
        long id; String name, email, password, subscription;
        @SerializedName("purchase_token") String purchaseToken;
        /** Item refs ("v1", "c20"), most recently added first. */
        transient List<String> watchlist = new ArrayList<>();
        transient Map<Long, PlayState> playStates = new LinkedHashMap<>();
    }

    static class Purchase {
        long id, customer, collection; String type;
        @SerializedName("days_ago") int daysAgo;
        @SerializedName("expires_in_days") int expiresInDays;
    }

    static class Seed {
        Product product; List<Long> browse;
        List<Coll> collections; List<Video> videos; List<Customer> customers; List<Purchase> purchases;
    }

    static class PlayState { long timecode, duration; String platform; Date updated; }

    static class MagicLink { String email; boolean confirmed; }

    static class Comment { long id, videoId, customerId; String content; Date created; }

    // ---- state ----

    final Gson gson = new Gson();
    final String base;
    final Date started = new Date();
    final SecureRandom random = new SecureRandom();

    Product product;
    List<Long> browse;
    final Map<Long, Video> videos = new LinkedHashMap<>();
    final Map<Long, Coll> collections = new LinkedHashMap<>();
    final Map<Long, Customer> customers = new LinkedHashMap<>();
    final Map<Long, Purchase> purchases = new LinkedHashMap<>();
    final Map<String, Long> accessTokens = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    final Map<String, MagicLink> magicLinks = new LinkedHashMap<>();
    /** Device code -> customer id once activated (null while pending). */
    final Map<String, Long> deviceCodes = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final List<JsonElement> events = new ArrayList<>();
    long nextId = 1000;

    State(File seedFile, String base) throws IOException {
        this.base = base;
        Seed seed;
        try (Reader r = new InputStreamReader(Files.newInputStream(seedFile.toPath()), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, Seed.class);
        }
        product = seed.product;
        browse = seed.browse;
        for (Video v : seed.videos) videos.put(v.id, v);
        for (Coll c : seed.collections) collections.put(c.id, c);
        for (Customer c : seed.customers) {
            c.watchlist = new ArrayList<>();
            c.playStates = new LinkedHashMap<>();
            customers.put(c.id, c);
        }
        for (Purchase p : seed.purchases) purchases.put(p.id, p);
    }

    // ---- lookups ----

    Customer customerByEmail(String email) {
        if (email == null) return null;
        for (Customer c : customers.values()) if (c.email.equalsIgnoreCase(email.trim())) return c;
        return null;
    }

    /** "v3" / "c20" for an item href (".../videos/3", ".../collections/20") or a ref; null if unknown. */
    String refOf(String hrefOrRef) {
        if (hrefOrRef == null) return null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(videos|collections)/(\\d+)/?$").matcher(hrefOrRef);
        String ref = m.find() ? (m.group(1).startsWith("v") ? "v" : "c") + m.group(2) : hrefOrRef;
        return ref.matches("[vc]\\d+") && item(ref) != null ? ref : null;
    }

    Object item(String ref) {
        long id = Long.parseLong(ref.substring(1));
        return ref.charAt(0) == 'v' ? videos.get(id) : collections.get(id);
    }

    /** The videos of a collection in order, seasons and sub-collections expanded, no duplicates. */
    List<Video> videosOf(Coll c) {
        List<Video> out = new ArrayList<>();
        collectVideos(c, out, 0);
        return out;
    }

    private void collectVideos(Coll c, List<Video> out, int depth) {
        if (depth > 4) return;
        for (String ref : c.items) {
            Object o = item(ref);
            if (o instanceof Video && !out.contains(o)) out.add((Video) o);
            if (o instanceof Coll) collectVideos((Coll) o, out, depth + 1);
        }
    }

    boolean hasFile(Video v) { return !"pending".equals(v.live) && v.seconds > 0; }

    boolean isActive(Customer c) { return "active".equals(c.subscription); }

    String newToken(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    String newCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            code = sb.toString();
        } while (deviceCodes.containsKey(code));
        return code;
    }

    /** A pending magic link for the customer; returns its token (the end of its status URL). */
    String newMagicLink(Customer c) {
        MagicLink link = new MagicLink();
        link.email = c.email;
        String token = newToken(12);
        magicLinks.put(token, link);
        return token;
    }

    /** Issues a new access + refresh token for the customer. */
    JsonObject issueToken(Customer c) {
        String access = newToken(16), refresh = newToken(16);
        accessTokens.put(access, c.id);
        refreshTokens.put(refresh, c.id);
        return obj("access_token", access, "refresh_token", refresh, "token_type", "bearer",
                "expires_in", 7200, "created_at", System.currentTimeMillis() / 1000);
    }

    // ---- JSON ----

    static String iso(Date d) {
        if (d == null) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** A JsonObject from key/value pairs; null values are left out. */
    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    JsonObject link(String path) { return obj("href", path.startsWith("http") ? path : base + path); }

    String productHref() { return base + "/products/" + product.id; }

    JsonObject thumbnail() {
        String t = base + "/media/thumb.png";
        return obj("small", t, "medium", t, "large", t, "source", t);
    }

    JsonObject productJson() {
        int movies = 0, series = 0, playlists = 0, categories = 0;
        for (Coll c : collections.values()) {
            if ("movie".equals(c.type)) movies++;
            if ("series".equals(c.type)) series++;
            if ("playlist".equals(c.type)) playlists++;
            if ("category".equals(c.type)) categories++;
        }
        String q = "?product=" + productHref();
        JsonObject links = obj("self", link("/products/" + product.id), "site", link("/"),
                "home_page", link("/"), "buy_page", link("/buy"), "browse_page", link("/browse" + q),
                "product_page", link("/products/" + product.id), "customers", link("/customers"),
                "collections", link("/collections" + q), "series", link("/collections" + q + "&type=series"),
                "movies", link("/collections" + q + "&type=movie"), "playlists", link("/collections" + q + "&type=playlist"),
                "sections", link("/browse" + q), "categories", link("/collections" + q + "&type=category"));
        return obj("id", product.id, "name", product.name, "title", product.title, "description", product.description,
                "created_at", iso(started), "updated_at", iso(started), "thumbnail", thumbnail(), "is_active", true,
                "movies_count", movies, "series_count", series, "playlists_count", playlists,
                "sections_count", browse.size(), "categories_count", categories, "purchase_type", product.purchaseType,
                "types", product.types, "_embedded", obj("color", product.color), "_links", links, "price", product.price);
    }

    JsonObject subtitleJson(Video v, String lang, int index) {
        String name = "es".equals(lang) ? "Español" : "en".equals(lang) ? "English" : lang;
        String path = "/media/subtitles/" + v.id + "/" + lang;
        return obj("id", v.id * 100 + index + 1, "label", name, "language", name, "srclang", lang, "kind", "subtitles",
                "_links", obj("vtt", link(path + ".vtt"), "srt", link(path + ".srt")));
    }

    JsonArray subtitlesJson(Video v) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < v.subtitles.size(); i++) a.add(subtitleJson(v, v.subtitles.get(i), i));
        return a;
    }

    JsonObject fileJson(Video v, File media) {
        long bytes = media.length();
        return obj("id", v.id * 10 + 1, "type", "file", "format", "mp4", "method", "progressive", "quality", "360p",
                "mime_type", "video/mp4", "codec", "h264", "created_at", iso(started), "updated_at", iso(started),
                "size", obj("bytes", bytes, "formatted", String.format(Locale.US, "%.1f KB", bytes / 1024.0)),
                "_links", obj("self", link("/videos/" + v.id + "/files/" + (v.id * 10 + 1)), "video", link("/videos/" + v.id),
                        "source", link("/media/videos/" + v.id + ".mp4")));
    }

    JsonArray filesJson(Video v, File media) {
        JsonArray a = new JsonArray();
        if (hasFile(v)) a.add(fileJson(v, media));
        return a;
    }

    JsonObject playStateJson(long videoId, PlayState p) {
        Video v = videos.get(videoId);
        if (p == null) {
            p = new PlayState();
            p.duration = v == null ? 0 : v.seconds;
            p.platform = "android";
        }
        boolean completed = p.duration > 0 && p.timecode >= p.duration * 0.9;
        return obj("video_id", videoId, "timecode", p.timecode, "duration", p.duration, "platform", p.platform,
                "completed", completed, "timestamp", p.updated == null ? 0L : p.updated.getTime());
    }

    JsonObject videoJson(Video v, Customer viewer, File media) {
        int s = Math.max(v.seconds, 0);
        String formatted = s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
        Date scheduled = v.scheduledInHours == null ? null : new Date(started.getTime() + v.scheduledInHours * HOUR);
        String playlist = null;
        for (Coll c : collections.values()) if ("playlist".equals(c.type) && c.items.contains("v" + v.id)) playlist = c.name;
        JsonObject subs = null;
        JsonObject o = obj("id", v.id, "type", "video", "name", v.title, "title", v.title,
                "description", v.description, "short_description", v.description,
                "created_at", iso(started), "updated_at", iso(started), "status", "ready",
                "is_free", v.free, "is_drm_enabled", v.drm, "is_commenting_enabled", true,
                "drm", v.drm ? obj("merchant", "example", "asset_id", "asset-" + v.id,
                        "widevine", obj("_links", obj("license", link("/videos/" + v.id + "/license")))) : null,
                "is_live_stream", v.live != null, "live_status", v.live, "scheduled_at", iso(scheduled),
                "views_count", v.views, "thumbnail", thumbnail(),
                "duration", obj("seconds", s, "formatted", formatted),
                "metadata", obj("series_name", v.series, "movie_name", v.movie, "playlist_name", playlist),
                "_links", obj("self", link("/videos/" + v.id), "files", link("/videos/" + v.id + "/files"),
                        "comments", link("/comments?video=" + v.id), "site", link("/videos/" + v.id),
                        "video_page", link("/videos/" + v.id)),
                "_embedded", obj("subtitles", subtitlesJson(v), "files", filesJson(v, media)),
                "tracks", obj("subtitles", subtitlesJson(v)));
        if (viewer != null) o.add("play_state", playStateJson(v.id, viewer.playStates.get(v.id)));
        return o;
    }

    JsonObject collectionJson(Coll c, Customer viewer, File media) {
        List<Video> vs = videosOf(c);
        int seasons = 0, files = 0;
        boolean free = false;
        for (String ref : c.items) if (ref.startsWith("c")) seasons++;
        for (Video v : vs) { if (hasFile(v)) files++; free |= v.free; }
        Video trailer = videos.get(c.trailer);
        return obj("id", c.id, "type", c.type, "name", c.name, "description", c.description, "slug", c.slug,
                "created_at", iso(started), "updated_at", iso(started), "has_free_videos", free,
                "items_count", c.items.size(), "files_count", files, "videos_count", vs.size(),
                "seasons_count", "series".equals(c.type) ? seasons : 0, "is_featured", c.featured,
                "thumbnail", thumbnail(), "banner", thumbnail(),
                "_links", obj("self", link("/collections/" + c.id), "items", link("/collections/" + c.id + "/items?product=" + productHref()),
                        "collection_page", link("/collections/" + c.id)),
                "_embedded", trailer == null ? obj() : obj("trailer", videoJson(trailer, viewer, media)));
    }

    JsonObject itemJson(String ref, Customer viewer, File media) {
        Object o = item(ref);
        return o instanceof Video ? videoJson((Video) o, viewer, media) : collectionJson((Coll) o, viewer, media);
    }

    Date purchasedAt(Purchase p) { return new Date(started.getTime() - p.daysAgo * DAY); }

    Date expiresAt(Purchase p) {
        return "rental".equals(p.type) ? new Date(purchasedAt(p).getTime() + p.expiresInDays * DAY) : null;
    }

    JsonObject purchaseJson(Purchase p, Customer viewer, File media) {
        Coll c = collections.get(p.collection);
        return obj("id", p.id, "title", c.name, "description", c.description, "thumbnail", thumbnail(),
                "created_at", iso(purchasedAt(p)), "updated_at", iso(purchasedAt(p)), "purchased_at", iso(purchasedAt(p)),
                "expires_at", iso(expiresAt(p)), "expires_in_days", p.expiresInDays, "purchase_type", p.type,
                "videos_count", videosOf(c).size(),
                "_links", obj("self", link("/me/purchases/" + p.id), "site", link("/collections/" + c.id),
                        "home_page", link("/"), "videos", link("/me/purchases/" + p.id + "/videos"),
                        "customers", link("/customers/" + p.customer)),
                "_embedded", obj("collection", collectionJson(c, viewer, media)));
    }

    JsonObject userJson(Customer c) {
        return obj("id", c.id, "name", c.name, "email", c.email, "thumbnail", thumbnail(),
                "_links", obj("self", link("/customers/" + c.id)));
    }

    JsonObject customerJson(Customer c) {
        JsonArray products = new JsonArray();
        if (isActive(c)) products.add(productJson());
        return obj("id", c.id, "name", c.name, "email", c.email, "thumbnail", thumbnail(),
                "created_at", iso(started), "updated_at", iso(started), "subscription_status", c.subscription,
                "has_password", c.password != null,
                "location", obj("city", "Springfield", "region", "OR", "country", "US"),
                "_links", obj("self", link("/customers/" + c.id), "events", link("/events"),
                        "watching", link("/me/watching"), "watchlist", link("/me/watchlist")),
                "_embedded", obj("products", products));
    }
}
