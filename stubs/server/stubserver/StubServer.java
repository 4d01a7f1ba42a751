/*
 * Stand-in for the app's backend, written for this project: one loopback server for the REST API
 * (/api/), the player server (/player/), scene images and user photos (/images/) and the audio
 * samples with the reverb file (/samples/). State lives in memory, seeded from the class-path
 * resource stubserver/seed.json; reset() loads it again.
 *
 * The public port is a small relay in front of a com.sun.net.httpserver.HttpServer: the app puts
 * raw JSON into query strings (loadCustomScene?description=[{...}], editParameters?edits=[{...}]),
 * which HttpServer refuses (java.net.URI can't parse '{', '"', ' '), so the relay percent-encodes
 * such characters in each request line before passing the request on.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

public final class StubServer {
    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    final Api api = new Api();
    final Player player = new Player(api);

    private StubServer(int port) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        front = new ServerSocket(port, 50, lo);
        try {
            http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        } catch (IOException e) {
            front.close();
            throw e;
        }
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        reset();
        http.start();
        pool.execute(this::accept);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port (see {@link #port()}). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return front.getLocalPort(); }

    public void stop() {
        close(front);
        List.copyOf(sockets).forEach(this::close);
        http.stop(0);
        pool.shutdownNow();
    }

    /** Drops all state (tokens, edits, uploads, player sessions) and loads the seed again. */
    public void reset() {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubserver/seed.json")) {
            JSONObject seed = Api.obj(new String(Objects.requireNonNull(in, "stubserver/seed.json").readAllBytes(), StandardCharsets.UTF_8));
            synchronized (api) {
                api.load(seed);
                player.clear();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app's start command: port from the first argument, default 8780. */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8780);
        System.out.println("Stub backend on http://127.0.0.1:" + s.port() + "/ (api/, player/, images/, samples/)");
        Thread.currentThread().join();
    }

    /** A refused call: answered with the status and {"error": message}. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A raw answer: text or file bytes. */
    record Res(int status, String type, byte[] body) {
        static Res text(String s) {
            return new Res(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Res json(int status, Object o) {
            return new Res(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: method, decoded path segments after the area, query, body, signed-in user. */
    static final class Req {
        final String method, area, body, base, token;
        final List<String> segs = new ArrayList<>();
        final Map<String, String> q = new HashMap<>();
        Integer user; // set from the token under the lock

        Req(HttpExchange ex) throws IOException {
            String host = ex.getRequestHeaders().getFirst("Host"), auth = ex.getRequestHeaders().getFirst("Authorization");
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            for (String s : ex.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) segs.add(decode(s));
            area = segs.isEmpty() ? "" : segs.remove(0);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) for (String kv : query.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(decode(p[0]), p.length > 1 ? decode(p[1]) : "");
            }
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            base = "http://" + (host != null ? host : "127.0.0.1:8780") + "/";
            token = auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7) ? auth.substring(7).trim() : null;
        }

        /** Percent-decoding that keeps '+': the app puts raw text into query strings. */
        static String decode(String s) {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }

        String seg(int i) {
            return i < segs.size() ? segs.get(i) : "";
        }

        String need(String name) {
            String v = q.get(name);
            if (v == null || v.isEmpty()) throw new Fail(400, "missing query parameter " + name);
            return v;
        }

        int num(String name, int def) {
            String v = q.get(name);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "not a number: " + name + "=" + v);
            }
        }

        JSONObject json() {
            return Api.obj(body);
        }

        /** The signed-in user, else 401. */
        int me() {
            if (user == null) throw new Fail(401, "sign-in required: no valid bearer token");
            return user;
        }

        boolean is(int id) {
            return user != null && user == id;
        }

        /** Absolute URL for a server path ("/images/x.png"); other strings pass through. */
        String abs(String path) {
            return path != null && path.startsWith("/") ? base + path.substring(1) : path;
        }
    }

    private void handle(HttpExchange ex) {
        Res res;
        try {
            Req r = new Req(ex);
            synchronized (api) {
                r.user = r.token == null ? null : api.access.get(r.token);
                Object out = switch (r.area) {
                    case "api" -> api.handle(r);
                    case "player" -> player.handle(r);
                    case "images" -> api.image(r);
                    case "samples" -> api.sample(r);
                    default -> throw new Fail(404, "unknown area " + r.area);
                };
                res = out instanceof Res x ? x : Res.json(200, out);
            }
        } catch (Fail f) {
            res = Res.json(f.status, Api.o("error", f.getMessage()));
        } catch (IllegalArgumentException | ClassCastException | NullPointerException e) {
            res = Res.json(400, Api.o("error", "bad request: " + e));
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, Api.o("error", String.valueOf(e)));
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", res.type());
            ex.sendResponseHeaders(res.status(), res.body().length == 0 ? -1 : res.body().length);
            ex.getResponseBody().write(res.body());
        } catch (IOException ignored) {
        }
    }

    // ---- relay: each request line made parseable, everything else passed through ----

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                pool.execute(() -> relay(c));
            } catch (IOException ignored) {
            }
        }
    }

    private void relay(Socket client) {
        try (Socket inner = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
            sockets.add(client);
            sockets.add(inner);
            pool.execute(() -> { // answers go back unchanged; the connection ends when HttpServer closes it
                try {
                    inner.getInputStream().transferTo(client.getOutputStream());
                } catch (IOException ignored) {
                }
                close(client);
                close(inner);
            });
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = new BufferedOutputStream(inner.getOutputStream());
            for (String line; (line = readLine(in)) != null; out.flush()) {
                if (line.isEmpty()) continue;
                long length = 0;
                for (StringBuilder head = new StringBuilder(fixRequestLine(line)); ; head.append("\r\n").append(line)) {
                    if ((line = readLine(in)) == null || line.isEmpty()) {
                        out.write((head + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        break;
                    }
                    String low = line.toLowerCase(Locale.ROOT);
                    if (low.startsWith("content-length:")) length = Long.parseLong(low.substring(15).trim());
                    if (low.startsWith("transfer-encoding:")) length = Long.MAX_VALUE; // not sent by the app: pass the rest
                }
                for (int b; length > 0 && (b = in.read()) >= 0; length--) out.write(b);
            }
            inner.shutdownOutput();
            while (!inner.isClosed()) Thread.sleep(50); // the answer thread still runs
        } catch (IOException | RuntimeException | InterruptedException e) {
            close(client);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') b.write(c);
        return c < 0 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
    }

    /** Percent-encodes each byte of the request target that java.net.URI would refuse. */
    static String fixRequestLine(String line) {
        int a = line.indexOf(' '), b = line.lastIndexOf(' ');
        if (a < 0 || b <= a) return line;
        StringBuilder t = new StringBuilder(line.substring(0, a + 1));
        for (char c : line.substring(a + 1, b).toCharArray())
            t.append(c < 128 && (Character.isLetterOrDigit(c) || "-._~:/?[]@!$&'()*+,;=%".indexOf(c) >= 0) ? String.valueOf(c) : String.format("%%%02X", (int) c));
        return t + line.substring(b);
    }

    private void close(Closeable c) {
        if (c instanceof Socket s) sockets.remove(s);
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
