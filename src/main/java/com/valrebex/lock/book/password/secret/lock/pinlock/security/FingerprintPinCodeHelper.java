/*
 * Lazily made single instance that deletes one fixed alias from the Android key store and turns
 * any failure into this package's checked SecurityException.
 */
package com.valrebex.lock.book.password.secret.lock.pinlock.security;

import java.security.KeyStore;

/**
 * Owns the Android key store entry of the PIN lock; delete() removes it.
 */
public class FingerprintPinCodeHelper {

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String ALIAS = "pin_code_key";

    private static FingerprintPinCodeHelper instance;

    public static FingerprintPinCodeHelper getInstance() {
        if (instance == null) {
            instance = new FingerprintPinCodeHelper();
        }
        return instance;
    }

    /**
     * SecurityException here is the class in this package, which shadows
     * java.lang.SecurityException, so callers must catch or declare it.
     */
    public void delete() throws SecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // An AndroidKeyStore must be loaded before use; it takes no stream or password.
            keyStore.load(null);
            keyStore.deleteEntry(ALIAS);
        } catch (Exception e) {
            throw new SecurityException("Can not delete the key " + ALIAS + ": " + e);
        }
    }
}
