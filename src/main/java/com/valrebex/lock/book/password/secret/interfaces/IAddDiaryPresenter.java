/*
 * Two operations on a Diary: adding a new one, or updating the one with the given id.
 */
package com.valrebex.lock.book.password.secret.interfaces;

import com.valrebex.lock.book.password.secret.database.model.Diary;

public interface IAddDiaryPresenter {
    void addDiary(Diary diary);

    void updateDiary(long diaryID, Diary diary);
}
