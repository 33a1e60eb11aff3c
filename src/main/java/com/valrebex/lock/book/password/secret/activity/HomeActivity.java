/*
 * Runs the home screen. The calendar's chosen day is kept in Share.calendarDay, and change()
 * reloads that day's diaries, redraws the calendar decorations and recolors the toolbar. Adding or
 * opening a diary starts EditActivity with request code 7878, and its result calls change() again.
 * Backup and restore share one Google sign-in, whose result builds a Drive client and runs
 * GetBackup or RestoreDataFromDrive. On return from the background, the configured lock screen
 * comes first; otherwise resume refreshes through change().
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.NotesAdapter;
import com.valrebex.lock.book.password.secret.adapter.YearAdapter;
import com.valrebex.lock.book.password.secret.backuprestore.GetBackup;
import com.valrebex.lock.book.password.secret.backuprestore.RestoreDataFromDrive;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.decorator.EventDecorator;
import com.valrebex.lock.book.password.secret.decorator.MySelectorDecorator;
import com.valrebex.lock.book.password.secret.decorator.OneDayDecorator;
import com.valrebex.lock.book.password.secret.decorator.TodayDecorator;
import com.valrebex.lock.book.password.secret.helper.DriveServiceHelper;
import com.valrebex.lock.book.password.secret.interfaces.ChangeUI;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.CommonUtils;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The main screen: a month calendar whose selected day sets Share.calendarDay and lists that day's
 * diaries, the add button, the year popup and the ways to the other screens.
 */
public class HomeActivity extends AppCompatActivity implements ChangeUI {

    /**
     * Static, so it lives on after showYears returns. Each tap on the year button replaces it with
     * a new popup.
     */
    public static PopupWindow popupWindowSize;
    Activity activity = HomeActivity.this;
    private MaterialCalendarView calendarView;
    private OneDayDecorator oneDayDecorator;
    private RecyclerView recyclerView;
    private NotesAdapter notesAdapter;
    private TextView tv_no_diary, tv_backup_time;
    private ConstraintLayout toolbar;
    /**
     * Separates the sign-in result from the 7878 diary result in onActivityResult.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Carries the backup-or-restore choice from signIn to onActivityResult, across the sign-in
     * screen.
     */
    private boolean isRestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ((MainApplication) getApplication()).createDir();
        CommonUtils.getFeeling(activity);
        // Set to today here, and read by the first change() call in onResume.
        Share.calendarDay = CalendarDay.today();
        toolbar = findViewById(R.id.toolbar);
        tv_no_diary = findViewById(R.id.tv_no_diary);
        tv_backup_time = findViewById(R.id.tv_backup_time);
        recyclerView = findViewById(R.id.rv_notes);
        calendarView = findViewById(R.id.calendarView);
        notesAdapter = new NotesAdapter(activity, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(notesAdapter);
        oneDayDecorator = new OneDayDecorator(activity);
        // Only marks the day; the diary list itself is first loaded from onResume.
        calendarView.setSelectedDate(Share.calendarDay);
        calendarView.setOnDateChangedListener((widget, date, selected) -> {
            Share.calendarDay = date;
            // The one-day decorator follows the selection. change() then reloads the list and
            // redraws all decorators.
            oneDayDecorator.setDate(date.getDate());
            change();
        });
        findViewById(R.id.iv_add).setOnClickListener(v -> {
            // Clears the shared picks, so a new diary starts without images left over from an
            // earlier edit.
            Share.selected_image_list.clear();
            startActivityForResult(new Intent(activity, EditActivity.class), 7878);
        });
        findViewById(R.id.iv_year).setOnClickListener(this::showYears);
        findViewById(R.id.iv_search).setOnClickListener(v -> startActivity(new Intent(activity, SearchActivity.class)));
        findViewById(R.id.iv_counts).setOnClickListener(v -> startActivity(new Intent(activity, DiaryCountsActivity.class)));
        findViewById(R.id.iv_all_images).setOnClickListener(v -> startActivity(new Intent(activity, AllImagesActivity.class)));
        findViewById(R.id.iv_setting).setOnClickListener(v -> startActivity(new Intent(activity, SettingActivity.class)));
        findViewById(R.id.iv_backup).setOnClickListener(v -> signIn(false));
        findViewById(R.id.iv_restore).setOnClickListener(v -> signIn(true));
        setBackupTime();
    }

    private void showYears(View anchor) {
        ArrayList<String> years = new ArrayList<>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Ten entries, newest first: this year down to nine years back.
        for (int year = thisYear; year > thisYear - 10; year--) {
            years.add(String.valueOf(year));
        }
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_years, null);
        popupWindowSize = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A PopupWindow needs a background for outside touches to dismiss it. With this and
        // focusable set, a tap outside the popup or the back key closes it.
        popupWindowSize.setBackgroundDrawable(new BitmapDrawable());
        popupWindowSize.setOutsideTouchable(true);
        popupWindowSize.setFocusable(true);
        popupWindowSize.setAnimationStyle(R.style.bottomUpDown);
        popupWindowSize.showAsDropDown(anchor, 0, 0);
        RecyclerView rv_years = popupView.findViewById(R.id.rv_years);
        rv_years.setLayoutManager(new LinearLayoutManager(activity));
        rv_years.setAdapter(new YearAdapter(activity, years, "y", null));
    }

    public void clickToNote(int position, String from, Diary diary) {
        Intent intent = new Intent(activity, EditActivity.class);
        // EditActivity receives the Diary serialized in a bundle under "ARRAYLIST", with "update"
        // set to true. The same 7878 code refreshes the day on return.
        intent.putExtra("update", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARRAYLIST", diary);
        intent.putExtra("BUNDLE", bundle);
        startActivityForResult(intent, 7878);
    }

    @Override
    public void change() {
        // Queries by the selected day's time in milliseconds; an empty result shows the no-diary
        // label.
        ArrayList<Diary> diaries = Database.getInstance(activity).getDiarys(Share.calendarDay.getDate().getTime(), 1);
        notesAdapter.updateSearchResults(diaries);
        notesAdapter.updateThemeColor();
        tv_no_diary.setVisibility(diaries.size() == 0 ? View.VISIBLE : View.GONE);
        // Decorators are removed and added again on every call, so EventDecorator gets a fresh
        // list of days that have diaries. The oneDayDecorator instance is reused and keeps its
        // date.
        calendarView.removeDecorators();
        calendarView.addDecorators(new MySelectorDecorator(activity), new EventDecorator(activity, Database.getInstance(activity).getDaysHaveDiary()),
                new TodayDecorator(activity, CalendarDay.today()), oneDayDecorator);
        // The color list is filled the first time it is needed. The theme_number pref then indexes
        // it, so a saved number must stay within the list's size.
        if (Share.colors.size() == 0) {
            Share.initColor(activity);
        }
        toolbar.setBackgroundColor(Share.colors.get(SharedPrefs.getInt(activity, "theme_number")));
    }

    /** Backup and restore both sign in to Google first; onActivityResult then runs the chosen one on Drive. */
    private void signIn(boolean restore) {
        isRestore = restore;
        // The client is built once and reused for later taps; only isRestore changes between a
        // backup and a restore.
        if (mGoogleApiClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                    .requestEmail().build();
            mGoogleApiClient = new GoogleApiClient.Builder(activity).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        }
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), REQUEST_CODE_SIGN_IN);
    }

    public void setBackupTime() {
        String time = SharedPrefs.getString(activity, Share.LAST_BACKUP_TIME);
        // An empty pref means no backup has been made yet, so the label stays blank rather than
        // showing the prefix alone.
        tv_backup_time.setText(time.equals("") ? "" : getString(R.string.last_backup) + " " + time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any EditActivity result, including a cancel, so the day is reloaded every time
        // that screen returns.
        if (requestCode == 7878) {
            change();
        }
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A failed or cancelled sign-in does nothing, and neither task runs.
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // GetBackup registers a user without a user id on the server by these.
                if (SharedPrefs.getString(activity, "user_id", "").equals("")) {
                    SharedPrefs.save(activity, "email", account.getEmail());
                    SharedPrefs.save(activity, "username", account.getDisplayName());
                    SharedPrefs.save(activity, "photo_email", account.getPhotoUrl() + "");
                }
                // The root URL comes from the diary.drive.url system property, falling back to a
                // built-in default, and no request initializer is passed.
                Drive drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                        .setRootUrl(System.getProperty("diary.drive.url", "http://127.0.0.1:8766/"))
                        .setApplicationName(getString(R.string.app_name))
                        .build();
                DriveServiceHelper driveServiceHelper = new DriveServiceHelper(drive);
                // isRestore, set in signIn, picks the task; both tasks get the same helper.
                if (isRestore) {
                    new RestoreDataFromDrive(activity, driveServiceHelper).execute();
                } else {
                    new GetBackup(activity, driveServiceHelper).execute();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only leaving the app arms the re-lock, so moving to another of the app's screens does
        // not.
        if (Share.isApplicationSentToBackground(activity)) {
            Share.globalPause = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock screen starts only when some lock pref exists. The flag is cleared on both
        // paths, so one trip to the background prompts once.
        if (Share.globalPause && (SharedPrefs.contain(activity, "pin") || SharedPrefs.contain(activity, "pattern") || SharedPrefs.contain(activity, "finger_print"))) {
            Share.globalPause = false;
            if (SharedPrefs.getString(activity, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(activity, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
            } else if (SharedPrefs.getString(activity, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(activity, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
            } else {
                FingerPrintActivity.forWhat = "unLock";
                // Finishing the old fingerprint screen makes the new start run onCreate again with
                // forWhat now set to "unLock".
                Activity finger_print_activity = FingerPrintActivity.activity;
                if (finger_print_activity != null) {
                    finger_print_activity.finish();
                }
                startActivity(new Intent(activity, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        } else {
            Share.globalPause = false;
            // The day is refreshed only when no lock screen is started. When the lock screen
            // finishes, this screen resumes again with the flag cleared and reaches this line.
            change();
        }
    }
}
