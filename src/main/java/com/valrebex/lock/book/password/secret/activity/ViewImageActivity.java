/*
 * Shows photos in a swipeable ViewPager, starting at the "pos" extra, with a "current / total"
 * page counter. The static fromWhere picks the source: "allimage" uses the shared Share.images
 * list, and any other value reads a "photos" Serializable extra, so callers set it before
 * starting. The toolbar and status bar take the saved theme color. onPause sets Share.globalPause
 * when the app goes to the background, and onResume reads it to send the user to the pin, pattern
 * or fingerprint screen.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.CustomPagerAdapter;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ViewImageActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private Context context = this;
    private ArrayList<Photo> photos = new ArrayList<>();
    private CustomPagerAdapter customPagerAdapter;
    private int pos;
    private Toolbar toolbar;
    private ImageView iv_back;
    private TextView tv_current_page, tv_total_page;
    /**
     * Being static, this keeps its value across launches until a caller sets it again; only
     * "allimage" is checked.
     */
    public static String fromWhere = "";
    private Boolean is_closed = true;
    private String mLoadedAdType = "";
    private ImageView iv_more_app, iv_blast;
    private static final String TAG = "ViewImageActivity";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        FirebaseAnalytics.getInstance(this);

        // -1 means no position was passed, and setReffrance then opens the first page.
        pos = getIntent().getIntExtra("pos", -1);
        if (fromWhere.equals("allimage")) {
            photos.clear();
            // The pager then works on Share.images itself, since this is an assignment and not a
            // copy.
            photos = Share.images;
        } else {
            photos.clear();
            photos = (ArrayList<Photo>) getIntent().getSerializableExtra("photos");
        }
        // Must run after the photos are chosen, because it builds the adapter from them, and
        // before applyColor, which colors the toolbar it looks up.
        setReffrance();
        applyColor();
        iv_back.setOnClickListener(view -> {
            finish();
        });
    }

    private void loadInterstialAd() {
    }


    private void applyColor() {
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        int color = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        toolbar.setBackgroundColor(color);
    }

    private void setReffrance() {
        toolbar = findViewById(R.id.toolbar);
        iv_back = findViewById(R.id.iv_back);
        viewPager = findViewById(R.id.viewpager);

        tv_current_page = findViewById(R.id.tv_current_page);
        tv_total_page = findViewById(R.id.tv_total_page);
        customPagerAdapter = new CustomPagerAdapter(this, photos);
        viewPager.setAdapter(customPagerAdapter);
        if (pos == -1) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(pos);
        }
        if (photos.size() > 0) {
            // This first total is written without padding; displayMetaInfo later pads totals below
            // 10, so 7 photos show "7" and then "07".
            tv_total_page.setText(String.valueOf(photos.size()));
        } else {
            tv_total_page.setText("");
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter follows onPageScrolled, whose position is the leftmost page on
                // screen during a swipe.
                displayMetaInfo(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Pads both numbers to two digits below 10. Position 4 shows "05 / ", position 9 shows "10 /
     * ", and 12 photos show "12". Values of 100 and more are longer.
     */
    private void displayMetaInfo(int position) {
        if (position < 9) {
            tv_current_page.setText("0" + (position + 1) + " / ");
        } else {
            tv_current_page.setText("" + (position + 1) + " / ");
        }
        if (photos.size() < 10) {
            tv_total_page.setText("0" + String.valueOf(photos.size()));
        } else {
            tv_total_page.setText(String.valueOf(photos.size()));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // globalPause is set only when Share.isApplicationSentToBackground returns true, so
        // onResume asks for the lock only after the app has left the foreground.
        if (Share.isApplicationSentToBackground(context)) Share.globalPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Share.globalPause) {
            if (SharedPrefs.contain(context, "pin") ||
                    SharedPrefs.contain(context, "pattern") ||
                    SharedPrefs.contain(context, "finger_print")) {
                // The flag is cleared before the lock screen starts, so a later resume does not
                // launch it again unless the app is backgrounded once more.
                Share.globalPause = false;
                if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pin"))
                    startActivity(new Intent(context, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
                else if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pattern"))
                    startActivity(new Intent(context, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
                else {
                    FingerPrintActivity.forWhat = "unLock";
                    if (FingerPrintActivity.activity != null)
                        FingerPrintActivity.activity.finish();
                    startActivity(new Intent(context, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            }
        }
    }
}
