/*
 * Tests the year and month views reached from Home's year popup. They list diaries by year and
 * then by month, open and delete one, share a photo, and draw snow only while snow is on in
 * settings. Each test starts and ends with a fresh database. year and popupRow open a popup and
 * tap a row by position, and drawsSomething renders a view to a bitmap to tell whether anything
 * was drawn.
 */
package com.valrebex.lock.book.password.secret.activity;

import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.menu;
import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.pick;
import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.row;
import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.rows;
import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.title;
import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class YearDiaryActivityTest {

    /**
     * Runs both before and after each test, so diaries never carry over between tests or into
     * other classes.
     */
    @Before
    @After
    public void freshDatabase() throws ReflectiveOperationException {
        new DiaryCountsActivityTest().freshDatabase();
    }

    /** Home's year popup (this year first, then the years before) and its row. */
    static YearDiaryActivity year(HomeActivity home, int position) {
        home.findViewById(R.id.iv_year).performClick();
        popupRow(position).performClick();
        return Launcher.next(YearDiaryActivity.class);
    }

    static View popupRow(int position) {
        // The year popup and the month popup are both read from the latest popup window's rv_years
        // list, so this must run right after the popup opens.
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_years);
        return row(list, position).findViewById(R.id.tv_year);
    }

    @Test
    public void yearPopupAndMonthsListTheirDiariesThatOpenAndDelete() {
        HomeActivity home = Launcher.home();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        pick(home, CalendarDay.from(thisYear - 1, Calendar.MARCH, 5));
        write(home, "Old");
        pick(home, CalendarDay.from(thisYear, Calendar.getInstance().get(Calendar.MONTH), 5));
        write(home, "New");

        // Row 1 is last year, whose only diary is Old, written for 5 March.
        YearDiaryActivity lastYear = year(home, 1);
        assertEquals(String.valueOf(thisYear - 1), ((TextView) lastYear.findViewById(R.id.tv_year)).getText().toString());
        RecyclerView list = lastYear.findViewById(R.id.rv_notes);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Old", title(list, 0));

        lastYear.findViewById(R.id.iv_months).performClick();
        // Calendar.MARCH is 2, so the third row is tapped; the title check below confirms it is
        // March.
        popupRow(Calendar.MARCH).performClick();
        // Choosing a month finishes the year screen and starts a new YearDiaryActivity for that
        // month.
        assertTrue(lastYear.isFinishing());
        YearDiaryActivity march = Launcher.next(YearDiaryActivity.class);
        assertEquals("March " + (thisYear - 1), ((TextView) march.findViewById(R.id.tv_year)).getText().toString());
        RecyclerView marchList = march.findViewById(R.id.rv_notes);
        assertEquals("Old", title(marchList, 0));
        row(marchList, 0).findViewById(R.id.lnr_view).performClick();
        assertEquals("Old", ((EditText) Launcher.next(EditActivity.class).findViewById(R.id.et_title)).getText().toString());

        // Deleting Old leaves only New in tbl_Diary and shows the no-diary label in the March
        // list.
        menu(marchList, 0, 1);
        assertEquals(1, rows("tbl_Diary"));
        assertEquals(View.VISIBLE, march.findViewById(R.id.tv_no_diary).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsThePhoto() throws Exception {
        HomeActivity home = Launcher.home();
        DiaryCountsActivityTest.writeWithPhoto(home, "Trip");
        // Menu item 2 on the first row of this year's list is the action photoShared then checks.
        DiaryCountsActivityTest.choose(year(home, 0).findViewById(R.id.rv_notes), 0, 2);
        DiaryCountsActivityTest.photoShared();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snowFallsInTheYearViewOnlyWhileTheSettingIsOn() {
        HomeActivity home = Launcher.home();
        YearDiaryActivity snowy = year(home, 0);
        // Snow is drawn here before the setting is touched; back returns to Home before settings
        // are opened.
        assertTrue(drawsSomething(snowy.findViewById(R.id.drop_animation_view)));
        snowy.findViewById(R.id.iv_back).performClick();

        home.findViewById(R.id.iv_setting).performClick();
        // Tapping the snow row turns snow off, so a fresh year screen draws nothing in the
        // animation view.
        Launcher.next(SettingActivity.class).findViewById(R.id.cl_snow_fall).performClick();
        YearDiaryActivity plain = year(home, 0);
        assertTrue(!drawsSomething(plain.findViewById(R.id.drop_animation_view)));
    }

    private static boolean drawsSomething(View view) {
        // The view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            // In ARGB_8888, 0 is fully transparent black, which a new bitmap is filled with; any
            // other value means something was drawn.
            if (pixel != 0) {
                return true;
            }
        }
        return false;
    }
}
