/*
 * Exercises the diary search screen against a database reset before and after each test with
 * DiaryCountsActivityTest's helpers. Entries are written from Home, and the search field is then
 * filled with different queries. Because results arrive asynchronously, each check polls with
 * Launcher.waitFor on the list's item count or visibility. The first test covers matching by title
 * and by year, the empty-result message, acting on a result through its menu, and opening a result
 * in the editor. The second test shares a photo entry found by search.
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
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Runs both before and after each test, so no diary rows leak from one test into another.
     */
    @Before
    @After
    public void freshDatabase() throws ReflectiveOperationException {
        new DiaryCountsActivityTest().freshDatabase();
    }

    @Test
    public void findsByTitleAndByYearShowsNoResultAndDeletesAndOpensAResult() {
        HomeActivity home = Launcher.home();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // One entry goes in last year on March 5 and one on day 5 of the current month, so a
        // search by last year's number matches only the old entry.
        pick(home, CalendarDay.from(thisYear - 1, Calendar.MARCH, 5));
        write(home, "Old times");
        pick(home, CalendarDay.from(thisYear, Calendar.getInstance().get(Calendar.MONTH), 5));
        write(home, "New days");
        home.findViewById(R.id.iv_search).performClick();
        SearchActivity search = Launcher.next(SearchActivity.class);
        EditText field = search.findViewById(R.id.et_search);
        RecyclerView list = search.findViewById(R.id.rv_search_notes);

        // "NEW" finds "New days", so title matching ignores case.
        field.setText("NEW");
        assertTrue(Launcher.waitFor(() -> list.getAdapter().getItemCount() == 1 && title(list, 0).equals("New days")));
        field.setText(String.valueOf(thisYear - 1));
        assertTrue(Launcher.waitFor(() -> list.getAdapter().getItemCount() == 1 && title(list, 0).equals("Old times")));
        // With no match, the list is hidden and the no_result text is shown in its place.
        field.setText("zzz");
        assertTrue(Launcher.waitFor(() -> list.getVisibility() == View.GONE));
        TextView empty = search.findViewById(R.id.tv_search_no_diary);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(search.getString(R.string.no_result), empty.getText().toString());

        field.setText("days");
        assertTrue(Launcher.waitFor(() -> list.getVisibility() == View.VISIBLE));
        // menu(list, 0, 1) acts on the first result. Afterwards one diary row remains and the
        // search field is emptied.
        menu(list, 0, 1);
        assertEquals(1, rows("tbl_Diary"));
        assertEquals("", field.getText().toString());

        field.setText("old");
        assertTrue(Launcher.waitFor(() -> list.getVisibility() == View.VISIBLE));
        // Opening a result shows it in the editor and finishes the search screen.
        row(list, 0).findViewById(R.id.lnr_view).performClick();
        assertEquals("Old times", ((EditText) Launcher.next(EditActivity.class).findViewById(R.id.et_title)).getText().toString());
        assertTrue(search.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsThePhoto() throws Exception {
        HomeActivity home = Launcher.home();
        DiaryCountsActivityTest.writeWithPhoto(home, "Trip");
        home.findViewById(R.id.iv_search).performClick();
        SearchActivity search = Launcher.next(SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("trip");
        RecyclerView list = search.findViewById(R.id.rv_search_notes);
        assertTrue(Launcher.waitFor(() -> list.getAdapter().getItemCount() == 1));
        DiaryCountsActivityTest.choose(list, 0, 2);
        DiaryCountsActivityTest.photoShared();
    }
}
