// Stands in for com.google.android.exoplayer2.upstream.FileDataSource (ExoPlayer 2): only its exception is used.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class FileDataSource {
    private FileDataSource() {
    }

    public static class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }
}
