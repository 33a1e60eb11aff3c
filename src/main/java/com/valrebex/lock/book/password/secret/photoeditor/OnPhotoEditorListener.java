package com.valrebex.lock.book.password.secret.photoeditor;

import android.view.View;

/**
 * Callbacks from PhotoEditor to its screen. onAddViewListener follows each finished stroke and each
 * redo, onRemoveViewListener each undo; the counts are the strokes drawn afterwards.
 */
public interface OnPhotoEditorListener {

    void onEditTextChangeListener(View rootView, String text, int colorCode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(int numberOfAddedViews);

    /**
     * Called on ACTION_DOWN; the matching stop comes only when ACTION_UP finishes a stroke, never
     * on cancel.
     */
    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
