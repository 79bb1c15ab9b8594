/*
 * Feeds ExoPlayer the decrypted bytes of an encrypted file stored on the device. The constructor
 * asks EncryptedMusicCache for a decrypting stream straight away. open() sizes the read from the
 * file on disk, opens a new stream if close() dropped the old one, and reads past the bytes before
 * the requested position. read() then hands out at most bytesRemaining bytes. close() releases the
 * stream and nulls it, so the next open() starts a fresh stream from the file's start.
 */
package com.pelnotra.utils;

import android.net.Uri;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class EncryptedFileDataSource implements DataSource {
    private String filePath;
    private long bytesRemaining;
    private InputStream inputStream;
    private long bytesRead;

    public EncryptedFileDataSource(String filePath) {
        this.filePath = filePath;
        this.bytesRead = 0;
        EncryptedMusicCache encryptedMusicCache = EncryptedMusicCache.getInstance();
        // A failure here is only printed and leaves inputStream null, so open() tries to create
        // the stream again.
        try{
            this.inputStream = encryptedMusicCache.openDecryptingStream(this.filePath);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws FileDataSource.FileDataSourceException {
        if (bytesRemaining == 0) {
            return -1;
        } else {
            try {
                int bytesRead = 0;
                // Clamps the request to what open() allowed: with 300 bytes left and 4096 asked,
                // the read is for 300 bytes.
                readLength = (int) Math.min(bytesRemaining, readLength);
                bytesRead = this.inputStream.read(buffer, offset, readLength);
                this.bytesRead += bytesRead;
                // An end-of-stream -1 is passed back to the caller and leaves bytesRemaining
                // unchanged.
                if (bytesRead > 0) bytesRemaining -= bytesRead;
                return bytesRead;
            } catch (IOException e) {
                throw new FileDataSource.FileDataSourceException(e);
            }
        }
    }

    @Override
    public void close() throws FileDataSource.FileDataSourceException {
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            throw new FileDataSource.FileDataSourceException(e);
        } finally {
            // The stream is nulled even when closing fails, which is what makes open() create a
            // new one.
            inputStream = null;
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws FileDataSource.FileDataSourceException {
        try {
            RandomAccessFile file = new RandomAccessFile(this.filePath, "r");
            long fileSize = file.length();
            file.close();
            this.bytesRead = dataSpec.position;
            // With an unset length the rest of the file is used: a size of 1000 and a position of
            // 200 give 800.
            this.bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? fileSize - dataSpec.position : dataSpec.length;
            if (bytesRemaining < 0) throw new EOFException();
            if (inputStream == null) { // opened again after close, as for a seek
                try {
                    inputStream = EncryptedMusicCache.getInstance().openDecryptingStream(this.filePath);
                } catch (CryptoInitializationException e) {
                    throw new IOException(e);
                }
            }
            // the decrypted bytes before the position are read past
            byte[] skipped = new byte[4096];
            // Decrypted data can only be read in order, so skipping means reading and discarding
            // chunks of up to 4096 bytes; position 10000 takes at least three reads (4096, 4096,
            // 1808).
            for (long left = dataSpec.position; left > 0; ) {
                int read = inputStream.read(skipped, 0, (int) Math.min(left, skipped.length));
                if (read == -1) throw new EOFException();
                left -= read;
            }
        } catch (IOException e) {
            throw new FileDataSource.FileDataSourceException(e);
        }
        return bytesRemaining;
    }

    @Override
    public Uri getUri() {return null;}
}
