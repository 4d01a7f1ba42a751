// Stands in for Cronet's UrlResponseInfo: a plain replacement that hands the HTTP work to
// java.net.HttpURLConnection. Status and headers of one response (a redirect or the final one).
package org.chromium.net;

import java.util.List;
import java.util.Map;

public final class UrlResponseInfo {
    private final String url;
    private final int statusCode;
    private final String statusText;
    private final List<Map.Entry<String, String>> headers;

    UrlResponseInfo(String url, int statusCode, String statusText, List<Map.Entry<String, String>> headers) {
        this.url = url;
        this.statusCode = statusCode;
        this.statusText = statusText == null ? "" : statusText;
        this.headers = headers;
    }

    public int getHttpStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "UrlResponseInfo[" + url + "]: status " + statusCode + " " + statusText + ", headers " + headers;
    }
}
