/*
 * Shows the diary entries for one year, or one month of a year, picked by the "year", "what" and
 * "month" intent extras, over a themed background with a falling-snowflake animation. onCreate
 * fills the month names and calls init, which reads the extras, binds the views and sets up the
 * list and the month picker popup. Each onResume either sends the user to the lock screen or calls
 * change() to reload the shared Share.yearDiary list that the adapter displays. The list, the
 * month fields and the popup are static, so other classes such as YearAdapter can read them;
 * leaving through back clears the list and sets Share.isDestroy.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.YearAdapter;
import com.valrebex.lock.book.password.secret.adapter.YearDiaryAdapter;
import com.valrebex.lock.book.password.secret.custom.DropAnimationView;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.interfaces.ChangeUI;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class YearDiaryActivity extends AppCompatActivity implements ChangeUI {

    private static final String TAG = "YearDiaryActivity";
    private ImageView iv_back, iv_bg, iv_months;
    RecyclerView recyclerView;
    private YearDiaryAdapter yearDiaryAdapter;
    DropAnimationView dropAnimationView;
    private ConstraintLayout toolbar;
    private TextView tv_year, tv_no_diary;
    Activity activity = YearDiaryActivity.this;
    /**
     * Static so adapters and other screens can read the current selection; set from the intent
     * extras in init and used by change and initData.
     */
    public static String year, month;
    public static String what;
    public static String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Static and shared across launches, so onCreate clears it before refilling; otherwise each
     * launch would append another twelve names.
     */
    public static ArrayList<String> monthsList = new ArrayList<>();
    public static PopupWindow popupWindowMonths;
    public static View popupViewMonths;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_diary);
        // Without this clear, a second launch would hold 24 entries and the picker would list
        // every month twice.
        monthsList.clear();
        monthsList.addAll(Arrays.asList(months));
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is raised only when the whole app leaves the foreground, not when moving to
        // another of its own screens, so the lock only reappears after a real background trip.
        if (Share.isApplicationSentToBackground(activity)) {
            Share.globalPause = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock is demanded only if the app went to the background and at least one lock type
        // is stored. The flag is cleared first, so when the lock screen closes and this screen
        // resumes again, control takes the else branch and the data is reloaded.
        if (Share.globalPause && (SharedPrefs.contain(activity, "pin") || SharedPrefs.contain(activity, "pattern") || SharedPrefs.contain(activity, "finger_print"))) {
            Share.globalPause = false;
            if (SharedPrefs.getString(activity, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(activity, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
            } else if (SharedPrefs.getString(activity, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(activity, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
            } else {
                FingerPrintActivity.forWhat = "unLock";
                Activity finger_print_activity = FingerPrintActivity.activity;
                // A fingerprint screen still open from earlier is finished first, so the new one
                // starts in "unLock" mode instead of keeping the old state.
                if (finger_print_activity != null) {
                    finger_print_activity.finish();
                }
                startActivity(new Intent(activity, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        } else {
            Share.globalPause = false;
            change();
            applyColor();
            // Background index 0 uses the default snowflake tinted with the current theme colour;
            // any other background uses a white snowflake. The animation is stopped before its
            // drawable changes and then restarted.
            if (SharedPrefs.getInt(activity, "bg") == 0) {
                dropAnimationView.stopAnimation();
                dropAnimationView.setDrawables(R.drawable.ic_default_snowflake);
                // The palette is filled lazily, because the theme_number lookup below would fail
                // on an empty list.
                if (Share.colors.size() == 0) {
                    Share.colors.clear();
                    Share.initColor(activity);
                }
                dropAnimationView.setDrawableFilters(Share.colors.get(SharedPrefs.getInt(activity, "theme_number")));
                dropAnimationView.startAnimation();
            } else {
                dropAnimationView.stopAnimation();
                dropAnimationView.setDrawables(R.drawable.snowflake);
                dropAnimationView.setDrawableFilters(Color.parseColor("#FFFFFF"));
                dropAnimationView.startAnimation();
            }
        }
        // Whether or not it was set, the flag ends up false after every resume.
        if (Share.isDestroy) {
            Share.isDestroy = false;
        }
    }

    private void findIDs() {
        recyclerView = findViewById(R.id.rv_notes);
        iv_back = findViewById(R.id.iv_back);
        tv_year = findViewById(R.id.tv_year);
        tv_no_diary = findViewById(R.id.tv_no_diary);
        iv_bg = findViewById(R.id.iv_bg);
        iv_months = findViewById(R.id.iv_months);
        toolbar = findViewById(R.id.toolbar);
        adView = findViewById(R.id.adView);
        dropAnimationView = (DropAnimationView) findViewById(R.id.drop_animation_view);
    }

    private void init() {
        // "what" chooses the mode: "year" lists the whole year, otherwise change() treats "month"
        // as a number. The number is 1-based, as initData reads months[month - 1].
        year = getIntent().getStringExtra("year");
        what = getIntent().getStringExtra("what");
        month = getIntent().getStringExtra("month");
        findIDs();
        Share.loadAdsBanner(activity, adView);
        yearDiaryAdapter = new YearDiaryAdapter(activity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(yearDiaryAdapter);
        // Runs after findIDs so that iv_bg and tv_year exist. The list itself is first filled by
        // change() in onResume, not here.
        initData();
        iv_back.setOnClickListener(v -> {
            // The shared list is emptied on leaving so the next screen that reads Share.yearDiary
            // does not see these entries.
            Share.yearDiary.clear();
            Share.isDestroy = true;
            finish();
        });
        // A new popup is inflated on every tap. It reuses the year-list layout, and YearAdapter
        // gets the month names with mode "m" plus the current year so a pick refers to a month of
        // that year.
        iv_months.setOnClickListener(v -> {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            popupViewMonths = inflater.inflate(R.layout.dialog_years, null);
            popupWindowMonths = new PopupWindow(popupViewMonths, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // A background drawable is set together with outside touch and focus so that taps
            // outside the popup, or back, close it.
            popupWindowMonths.setBackgroundDrawable(new BitmapDrawable());
            popupWindowMonths.setOutsideTouchable(true);
            popupWindowMonths.setFocusable(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindowMonths.setElevation(30);
            }
            popupWindowMonths.setAnimationStyle(R.style.bottomUpDown);
            popupWindowMonths.setOnDismissListener(() -> {

            });
            popupWindowMonths.showAsDropDown(iv_months, 0, 0);

            RecyclerView rv_months = popupViewMonths.findViewById(R.id.rv_years);
            YearAdapter monthsAdapter = new YearAdapter(activity, monthsList, "m", year);
            rv_months.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            rv_months.setAdapter(monthsAdapter);
        });
    }

    @Override
    public void change() {
        Share.yearDiary.clear();
        if (what.equals("year")) {
            Share.yearDiary.addAll(Database.getInstance(activity).getYearDiarys(Integer.parseInt(year), -1));
        } else {
            Share.yearDiary.addAll(Database.getInstance(activity).getYearDiarys(Integer.parseInt(year), Integer.parseInt(month)));
        }
        if (Share.yearDiary.size() == 0) {
            tv_no_diary.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tv_no_diary.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        yearDiaryAdapter.notifyDataSetChanged();
    }

    private void applyColor() {
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(activity);
        }
        // theme_number indexes the palette built by Share.initColor, and the same colour tints the
        // status bar, the toolbar and the empty message.
        int color = Share.colors.get(SharedPrefs.getInt(activity, "theme_number"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The status bar colour only takes effect while the window draws the system bar
            // backgrounds, so this flag is added before the colour is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        toolbar.setBackgroundColor(color);
        tv_no_diary.setTextColor(color);

    }

    public void initData() {
        try {
            // The saved background index picks a file name from Share.bgs, which is loaded from
            // the app's assets "backgrounds/" folder.
            InputStream is = getAssets().open("backgrounds/" + Share.bgs.get(SharedPrefs.getInt(activity, "bg")));
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            iv_bg.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
        if (what.equals("year")) {
            tv_year.setText(String.valueOf(year));
        } else if (what.equals("month")) {
            tv_year.setText(months[Integer.parseInt(month) - 1] + " " + year);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Does the same cleanup as the back arrow, so both ways out leave the shared list empty
        // and Share.isDestroy set.
        Share.yearDiary.clear();
        Share.isDestroy = true;
        finish();
    }
}
