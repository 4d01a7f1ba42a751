/*
 * Stand-in for the app's backend REST API (served under /api/) and its image and sample file hosts
 * (/images/, /samples/), written for this project. It works on stored state: users and tokens,
 * scenes with tracks, votes, favourites, follows, per-user scene settings, news, feed, master
 * tracks, uploads and plays. Callers hold the lock on this object (one request at a time).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers each parsed request from in-memory maps and lists that load() first clears and then
 * fills from a seed JSON object, giving new users and scenes ids just past the largest seeded
 * ones. handle() builds a key from the method and the path, with every whole numeric segment
 * turned into '#', so "GET scenes/12/credits" becomes "GET scenes/#/credits". It takes the id from
 * segment 1, or else segment 2, and dispatches on that key, using regular expressions for lists,
 * search and deactivation links. Errors leave as Fail with an HTTP status, list answers are cut
 * into offset-token pages by page(), and JSON writes go through set() or o().
 */
final class Api {
    static final List<String> MOODS = List.of("chill", "sleep", "focus", "meditate", "adventure");
    private static final Set<Integer> MILESTONES = Set.of(100, 1000, 5000, 10000, 25000, 50000, 100000);
    private static final Pattern IMAGE = Pattern.compile("([A-Za-z]+\\d+)(?:-([a-z]))?\\.png");
    private final SecureRandom random = new SecureRandom();

    final Map<Integer, JSONObject> users = new TreeMap<>(), scenes = new TreeMap<>(), masters = new TreeMap<>(),
            categories = new TreeMap<>(), plays = new HashMap<>(), fcm = new HashMap<>();
    final Map<Integer, LinkedHashSet<Integer>> following = new HashMap<>(), favorites = new HashMap<>();
    final Map<Integer, Map<Integer, Set<String>>> votes = new HashMap<>(); // scene -> user -> moods
    final Map<String, JSONObject> settings = new HashMap<>(); // "user/scene" -> {trackId: {track, volume, params}}
    final List<JSONObject> news = new ArrayList<>(), feed = new ArrayList<>(), library = new ArrayList<>(),
            reports = new ArrayList<>(), contacts = new ArrayList<>();
    final Map<String, Integer> access = new HashMap<>(), refresh = new HashMap<>(), deactivations = new HashMap<>(),
            providers = new HashMap<>(); // "google:<provider token>" -> user
    final Map<String, Res> uploads = new HashMap<>();
    final Set<String> imageKeys = new HashSet<>(), sampleNames = new HashSet<>();
    private int nextUser, nextScene, nextTrack, nextPlay, nextUpload;

    void load(JSONObject seed) {
        for (Map<?, ?> m : List.of(users, scenes, masters, categories, plays, fcm, following, favorites, votes,
                settings, access, refresh, deactivations, providers, uploads)) m.clear();
        for (Collection<?> c : List.of(news, feed, library, reports, contacts, imageKeys, sampleNames)) c.clear();
        long now = System.currentTimeMillis();
        for (JSONObject u : each(seed.optJSONArray("users"))) {
            int id = u.optInt("userId");
            users.put(id, u);
            following.put(id, ints(u.optJSONArray("following")));
            favorites.put(id, ints(u.optJSONArray("favorites")));
            for (String p : List.of("google", "facebook")) if (u.has(p)) providers.put(p + ":" + u.optString(p), id);
            imageKeys.add(u.optString("photo"));
        }
        for (JSONObject c : each(seed.optJSONArray("categories"))) categories.put(c.optInt("id"), c);
        for (JSONObject m : each(seed.optJSONArray("masterTracks"))) {
            masters.put(m.optInt("trackId"), m);
            for (int i = 0; i < m.optJSONArray("samples").length(); i++) sampleNames.add(m.optJSONArray("samples").optString(i));
        }
        for (JSONObject s : each(seed.optJSONArray("scenes"))) {
            int id = s.optInt("sceneId");
            boolean pub = s.optBoolean("published");
            imageKeys.add(s.optString("image"));
            scenes.put(id, o("sceneId", id, "author", s.optInt("author"), "title", s.optString("title"),
                    "description", s.optString("description"), "isPublished", pub, "featured", s.optBoolean("featured"),
                    "moderationStatus", pub ? "valid" : "", "version", 1, "createdMs", now - s.optLong("agoDays") * 86_400_000L,
                    "graphics", graphics(s.optString("image")), "tracks", s.optJSONArray("tracks"),
                    "plays", s.optInt("plays"), "playsLength", s.optLong("playsLength")));
            Map<Integer, Set<String>> v = new HashMap<>();
            JSONObject sv = s.optJSONObject("votes");
            for (String u : keys(sv)) v.put(Integer.valueOf(u), moods(sv.optJSONArray(u)));
            votes.put(id, v);
        }
        for (JSONObject n : each(seed.optJSONArray("news"))) {
            news.add(set(n, "createdMs", now - n.optLong("agoHours") * 3_600_000L));
            imageKeys.add(n.optString("image"));
        }
        news.sort(Comparator.comparingLong((JSONObject n) -> n.optLong("createdMs")).reversed());
        for (JSONObject f : each(seed.optJSONArray("feed"))) feed.add(set(f, "createdMs", now - f.optLong("agoHours") * 3_600_000L));
        for (JSONObject l : each(seed.optJSONArray("imageLibrary"))) {
            library.add(l);
            imageKeys.add(l.optString("id"));
        }
        nextUser = Collections.max(users.keySet()) + 1;
        nextScene = Collections.max(scenes.keySet()) + 1;
        nextTrack = 5000;
        nextPlay = nextUpload = 1;
    }

    Object handle(Req r) {
        String path = String.join("/", r.segs), key = r.method + " " + path.replaceAll("(?<=^|/)-?\\d+(?=/|$)", "#");
        int id = r.seg(1).matches("-?\\d+") ? Integer.parseInt(r.seg(1)) : r.seg(2).matches("-?\\d+") ? Integer.parseInt(r.seg(2)) : 0;
        switch (key) {
            case "POST auth/token/login": return emailLogin(r);
            case "POST auth/google/login": return providerLogin(r, "google");
            case "POST auth/facebook/login": return providerLogin(r, "facebook");
            case "GET auth/token/refresh": return refreshLogin(r);
            case "POST auth/deactivate": return deactivate(r);
            case "GET me": return meJson(r, r.me());
            case "PATCH me": return patchMe(r);
            case "POST me/fcm": fcm.put(r.me(), r.json()); return o("registered", true);
            case "POST me/contact": return contact(r);
            case "GET me/scenes": int me = r.me(); return scenePage(r, list(s -> author(s) == me, LATEST));
            case "POST me/scenes": return createScene(r);
            case "GET me/scenes/#": return sceneJson(r, own(r, id));
            case "PATCH me/scenes/#": return patchScene(r, own(r, id));
            case "DELETE me/scenes/#": return deleteScene(own(r, id));
            case "PUT me/scenes/#/tracks": return putTracks(r, own(r, id));
            case "POST me/scenes/#/votes": own(r, id); return vote(r, id);
            case "POST me/scenes/#/review": return sceneJson(r, set(own(r, id), "moderationStatus", "awaitreview"));
            case "GET me/favorites": return scenePage(r, favoriteScenes(r, r.me()));
            case "GET me/following": return page(r, followees(r.me()), this::userJson, false);
            case "GET me/followers": return page(r, followers(r.me()), this::userJson, false);
            case "GET me/lists/recommended": return scenePage(r, recommended(r.me()));
            case "GET me/feed": return myFeed(r);
            case "GET scenes/#": return sceneJson(r, visible(r, id));
            case "GET scenes/#/settings": visible(r, id); return sceneSettings(r.me(), id);
            case "POST scenes/#/settings": visible(r, id); return saveSettings(r, id);
            case "POST scenes/#/votes": visible(r, id); return vote(r, id);
            case "POST scenes/#/favorite": visible(r, id); return favorite(r, id, true);
            case "DELETE scenes/#/favorite": return favorite(r, id, false);
            case "POST scenes/#/flag": return flag(r, visible(r, id));
            case "GET scenes/#/credits": return credits(visible(r, id));
            case "GET users/#": user(id); return userJson(r, id);
            case "GET users/#/followers": return userList(r, id, true);
            case "GET users/#/following": return userList(r, id, false);
            case "GET users/#/scenes": user(id); return scenePage(r, list(s -> author(s) == id && (published(s) || r.is(id)), LATEST));
            case "GET users/#/favorites": // private favourites answer without items
                user(id);
                return r.is(id) || isPublic(id, "favorites") ? scenePage(r, favoriteScenes(r, id)) : o("total", 0);
            case "POST users/#/follow": return follow(r, id, true);
            case "DELETE users/#/follow": return follow(r, id, false);
            case "GET lists/featured": return scenePage(r, list(s -> publicScene(s) && s.optBoolean("featured"), POPULAR));
            case "GET announcements": return page(r, news, this::newsJson, true);
            case "GET mastertracks/categories": return page(r, new ArrayList<>(categories.values()), (q, c) -> categoryJson(c), false);
            case "GET mastertracks": return masterList(r);
            case "POST images": return upload(r);
            case "GET images/search": return imageSearch(r);
            case "POST events/scenes/plays": return playStarted(r);
            case "PUT events/scenes/plays": return playEnded(r);
            default:
        }
        if (key.matches("GET auth/deactivate/confirm/[^/]+")) return confirmDeactivation(r.seg(3));
        if (key.matches("GET lists/[^/]+(/[^/]+)?")) return sceneList(r);
        if (key.matches("GET search/scenes(/[^/]+)?")) return search(r);
        throw new Fail(404, "no such call: " + r.method + " /api/" + path);
    }

    // ---- auth ----

    private JSONObject emailLogin(Req r) {
        Map<String, String> form = new HashMap<>();
        for (String kv : r.body.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) form.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        for (JSONObject u : users.values())
            if (u.optString("email").equalsIgnoreCase(form.getOrDefault("username", "").trim()) && !u.optBoolean("deactivated")
                    && u.has("password") && u.optString("password").equals(form.get("password"))) return tokens(u.optInt("userId"));
        throw new Fail(401, "wrong email or password");
    }

    /** The sign-in services are not rebuilt: a provider token is tied to one user, made on first use. */
    private JSONObject providerLogin(Req r, String provider) {
        String token = r.json().optString("token", "").trim();
        if (token.isEmpty()) throw new Fail(400, "token missing");
        Integer id = providers.get(provider + ":" + token);
        if (id == null) {
            providers.put(provider + ":" + token, id = nextUser++);
            // The made-up address is under the reserved example domain, so no mail can reach it,
            // and the provider token itself is never checked with the sign-in service.
            users.put(id, o("userId", id, "email", provider + id + "@users.example", "name", provider + " user " + id,
                    "memberSince", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()), "photo", "user" + id,
                    "privacy", o("favorites", "public", "social", "public"), "announcements", new JSONArray(List.of("NEWS")),
                    "notifications", new JSONArray(List.of("FOLLOWER", "LIKE"))));
            imageKeys.add("user" + id);
            following.put(id, new LinkedHashSet<>());
            favorites.put(id, new LinkedHashSet<>());
        }
        if (!active(id)) throw new Fail(401, "account deactivated");
        return tokens(id);
    }

    private JSONObject refreshLogin(Req r) {
        if (!"refresh_token".equals(r.q.get("grantType"))) throw new Fail(400, "grantType must be refresh_token");
        Integer id = refresh.remove(r.need("refreshToken"));
        if (id == null || !active(id)) throw new Fail(401, "unknown refresh token");
        return tokens(id);
    }

    private JSONObject tokens(int id) {
        String a = token(), f = token();
        access.put(a, id);
        refresh.put(f, id);
        return o("accessToken", a, "refreshToken", f);
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** No mail is sent: the token of the confirmation link comes back in the answer. */
    private JSONObject deactivate(Req r) {
        String t = token();
        deactivations.put(t, r.me());
        return o("emailSent", true, "confirmToken", t);
    }

    private JSONObject confirmDeactivation(String t) {
        Integer id = deactivations.remove(t);
        if (id == null) throw new Fail(404, "unknown or used confirmation token");
        set(users.get(id), "deactivated", true);
        access.values().removeIf(id::equals);
        refresh.values().removeIf(id::equals);
        return o("deactivated", true, "userId", id);
    }

    // ---- users ----

    private void user(int id) { if (!active(id)) throw new Fail(404, "no user " + id); }

    private boolean active(int id) { return users.containsKey(id) && !users.get(id).optBoolean("deactivated"); }

    private boolean isPublic(int id, String what) { return "public".equals(users.get(id).optJSONObject("privacy").optString(what)); }

    private List<Integer> followees(int id) {
        List<Integer> l = new ArrayList<>(following.get(id));
        l.removeIf(x -> !active(x));
        Collections.reverse(l); // newest first
        return l;
    }

    private List<Integer> followers(int id) {
        List<Integer> l = new ArrayList<>();
        for (int u : users.keySet()) if (active(u) && following.get(u).contains(id)) l.add(u);
        return l;
    }

    JSONObject userJson(Req r, int id) {
        JSONObject u = users.get(id);
        long published = scenes.values().stream().filter(s -> author(s) == id && published(s)).count();
        String photo = r.abs(u.optString("photoUrl", "/images/" + u.optString("photo") + ".png"));
        return o("userId", id, "name", u.optString("name"),
                "settings", o("photo", photo, "privacy", obj(u.optJSONObject("privacy").toString())),
                "stats", o("favoritesCount", favoriteScenes(r, id).size(), "publishedScenesCount", published,
                        "followeesCount", followees(id).size(), "followersCount", followers(id).size()));
    }

    private JSONObject meJson(Req r, int id) {
        JSONObject u = users.get(id), j = userJson(r, id);
        for (String k : List.of("email", "memberSince", "announcements", "notifications")) set(j, k, u.opt(k));
        return j;
    }

    private JSONObject patchMe(Req r) {
        JSONObject u = users.get(r.me()), b = r.json(), st = b.optJSONObject("settings");
        if (b.has("name")) {
            String name = b.optString("name").trim();
            if (name.isEmpty() || name.length() > 60) throw new Fail(400, "name must be 1 to 60 characters");
            set(u, "name", name);
        }
        JSONObject p = st == null ? null : st.optJSONObject("privacy");
        if (p != null) for (String k : keys(p)) {
            if (!Set.of("favorites", "social").contains(k) || !Set.of("public", "private").contains(p.optString(k)))
                throw new Fail(400, "privacy takes favorites/social: public or private");
            set(u.optJSONObject("privacy"), k, p.optString(k));
        }
        if (st != null && st.has("photo")) set(u, "photoUrl", st.optString("photo"));
        for (String k : List.of("announcements", "notifications")) if (b.has(k)) {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < arr(b, k).length(); i++) l.add(arr(b, k).optString(i));
            set(u, k, new JSONArray(l));
        }
        return meJson(r, r.me());
    }

    private JSONObject contact(Req r) { // bug reports come signed in or not
        JSONObject b = r.json();
        if (b.optString("details").isBlank()) throw new Fail(400, "details missing");
        contacts.add(set(b, "userId", r.user == null ? 0 : r.user));
        return o("received", true, "ticket", contacts.size());
    }

    private JSONObject follow(Req r, int id, boolean on) {
        int me = r.me();
        user(id);
        if (id == me) throw new Fail(400, "cannot follow yourself");
        if (on && following.get(me).add(id)) addFeed(id, "FOLLOWER", me, null, null);
        if (!on) following.get(me).remove(id);
        return o("following", on, "followersCount", followers(id).size());
    }

    private JSONObject userList(Req r, int id, boolean ofFollowers) { // private social lists answer without items
        user(id);
        if (!r.is(id) && !isPublic(id, "social")) return o("total", 0);
        return page(r, ofFollowers ? followers(id) : followees(id), this::userJson, false);
    }

    // ---- scenes ----

    private static final Comparator<JSONObject> LATEST = Comparator.comparingLong((JSONObject s) -> s.optLong("createdMs"))
            .thenComparingInt(Api::sid).reversed();
    private static final Comparator<JSONObject> POPULAR = Comparator.comparingInt((JSONObject s) -> s.optInt("plays"))
            .thenComparingInt(Api::sid).reversed();

    static int sid(JSONObject s) { return s.optInt("sceneId"); }

    static int author(JSONObject s) { return s.optInt("author"); }

    private static boolean published(JSONObject s) { return s.optBoolean("isPublished"); }

    private boolean publicScene(JSONObject s) { return published(s) && active(author(s)); }

    private List<JSONObject> list(Predicate<JSONObject> keep, Comparator<JSONObject> order) {
        List<JSONObject> l = new ArrayList<>(scenes.values().stream().filter(keep).toList());
        l.sort(order);
        return l;
    }

    JSONObject visible(Req r, int id) {
        JSONObject s = scenes.get(id);
        if (s == null || !publicScene(s) && !r.is(author(s))) throw new Fail(404, "no scene " + id);
        return s;
    }

    private JSONObject own(Req r, int id) {
        JSONObject s = scenes.get(id);
        if (s == null || author(s) != r.me()) throw new Fail(404, "no scene " + id + " of yours");
        return s;
    }

    private static JSONObject graphics(String image) {
        String i = "/images/" + image;
        return o("icon", o("desktop", i + "-d.png", "mobile", i + "-m.png", "full", i + "-f.png"), "vignette", i + "-v.png");
    }

    JSONObject sceneJson(Req r, JSONObject s) {
        JSONArray tracks = new JSONArray();
        for (JSONObject t : each(s.optJSONArray("tracks"))) {
            JSONObject m = masters.get(t.optInt("masterId"));
            String title = t.optString("title"), text = t.optString("description");
            tracks.put(o("trackId", t.optInt("trackId"), "title", title.isBlank() ? m.optString("title") : title,
                    "description", text.isBlank() ? m.optString("description") : text, "icon", m.optString("icon"),
                    "volume", t.optDouble("volume"), "originalVolume", t.optDouble("volume"),
                    "paramValues", t.optJSONArray("paramValues"), "masterTrack", masterJson(m)));
        }
        JSONObject g = obj(s.optJSONObject("graphics").toString()), icon = g.optJSONObject("icon");
        for (String k : keys(icon)) set(icon, k, r.abs(icon.optString(k)));
        set(g, "vignette", r.abs(g.optString("vignette")));
        return o("sceneId", sid(s), "version", s.optInt("version"), "isPublished", published(s), "title", s.optString("title"),
                "description", s.optString("description"), "author", userJson(r, author(s)), "graphics", g, "tracks", tracks,
                "votes", voteCounts(sid(s)), "moderationStatus", r.is(author(s)) ? s.optString("moderationStatus") : "", "createdTs", ts(s.optLong("createdMs")),
                "stats", o("favorites", favoriteCount(sid(s)), "playsCount", s.optInt("plays"), "playsLength", s.optLong("playsLength")));
    }

    private JSONObject scenePage(Req r, List<JSONObject> l) { return page(r, l, this::sceneJson, false); }

    private JSONObject createScene(Req r) {
        JSONObject b = r.json();
        String title = b.optString("title").trim();
        if (title.isEmpty()) throw new Fail(400, "title missing");
        int id = nextScene++;
        JSONObject s = o("sceneId", id, "author", r.me(), "title", title, "description", b.optString("description"),
                "isPublished", false, "featured", false, "moderationStatus", "", "version", 1, "createdMs", System.currentTimeMillis(),
                "graphics", graphics("scene" + ((id - 1) % 11 + 1)), "tracks", tracks(b.optJSONArray("tracks")), "plays", 0, "playsLength", 0);
        scenes.put(id, s);
        votes.put(id, new HashMap<>());
        return sceneJson(r, s);
    }

    /** Checks and keeps the tracks the app sends; new tracks (id 0 or negative, or repeated) get an id here. */
    private JSONArray tracks(JSONArray in) {
        JSONArray out = new JSONArray();
        Set<Integer> seen = new HashSet<>();
        for (JSONObject t : each(in == null ? new JSONArray() : in)) {
            JSONObject m = masters.get(t.optInt("masterId"));
            if (m == null) throw new Fail(400, "unknown masterId in track " + t);
            int tid = t.optInt("trackId");
            if (tid <= 0 || !seen.add(tid)) seen.add(tid = nextTrack++);
            JSONArray pv = t.optJSONArray("paramValues");
            out.put(o("trackId", tid, "masterId", m.optInt("trackId"), "title", t.optString("title"), "description",
                    t.optString("description"), "volume", t.optDouble("volume", 0), "paramValues", pv != null ? pv : m.opt("paramValues")));
        }
        if (out.length() == 0) throw new Fail(400, "a scene needs at least one track");
        return out;
    }

    private JSONObject patchScene(Req r, JSONObject s) {
        JSONObject b = r.json();
        if (b.has("title") && b.optString("title").isBlank()) throw new Fail(400, "title must not be empty");
        if (b.has("title")) set(s, "title", b.optString("title").trim());
        if (b.has("description")) set(s, "description", b.optString("description"));
        if (b.has("graphics")) { // a missing or empty url keeps the stored one
            JSONObject g = b.optJSONObject("graphics"), old = s.optJSONObject("graphics"), icon = g.optJSONObject("icon");
            if (icon == null) set(g, "icon", icon = new JSONObject());
            for (String k : List.of("desktop", "mobile", "full")) if (icon.optString(k).isEmpty()) set(icon, k, old.optJSONObject("icon").opt(k));
            if (g.optString("vignette").isEmpty()) set(g, "vignette", old.opt("vignette"));
            set(s, "graphics", g);
        }
        if (b.has("published")) {
            boolean pub = b.optBoolean("published");
            if (pub && s.optString("moderationStatus").isEmpty()) set(s, "moderationStatus", "awaitreview");
            if (pub && !s.optBoolean("announced")) notifyFollowers(set(s, "announced", true), "CONTENT_NEW");
            set(s, "isPublished", pub);
        }
        return sceneJson(r, set(s, "version", s.optInt("version") + 1));
    }

    private JSONObject putTracks(Req r, JSONObject s) {
        set(set(s, "tracks", tracks(arr(r.json(), "tracks"))), "version", s.optInt("version") + 1);
        if (published(s)) notifyFollowers(s, "CONTENT_UPDATE");
        return sceneJson(r, s);
    }

    private void notifyFollowers(JSONObject s, String type) {
        for (int f : followers(author(s))) addFeed(f, type, author(s), sid(s), null);
    }

    private JSONObject deleteScene(JSONObject s) {
        int id = sid(s);
        scenes.remove(id);
        votes.remove(id);
        favorites.values().forEach(f -> f.remove(id));
        settings.keySet().removeIf(k -> k.endsWith("/" + id));
        return o("deleted", id);
    }

    private JSONObject voteCounts(int id) {
        JSONObject v = new JSONObject();
        for (String m : MOODS) set(v, m, 0);
        votes.get(id).forEach((u, keys) -> keys.forEach(k -> set(v, k, v.optInt(k) + (active(u) ? 1 : 0))));
        return v;
    }

    private JSONObject vote(Req r, int id) { // the user's whole set of moods for the scene
        Set<String> keys = moods(arr(r.json(), "categories"));
        votes.get(id).put(r.me(), keys);
        return o("votes", voteCounts(id), "categories", new JSONArray(keys));
    }

    private static Set<String> moods(JSONArray a) {
        Set<String> keys = new TreeSet<>(Comparator.comparingInt(MOODS::indexOf));
        for (int i = 0; i < a.length(); i++) {
            if (!MOODS.contains(a.opt(i))) throw new Fail(400, "unknown mood " + a.opt(i));
            keys.add(a.optString(i));
        }
        return keys;
    }

    private JSONObject sceneSettings(int me, int id) {
        JSONObject v = new JSONObject(), saved = settings.getOrDefault(me + "/" + id, new JSONObject());
        for (String k : votes.get(id).getOrDefault(me, Set.of())) set(v, k, 1);
        JSONArray ts = new JSONArray();
        for (String t : new TreeSet<>(keys(saved))) ts.put(saved.opt(t));
        return o("sceneId", id, "votes", v, "trackSettings", ts);
    }

    /** A user's own volume (dB) and parameters for tracks of a scene, kept per track. */
    private JSONObject saveSettings(Req r, int id) {
        JSONObject saved = settings.computeIfAbsent(r.me() + "/" + id, k -> new JSONObject());
        Set<Integer> ids = new HashSet<>();
        for (JSONObject t : each(scenes.get(id).optJSONArray("tracks"))) ids.add(t.optInt("trackId"));
        for (JSONObject t : each(arr(r.json(), "trackSettings"))) {
            int tid = t.optInt("track");
            if (!ids.contains(tid) || !t.has("volume")) throw new Fail(400, "scene " + id + " has no track " + tid + " or no volume");
            set(saved, String.valueOf(tid), o("track", tid, "volume", t.optDouble("volume"), "params", t.has("params") ? String.valueOf(t.opt("params")) : null));
        }
        return sceneSettings(r.me(), id);
    }

    private int favoriteCount(int id) {
        return (int) favorites.entrySet().stream().filter(e -> active(e.getKey()) && e.getValue().contains(id)).count();
    }

    private List<JSONObject> favoriteScenes(Req r, int user) {
        List<JSONObject> l = new ArrayList<>();
        for (int id : favorites.get(user)) {
            JSONObject s = scenes.get(id);
            if (s != null && (publicScene(s) || r.is(author(s)))) l.add(0, s); // newest first
        }
        return l;
    }

    private JSONObject favorite(Req r, int id, boolean on) {
        int me = r.me();
        if (!on && !scenes.containsKey(id)) throw new Fail(404, "no scene " + id);
        if (on && favorites.get(me).add(id) && author(scenes.get(id)) != me) addFeed(author(scenes.get(id)), "LIKE", me, id, null);
        if (!on) favorites.get(me).remove(id);
        return o("favorite", on, "favorites", favoriteCount(id));
    }

    private JSONObject flag(Req r, JSONObject s) {
        reports.add(o("userId", r.me(), "sceneId", sid(s), "comment", r.json().optString("comment")));
        return o("flagged", true, "reports", reports.size());
    }

    private JSONObject credits(JSONObject s) {
        JSONArray tracks = new JSONArray();
        for (JSONObject t : each(s.optJSONArray("tracks")))
            tracks.put(o("trackId", t.optInt("trackId"), "credits", masters.get(t.optInt("masterId")).opt("credits")));
        return o("sceneId", sid(s), "tracks", tracks);
    }

    /** Others' public scenes, not-yet-favourites first, then by voters and plays (the app picks 8 of them). */
    private List<JSONObject> recommended(int me) {
        List<JSONObject> l = list(s -> publicScene(s) && author(s) != me, POPULAR);
        l.sort(Comparator.comparing((JSONObject s) -> favorites.get(me).contains(sid(s)))
                .thenComparing(Comparator.comparingInt((JSONObject s) -> votes.get(sid(s)).size()).reversed()));
        return l;
    }

    private boolean hasMood(JSONObject s, String mood) { return mood == null || voteCounts(sid(s)).optInt(mood) > 0; }

    private static String mood(Req r, int i) {
        if (r.segs.size() <= i) return null;
        if (!MOODS.contains(r.seg(i))) throw new Fail(404, "unknown mood " + r.seg(i));
        return r.seg(i);
    }

    /** lists/popular[/{mood}] and lists/{top-rated|popular|latest}/{mood}: public scenes voted for the mood. */
    private JSONObject sceneList(Req r) {
        String sort = r.seg(1), mood = mood(r, 2);
        if (!List.of("popular", "top-rated", "latest").contains(sort) || mood == null && !sort.equals("popular"))
            throw new Fail(404, "no list " + String.join("/", r.segs));
        Comparator<JSONObject> order = sort.equals("latest") ? LATEST : sort.equals("popular") ? POPULAR
                : Comparator.comparingInt((JSONObject s) -> voteCounts(sid(s)).optInt(mood)).reversed().thenComparing(POPULAR);
        return scenePage(r, list(s -> publicScene(s) && hasMood(s, mood), order));
    }

    /** search/scenes[/{mood}]?q=: every word of q ('+' splits too) in the title, description, author or a track title. */
    private JSONObject search(Req r) {
        String mood = mood(r, 2);
        String[] words = r.q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("[\\s+]+");
        return scenePage(r, list(s -> {
            StringBuilder text = new StringBuilder(s.optString("title") + " " + s.optString("description") + " "
                    + users.get(author(s)).optString("name"));
            for (JSONObject t : each(s.optJSONArray("tracks")))
                text.append(' ').append(t.optString("title")).append(' ').append(masters.get(t.optInt("masterId")).optString("title"));
            String hay = text.toString().toLowerCase(Locale.ROOT);
            return publicScene(s) && hasMood(s, mood) && Arrays.stream(words).allMatch(hay::contains);
        }, POPULAR));
    }

    // ---- plays ----

    private JSONObject playStarted(Req r) {
        JSONObject b = r.json();
        int sceneId = b.optInt("sceneId"), id = nextPlay++;
        JSONObject s = sceneId == -1 ? null : visible(r, sceneId); // -1: an unsaved scene played in Create
        plays.put(id, o("playId", id, "sceneId", sceneId, "userId", r.user == null ? 0 : r.user, "dayOfWeek", b.optInt("dayOfWeek"),
                "timeOfDay", b.optInt("timeOfDay"), "duration", 0));
        if (s != null && MILESTONES.contains(set(s, "plays", s.optInt("plays") + 1).optInt("plays")))
            addFeed(author(s), "METRIC_SCENE_PLAYS", null, sceneId, s.optInt("plays"));
        return o("value", String.valueOf(id));
    }

    private JSONObject playEnded(Req r) {
        JSONObject b = r.json(), p = plays.get(b.optInt("playId"));
        if (p == null) throw new Fail(404, "no play " + b.optInt("playId"));
        int d = Math.max(0, b.optInt("duration"));
        JSONObject s = scenes.get(p.optInt("sceneId"));
        if (s != null) set(s, "playsLength", s.optLong("playsLength") + d - p.optInt("duration"));
        set(p, "duration", d);
        return o("playId", p.optInt("playId"), "duration", d);
    }

    // ---- feed, news, master tracks ----

    private void addFeed(int to, String type, Integer user, Integer scene, Integer limit) {
        feed.add(o("to", to, "type", type, "createdMs", System.currentTimeMillis(), "user", user, "scene", scene, "limit", limit));
    }

    private JSONObject myFeed(Req r) {
        int me = r.me();
        String from = r.need("dateFrom"), to = r.need("dateTo");
        if (!(from + to).matches("(\\d{4}-\\d\\d-\\d\\d){2}")) throw new Fail(400, "dates are YYYY-MM-DD");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject f : feed) {
            String day = ts(f.optLong("createdMs")).substring(0, 10);
            if (f.optInt("to") == me && day.compareTo(from) >= 0 && day.compareTo(to) <= 0
                    && (!f.has("user") || active(f.optInt("user"))) && (!f.has("scene") || scenes.containsKey(f.optInt("scene")))) l.add(f);
        }
        l.sort(Comparator.comparingLong((JSONObject f) -> f.optLong("createdMs")).reversed());
        return page(r, l, this::feedJson, false);
    }

    private JSONObject feedJson(Req r, JSONObject f) {
        String type = f.optString("type");
        JSONObject data = o("limit", f.opt("limit"));
        if (f.has("user")) {
            JSONObject u = users.get(f.optInt("user"));
            set(data, type.equals("FOLLOWER") ? "follower" : type.equals("LIKE") ? "liked_by" : "followee", o("user_id", f.optInt("user"),
                    "name", u.optString("name"), "photo", userJson(r, f.optInt("user")).optJSONObject("settings").optString("photo")));
        }
        if (f.has("scene")) {
            JSONObject s = scenes.get(f.optInt("scene"));
            set(data, "scene", o("scene_id", sid(s), "title", s.optString("title"),
                    "photo", r.abs(s.optJSONObject("graphics").optJSONObject("icon").optString("mobile"))));
        }
        return o("type", type, "createdTs", ts(f.optLong("createdMs")), "data", data);
    }

    private JSONObject newsJson(Req r, JSONObject n) {
        return o("type", n.optString("type"), "createdTs", ts(n.optLong("createdMs")), "content", o("title", n.optString("title"),
                "data", o("short_text", n.optString("short"), "long_text", n.optString("long"), "url", n.optString("url"),
                        "image", r.abs("/images/" + n.optString("image") + ".png"), "go_button_text", n.optString("button"))));
    }

    JSONObject masterJson(JSONObject m) {
        JSONObject j = o("defaults", m.opt("paramValues"), "usedMs", new JSONArray());
        for (String k : List.of("trackId", "version", "title", "description", "icon", "category", "params", "paramValues")) set(j, k, m.opt(k));
        return j;
    }

    private boolean inCategory(JSONObject m, int cat) {
        int c = m.optInt("category");
        return c == cat || categories.get(c).optInt("parent") == cat;
    }

    /** masterTrackIds: the tracks of the category and its children; tags: its track ids, for a parent the first of each child. */
    private JSONObject categoryJson(JSONObject c) {
        int id = c.optInt("id");
        JSONArray ids = new JSONArray(), firsts = new JSONArray();
        for (JSONObject m : masters.values()) if (inCategory(m, id)) ids.put(m.optInt("trackId"));
        for (JSONObject k : categories.values())
            if (k.optInt("parent") == id) masters.values().stream().filter(m -> m.optInt("category") == k.optInt("id")).findFirst()
                    .ifPresent(m -> firsts.put(m.optInt("trackId")));
        return o("id", id, "parent", c.optInt("parent"), "order", c.optInt("order"), "title", c.optString("title"),
                "name", c.optString("name"), "enabled", true, "masterTrackIds", ids, "tags", c.optInt("parent") == 0 ? firsts : ids);
    }

    private JSONObject masterList(Req r) {
        int cat = r.num("category", 0);
        if (cat != 0 && !categories.containsKey(cat)) throw new Fail(404, "no category " + cat);
        return page(r, masters.values().stream().filter(m -> cat == 0 || inCategory(m, cat)).toList(), (q, m) -> masterJson(m), false);
    }

    // ---- images and samples ----

    /** POST images?object_type=&object_id=&quality=, body {"content_type", "content": base64}: answers the stored image's url. */
    private JSONObject upload(Req r) {
        r.me();
        JSONObject b = r.json();
        String type = b.optString("content_type", "image/jpeg"), quality = r.q.getOrDefault("quality", "image").replaceAll("\\W", "");
        if (!Set.of("image/jpeg", "image/png").contains(type)) throw new Fail(400, "only image/jpeg or image/png");
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(b.optString("content"));
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "content is not base64");
        }
        if (data.length < 8) throw new Fail(400, "empty image");
        String name = "up" + nextUpload++ + "-" + quality + (type.equals("image/png") ? ".png" : ".jpg");
        uploads.put(name, new Res(200, type, data));
        return o("url", r.base + "images/" + name);
    }

    /** The picture search of Create: images/search?q=&provider=pixabay|unsplash&page=n (or pageToken=). */
    private JSONObject imageSearch(Req r) {
        String provider = r.q.getOrDefault("provider", "");
        String[] words = r.q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("[\\s+]+");
        if (r.q.containsKey("page") && !r.q.containsKey("pageToken"))
            r.q.put("pageToken", String.valueOf(Math.max(0, r.num("page", 1) - 1) * r.num("pageSize", 80)));
        List<JSONObject> l = library.stream().filter(i -> (provider.isEmpty() || i.optString("provider").equals(provider))
                && Arrays.stream(words).allMatch(w -> i.optString("tags").contains(w))).toList();
        return page(r, l, (q, i) -> {
            String id = i.optString("id"), img = "/images/" + id, p = i.optString("provider");
            // The page link is built on the reserved example domain, so it does not lead to the
            // provider's real photo page.
            return o("id", id, "provider", p, "providerType", p.equals("unsplash") ? 2 : 1, "authorName", i.optString("author"),
                    "thumbnailUrl", q.abs(img + "-t.png"), "smallUrl", q.abs(img + "-s.png"), "largeUrl", q.abs(img + "-l.png"),
                    "pageUrl", "https://" + p + ".example/photo/" + id);
        }, false);
    }

    Res image(Req r) {
        Matcher m = IMAGE.matcher(r.seg(0));
        if (r.segs.size() == 1 && uploads.containsKey(r.seg(0))) return uploads.get(r.seg(0));
        if (r.segs.size() != 1 || !m.matches() || !imageKeys.contains(m.group(1))) throw new Fail(404, "no image " + r.seg(0));
        return new Res(200, "image/png", Media.png(r.seg(0), m.group(2) == null ? "" : m.group(2)));
    }

    Res sample(Req r) {
        String name = r.seg(0);
        String base = name.endsWith(".ogg") ? name.substring(0, name.length() - 4) : "";
        if (r.segs.size() == 1 && (sampleNames.contains(base) || base.equals("reverb"))) return new Res(200, "audio/ogg", Media.ogg(base));
        throw new Fail(404, "no sample " + name);
    }

    // ---- helpers ----

    /**
     * A page of a list: pageSize items (default 20) from the offset in pageToken, with total;
     * nextPageToken only while more follow, or a JSON null at the end when nullEnd is set (the
     * news reader stops on null, the scene lists on a missing token).
     */
    static <T> JSONObject page(Req r, List<T> all, BiFunction<Req, T, JSONObject> render, boolean nullEnd) {
        int size = r.num("pageSize", 20), from = r.num("pageToken", 0), to = (int) Math.min(all.size(), (long) from + size);
        if (size < 1 || from < 0 || from > all.size()) throw new Fail(400, "bad pageSize or pageToken");
        JSONArray items = new JSONArray();
        for (T t : all.subList(from, to)) items.put(render.apply(r, t));
        JSONObject out = o("items", items, "total", all.size());
        return to < all.size() ? set(out, "nextPageToken", String.valueOf(to)) : nullEnd ? set(out, "nextPageToken", JSONObject.NULL) : out;
    }

    // Android's org.json (the one the tests run with) throws a checked JSONException from put and
    // the parsers, so writes and parses go through these; reads use the opt* getters.

    static JSONObject o(Object... kv) { // null values are left out
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) set(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONObject set(JSONObject j, String k, Object v) {
        try {
            return j.putOpt(k, v);
        } catch (Exception e) {
            throw new Fail(400, "bad value for " + k + ": " + v);
        }
    }

    static JSONObject obj(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new Fail(400, "not a JSON object: " + text);
        }
    }

    static JSONArray arr(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            throw new Fail(400, "not a JSON array: " + text);
        }
    }

    static JSONArray arr(JSONObject o, String k) {
        JSONArray a = o.optJSONArray(k);
        if (a == null) throw new Fail(400, k + " must be an array");
        return a;
    }

    static List<JSONObject> each(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /** The names of a JSON object (keys() exists in every org.json, keySet() not in Android's public API). */
    static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (Iterator<?> i = o.keys(); i.hasNext(); ) l.add(String.valueOf(i.next()));
        return l;
    }

    private static LinkedHashSet<Integer> ints(JSONArray a) {
        LinkedHashSet<Integer> s = new LinkedHashSet<>();
        for (int i = 0; i < a.length(); i++) s.add(a.optInt(i));
        return s;
    }

    /** UTC time the way the app parses it: "yyyy-MM-dd'T'HH:mm:ss.SSS+0000". */
    static String ts(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
