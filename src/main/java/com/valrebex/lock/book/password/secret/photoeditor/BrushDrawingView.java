/*
 * Touch events build the stroke in progress while brush mode is on, and on release that stroke
 * joins the drawn list, which onDraw replays oldest first together with the stroke in progress.
 * The mode flags, sizes and colour are package fields that PhotoEditor sets; they are read only
 * when a stroke begins, so a change made mid-stroke applies from the next stroke. The optional
 * listener hears the start and end of each stroke, plus the drawn count after each finished
 * stroke, undo and redo.
 */
package com.valrebex.lock.book.password.secret.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Freehand drawing surface. Each finished stroke is kept as a path with its own paint; undo moves
 * the last stroke to the redo list and redo moves it back. Eraser strokes paint with CLEAR inside
 * one layer, so they remove earlier strokes only.
 */
class BrushDrawingView extends View {

    /**
     * Pairs a stroke's geometry with the paint it was started with, so later changes to size,
     * colour or eraser mode never restyle strokes already drawn.
     */
    static class LinePath {
        final Path path;
        final Paint paint;

        LinePath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    /**
     * Drawn strokes in drawing order; onDraw replays them in this order, and undo takes from the
     * end.
     */
    final ArrayList<LinePath> drawnPaths = new ArrayList<>();
    /**
     * Undone strokes, most recently undone last, so redo restores them in reverse order of
     * undoing.
     */
    final ArrayList<LinePath> redoPaths = new ArrayList<>();
    /**
     * Non-null only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL.
     */
    private LinePath currentPath;
    /**
     * Previous touch point, used as the control point of the next curve segment.
     */
    private float lastX, lastY;

    boolean brushDrawMode;
    boolean eraserMode;
    float brushSize = 25;
    float eraserSize = 50;
    int brushColor = Color.BLACK;
    OnPhotoEditorListener listener;

    BrushDrawingView(Context context) {
        super(context);
    }

    /**
     * Builds a paint from the current mode at the moment a stroke starts: eraser strokes get
     * eraserSize and CLEAR, pen strokes get brushSize and brushColor.
     */
    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (eraserMode) {
            paint.setStrokeWidth(eraserSize);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setStrokeWidth(brushSize);
            paint.setColor(brushColor);
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything up to restoreToCount is drawn into an offscreen layer the size of the view,
        // which is then merged onto the canvas at restoreToCount.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // Order matters: an eraser stroke clears only what is already in the layer, and a pen
        // stroke drawn after it paints over the erased area again.
        for (LinePath linePath : drawnPaths) {
            canvas.drawPath(linePath.path, linePath.paint);
        }
        if (currentPath != null) {
            canvas.drawPath(currentPath.path, currentPath.paint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming ACTION_DOWN lets the touch reach views below, and the rest of that gesture
        // is then not delivered here.
        if (!brushDrawMode) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(x, y);
                currentPath = new LinePath(path, newPaint());
                lastX = x;
                lastY = y;
                if (listener != null) {
                    listener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    // Curves to the midpoint of the last and new points, with the last point as
                    // control: from (0,0) a move to (10,4) curves to (5,2), and the next segment
                    // starts there, which smooths the line.
                    currentPath.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    // Joins the last midpoint to the release point so the stroke ends where the
                    // finger lifted.
                    currentPath.path.lineTo(x, y);
                    drawnPaths.add(currentPath);
                    // A new stroke ends the redo history.
                    redoPaths.clear();
                    currentPath = null;
                    if (listener != null) {
                        listener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
                        // The count passed is the number of drawn strokes, including the one just
                        // added.
                        listener.onAddViewListener(ViewType.BRUSH_DRAWING, drawnPaths.size());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without being stored and without a stop callback.
                currentPath = null;
                break;
        }
        // Redraws after every event, moves included, so the stroke follows the finger.
        invalidate();
        return true;
    }

    boolean undo() {
        if (drawnPaths.isEmpty()) {
            return false;
        }
        // For example, after drawing A then B, two undos leave the redo list as [B, A], and redo
        // restores A first.
        redoPaths.add(drawnPaths.remove(drawnPaths.size() - 1));
        invalidate();
        if (listener != null) {
            listener.onRemoveViewListener(drawnPaths.size());
        }
        return true;
    }

    boolean redo() {
        if (redoPaths.isEmpty()) {
            return false;
        }
        drawnPaths.add(redoPaths.remove(redoPaths.size() - 1));
        invalidate();
        if (listener != null) {
            listener.onAddViewListener(ViewType.BRUSH_DRAWING, drawnPaths.size());
        }
        return true;
    }

    /**
     * Unlike undo and redo, clearing notifies no listener.
     */
    void clearAll() {
        drawnPaths.clear();
        redoPaths.clear();
        currentPath = null;
        invalidate();
    }
}
