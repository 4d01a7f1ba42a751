// Stands in for Cronet's UploadDataProvider: a plain replacement that hands the HTTP work to
// java.net.HttpURLConnection. Supplies a request body, read on the executor given with it.
package org.chromium.net;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class UploadDataProvider implements Closeable {
    /** Body length in bytes. */
    public abstract long getLength() throws IOException;

    /** Puts the next bytes into byteBuffer, then calls uploadDataSink.onReadSucceeded. */
    public abstract void read(UploadDataSink uploadDataSink, ByteBuffer byteBuffer) throws IOException;

    /** Goes back to the start of the data, then calls uploadDataSink.onRewindSucceeded. */
    public abstract void rewind(UploadDataSink uploadDataSink) throws IOException;

    /** Called once the request no longer needs the data. */
    @Override
    public void close() throws IOException {}
}
