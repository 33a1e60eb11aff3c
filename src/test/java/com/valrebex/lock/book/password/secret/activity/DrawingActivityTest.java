/*
 * Robolectric tests for the drawing screen reached from the editor's image button, run with native
 * graphics so that strokes become real pixels. openDrawing sets the shared edit field. Each test
 * that saves a sketch hands the drawing's result back to that editor with Launcher.result. The
 * tests check the stored bitmap's colours and width, how undo, redo and clear enable the save
 * button, and that saving works after the images folder has been removed. stroke is static so that
 * other tests can reuse the gesture.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.AddImageAdapter;
import com.valrebex.lock.book.password.secret.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingActivityTest {

    /**
     * Set by openDrawing: the editor that the drawing screen returns to. Tests pass it to
     * Launcher.result after saving.
     */
    private EditActivity edit;

    /** Home's add button, then the editor's image button and "Draw". */
    private DrawingActivity openDrawing() {
        // Storage permissions are granted before the editor opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Launcher.home().findViewById(R.id.iv_add).performClick();
        edit = Launcher.next(EditActivity.class);
        edit.findViewById(R.id.iv_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_third_option).performClick();
        return Launcher.next(DrawingActivity.class);
    }

    static void stroke(View view, float x0, float y0, float x1, float y1) {
        // All events share one downTime t, and their event times rise one millisecond at a time,
        // so the view sees a single ordered gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten MOVE events walk the straight line in equal tenths. From (20,100) to (200,100),
            // i = 5 gives x = 20 + 180 * 5 / 10 = 110.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // The UP lands on the end point at t + 11, after the last move at t + 10.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search: the view itself is tested first, then each child in order, so the
        // first match in layout order is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when nothing in this subtree has the type.
        return null;
    }

    @Test
    public void sketchInChosenColourAndSizeIsSavedWithTheDiary() throws Exception {
        DrawingActivity drawing = openDrawing();
        View page = drawing.findViewById(R.id.photoEditorView);

        drawing.findViewById(R.id.iv_fontcolor_manual).performClick();
        // Idling lets the picker dialog show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView grid = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // Column 0 of the third row of the grid is pure red.
        float y = grid.getHeight() * 2.5f / 6;
        // With six rows of height h/6, 2.5/6 of the height is the middle of the third row, and x =
        // 2 stays in column 0. A single ACTION_UP is the touch that the test relies on to make the
        // pick.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, y, 0));
        // The positive button applies the picked colour to the pen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The pen-size dialog opens here, and its highsize radio button is checked.
        drawing.findViewById(R.id.iv_pensize_manual).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.myRadioGroup)).check(R.id.highsize);

        // Draws a horizontal line at y = 100 from x = 20 to 200. The eraser then crosses it
        // vertically at x = 150, from y = 60 to 140.
        stroke(page, 20, 100, 200, 100);
        drawing.findViewById(R.id.btnEraser).performClick();
        stroke(page, 150, 60, 150, 140);
        assertTrue(drawing.findViewById(R.id.iv_save_manual).isEnabled());
        drawing.findViewById(R.id.iv_save_manual).performClick();
        // waitFor's result is asserted, so a drawing screen that never finishes fails here.
        assertTrue(Launcher.waitFor(drawing::isFinishing));
        Launcher.result(edit, drawing);

        ((EditText) edit.findViewById(R.id.et_title)).setText("Sketch");
        ((EditText) edit.findViewById(R.id.et_content)).setText("A red line");
        edit.findViewById(R.id.iv_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        Cursor rows = Database.getInstance(edit).getReadableDatabase().rawQuery("select url from tbl_Photo", null);
        // Only the sketch was attached, so exactly one photo row is expected.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The stored url is a plain file path, read back with FileInputStream.
        Bitmap sketch = BitmapFactory.decodeStream(new FileInputStream(rows.getString(0)));
        rows.close();
        // The saved bitmap has the same width as the drawing view.
        assertEquals(page.getWidth(), sketch.getWidth());
        // (80,100) lies on the line and left of the erased crossing.
        int line = sketch.getPixel(80, 100);
        assertTrue(Color.red(line) > 200 && Color.green(line) < 60 && Color.blue(line) < 60);
        // Size 13 is wider than the default 7: red 5 px off the line's centre.
        assertTrue(Color.green(sketch.getPixel(80, 105)) < 60);
        // ORing with 0x0F0F0F sets the low four bits of each colour channel. The result equals
        // Color.WHITE only when alpha is 0xFF and every channel is at least 0xF0, so the point 30
        // px below the line must be near-white.
        assertEquals(Color.WHITE, sketch.getPixel(80, 130) | 0x0F0F0F);
        // The eraser took the line away where it crossed it.
        assertEquals(Color.WHITE, sketch.getPixel(150, 100) | 0x0F0F0F);
    }

    @Test
    public void undoRedoAndClearDecideWhetherThereIsAnythingToSave() {
        DrawingActivity drawing = openDrawing();
        View page = drawing.findViewById(R.id.photoEditorView);
        View save = drawing.findViewById(R.id.iv_save_manual);
        View clear = drawing.findViewById(R.id.imgclear);
        // A blank page has nothing to save.
        assertFalse(save.isEnabled());

        stroke(page, 20, 100, 200, 100);
        assertTrue(save.isEnabled());
        assertTrue(clear.isEnabled());
        // Undo removes the only stroke, which disables save; redo brings it back.
        drawing.findViewById(R.id.imgUndo).performClick();
        assertFalse(save.isEnabled());
        drawing.findViewById(R.id.imgRedo).performClick();
        assertTrue(save.isEnabled());

        // Clear asks first. Yes empties the page and also disables clear itself.
        clear.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_yes).performClick();
        assertFalse(save.isEnabled());
        assertFalse(clear.isEnabled());
        // Nothing is left to redo after a clear.
        drawing.findViewById(R.id.imgRedo).performClick();
        assertFalse(save.isEnabled());
    }

    @Test
    public void aSketchIsSavedWhenTheImagesFolderWasNotMadeAtStart() {
        DrawingActivity drawing = openDrawing();
        // the app started before storage was granted, so it could not make its images folder
        assertTrue(new File(MainApplication.imageSavedPath).delete());
        stroke(drawing.findViewById(R.id.photoEditorView), 20, 100, 200, 100);
        drawing.findViewById(R.id.iv_save_manual).performClick();
        assertTrue(Launcher.waitFor(drawing::isFinishing));
        Launcher.result(edit, drawing);
        AddImageAdapter photos = (AddImageAdapter) ((androidx.recyclerview.widget.RecyclerView) edit.findViewById(R.id.rv_photos)).getAdapter();
        // A non-empty file at the returned url shows that the sketch was written even though its
        // folder was gone.
        assertTrue(new File(photos.getImages().get(0).url).length() > 0);
    }
}
