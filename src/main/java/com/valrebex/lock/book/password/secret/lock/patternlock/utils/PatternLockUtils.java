package com.valrebex.lock.book.password.secret.lock.patternlock.utils;

import com.valrebex.lock.book.password.secret.lock.patternlock.PatternLockView;

import java.util.List;

/**
 * Utility holder; its only method is static and keeps no state.
 */
public class PatternLockUtils {

    /**
     * The pattern as the ids of its dots in drawing order, an id being row * dot count + column
     * (so "0124" on a 3x3 grid).
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            // Ids are appended with no separator, so on a 3x3 grid each id is one digit from 0 to
            // 8.
            builder.append(dot.getRow() * patternLockView.getDotCount() + dot.getColumn());
        }
        return builder.toString();
    }
}
