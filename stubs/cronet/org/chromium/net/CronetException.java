// Stands in for Cronet's CronetException: a plain replacement that hands the HTTP work to
// java.net.HttpURLConnection. Reports a request that failed without a usable response.
package org.chromium.net;

import java.io.IOException;

public class CronetException extends IOException {
    private static final long serialVersionUID = 1L;

    CronetException(String message, Throwable cause) {
        super(message, cause);
    }
}
