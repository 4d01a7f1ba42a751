// Stands in for Cronet's UploadDataSink: a plain replacement that hands the HTTP work to
// java.net.HttpURLConnection. An UploadDataProvider reports through it that a read or rewind is done.
package org.chromium.net;

public abstract class UploadDataSink {
    UploadDataSink() {}

    /** The provider has put its next bytes into the buffer; finalChunk is only for unknown lengths. */
    public abstract void onReadSucceeded(boolean finalChunk);

    /** The provider is back at the start of its data. */
    public abstract void onRewindSucceeded();
}
