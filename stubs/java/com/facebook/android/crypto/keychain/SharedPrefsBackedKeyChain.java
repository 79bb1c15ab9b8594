// Stands in for com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain (Conceal 1.x): an AES key made once and kept in SharedPreferences.
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;

public class SharedPrefsBackedKeyChain implements KeyChain {
    private static final String PREFS_NAME = "crypto";
    private static final String KEY_CIPHER = "cipher_key";
    private static final int KEY_LENGTH = 16;

    private final SharedPreferences prefs;
    private byte[] cipherKey;

    public SharedPrefsBackedKeyChain(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized byte[] getCipherKey() {
        if (cipherKey == null) {
            String stored = prefs.getString(KEY_CIPHER, null);
            if (stored != null) {
                cipherKey = Base64.decode(stored, Base64.NO_WRAP);
            } else {
                cipherKey = new byte[KEY_LENGTH];
                new SecureRandom().nextBytes(cipherKey);
                prefs.edit().putString(KEY_CIPHER, Base64.encodeToString(cipherKey, Base64.NO_WRAP)).commit();
            }
        }
        return cipherKey;
    }
}
