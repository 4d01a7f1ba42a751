// Stands in for Cronet's UrlRequest: a plain replacement that hands the HTTP work to
// java.net.HttpURLConnection. The work itself is done by HttpUrlRequest in this package.
package org.chromium.net;

import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class UrlRequest {
    UrlRequest() {}

    /** Starts the request; the callback hears of it on its executor. Only once per request. */
    public abstract void start();

    /** Asks for the next chunk of the body: Callback.onReadCompleted or, at the end, onSucceeded. */
    public abstract void read(ByteBuffer buffer);

    /** Goes on to the location given in Callback.onRedirectReceived. */
    public abstract void followRedirect();

    public static class Builder {
        final String url;
        final Callback callback;
        final Executor executor;
        final List<Map.Entry<String, String>> headers = new ArrayList<>();
        String method;
        boolean disableCache;
        UploadDataProvider uploadDataProvider;
        Executor uploadDataProviderExecutor;

        Builder(String url, Callback callback, Executor executor) {
            this.url = url;
            this.callback = callback;
            this.executor = executor;
        }

        /** Default GET, or POST when an upload data provider is set. */
        public Builder setHttpMethod(String method) {
            if (method == null) throw new NullPointerException("method");
            this.method = method;
            return this;
        }

        public Builder addHeader(String header, String value) {
            if (header == null || value == null) throw new NullPointerException("header and value are required");
            headers.add(new AbstractMap.SimpleImmutableEntry<>(header, value));
            return this;
        }

        public Builder disableCache() {
            disableCache = true;
            return this;
        }

        /** The body; its methods are called on executor. */
        public Builder setUploadDataProvider(UploadDataProvider uploadDataProvider, Executor executor) {
            if (uploadDataProvider == null || executor == null) {
                throw new NullPointerException("provider and executor are required");
            }
            this.uploadDataProvider = uploadDataProvider;
            this.uploadDataProviderExecutor = executor;
            return this;
        }

        public UrlRequest build() {
            return new HttpUrlRequest(this);
        }
    }

    /** Hears how a request goes; every method is called on the executor given with it. */
    public abstract static class Callback {
        /** Call request.followRedirect() to go on to newLocationUrl; otherwise the request waits. */
        public abstract void onRedirectReceived(UrlRequest request, UrlResponseInfo info, String newLocationUrl)
                throws Exception;

        /** Headers have arrived; call request.read to get the body. */
        public abstract void onResponseStarted(UrlRequest request, UrlResponseInfo info) throws Exception;

        /** byteBuffer holds new bytes from its old position up to its new position. */
        public abstract void onReadCompleted(UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer)
                throws Exception;

        /** The whole body has been read, whatever the status code. */
        public abstract void onSucceeded(UrlRequest request, UrlResponseInfo info);

        /** The request failed; info is null when no response arrived. */
        public abstract void onFailed(UrlRequest request, UrlResponseInfo info, CronetException error);
    }
}
