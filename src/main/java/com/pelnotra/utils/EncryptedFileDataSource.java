package com.pelnotra.utils;

import android.net.Uri;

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
                readLength = (int) Math.min(bytesRemaining, readLength);
                bytesRead = this.inputStream.read(buffer, offset, readLength);
                this.bytesRead += bytesRead;
                return bytesRead;
            } catch (IOException e) {
                throw new FileDataSource.FileDataSourceException(e);
            }
        }
    }

    @Override
    public void close() {}

    @Override
    public long open(DataSpec dataSpec) throws FileDataSource.FileDataSourceException {
        try {
            RandomAccessFile file = new RandomAccessFile(this.filePath, "r");
            long fileSize = file.length();
            this.bytesRead = dataSpec.position;
            this.bytesRemaining = dataSpec.length == -1 ? fileSize - dataSpec.position : dataSpec.length;
            if (bytesRemaining < 0) throw new EOFException();
        } catch (IOException e) {
            throw new FileDataSource.FileDataSourceException(e);
        }
        return bytesRemaining;
    }

    @Override
    public Uri getUri() {return null;}
}
