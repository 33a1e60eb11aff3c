/*
 * A one-method callback interface; callers invoke change(), which takes no arguments and returns
 * nothing.
 */
package com.valrebex.lock.book.password.secret.interfaces;

public interface ChangeUI {
    void change();
}
