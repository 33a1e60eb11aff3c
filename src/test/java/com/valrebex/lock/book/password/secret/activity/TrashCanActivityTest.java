/*
 * Exercises the diary trash end to end against a local ApiServer. Deleting from Home moves a diary
 * into tbl_Trash and the server's trash, while a failed server call keeps it in place. The Trash
 * screen lists, opens, restores and permanently deletes entries. Each test gets a fresh database
 * and a server on a free port, whose URL reaches the app through diary.api.url. subscribedHome
 * supplies a logged-in, subscribed Home; without a subscription the trash tile leads to the
 * paywall. In the DiaryCountsActivityTest helper menu(list, row, item), item 1 deletes and, on the
 * Trash screen, item 0 restores.
 */
package com.valrebex.lock.book.password.secret.activity;

import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.label;
import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.menu;
import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.pick;
import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.row;
import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.rows;
import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.title;
import static com.valrebex.lock.book.password.secret.activity.DiaryCountsActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.model.apimodels.TrashedDiariesModel;
import com.valrebex.lock.book.password.secret.subscription.FinalSubActivity;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TrashCanActivityTest {

    private ApiServer api;

    @Before
    public void startServer() throws Exception {
        new DiaryCountsActivityTest().freshDatabase();
        // Port 0 lets the server take any free port, so its URL must be published through
        // diary.api.url before any request.
        api = ApiServer.start(0);
        System.setProperty("diary.api.url", api.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        api.stop();
        // The database is reset again afterwards so later test classes start empty.
        new DiaryCountsActivityTest().freshDatabase();
    }

    /** An account on the server with a recorded subscription, logged in through Login; then no lock, Home. */
    static HomeActivity subscribedHome() throws IOException {
        MediaType type = MediaType.parse("multipart/form-data");
        // Registers straight through the API client rather than the UI; the returned user id is
        // the key the subscription is recorded under.
        long userId = ApiClient.getClient().getRegisterResponse(RequestBody.create(type, "Ann"), RequestBody.create(type, "ann@example.com"),
                RequestBody.create(type, "secret1"), null, RequestBody.create(type, "false"), RequestBody.create(type, ""), 1)
                .execute().body().getData().getUserId();
        // Records an allowed subscription for that user on the server before the app logs in.
        ApiClient.getClient().subscriptionAllow(String.valueOf(userId), 1, true, "2024-01-01", "30").execute();
        Launcher.launch();
        LoginActivity login = Launcher.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_et_email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("secret1");
        login.findViewById(R.id.login_cv_login).performClick();
        // Login completes in the background; waiting until it finishes ensures the next screen has
        // been started.
        assertTrue(Launcher.waitFor(login::isFinishing));
        Launcher.next(LockOptionActivity.class).findViewById(R.id.tv_no_lock).performClick();
        return Launcher.next(HomeActivity.class);
    }

    /** The diaries the server holds in the user's trash. */
    static List<TrashedDiariesModel.Datum> serverTrash() throws IOException {
        // Reads the trash for the user id that login stored in shared preferences, so it only
        // works after subscribedHome.
        return ApiClient.getClient().getTrashedDiary(SharedPrefs.getString(RuntimeEnvironment.getApplication(), "user_id")).execute().body().getData();
    }

    @Test
    public void subscribedDeleteFromHomeGoesToTheServerTrashAndTheTrashTable() throws IOException {
        HomeActivity home = subscribedHome();
        write(home, "Gone");
        menu(home.findViewById(R.id.rv_notes), 0, 1);

        // The move happens after a server round trip, so the table counts are polled.
        assertTrue(Launcher.waitFor(() -> rows("tbl_Trash") == 1));
        assertEquals(0, rows("tbl_Diary"));
        assertEquals("Gone", serverTrash().get(0).getTitle());
        home.findViewById(R.id.iv_counts).performClick();
        TextView trash = Launcher.next(DiaryCountsActivity.class).findViewById(R.id.tv_trash_notes);
        // The counts screen fills its numbers asynchronously; the label must read the
        // trash_diaries text for one diary.
        assertTrue(Launcher.waitFor(() -> trash.getText().toString().equals(label(R.string.trash_diaries, 1))));
    }

    @Test
    public void deleteTheServerDoesNotAnswerKeepsTheDiary() throws IOException {
        HomeActivity home = subscribedHome();
        write(home, "Stay");
        // With the server gone, the delete request fails.
        api.stop();
        menu(home.findViewById(R.id.rv_notes), 0, 1);

        // The failure shows a dialog with the message "Something went wrong." and nothing moves
        // between the local tables.
        assertTrue(Launcher.waitFor(() -> "Something went wrong.".equals(String.valueOf(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()))));
        assertEquals(1, rows("tbl_Diary"));
        assertEquals(0, rows("tbl_Trash"));
    }

    @Test
    public void trashListsOpensRestoresAndDeletesForGood() throws IOException {
        HomeActivity home = subscribedHome();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // One diary is dated 5 March of last year and one the 5th of this month. Each is deleted
        // right after it is written, so each is at row 0 when deleted.
        pick(home, CalendarDay.from(thisYear - 1, Calendar.MARCH, 5));
        write(home, "Old");
        menu(home.findViewById(R.id.rv_notes), 0, 1);
        assertTrue(Launcher.waitFor(() -> rows("tbl_Trash") == 1));
        pick(home, CalendarDay.from(thisYear, Calendar.getInstance().get(Calendar.MONTH), 5));
        write(home, "New");
        menu(home.findViewById(R.id.rv_notes), 0, 1);
        assertTrue(Launcher.waitFor(() -> rows("tbl_Trash") == 2));

        home.findViewById(R.id.iv_counts).performClick();
        Launcher.next(DiaryCountsActivity.class).findViewById(R.id.cl_trash_notes).performClick();
        TrashCanActivity trash = Launcher.next(TrashCanActivity.class);
        RecyclerView list = trash.findViewById(R.id.trashcan_rv_diaries);
        // The trash list is filled asynchronously; with a subscription, the ad placeholder stays
        // hidden.
        assertTrue(Launcher.waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals(View.GONE, trash.findViewById(R.id.fl_adplaceholder).getVisibility());
        assertEquals("Old", title(list, 0));
        // Old sits at position 0 and shows last year in its year label.
        assertEquals(String.valueOf(thisYear - 1), ((TextView) row(list, 0).findViewById(R.id.tv_note_year)).getText().toString());

        row(list, 1).findViewById(R.id.lnr_view).performClick();
        EditActivity opened = Launcher.next(EditActivity.class);
        assertEquals("New", ((EditText) opened.findViewById(R.id.et_title)).getText().toString());
        // A trashed diary opens read-only: the title cannot be edited and save is hidden.
        assertFalse(opened.findViewById(R.id.et_title).isEnabled());
        assertEquals(View.GONE, opened.findViewById(R.id.iv_save).getVisibility());

        // Item 0 restores Old to tbl_Diary, after which the server trash holds only New.
        menu(list, 0, 0);
        assertTrue(Launcher.waitFor(() -> rows("tbl_Diary") == 1 && list.getAdapter().getItemCount() == 1));
        assertEquals("New", serverTrash().get(0).getTitle());
        // Item 1 deletes New for good, emptying the local table, the list and the server trash, so
        // the empty label appears.
        menu(list, 0, 1);
        assertTrue(Launcher.waitFor(() -> rows("tbl_Trash") == 0 && list.getAdapter().getItemCount() == 0));
        assertTrue(serverTrash().isEmpty());
        assertEquals(View.VISIBLE, trash.findViewById(R.id.trashcan_tv_empty).getVisibility());
    }

    @Test
    public void withoutSubscriptionTheTrashOpensThePaywall() {
        // Launcher.home gives a Home with no subscription recorded, so the trash tile opens
        // FinalSubActivity.
        HomeActivity home = Launcher.home();
        home.findViewById(R.id.iv_counts).performClick();
        Launcher.next(DiaryCountsActivity.class).findViewById(R.id.cl_trash_notes).performClick();
        Launcher.next(FinalSubActivity.class);
    }
}
