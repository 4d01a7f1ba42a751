// Stands in for Cronet's CronetEngine: a plain replacement that hands the HTTP work to
// java.net.HttpURLConnection. Creates request builders; there is no native engine behind it.
package org.chromium.net;

import android.content.Context;
import java.util.concurrent.Executor;

public class CronetEngine {
    CronetEngine() {}

    /** Starts building a request to url whose callbacks all run on executor. */
    public UrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        if (url == null || callback == null || executor == null) {
            throw new NullPointerException("url, callback and executor are required");
        }
        return new UrlRequest.Builder(url, callback, executor);
    }

    public static class Builder {
        /** The context is not needed by HttpURLConnection and is not kept. */
        public Builder(Context context) {}

        /** Accepted and ignored: HttpURLConnection speaks HTTP/1.1 only, never QUIC. */
        public Builder enableQuic(boolean value) {
            return this;
        }

        public CronetEngine build() {
            return new CronetEngine();
        }
    }
}
