// Stands in for com.google.android.exoplayer2.source.MediaSource (ExoPlayer 2): a source the player can read through.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /** Opens the media and reads it through; returns the number of bytes read. */
    long prepareSource() throws IOException;
}
