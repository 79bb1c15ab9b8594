// Stands in for com.facebook.crypto.util.SystemNativeCryptoLibrary (Conceal 1.x): checks that javax.crypto has AES/GCM.
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class SystemNativeCryptoLibrary implements NativeCryptoLibrary {
    private boolean loaded = false;

    @Override
    public synchronized void ensureCryptoLoaded() throws CryptoInitializationException {
        if (loaded) {
            return;
        }
        try {
            // Only checks the JDK cipher, where the library loads its native code.
            Cipher.getInstance("AES/GCM/NoPadding");
            loaded = true;
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
    }
}
