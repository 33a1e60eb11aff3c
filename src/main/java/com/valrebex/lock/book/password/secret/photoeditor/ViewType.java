package com.valrebex.lock.book.password.secret.photoeditor;

/**
 * Kind of view an editor change is about. Only freehand brush drawing exists in this app.
 */
public enum ViewType {
    /**
     * Passed in every listener call that BrushDrawingView makes.
     */
    BRUSH_DRAWING
}
