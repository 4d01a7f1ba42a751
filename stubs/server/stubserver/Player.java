/*
 * Stand-in for the app's player server (served under /player/), written for this project. A
 * session holds the tracks of a scene, a custom scene or one master track; "step" answers the
 * sound events of the asked time window, drawn from each track's master-track samples and
 * parameters. Answers are the plain text that GenericPlayer and Synthesizer parse:
 *   load*:  <session>|<track>,<volume dB>|<track>,<volume dB>...
 *   step, editParameters, addTrack, replaceTrack:  <end ms>|<event>|<event>...
 *   event:  <time ms> <track> s <amplitude> 0 (<sample name>/<reverb send>)
 * The app fetches a sample as sample_url_base + name + sample_extension.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

import java.math.BigDecimal;
import java.util.*;

final class Player {
    private record Track(int master, double volume, double[] params) {
    }

    private static final class Session {
        final String id;
        final long seed;
        final Map<Integer, Track> tracks = new LinkedHashMap<>();
        long end; // end of the last window handed out

        Session(String id, long seed) {
            this.id = id;
            this.seed = seed;
        }
    }

    private final Api api;
    private final Map<String, Session> sessions = new LinkedHashMap<>(); // the 500 newest

    Player(Api api) {
        this.api = api;
    }

    void clear() { sessions.clear(); }

    Res handle(Req r) {
        String op = r.seg(0);
        if (!r.method.equals("GET") || r.segs.size() != 1 || !List.of("loadScene", "loadCustomScene", "loadMasterTrack", "step",
                "editParameters", "addTrack", "removeTrack", "replaceTrack").contains(op)) throw new Fail(404, "no player call " + op);
        Session s = op.startsWith("load") ? new Session(api.token(), new Random().nextLong()) : sessions.get(r.need("session"));
        if (s == null) throw new Fail(404, "no session " + r.q.get("session"));
        long time = r.num("time", 0);
        switch (op) {
            case "loadScene" -> {
                JSONObject scene = api.visible(r, r.num("scene", 0)), mine = r.user == null ? null : api.settings.get(r.user + "/" + Api.sid(scene));
                for (JSONObject t : Api.each(scene.optJSONArray("tracks"))) {
                    JSONObject own = mine == null ? null : mine.optJSONObject(String.valueOf(t.optInt("trackId")));
                    add(s, t.optInt("trackId"), t.optInt("masterId"), own != null ? own.optDouble("volume") : t.optDouble("volume"),
                            own != null && own.has("params") ? own.optString("params") : t.optJSONArray("paramValues"));
                }
            }
            case "loadCustomScene" -> {
                for (JSONObject t : Api.each(Api.arr(r.need("description"))))
                    add(s, t.optInt("id"), t.optInt("masterId"), t.optDouble("volume", 0), t.opt("paramValues"));
            }
            case "loadMasterTrack" -> add(s, r.num("track", 0), r.num("track", 0), 0, r.q.get("paramValues"));
            case "step" -> {
                long end = time + Math.max(1, r.num("interval", 15000));
                s.end = Math.max(s.end, end);
                return events(s, s.tracks.keySet(), time, end);
            }
            case "editParameters" -> {
                int id = r.num("track", 0);
                Track t = track(s, id);
                JSONArray params = master(t.master()).optJSONArray("params");
                for (JSONObject e : Api.each(Api.arr(r.need("edits")))) {
                    int i = paramIndex(params, e.optString("title"));
                    if (i < 0) throw new Fail(400, "track " + id + " has no parameter " + e.optString("title"));
                    t.params()[i] = e.optDouble("value");
                }
                return events(s, List.of(id), time, Math.max(time, s.end));
            }
            case "addTrack" -> {
                add(s, r.num("trackId", 0), r.num("masterId", 0), 0, null);
                return events(s, List.of(r.num("trackId", 0)), time, Math.max(time, s.end));
            }
            case "removeTrack" -> {
                track(s, r.num("track", 0));
                s.tracks.remove(r.num("track", 0));
                return Res.text("ok");
            }
            case "replaceTrack" -> { // the new track keeps the volume of the one it replaces
                Track old = track(s, r.num("toReplace", 0));
                s.tracks.remove(r.num("toReplace", 0));
                int master = r.num("masterId", 0);
                add(s, r.num("trackId", 0), master == 0 ? old.master() : master, old.volume(), r.q.get("paramValues"));
                return events(s, List.of(r.num("trackId", 0)), time, Math.max(time, s.end));
            }
            default -> throw new IllegalStateException(op);
        }
        if (s.tracks.isEmpty()) throw new Fail(400, "nothing to play");
        sessions.put(s.id, s);
        if (sessions.size() > 500) sessions.remove(sessions.keySet().iterator().next());
        StringBuilder out = new StringBuilder(s.id);
        s.tracks.forEach((id, t) -> out.append('|').append(id).append(',').append(num(t.volume())));
        return Res.text(out.toString());
    }

    /** Adds a track; values are the parameter values (a JSON array or its text), else the master's defaults. */
    private void add(Session s, int id, int masterId, double volume, Object values) {
        JSONArray defaults = master(masterId).optJSONArray("paramValues");
        JSONArray v = values instanceof JSONArray a ? a : values instanceof String t && !t.isEmpty() ? Api.arr(t) : defaults;
        double[] params = new double[defaults.length()];
        for (int i = 0; i < params.length; i++) params[i] = v.optDouble(i, defaults.optDouble(i));
        s.tracks.put(id, new Track(masterId, volume, params));
    }

    private static Track track(Session s, int id) {
        Track t = s.tracks.get(id);
        if (t == null) throw new Fail(404, "session has no track " + id);
        return t;
    }

    private JSONObject master(int id) {
        JSONObject m = api.masters.get(id);
        if (m == null) throw new Fail(404, "no master track " + id);
        return m;
    }

    /**
     * The events of the given tracks in [from, to): one per slot of the master's gap (shortened by
     * a "Density" parameter), at a place, sample and loudness drawn from the session seed, so the
     * same window always gives the same events. "Intensity" scales the loudness, a dropdown
     * parameter shifts the choice of sample.
     */
    private Res events(Session s, Collection<Integer> ids, long from, long to) {
        TreeMap<Long, List<String>> byTime = new TreeMap<>();
        for (int id : ids) {
            Track t = s.tracks.get(id);
            JSONObject m = master(t.master());
            JSONArray params = m.optJSONArray("params"), samples = m.optJSONArray("samples");
            int density = paramIndex(params, "density"), intensity = paramIndex(params, "intensity"), shift = 0;
            for (int i = params.length() - 1; i >= 0; i--)
                if ("dropdown".equals(params.optJSONObject(i).optString("type"))) shift = (int) Math.round(t.params()[i]);
            long gap = Math.max(100, Math.round(m.optDouble("gapMs") / (density < 0 ? 1 : Math.max(0.1, t.params()[density]))));
            double gain = m.optDouble("gain") * (intensity < 0 ? 1 : 0.4 + 0.6 * Math.max(0, Math.min(1, t.params()[intensity])));
            for (long slot = Math.floorDiv(from, gap); slot * gap < to; slot++) {
                long h = mix(s.seed ^ id * 0x9E3779B97F4A7C15L ^ slot), at = slot * gap + Math.floorMod(h, gap);
                if (at < from || at >= to) continue;
                String sample = samples.optString(Math.floorMod((h >>> 20) + shift, samples.length()));
                double amp = gain * (0.75 + 0.25 * ((h >>> 40) & 0xff) / 255.0);
                byTime.computeIfAbsent(at, k -> new ArrayList<>())
                        .add(at + " " + id + " s " + num(amp) + " 0 (" + sample + "/" + num(m.optDouble("reverb")) + ")");
            }
        }
        StringBuilder out = new StringBuilder(String.valueOf(to));
        byTime.values().forEach(l -> l.forEach(e -> out.append('|').append(e)));
        return Res.text(out.toString());
    }

    private static int paramIndex(JSONArray params, String title) {
        for (int i = 0; i < params.length(); i++) if (params.optJSONObject(i).optString("title").equalsIgnoreCase(title)) return i;
        return -1;
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    static String num(double v) { return BigDecimal.valueOf(Math.round(v * 1000) / 1000.0).stripTrailingZeros().toPlainString(); }
}
