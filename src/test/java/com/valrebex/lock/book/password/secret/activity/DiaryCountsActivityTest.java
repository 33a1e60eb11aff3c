/*
 * Robolectric tests that drive Home, the counts screen and its diary lists through real clicks,
 * and check the figures shown against the rows in tbl_Diary and tbl_Trash. The static helpers
 * build the flows. compose fills the editor, and save confirms the diary and waits for its row
 * before handing the result back to Home. choose and menu act on a list row's popup. Most helpers
 * are static and package-visible, so other tests in this package reuse them. Every test starts and
 * ends with the database helper cleared, so rows written in one test never show up in another.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.valrebex.lock.book.password.secret.ApiServerRule;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.database.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DiaryCountsActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** A new process opens the database afresh; the helper singleton would otherwise outlive a test. */
    @Before
    @After
    public void freshDatabase() throws ReflectiveOperationException {
        // The static field is looked up by name. If it is renamed, getDeclaredField throws
        // NoSuchFieldException and every test here fails before it starts.
        Field helper = Database.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // Passing a null receiver to Field.set is how reflection writes a static field.
        helper.set(null, null);
    }

    static long rows(String table) {
        // Counts every row of the named table through the app's own Database instance, so it sees
        // what the activities wrote.
        return DatabaseUtils.queryNumEntries(Database.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), table);
    }

    /** Home's add button, then a title, a text and a mood typed into the editor. */
    static EditActivity compose(HomeActivity home, String title) {
        home.findViewById(R.id.iv_add).performClick();
        EditActivity edit = Launcher.next(EditActivity.class);
        ((EditText) edit.findViewById(R.id.et_title)).setText(title);
        ((EditText) edit.findViewById(R.id.et_content)).setText("About " + title);
        edit.findViewById(R.id.cv_mood).performClick();
        // The mood picker opens as a popup window, not a dialog, so its list is taken from the
        // application's latest popup window.
        RecyclerView moods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_mood);
        // Position 1 picks the second mood in the list; compose always uses it, so every diary
        // written here has the same mood.
        row(moods, 1).findViewById(R.id.lnr_emoji).performClick();
        return edit;
    }

    /** The editor's save and its confirm dialog; once the diary is stored, the result goes back to Home. */
    static void save(HomeActivity home, EditActivity edit) {
        // The count is taken before the click so that the wait below can tell a new row from the
        // rows already stored.
        long before = rows("tbl_Diary");
        edit.findViewById(R.id.iv_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Waits until the editor is finishing and the table has grown past the earlier count; the
        // result is handed over only after both hold.
        Launcher.waitFor(() -> edit.isFinishing() && rows("tbl_Diary") > before);
        Launcher.result(home, edit);
    }

    static void write(HomeActivity home, String title) {
        // A plain diary: compose's title, text and mood, saved without a favourite mark or a
        // colour.
        save(home, compose(home, title));
    }

    /** Selects a day on Home's calendar, as a user pages to its month and taps it. */
    static void pick(HomeActivity home, CalendarDay day) {
        MaterialCalendarView calendar = home.findViewById(R.id.calendarView);
        // Passing false moves to the month without animation. The idle then lets the calendar
        // build that month's page before the day view is looked up.
        calendar.setCurrentDate(day, false);
        Launcher.idle(1);
        Launcher.day(calendar, day).performClick();
    }

    static View row(RecyclerView list, int position) {
        // Measure specs of 0 are UNSPECIFIED. The fixed 1000 by 2000 layout that follows makes the
        // RecyclerView create and bind its holders; without it findViewHolderForAdapterPosition
        // returns null and reading itemView throws NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_note_title)).getText().toString();
    }

    /** A row's menu_note item (0 view, 1 delete, 2 share), confirmed with Yes. */
    static void menu(RecyclerView list, int position, int item) {
        choose(list, position, item);
        // choose only picks the entry; button1 is the positive button of the platform dialog that
        // the entry opens.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Idling runs the work the confirmation posted to the main thread, so the assertions that
        // follow see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row's menu_note item (0 view, 1 delete, 2 share). */
    static void choose(RecyclerView list, int position, int item) {
        // The popup menu from before the click is kept so that a newly shown framework PopupMenu
        // can be told apart from a stale one.
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        row(list, position).findViewById(R.id.iv_note_share).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu != before) {
            // Robolectric's shadow holds the menu's listener, and calling it with the chosen item
            // acts as a tap on that entry.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
        } else {
            // an androidx PopupMenu shows its items as a list in a popup window
            ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // The tap is given as list position item, with a null view and id 0; item 2, for
            // example, is the third entry, share.
            items.performItemClick(null, item, 0);
        }
    }

    /** A diary with a camera shot, written on Home's selected day. */
    static void writeWithPhoto(HomeActivity home, String title) throws Exception {
        // All three permissions are granted before the editor opens. takePhoto then answers the
        // camera chooser by writing a JPEG.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditActivity edit = compose(home, title);
        EditActivityMediaTest.takePhoto(edit);
        save(home, edit);
    }

    /** The share the app started hands its one photo to the other app as a content Uri that opens. */
    static void photoShared() throws Exception {
        // The started activity is a chooser, and the share intent itself travels in its
        // EXTRA_INTENT.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> photos = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Exactly one stream is expected, because writeWithPhoto attaches a single photo.
        assertEquals(1, photos.size());
        assertEquals("content", photos.get(0).getScheme());
        // openInputStream throws if the content Uri does not resolve, so opening and closing the
        // stream is the check that the shared photo can be read.
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(photos.get(0)).close();
    }

    static String label(int name, int count) {
        // For example, label(R.string.total_diaries, 3) gives that string followed by " (3)",
        // which is the text the counts screen shows.
        return RuntimeEnvironment.getApplication().getString(name) + " (" + count + ")";
    }

    @Test
    public void countsOpenTheirListsAndARowOpensTheDiary() {
        // Three diaries are written: "Loved" marked as favourite, "Blue" given color3 in the
        // colour dialog, and "Plain" with neither. That makes 3 in total, 1 favourite, 1 coloured
        // and none in the trash.
        HomeActivity home = Launcher.home();
        EditActivity loved = compose(home, "Loved");
        loved.findViewById(R.id.iv_fav).performClick();
        save(home, loved);
        EditActivity blue = compose(home, "Blue");
        blue.findViewById(R.id.iv_add_color_diary).performClick();
        // One idle before the lookup, so the colour dialog is up when getLatestDialog is called.
        Launcher.idle(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.color3).performClick();
        save(home, blue);
        write(home, "Plain");

        home.findViewById(R.id.iv_counts).performClick();
        DiaryCountsActivity counts = Launcher.next(DiaryCountsActivity.class);
        assertEquals(label(R.string.total_diaries, 3), ((TextView) counts.findViewById(R.id.tv_total_notes)).getText().toString());
        assertEquals(label(R.string.fav_diaries, 1), ((TextView) counts.findViewById(R.id.tv_fav_notes)).getText().toString());
        assertEquals(label(R.string.color_diaries, 1), ((TextView) counts.findViewById(R.id.tv_color_notes)).getText().toString());
        assertEquals(label(R.string.trash_diaries, 0), ((TextView) counts.findViewById(R.id.tv_trash_notes)).getText().toString());

        // Each count row opens a new DiaryListActivity, and its adapter size must match the count
        // shown above.
        counts.findViewById(R.id.cl_total_notes).performClick();
        assertEquals(3, ((RecyclerView) Launcher.next(DiaryListActivity.class).findViewById(R.id.rv_list)).getAdapter().getItemCount());
        counts.findViewById(R.id.cl_fav_notes).performClick();
        RecyclerView favourites = Launcher.next(DiaryListActivity.class).findViewById(R.id.rv_list);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Loved", title(favourites, 0));
        counts.findViewById(R.id.cl_color_notes).performClick();
        RecyclerView coloured = Launcher.next(DiaryListActivity.class).findViewById(R.id.rv_list);
        assertEquals(1, coloured.getAdapter().getItemCount());
        // lnr_view on the coloured list's only row opens that diary in the editor.
        row(coloured, 0).findViewById(R.id.lnr_view).performClick();
        assertEquals("Blue", ((EditText) Launcher.next(EditActivity.class).findViewById(R.id.et_title)).getText().toString());
    }

    /**
     * Native graphics let writeWithPhoto encode its bitmap as a real JPEG.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareFromAListSendsThePhoto() throws Exception {
        HomeActivity home = Launcher.home();
        writeWithPhoto(home, "Trip");
        home.findViewById(R.id.iv_counts).performClick();
        Launcher.next(DiaryCountsActivity.class).findViewById(R.id.cl_total_notes).performClick();
        // Item 2 of the first row's menu is share, and no confirmation dialog is clicked for it.
        choose(Launcher.next(DiaryListActivity.class).findViewById(R.id.rv_list), 0, 2);
        photoShared();
    }

    @Test
    public void aSubscribersShortListShowsNoAd() throws Exception {
        // The subscribed Home comes from TrashCanActivityTest, and the list reached from it must
        // keep its ad placeholder GONE.
        TrashCanActivityTest.subscribedHome().findViewById(R.id.iv_counts).performClick();
        Launcher.next(DiaryCountsActivity.class).findViewById(R.id.cl_total_notes).performClick();
        assertEquals(View.GONE, Launcher.next(DiaryListActivity.class).findViewById(R.id.fl_adplaceholder).getVisibility());
    }

    @Test
    public void deleteFromAListWithoutSubscriptionRemovesTheDiaryLocally() {
        HomeActivity home = Launcher.home();
        write(home, "Short");
        home.findViewById(R.id.iv_counts).performClick();
        Launcher.next(DiaryCountsActivity.class).findViewById(R.id.cl_total_notes).performClick();
        DiaryListActivity list = Launcher.next(DiaryListActivity.class);

        // Item 1 is delete, confirmed with Yes. Both tables end up empty, so without a
        // subscription the diary is removed outright rather than moved to tbl_Trash.
        menu(list.findViewById(R.id.rv_list), 0, 1);
        assertEquals(0, rows("tbl_Diary"));
        assertEquals(0, rows("tbl_Trash"));
        // The list's empty-state view is shown once its last row is gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_images).getVisibility());
    }
}
