package com.valrebex.lock.book.password.secret.lock.pinlock.security;

/**
 * Thrown when the key behind the PIN lock cannot be handled in the key store.
 */
public class SecurityException extends Exception {

    /**
     * Checked, since it extends Exception; within this package the name hides
     * java.lang.SecurityException.
     */
    public SecurityException(String message) {
        super(message);
    }
}
