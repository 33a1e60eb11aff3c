/*
 * Callback that showAdIfAvailable runs after a shown ad is dismissed.
 */
package com.valrebex.lock.book.password.secret.openad;

public interface OnDismissListener {
    void onDismiss();
}
