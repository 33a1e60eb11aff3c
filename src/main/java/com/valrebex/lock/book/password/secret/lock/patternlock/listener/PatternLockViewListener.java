package com.valrebex.lock.book.password.secret.lock.patternlock.listener;

import com.valrebex.lock.book.password.secret.lock.patternlock.PatternLockView;

import java.util.List;

/**
 * Events of a {@link PatternLockView} while the user draws on it.
 */
public interface PatternLockViewListener {

    /** The finger went down on a dot. */
    void onStarted();

    /** A dot was added; the pattern so far. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger was lifted; the whole pattern. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void onCleared();
}
