// Stands in for com.facebook.crypto.keychain.KeyChain (Conceal 1.x): supplies the cipher key.
package com.facebook.crypto.keychain;

public interface KeyChain {
    byte[] getCipherKey();
}
