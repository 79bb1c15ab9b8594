// Stands in for com.facebook.crypto.util.NativeCryptoLibrary (Conceal 1.x).
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

public interface NativeCryptoLibrary {
    void ensureCryptoLoaded() throws CryptoInitializationException;
}
