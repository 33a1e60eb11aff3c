/*
 * Shows a filtered list of diaries from the database in a RecyclerView, with a themed toolbar, a
 * native ad placeholder and an in-app purchase that hides ads. onCreate reads the "pos" extra,
 * which picks both the title and the database filter, then wires the views, starts billing and
 * applies the theme color. onResume reloads the list through changeData, unless the app is coming
 * back from a pause with a lock set, in which case it opens the matching lock screen first. The
 * billing callbacks record a purchase in SharedPrefs and hide the ad placeholder.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.DiaryListAdapter;
import com.valrebex.lock.book.password.secret.custom.NativeAdvanceHelper;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.ArrayList;

public class DiaryListActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private static final String TAG = "DiaryListActivity";
    private Context mContext = DiaryListActivity.this;
    private ImageView mIvBack;
    private RecyclerView mRvList;
    private DiaryListAdapter mDiaryListAdapter;
    private TextView mTvNoDiaries, mTvTitle;
    /**
     * position comes from the "pos" extra and drives both setTitleForDiary and the database filter
     * in getDiary; color holds the theme color looked up in applyColor.
     */
    private int position, color;
    private ArrayList<Diary> diaryList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the first chance at every result; if it consumes the result
        // nothing else runs, otherwise the default handling applies. The null check covers results
        // arriving before onCreate has built the processor.
        if (billingProcessor != null && billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {
        // Closes the waiting dialog from purchaseItem if it is still on screen.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        // The purchase is recorded as two SharedPrefs flags ("login_one_sub" false,
        // "is_ads_removed" true); the placeholder is then hidden and a confirmation alert is
        // shown.
        SharedPrefs.save(mContext, "login_one_sub", false);
        Log.e("onProductPurchased", "Purchased");
        SharedPrefs.save(DiaryListActivity.this, "is_ads_removed", true);
        removeAds();
        Share.showAlert((Activity) mContext, getString(R.string.app_name), getString(R.string.remove_ads_msg));
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int i, @Nullable Throwable throwable) {

    }

    private BillingProcessor billingProcessor;
    /**
     * ProductKey and LicenseKey are filled from string resources in onCreate.
     */
    private String ProductKey = "";
    private String LicenseKey = "";
    private String mLoadedAdType = "";
    private ImageView iv_more_app;
    private ImageView iv_blast;
    /**
     * Passed to Share.loadGiftAd on each resume and replaced by the result of
     * Share.performGiftClick whenever the gift is clicked.
     */
    Boolean giftAdEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_list);
        // Without a "pos" extra the screen uses 1, which shows the all-diaries title.
        position = getIntent().getIntExtra("pos", 1);
        diaryList.clear();
        // findIDs must run before setTitleForDiary and applyColor, because both write to the text
        // views it looks up.
        findIDs();
        initListener();
        setTitleForDiary();
        // The activity registers itself as the billing handler, so purchase events arrive in
        // onProductPurchased and onBillingError.
        billingProcessor = new BillingProcessor(this, LicenseKey, this);
        billingProcessor.initialize();
        ProductKey = getString(R.string.ads_product_key);
        LicenseKey = getString(R.string.licenseKey);
        // The adapter is attached here so that changeData, first called from onResume, can push
        // data into it.
        mDiaryListAdapter = new DiaryListAdapter(mContext);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRvList.setLayoutManager(layoutManager);
        mRvList.setAdapter(mDiaryListAdapter);
        mIvBack.setOnClickListener(view -> {
            finish();
        });
        applyColor();
        // When Share.isNeedToAdShow reports false, the ad placeholder is hidden as soon as the
        // screen is created.
        if (Share.isNeedToAdShow(getApplicationContext())) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
            animation.setRepeatCount(0);
        } else {
            findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the placeholder; the "is_ads_removed" flag is saved by the caller.
     */
    private void removeAds() {
        Log.e("ramove ads", "removeAds: ads disable");
        findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
    }

    private ProgressDialog upgradeDialog;

    /**
     * Asks for confirmation, then shows a non-cancelable spinner, starts the purchase flow for
     * ProductKey and dismisses the spinner as soon as the purchase call returns. Without a billing
     * processor it shows a "something went wrong" alert instead.
     */
    private void purchaseItem() {
        if (billingProcessor != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, Share.themeChange(DiaryListActivity.this));
            alert.setTitle(R.string.app_name)
                    .setMessage(getString(R.string.remove_ad_msg))
                    .setPositiveButton(getString(R.string.yes), (d, i) -> {
                        upgradeDialog = new ProgressDialog(mContext, Share.themeChange(DiaryListActivity.this));
                        upgradeDialog.setCancelable(false);
                        upgradeDialog.setMessage("Please wait");
                        upgradeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        upgradeDialog.show();
                        billingProcessor.purchase((Activity) mContext, ProductKey, "");
                        upgradeDialog.dismiss();
                    })
                    .setNegativeButton(getString(R.string.no), (d, i) -> {
                        d.cancel();
                        if (upgradeDialog != null && upgradeDialog.isShowing()) {
                            upgradeDialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

        } else {
            Log.e("TAG", "onClick: billPr == null");
            if (upgradeDialog != null && upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
            }
            Share.showAlert((Activity) mContext, getString(R.string.app_name), getString(R.string.something_went_wrong));
        }
    }

    /**
     * For example, pos 2 gives the favourites title, 3 the color diaries title, and 1 or any other
     * value the all-diaries title.
     */
    private void setTitleForDiary() {
        mTvTitle.setText(position == 2 ? getResources().getString(R.string.fav_diaries) :
                position == 3 ? getResources().getString(R.string.color_diaries) : getString(R.string.all_diaries));
    }

    private void initListener() {

    }

    private void applyColor() {
        // Share.colors is a shared static list, filled on first use; the entry is then picked by
        // the stored "theme_number" preference.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(mContext);
        }
        color = Share.colors.get(SharedPrefs.getInt(mContext, "theme_number"));
        // Status bar coloring needs API 21 or later; on older devices only the toolbar and the
        // empty-list text take the color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        findViewById(R.id.mToolbar).setBackgroundColor(color);
        mTvNoDiaries.setTextColor(color);
    }

    private void findIDs() {
        mIvBack = findViewById(R.id.iv_back);
        mRvList = findViewById(R.id.rv_list);
        mTvTitle = findViewById(R.id.tv_title);
        mTvNoDiaries = findViewById(R.id.tv_no_images);
    }


    /**
     * The Database singleton returns the diaries for the current position filter.
     */
    private ArrayList<Diary> getDiary() {
        Database db = Database.getInstance(mContext);
        return db.getFilteresDiaries(position);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The gift ad is reloaded on every resume, and its click callback updates giftAdEnabled
        // for the next load.
        mLoadedAdType = Share.loadGiftAd((Activity) mContext, giftAdEnabled, iv_more_app, iv_blast, new Share.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String url) {
                giftAdEnabled = Share.performGiftClick((Activity) mContext, url);
            }
        });
        // keyFlag becomes true when any of the "pin", "pattern" or "finger_print" keys is stored.
        if (Share.RestartApp((Activity) mContext)) {
            boolean keyFlag = false;
            if (SharedPrefs.contain(mContext, "pin")
                    || SharedPrefs.contain(mContext, "pattern")
                    || SharedPrefs.contain(mContext, "finger_print"))
                keyFlag = true;
            // The lock screen opens only after a global pause with a lock configured. globalPause
            // is cleared first, so the onResume that follows the lock screen goes to the branch
            // that reloads the list.
            if (Share.globalPause && keyFlag) {
                Share.globalPause = false;
                // The "lock" preference picks the screen: "pin" opens PinActivity, "pattern" opens
                // PatternActivity, and any other value opens FingerPrintActivity, each with
                // SINGLE_TOP.
                if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pin")) {
                    startActivity(new Intent(mContext, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
                } else if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pattern")) {
                    startActivity(new Intent(mContext, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
                } else {
                    // Any existing fingerprint screen is finished before a fresh one is started in
                    // unlock mode.
                    FingerPrintActivity.forWhat = "unLock";
                    if (FingerPrintActivity.activity != null) {
                        FingerPrintActivity.activity.finish();
                    }
                    startActivity(new Intent(mContext, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            } else {
                // With no lock to show, the list is reloaded right away.
                Share.globalPause = false;
                changeData();
                Share.isNeedToAdShow(mContext);
            }
        } else {
            Share.globalPause = false;
            changeData();
        }
    }

    /**
     * Each call builds a fresh list from the database. For example, 0 diaries hides the
     * RecyclerView, shows the empty text and shows the ad. 5 diaries shows the list and hides the
     * ad. When the list is empty the adapter is not updated, so it keeps its previous rows behind
     * the hidden RecyclerView.
     */
    public void changeData() {
        ArrayList<Diary> list = new ArrayList<>();
        list.clear();
        list.addAll(getDiary());
        if (list.size() > 0) {
            mRvList.setVisibility(View.VISIBLE);
            mTvNoDiaries.setVisibility(View.GONE);
            mDiaryListAdapter.updaterData(list);
        } else {
            mRvList.setVisibility(View.GONE);
            mTvNoDiaries.setVisibility(View.VISIBLE);
        }
        nativeAdVisibility(list.size());
    }

    /**
     * Shows the native ad only while ads are shown and the list holds two entries or fewer, so an
     * empty list (0) or a short one (1 or 2) gets the banner and three or more hide it.
     */
    private void nativeAdVisibility(int size) {
        // The banner is loaded again every time this branch runs, so each changeData call with two
        // or fewer diaries triggers a new load.
        if (size <= 2 && Share.isNeedToAdShow(mContext)) {
            findViewById(R.id.fl_adplaceholder).setVisibility(View.VISIBLE);
            NativeAdvanceHelper.loadAdBannerSize(mContext, findViewById(R.id.fl_adplaceholder));
        } else {
            findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Keeps the default back behavior, which finishes the activity.
        super.onBackPressed();
    }

}
