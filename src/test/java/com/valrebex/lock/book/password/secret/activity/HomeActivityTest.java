/*
 * Tests HomeActivity's calendar, diary list, share menu, year popup and navigation buttons. The
 * helpers build on EditActivityTest. write opens a new diary from Home, types, saves and hands the
 * result back to Home. notToday picks a day of the current month. marked looks for a white
 * foreground span on a calendar day. title reads a list row's title. The photo-share test reuses
 * DiaryCountsActivityTest's helpers.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** A day of this month that is not today (today has its own decoration). */
    private static CalendarDay notToday(int n) {
        Calendar today = Calendar.getInstance();
        // (day + n) % 28 + 1 always falls in 1..28, which is valid in every month. For n from 0 to
        // 2 it is never today, and each n gives a different day. For example, today 28 with n = 0
        // gives 1; today 5 with n = 1 gives 7.
        return CalendarDay.from(today.get(Calendar.YEAR), today.get(Calendar.MONTH), (today.get(Calendar.DAY_OF_MONTH) + n) % 28 + 1);
    }

    private static void write(HomeActivity home, String title, String text) {
        EditActivity edit = EditActivityTest.newDiary(home);
        EditActivityTest.type(edit, title, text);
        EditActivityTest.save(edit);
        Launcher.result(home, edit);
    }

    /** A day with diaries is drawn in white on the theme's circle. */
    private static boolean marked(TextView day) {
        // A day drawn as plain, unstyled text has no spans, so it counts as unmarked.
        if (!(day.getText() instanceof Spanned)) {
            return false;
        }
        // Any white span is enough; other spans on the day are ignored.
        for (ForegroundColorSpan span : ((Spanned) day.getText()).getSpans(0, day.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == Color.WHITE) {
                return true;
            }
        }
        return false;
    }

    private static String title(HomeActivity home, int position) {
        return ((TextView) EditActivityTest.row(home, position).findViewById(R.id.tv_note_title)).getText().toString();
    }

    @Test
    public void twoDiariesOnTwoDaysAreListedUnderTheirDaysAndMarked() {
        HomeActivity home = Launcher.home();
        View calendar = home.findViewById(R.id.calendarView);
        RecyclerView list = home.findViewById(R.id.rv_notes);
        // The day is selected before writing; the later asserts show "Rain" stored under this day.
        Launcher.day(calendar, notToday(0)).performClick();
        write(home, "Rain", "Stayed in");
        Launcher.day(calendar, notToday(1)).performClick();
        // A newly selected day without diaries shows an empty list and the tv_no_diary message.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(home.findViewById(R.id.tv_no_diary).isShown());
        write(home, "Sun", "Went out");

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Sun", title(home, 0));
        // Switching back shows only "Rain", so the list is filtered by the selected day.
        Launcher.day(calendar, notToday(0)).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Rain", title(home, 0));
        assertTrue(marked(Launcher.day(calendar, notToday(0))));
        assertTrue(marked(Launcher.day(calendar, notToday(1))));
        // A day without diaries must stay unmarked.
        assertFalse(marked(Launcher.day(calendar, notToday(2))));
    }

    @Test
    public void shareSendsTheDiaryAsText() {
        HomeActivity home = Launcher.home();
        write(home, "Walk", "By the river");
        EditActivityTest.row(home, 0).findViewById(R.id.iv_note_share).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the share item instead of clicking through
        // the menu's views.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.nav_share));

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is a chooser, and the real ACTION_SEND intent is inside its
        // EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Walk", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the ending is checked, so whatever comes before the title line is left open.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Title:- Walk\nDescription:- By the river"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsThePhoto() throws Exception {
        HomeActivity home = Launcher.home();
        DiaryCountsActivityTest.writeWithPhoto(home, "Trip");
        DiaryCountsActivityTest.choose(home.findViewById(R.id.rv_notes), 0, 2);
        DiaryCountsActivityTest.photoShared();
    }

    @Test
    public void yearPopupOpensTheYearsDiaries() {
        HomeActivity home = Launcher.home();
        home.findViewById(R.id.iv_year).performClick();
        // Opens row 1 of the year list. The assert on the "year" extra expects it to be the year
        // before the current one.
        EditActivityTest.row((RecyclerView) HomeActivity.popupWindowSize.getContentView().findViewById(R.id.rv_years), 1).findViewById(R.id.tv_year).performClick();

        // popupWindowSize is static, and choosing a year must dismiss it.
        assertFalse(HomeActivity.popupWindowSize.isShowing());
        YearDiaryActivity year = Launcher.next(YearDiaryActivity.class);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1), year.getIntent().getStringExtra("year"));
        assertEquals("year", year.getIntent().getStringExtra("what"));
    }

    @Test
    public void homeLeadsToSearchCountsPhotosAndSettings() {
        HomeActivity home = Launcher.home();
        int[] buttons = {R.id.iv_search, R.id.iv_counts, R.id.iv_all_images, R.id.iv_setting};
        Class<?>[] screens = {SearchActivity.class, DiaryCountsActivity.class, AllImagesActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the start it returns, so each loop pass sees only the
            // screen its own button opened.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
