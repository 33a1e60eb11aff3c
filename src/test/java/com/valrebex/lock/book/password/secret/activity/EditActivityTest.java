/*
 * Robolectric tests for the diary editor: writing a new diary, refusing blank input, viewing
 * read-only then editing, discarding a sketch, speech input, server sync for a subscribed user,
 * and opening an older database file. The helpers follow the user's path: newDiary from Home,
 * type, then save with its confirmation. rows then queries the database directly, so each test
 * checks what was stored and not only what was shown. row lays a list out at phone size. sketch
 * draws and saves a one-stroke drawing and returns its file. The sync tests read the rule's
 * baseUrl, and one of them stops the server.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.valrebex.lock.book.password.secret.ApiServerRule;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.AddImageAdapter;
import com.valrebex.lock.book.password.secret.database.Database;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * A new server rule wraps each test; the sync tests call baseUrl and stop on it.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** Home's add button. */
    static EditActivity newDiary(HomeActivity home) {
        home.findViewById(R.id.iv_add).performClick();
        return Launcher.next(EditActivity.class);
    }

    static void type(EditActivity edit, String title, String text) {
        ((EditText) edit.findViewById(R.id.et_title)).setText(title);
        ((EditText) edit.findViewById(R.id.et_content)).setText(text);
    }

    /** The save button and "Yes" in its confirmation. */
    static void save(EditActivity edit) {
        edit.findViewById(R.id.iv_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
    }

    static Cursor rows(String sql) {
        Cursor rows = Database.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        // The cursor is moved to its first row and left open; callers close it. With no rows
        // getString would throw, so the tests for the empty case check only getCount.
        rows.moveToFirst();
        return rows;
    }

    /** A row of a list, laid out as on a phone's screen (the test screen leaves Home's list no height). */
    static View row(RecyclerView list, int position) {
        // Exact 1080 by 1920 specs give the list a size, so it binds its rows;
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(HomeActivity home, int position) {
        return row((RecyclerView) home.findViewById(R.id.rv_notes), position);
    }

    private static View popup() {
        // The mood and font pickers open as popup windows; this returns the latest one's content.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Image button, "Draw", a stroke and the drawing screen's save: the sketch comes back to the editor. */
    private static File sketch(EditActivity edit) {
        // Storage permissions are granted before the drawing screen is reached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.iv_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_third_option).performClick();
        DrawingActivity drawing = Launcher.next(DrawingActivity.class);
        View page = drawing.findViewById(R.id.photoEditorView);
        // A three-event stroke: down at (20,100), one move to (100,100), up at (200,100).
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 100, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 200, 100, 0));
        drawing.findViewById(R.id.iv_save_manual).performClick();
        assertTrue(Launcher.waitFor(drawing::isFinishing));
        Launcher.result(edit, drawing);
        // Nothing else was attached, so the sketch sits at position 0 of the editor's photo
        // adapter, and its url is the file on disk.
        return new File(((AddImageAdapter) ((RecyclerView) edit.findViewById(R.id.rv_photos)).getAdapter()).getItem(0).url);
    }

    @Test
    public void writesANewDiaryOnTheDaySelectedAtHome() {
        HomeActivity home = Launcher.home();
        Calendar today = Calendar.getInstance();
        // Today's day of the month, mod 28, plus one stays within 1 to 28, a range every month
        // has, and never equals today: the 5th gives 6, the 28th gives 1, the 31st gives 4.
        CalendarDay day = CalendarDay.from(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) % 28 + 1);
        Launcher.day(home.findViewById(R.id.calendarView), day).performClick();
        EditActivity edit = newDiary(home);

        type(edit, "Sea", "We swam at noon");
        edit.findViewById(R.id.cv_mood).performClick();
        // Mood row 4 is stored as feeling 4.
        row((RecyclerView) popup().findViewById(R.id.rv_mood), 4).performClick();
        edit.findViewById(R.id.iv_add_text_style).performClick();
        // The font popup's handlee entry is stored as "Handlee.ttf".
        popup().findViewById(R.id.handlee).performClick();
        edit.findViewById(R.id.iv_add_color_diary).performClick();
        Launcher.idle(1);
        // color3 is stored as colour 2, as the assertion below expects.
        ShadowDialog.getLatestDialog().findViewById(R.id.color3).performClick();
        edit.findViewById(R.id.iv_fav).performClick();
        save(edit);
        // Idling after the save lets its posted work run before the checks.
        Launcher.idle(1);

        assertTrue(edit.isFinishing());
        try (Cursor row = rows("select title, content, feeling, font, color, is_favourite, date_second, isSynced from tbl_Diary")) {
            assertEquals(1, row.getCount());
            assertEquals("Sea", row.getString(0));
            assertEquals("We swam at noon", row.getString(1));
            assertEquals(4, row.getInt(2));
            assertEquals("Handlee.ttf", row.getString(3));
            assertEquals(2, row.getInt(4));
            assertEquals(1, row.getInt(5));
            // date_second holds the picked day's millis, not today's.
            assertEquals(day.getDate().getTime(), row.getLong(6));
            // isSynced is 0 here; only the tests that start from
            // TrashCanActivityTest.subscribedHome expect it to reach 1.
            assertEquals(0, row.getInt(7));
        }
    }

    @Test
    public void emptyTitleOrBlankTextIsRefusedWithTheCodesMessage() {
        EditActivity edit = newDiary(Launcher.home());
        type(edit, "", "Some text");
        // Clicking save without answering a dialog: with an empty title the button itself shows
        // no_title.
        edit.findViewById(R.id.iv_save).performClick();
        assertEquals(edit.getString(R.string.no_title), ShadowToast.getTextOfLatestToast());
        type(edit, "A title", "");
        edit.findViewById(R.id.iv_save).performClick();
        assertEquals(edit.getString(R.string.blank_diary_can_not_save), ShadowToast.getTextOfLatestToast());
        // Only spaces pass the button's check, then save() refuses them.
        type(edit, "A title", "   ");
        save(edit);
        assertEquals(edit.getString(R.string.blank_diary_can_not_save), ShadowToast.getTextOfLatestToast());
        // After the refused save the editor stays open, and no row is written.
        assertFalse(edit.isFinishing());
        try (Cursor rows = rows("select id from tbl_Diary")) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void opensADiaryReadOnlyThenEditsAndSavesIt() {
        HomeActivity home = Launcher.home();
        EditActivity first = newDiary(home);
        type(first, "Draft", "First words");
        save(first);
        // Launcher.result gives the first editor's result to Home, so that Home's list holds the
        // new diary.
        Launcher.result(home, first);

        // lnr_view opens the stored diary read-only.
        row(home, 0).findViewById(R.id.lnr_view).performClick();
        EditActivity edit = Launcher.next(EditActivity.class);
        EditText title = edit.findViewById(R.id.et_title);
        assertEquals("Draft", title.getText().toString());
        assertFalse(title.isEnabled());
        assertFalse(edit.findViewById(R.id.iv_save).isShown());
        // iv_edit unlocks the fields for editing.
        edit.findViewById(R.id.iv_edit).performClick();
        assertTrue(title.isEnabled());
        type(edit, "Final", "Better words");
        save(edit);
        Launcher.result(home, edit);

        try (Cursor row = rows("select title, content from tbl_Diary")) {
            // There is still one row, so editing updated the diary in place rather than inserting
            // a second one.
            assertEquals(1, row.getCount());
            assertEquals("Final", row.getString(0));
            assertEquals("Better words", row.getString(1));
        }
        // After the result, Home's list shows the new title.
        assertEquals("Final", ((TextView) row(home, 0).findViewById(R.id.tv_note_title)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leavingWithoutSavingDeletesTheSketchItAdded() {
        EditActivity edit = newDiary(Launcher.home());
        type(edit, "Maybe", "Not sure");
        File sketch = sketch(edit);
        assertTrue(sketch.exists());
        // Back asks whether to save, and No leaves without saving.
        edit.findViewById(R.id.iv_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertTrue(edit.isFinishing());
        // Leaving deletes the sketch file, and no diary row exists.
        assertFalse(sketch.exists());
        try (Cursor rows = rows("select id from tbl_Diary")) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void speechGoesIntoTheTitleOrTheTextThatHasFocus() {
        EditActivity edit = newDiary(Launcher.home());
        EditText title = edit.findViewById(R.id.et_title);
        EditText text = edit.findViewById(R.id.et_content);
        View voice = edit.findViewById(R.id.iv_add_voice_text);
        // Neither field has focus yet, so voice input is refused with select_notes_story.
        voice.performClick();
        assertEquals(edit.getString(R.string.select_notes_story), ShadowToast.getTextOfLatestToast());

        title.requestFocus();
        voice.performClick();
        // With the title focused, a speech recognition request is started for a result.
        Intent listen = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        shadowOf(edit).receiveResult(listen, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Morning walk"))));
        text.requestFocus();
        voice.performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Birds sang"))));

        // Each recognised phrase is added after a space, so an empty field ends up as " Morning
        // walk".
        assertEquals(" Morning walk", title.getText().toString());
        assertEquals(" Birds sang", text.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void subscribedLoggedInUserSyncsTheDiaryWithItsSketch() throws IOException {
        EditActivity edit = newDiary(TrashCanActivityTest.subscribedHome());
        type(edit, "Synced", "On the server too");
        File sketch = sketch(edit);
        save(edit);
        // The latest dialog after confirming is the progress dialog shown while the diary syncs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Polls until the single row's isSynced becomes 1.
        assertTrue(Launcher.waitFor(() -> {
            try (Cursor row = rows("select isSynced from tbl_Diary")) {
                return row.getCount() == 1 && row.getInt(0) == 1;
            }
        }));
        assertFalse(progress.isShowing());
        // The test server serves the upload at files/1/file_ followed by the sketch's file name,
        // and its bytes must equal the local sketch.
        try (InputStream upload = new URL(api.baseUrl() + "files/1/file_" + sketch.getName()).openStream()) {
            assertArrayEquals(Files.readAllBytes(sketch.toPath()), upload.readAllBytes());
        }
    }

    @Test
    public void withTheServerDownTheSubscribersDiaryIsKeptUnsynced() throws IOException {
        EditActivity edit = newDiary(TrashCanActivityTest.subscribedHome());
        // The server is stopped after the editor opens, so the save's upload cannot reach it.
        api.stop();
        type(edit, "Offline", "Kept here");
        save(edit);
        // The row ends up with isSynced 0: the diary is kept locally, not lost.
        assertTrue(Launcher.waitFor(() -> {
            try (Cursor row = rows("select isSynced from tbl_Diary")) {
                return row.getCount() == 1 && row.getInt(0) == 0;
            }
        }));
    }

    @Test
    public void anInstallOnDatabaseVersion17KeepsSavingDiaries() throws Exception {
        // Clears the cached database helper, so the next open reads the file made here.
        new DiaryCountsActivityTest().freshDatabase();
        File path = RuntimeEnvironment.getApplication().getDatabasePath("DiaryWithLock.db");
        path.getParentFile().mkdirs();
        // An old-schema file: tbl_Diary lacks the columns the first test reads, such as color,
        // is_favourite and isSynced.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null)) {
            old.execSQL("CREATE TABLE tbl_Diary (id INTEGER PRIMARY KEY NOT NULL, date_second INTEGER NOT NULL,"
                    + " title TEXT, content TEXT, feeling INTEGER, time_second INTEGER, font TEXT)");
            // setVersion writes 17 as the file's user_version, the number an SQLiteOpenHelper
            // checks when it opens a database.
            old.setVersion(17);
        }
        EditActivity edit = newDiary(Launcher.home());
        type(edit, "Sea", "We swam at noon");
        save(edit);
        Launcher.idle(1);
        try (Cursor rows = rows("select title from tbl_Diary")) {
            // The save worked on the old file, since its title can be read back.
            assertEquals("Sea", rows.getString(0));
        }
    }
}
