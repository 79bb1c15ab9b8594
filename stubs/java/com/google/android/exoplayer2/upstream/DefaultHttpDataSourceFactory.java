// Stands in for com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory (ExoPlayer 2): HTTP through HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpDataSource(userAgent);
    }

    private static final class HttpDataSource implements DataSource {
        private final String userAgent;
        private Uri uri;
        private HttpURLConnection connection;
        private InputStream inputStream;
        private long bytesRemaining;

        HttpDataSource(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String range = "bytes=" + dataSpec.position + "-";
                if (dataSpec.length != C.LENGTH_UNSET) {
                    range += (dataSpec.position + dataSpec.length - 1);
                }
                connection.setRequestProperty("Range", range);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                close();
                // Failures are plain IOExceptions; the library throws its
                // InvalidResponseCodeException, which carries the response code and headers.
                throw new IOException("HTTP " + code + " for " + dataSpec.uri);
            }
            inputStream = connection.getInputStream();
            if (code == 200 && dataSpec.position > 0) {
                long skipped = inputStream.skip(dataSpec.position);
                if (skipped != dataSpec.position) {
                    close();
                    throw new IOException("Could not skip to " + dataSpec.position);
                }
            }
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesRemaining = dataSpec.length;
            } else {
                // Only Content-Length is read; the library also falls back to the Content-Range
                // header.
                long contentLength = connection.getContentLengthLong();
                bytesRemaining = contentLength < 0 ? C.LENGTH_UNSET
                        : (code == 200 ? contentLength - dataSpec.position : contentLength);
            }
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (readLength == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return -1;
            }
            int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(bytesRemaining, readLength);
            int read = inputStream.read(buffer, offset, toRead);
            // An early end of stream ends reading quietly even while bytes are still expected; the
            // library throws EOFException then.
            if (read == -1) {
                return -1;
            }
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= read;
            }
            return read;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } finally {
                inputStream = null;
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
    }
}
