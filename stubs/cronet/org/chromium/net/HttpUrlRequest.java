// Not a Cronet class: the worker behind this package's plain replacement of Cronet's UrlRequest. It
// hands the HTTP work to java.net.HttpURLConnection, one step at a time on a small thread pool,
// and reports each step to the request's callback on the request's executor.
package org.chromium.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

final class HttpUrlRequest extends UrlRequest {
    private static final Logger LOG = Logger.getLogger("org.chromium.net");
    private static final int CONNECT_TIMEOUT_MS = 30_000;
    private static final int READ_TIMEOUT_MS = 60_000;
    private static final long UPLOAD_STEP_TIMEOUT_S = 60;

    /** Blocking network steps of every request run here, never on a caller's executor. */
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "HttpUrlRequest worker");
        t.setDaemon(true);
        return t;
    });

    private enum State { NEW, BUSY, AWAITING_FOLLOW, AWAITING_READ, DONE }

    private final Builder spec;
    private final List<Map.Entry<String, String>> headers;
    private State state = State.NEW;
    private String url;
    private String method;
    private byte[] body; // read from the provider once, resent as is after a 307/308 redirect
    private String pendingRedirectUrl;
    private HttpURLConnection connection;
    private InputStream responseBody;
    private UrlResponseInfo info;

    HttpUrlRequest(Builder spec) {
        this.spec = spec;
        this.url = spec.url;
        this.headers = new ArrayList<>(spec.headers); // later addHeader calls on the builder don't leak in
        this.method = spec.method != null ? spec.method : spec.uploadDataProvider != null ? "POST" : "GET";
    }

    @Override
    public void start() {
        moveTo(State.NEW, "start");
        WORKERS.execute(() -> step(() -> {
            if (spec.uploadDataProvider != null) body = readUploadBody();
            connect();
        }));
    }

    @Override
    public void followRedirect() {
        moveTo(State.AWAITING_FOLLOW, "followRedirect");
        WORKERS.execute(() -> step(() -> {
            int code = info.getHttpStatusCode();
            if ((code == 303 && !"HEAD".equals(method))
                    || ((code == 301 || code == 302) && "POST".equals(method))) {
                method = "GET";
                body = null;
            }
            url = pendingRedirectUrl;
            connect();
        }));
    }

    @Override
    public void read(ByteBuffer buffer) {
        if (buffer == null || !buffer.hasRemaining()) {
            throw new IllegalArgumentException("read needs a buffer with space left");
        }
        moveTo(State.AWAITING_READ, "read");
        WORKERS.execute(() -> step(() -> {
            byte[] chunk = new byte[Math.min(buffer.remaining(), 64 * 1024)];
            int n = responseBody.read(chunk);
            if (n < 0) {
                responseBody.close();
                if (finish()) post(() -> spec.callback.onSucceeded(this, info));
                return;
            }
            buffer.put(chunk, 0, n);
            if (moveFromBusy(State.AWAITING_READ)) post(() -> spec.callback.onReadCompleted(this, info, buffer));
        }));
    }

    /** Opens a connection to url, sends the request and reports the response's head. */
    private void connect() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        synchronized (this) {
            if (state == State.DONE) return;
            connection = c;
        }
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(CONNECT_TIMEOUT_MS);
        c.setReadTimeout(READ_TIMEOUT_MS);
        if (spec.disableCache) c.setUseCaches(false);
        try {
            c.setRequestMethod(method);
        } catch (ProtocolException e) {
            // HttpURLConnection knows no PATCH: the method field is set directly (the build opens
            // java.net to this code).
            try {
                Field field = HttpURLConnection.class.getDeclaredField("method");
                field.setAccessible(true);
                field.set(c, method);
            } catch (ReflectiveOperationException | RuntimeException refused) {
                throw new CronetException("HttpURLConnection on this runtime refuses method " + method, e);
            }
        }
        for (Map.Entry<String, String> h : headers) c.addRequestProperty(h.getKey(), h.getValue());
        boolean sendsBody = body != null || method.equals("POST") || method.equals("PUT") || method.equals("PATCH");
        if (sendsBody) {
            byte[] bytes = body != null ? body : new byte[0];
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(bytes);
            }
        }
        int code = c.getResponseCode();
        List<Map.Entry<String, String>> responseHeaders = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : c.getHeaderFields().entrySet()) {
            if (field.getKey() == null) continue; // the status line
            for (String value : field.getValue()) responseHeaders.add(new AbstractMap.SimpleImmutableEntry<>(field.getKey(), value));
        }
        UrlResponseInfo head = new UrlResponseInfo(url, code, c.getResponseMessage(), responseHeaders);
        String location = c.getHeaderField("Location");
        synchronized (this) {
            info = head;
        }
        if (code >= 300 && code < 400 && location != null) {
            String next = new URL(new URL(url), location).toString();
            c.disconnect();
            synchronized (this) {
                pendingRedirectUrl = next;
            }
            if (moveFromBusy(State.AWAITING_FOLLOW)) post(() -> spec.callback.onRedirectReceived(this, head, next));
            return;
        }
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        synchronized (this) {
            responseBody = in != null ? in : new ByteArrayInputStream(new byte[0]);
        }
        if (moveFromBusy(State.AWAITING_READ)) post(() -> spec.callback.onResponseStarted(this, head));
    }

    /** Reads the whole body from the provider, each provider call on its own executor. */
    private byte[] readUploadBody() throws Exception {
        UploadDataProvider provider = spec.uploadDataProvider;
        long length = onUploadExecutor(false, sink -> provider.getLength());
        if (length < 0 || length > Integer.MAX_VALUE - 8) {
            throw new CronetException("upload length " + length + " is not supported (unknown or too big)", null);
        }
        ByteBuffer buffer = ByteBuffer.allocate((int) length);
        while (buffer.hasRemaining()) {
            int before = buffer.position();
            onUploadExecutor(true, sink -> {
                provider.read(sink, buffer);
                return null;
            });
            if (buffer.position() == before) throw new CronetException("upload data provider gave no bytes", null);
        }
        spec.uploadDataProviderExecutor.execute(() -> {
            try {
                provider.close();
            } catch (Exception e) {
                LOG.log(Level.WARNING, "closing upload data provider failed", e);
            }
        });
        return buffer.array();
    }

    private interface ProviderCall<T> {
        T call(UploadDataSink sink) throws Exception;
    }

    /** Runs call on the upload executor and waits until it returns or, if viaSink, reports to the sink. */
    private <T> T onUploadExecutor(boolean viaSink, ProviderCall<T> call) throws Exception {
        LinkedBlockingQueue<Object[]> outcome = new LinkedBlockingQueue<>();
        UploadDataSink sink = new UploadDataSink() {
            @Override
            public void onReadSucceeded(boolean finalChunk) {
                outcome.add(new Object[] {null});
            }

            @Override
            public void onRewindSucceeded() {
                outcome.add(new Object[] {new IllegalStateException("onRewindSucceeded without a rewind")});
            }
        };
        Object[] result = new Object[1];
        spec.uploadDataProviderExecutor.execute(() -> {
            try {
                result[0] = call.call(sink);
                if (!viaSink) outcome.add(new Object[] {null});
            } catch (Throwable t) {
                outcome.add(new Object[] {t});
            }
        });
        Object[] o = outcome.poll(UPLOAD_STEP_TIMEOUT_S, TimeUnit.SECONDS);
        if (o == null) throw new CronetException("upload data provider did not answer", null);
        if (o[0] != null) throw new CronetException("upload data provider failed", (Throwable) o[0]);
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs a network step on a worker; anything it throws fails the request. */
    private void step(Step s) {
        try {
            s.run();
        } catch (Throwable t) {
            fail(t instanceof CronetException ? (CronetException) t
                    : new CronetException("request to " + url + " failed: " + t, t));
        }
    }

    private interface CallbackCall {
        void run() throws Exception;
    }

    /** Runs a callback method on the request's executor; if it throws, the request fails. */
    private void post(CallbackCall call) {
        spec.executor.execute(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                LOG.log(Level.WARNING, "exception in UrlRequest.Callback for " + url, t);
                fail(new CronetException("exception in UrlRequest.Callback: " + t, t));
            }
        });
    }

    /** Ends the request with onFailed unless it has already ended. */
    private void fail(CronetException e) {
        if (!finish()) return;
        try {
            spec.executor.execute(() -> {
                try {
                    spec.callback.onFailed(this, info, e);
                } catch (Throwable t) {
                    LOG.log(Level.WARNING, "exception in UrlRequest.Callback.onFailed for " + url, t);
                }
            });
        } catch (RuntimeException rejected) {
            LOG.log(Level.WARNING, "could not report failure of " + url, rejected);
        }
    }

    /** Marks the request done and frees the connection; false if it was done already. */
    private boolean finish() {
        HttpURLConnection c;
        synchronized (this) {
            if (state == State.DONE) return false;
            state = State.DONE;
            c = connection;
        }
        if (c != null) c.disconnect();
        return true;
    }

    /** A caller's move: allowed only in the state expected; the worker then owns the request. */
    private synchronized void moveTo(State expected, String what) {
        if (state != expected) throw new IllegalStateException(what + " is not allowed now (request is " + state + ")");
        state = State.BUSY;
    }

    /** The worker hands the request back to the caller; false if it ended meanwhile. */
    private synchronized boolean moveFromBusy(State next) {
        if (state != State.BUSY) return false;
        state = next;
        return true;
    }
}
