package com.valrebex.lock.book.password.secret.photoeditor;

import android.content.Context;

import java.util.List;

/**
 * Drives the brush drawing surface of a PhotoEditorView: pen or eraser, sizes, colour, undo, redo
 * and clear.
 */
public class PhotoEditor {

    /**
     * The strokes drawn and the strokes undone of the most recently built editor. A new editor
     * replaces them, so a second drawing screen starts empty.
     */
    public static List<?> addedViews;
    public static List<?> redoViews;

    private final BrushDrawingView brushDrawingView;

    /**
     * The statics point at the view's own lists, so they follow every stroke, undo and redo.
     */
    private PhotoEditor(Builder builder) {
        brushDrawingView = builder.parentView.mBrushDrawingView;
        addedViews = brushDrawingView.drawnPaths;
        redoViews = brushDrawingView.redoPaths;
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener onPhotoEditorListener) {
        brushDrawingView.listener = onPhotoEditorListener;
    }

    /**
     * true turns the pen on (not the eraser); false stops drawing.
     */
    public void setBrushDrawingMode(boolean brushDrawingMode) {
        // Turning the pen on also leaves eraser mode.
        brushDrawingView.brushDrawMode = brushDrawingMode;
        brushDrawingView.eraserMode = false;
    }

    /**
     * Sizes and colour apply from the next stroke; finished strokes keep their own paint.
     */
    public void setBrushSize(float size) {
        brushDrawingView.brushSize = size;
    }

    public void setBrushEraserSize(float brushEraserSize) {
        brushDrawingView.eraserSize = brushEraserSize;
    }

    public void setBrushColor(int color) {
        brushDrawingView.brushColor = color;
    }

    /**
     * The eraser turns drawing on as well; setBrushDrawingMode(true) goes back to the pen.
     */
    public void brushEraser() {
        brushDrawingView.brushDrawMode = true;
        brushDrawingView.eraserMode = true;
    }

    public boolean undo() {
        return brushDrawingView.undo();
    }

    public boolean redo() {
        return brushDrawingView.redo();
    }

    public void clearAllViews() {
        brushDrawingView.clearAll();
    }

    public static class Builder {
        private final PhotoEditorView parentView;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.parentView = photoEditorView;
        }

        /**
         * Kept for the caller; this editor has no text views to scale.
         */
        public Builder setPinchTextScalable(boolean isTextPinchZoomable) {
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
