package com.pelnotra.utils;

import android.net.Uri;

import com.google.android.exoplayer2.k.g;
import com.google.android.exoplayer2.k.i;
import com.google.android.exoplayer2.k.p;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class EncryptedFileDataSource implements g {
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
    public int a(byte[] buffer, int offset, int readLength) throws p.a {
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
                throw new p.a(e);
            }
        }
    }

    @Override
    public void b() {}

    @Override
    public long a(i dataSpec) throws p.a {
        try {
            RandomAccessFile file = new RandomAccessFile(this.filePath, "r");
            long fileSize = file.length();
            this.bytesRead = dataSpec.d;
            this.bytesRemaining = dataSpec.e == -1 ? fileSize - dataSpec.d : dataSpec.e;
            if (bytesRemaining < 0) throw new EOFException();
        } catch (IOException e) {
            throw new p.a(e);
        }
        return bytesRemaining;
    }

    @Override
    public Uri a() {return null;}
}
