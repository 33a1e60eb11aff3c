/*
 * Three no-argument callbacks, for a load, a close and a failure, each returning nothing.
 */
package com.valrebex.lock.book.password.secret.interfaces;

public interface InterstialAdHelper {
    void iOnLoad();

    void iOnClosed();

    void iOnFailed();
}
