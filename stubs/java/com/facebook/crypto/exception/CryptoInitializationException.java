// Stands in for com.facebook.crypto.exception.CryptoInitializationException (Conceal 1.x).
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {
    public CryptoInitializationException(Throwable cause) {
        super(cause);
    }
}
