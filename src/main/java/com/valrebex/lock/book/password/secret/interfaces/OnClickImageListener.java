/*
 * Three callbacks for a tap, a long tap and a remove action, each given the item's position.
 */
package com.valrebex.lock.book.password.secret.interfaces;

public interface OnClickImageListener {
    void onClickImage(int position);

    void onLongClickImage(int position);

    void onClickRemove(int position);
}
