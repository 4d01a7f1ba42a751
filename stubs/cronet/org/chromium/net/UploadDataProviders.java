// Stands in for Cronet's UploadDataProviders: a plain replacement that hands the HTTP work to
// java.net.HttpURLConnection. Makes UploadDataProviders from data held in memory.
package org.chromium.net;

import java.nio.ByteBuffer;

public final class UploadDataProviders {
    private UploadDataProviders() {}

    /** A provider of the given bytes; the array is used as is, not copied. */
    public static UploadDataProvider create(final byte[] data) {
        return new UploadDataProvider() {
            private int offset;

            @Override
            public long getLength() {
                return data.length;
            }

            @Override
            public void read(UploadDataSink sink, ByteBuffer buffer) {
                int n = Math.min(buffer.remaining(), data.length - offset);
                buffer.put(data, offset, n);
                offset += n;
                sink.onReadSucceeded(false);
            }

            @Override
            public void rewind(UploadDataSink sink) {
                offset = 0;
                sink.onRewindSucceeded();
            }
        };
    }
}
