/*
 * View side of adding or editing a diary: three validation messages passed as strings, success and
 * failure handlers for both add and edit, and showing or hiding a progress dialog.
 */
package com.valrebex.lock.book.password.secret.interfaces;

public interface SecretViewAddDiary {
    void showTitleEmptyMsg(String errorMsg);

    void showContentEmptyMsg(String errorMsg);

    void showFeelingEmptyMsg(String errorMsg);

    void handleUIAddDiarySuccess();

    void handleUIAddDiaryFail();

    void handleUIEditDiarySuccess();

    void handleUIEditDiaryFail();

    void showProgressDialog();

    void hideProgressDialog();
}
