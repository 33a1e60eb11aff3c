package com.valrebex.lock.book.password.secret.activity;

import android.content.DialogInterface;

/**
 * Handles the dialog button that moves a diary entry to the trash.
 */
class EditActivity$2 implements DialogInterface.OnClickListener {
    final EditActivity editActivity;

    EditActivity$2(EditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the call, so it is gone whatever the call does.
        dialog.dismiss();
        this.editActivity.callTrashDeleteDiaryAPI();
    }
}
