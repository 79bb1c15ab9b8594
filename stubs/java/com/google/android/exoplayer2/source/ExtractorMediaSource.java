// Stands in for com.google.android.exoplayer2.source.ExtractorMediaSource (ExoPlayer 2): reads the media through its DataSource, no extraction.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Unlike ExoPlayer, which extracts media samples on a loader thread, this stub reads the whole
     * source on the calling thread and returns only the byte count.
     */
    @Override
    public long prepareSource() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(new DataSpec(uri));
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                total += read;
            }
            return total;
        } finally {
            dataSource.close();
        }
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
