// Stands in for com.facebook.crypto.Crypto (Conceal 1.x): AES/GCM from javax.crypto, a random 96-bit IV at the stream head, the entity as associated data.
package com.facebook.crypto;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.keychain.KeyChain;
import com.facebook.crypto.util.NativeCryptoLibrary;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final KeyChain keyChain;
    private final NativeCryptoLibrary nativeCryptoLibrary;
    private final SecureRandom random = new SecureRandom();

    public Crypto(KeyChain keyChain, NativeCryptoLibrary nativeCryptoLibrary) {
        this.keyChain = keyChain;
        this.nativeCryptoLibrary = nativeCryptoLibrary;
    }

    public boolean isAvailable() {
        try {
            nativeCryptoLibrary.ensureCryptoLoaded();
            return true;
        } catch (CryptoInitializationException e) {
            return false;
        }
    }

    public OutputStream getCipherOutputStream(OutputStream cipherStream, Entity entity)
            throws IOException, CryptoInitializationException {
        nativeCryptoLibrary.ensureCryptoLoaded();
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = newCipher(Cipher.ENCRYPT_MODE, iv, entity);
        // Only the IV goes ahead of the ciphertext; Conceal writes a version byte and a cipher id
        // byte before it, so the two formats can't read each other.
        cipherStream.write(iv);
        return new CipherOutputStream(cipherStream, cipher);
    }

    public InputStream getCipherInputStream(InputStream cipherStream, Entity entity)
            throws IOException, CryptoInitializationException {
        nativeCryptoLibrary.ensureCryptoLoaded();
        byte[] iv = new byte[IV_LENGTH];
        // Reads no header bytes, matching only what this stub writes.
        new DataInputStream(cipherStream).readFully(iv);
        Cipher cipher = newCipher(Cipher.DECRYPT_MODE, iv, entity);
        return new CipherInputStream(cipherStream, cipher);
    }

    private Cipher newCipher(int mode, byte[] iv, Entity entity) throws CryptoInitializationException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(keyChain.getCipherKey(), "AES"), new GCMParameterSpec(TAG_BITS, iv));
            cipher.updateAAD(entity.getBytes());
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
    }
}
