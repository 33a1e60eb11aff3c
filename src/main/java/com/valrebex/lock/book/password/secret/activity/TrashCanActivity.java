/*
 * Loads the diaries the server holds in the trash for the stored user and shows them in a list,
 * with an empty-state text and an ad slot that switch with the list size. On each resume it either
 * sends the user to the pin, pattern or fingerprint screen or calls initData, which fetches only
 * with a network connection and a non-empty user_id. The fetch callback turns each server diary
 * and its images into Diary and Photo objects and hands them to the adapter. change(), the
 * ChangeUI hook handed to the adapter, reloads the same way, and clickToNote opens a diary in
 * EditActivity marked as coming from the trash. A billing processor handles an ad-removal purchase
 * that hides the ad slot.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.TrashCanAdapter;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.custom.NativeAdvanceHelper;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.interfaces.ChangeUI;
import com.valrebex.lock.book.password.secret.model.apimodels.TrashedDiariesModel;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrashCanActivity extends AppCompatActivity implements ChangeUI, BillingProcessor.IBillingHandler {

    private static final String TAG = "TrashCanActivity";
    private ImageView mIvBack;

    private TrashCanAdapter trashCanAdapter;
    private RecyclerView mRvTrashDiaries;
    private ConstraintLayout mToolbar;
    private int color;
    private TextView mTvEmpty;
    private Activity mContext = this;
    private ProgressDialog upgradeDialog;
    private BillingProcessor billingProcessor;
    /**
     * Both keys start empty and are filled from string resources in onCreate; ProductKey names the
     * item bought in purchaseItem.
     */
    private String ProductKey = "", LicenseKey = "";
    private String mLoadedAdType = "";
    /**
     * Passed to Share.loadGiftAd on each resume, and replaced by whatever Share.performGiftClick
     * returns when the gift ad is tapped.
     */
    Boolean giftAdClosed = true;
    private ImageView iv_more_app, iv_blast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash_can);

        // findIDs must run before changeColor, because changeColor colors the toolbar and empty
        // text that findIDs looks up.
        findIDs();
        initListener();
        changeColor();
        billingProcessor = new BillingProcessor(mContext, LicenseKey, this);
        billingProcessor.initialize();
        ProductKey = getString(R.string.ads_product_key);
        LicenseKey = getString(R.string.licenseKey);
        // The adapter receives this activity both as its context and as the ChangeUI whose
        // change() reloads the list.
        trashCanAdapter = new TrashCanAdapter(mContext, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRvTrashDiaries.setLayoutManager(linearLayoutManager);
        mRvTrashDiaries.setNestedScrollingEnabled(false);
        mRvTrashDiaries.setAdapter(trashCanAdapter);

        mIvBack.setOnClickListener(view -> finish());

        // Hides the ad slot at once when no ads are to be shown; nativeAdVisibility decides again
        // after every load.
        if (!Share.isNeedToAdShow(getApplicationContext()))
            findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);

    }

    private void initListener() {
    }

    @Override
    public void change() {
        // Goes through initData, so the same network and user_id checks apply as on resume.
        initData();
    }

    private void callTrashAPI() {
        // The loading dialog stays up until one of the callback branches dismisses it.
        ProgressDialog progressDialog = Share.showProgressDialog(TrashCanActivity.this, "Loading...", false);
        Call<TrashedDiariesModel> trashedDiariesModelCall = ApiClient.getClient().getTrashedDiary(SharedPrefs.getString(mContext, "user_id"));
        // The callback fills this list and passes it to the adapter on every path except a null
        // body, even when it is empty. So a failed call or an error code clears the shown list and
        // brings up the empty text.
        ArrayList<Diary> arrayList = new ArrayList<>();
        trashedDiariesModelCall.enqueue(new Callback<TrashedDiariesModel>() {
            @Override
            public void onResponse(Call<TrashedDiariesModel> call, Response<TrashedDiariesModel> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Only a response code of "1", in any letter case, builds the list; any
                        // other code falls through to the empty state.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                ArrayList<Photo> photoArrayList = new ArrayList<>();
                                for (int j = 0; j < response.body().getData().get(i).getImages().size(); j++) {
                                    // Each Photo takes the current time in milliseconds as its
                                    // first value, then the diary id and the image string from the
                                    // server.
                                    photoArrayList.add(new Photo(System.currentTimeMillis(), response.body().getData().get(i).getDiaryId(), response.body().getData().get(i).getImages().get(j).getImage()));
                                }
                                // The font is not a constructor argument, so it is set on the
                                // Diary right after it is built.
                                Diary diary = new Diary(response.body().getData().get(i).getDiaryId(), response.body().getData().get(i).getDateSecond(),
                                        response.body().getData().get(i).getTitle(), response.body().getData().get(i).getContent(),
                                        response.body().getData().get(i).getFeeling(), response.body().getData().get(i).getTime(), photoArrayList);
                                diary.setFont(response.body().getData().get(i).getFont());
                                arrayList.add(diary);
                            }
                            // For example, 0 diaries show the empty text and hide the list, while
                            // 3 diaries show the list and leave the ad slot hidden.
                            mTvEmpty.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.GONE);
                            mRvTrashDiaries.setVisibility(arrayList.size() != 0 ? View.VISIBLE : View.GONE);
                            trashCanAdapter.updateSearchResults(arrayList);
                            nativeAdVisibility(arrayList.size());
                            progressDialog.dismiss();
                        } else {
                            mTvEmpty.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.GONE);
                            mRvTrashDiaries.setVisibility(arrayList.size() != 0 ? View.VISIBLE : View.GONE);
                            trashCanAdapter.updateSearchResults(arrayList);
                            nativeAdVisibility(arrayList.size());
                            progressDialog.dismiss();
                        }
                    } else {
                        // A successful status with a null body only closes the dialog, leaving the
                        // list, empty text and ad slot as they were.
                        progressDialog.dismiss();
                    }
                } else {
                    // A non-2xx status logs the HTTP message and falls back to an empty list.
                    Log.e(TAG, "onResponse: " + response.message());
                    mTvEmpty.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.GONE);
                    mRvTrashDiaries.setVisibility(arrayList.size() != 0 ? View.VISIBLE : View.GONE);
                    trashCanAdapter.updateSearchResults(arrayList);
                    nativeAdVisibility(arrayList.size());
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<TrashedDiariesModel> call, Throwable t) {
                // A network or parsing failure is treated like an error status: it logs the
                // message and shows an empty list.
                Log.e(TAG, "onFailure: " + t.getMessage());
                mTvEmpty.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.GONE);
                mRvTrashDiaries.setVisibility(arrayList.size() != 0 ? View.VISIBLE : View.GONE);
                trashCanAdapter.updateSearchResults(arrayList);
                nativeAdVisibility(arrayList.size());
                progressDialog.dismiss();
            }
        });
    }

    private void changeColor() {
        // Share.colors is filled on first use. The clear runs only when the list is already empty.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(mContext);
        }
        // The saved theme_number is used as an index into Share.colors.
        color = Share.colors.get(SharedPrefs.getInt(mContext, "theme_number"));
        // setStatusBarColor exists only from Lollipop, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        mToolbar.setBackgroundColor(color);
        mTvEmpty.setTextColor(color);
    }

    private void findIDs() {
        mRvTrashDiaries = findViewById(R.id.trashcan_rv_diaries);
        mToolbar = findViewById(R.id.mToolbar);
        mIvBack = findViewById(R.id.iv_back);
        mTvEmpty = findViewById(R.id.trashcan_tv_empty);
    }

    private void initData() {
        // The server is called only when both NetworkManager checks pass and user_id is set.
        // Otherwise the empty text is shown and the adapter is left untouched.
        if (NetworkManager.hasInternetConnected(this) && NetworkManager.isInternetConnected(this) && !SharedPrefs.getString(this, "user_id", "").isEmpty()) {
            callTrashAPI();
        } else {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvTrashDiaries.setVisibility(View.GONE);
        }
    }

    private void nativeAdVisibility(int size) {
        // The banner is shown and loaded only while ads are shown, for short lists of two items or
        // fewer. For example, a list of 3 hides it.
        if (size <= 2 && Share.isNeedToAdShow(mContext)) {
            findViewById(R.id.fl_adplaceholder).setVisibility(View.VISIBLE);
           NativeAdvanceHelper.loadAdBannerSize(mContext, findViewById(R.id.fl_adplaceholder));
        } else {
            findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
        }
    }


    /**
     * Opens EditActivity with update set to true and fromWhere set to "trash". The Diary travels
     * as a Serializable under "ARRAYLIST" inside a nested bundle stored as "BUNDLE".
     */
    public void clickToNote(Diary diary) {
        Intent intent = new Intent(mContext, EditActivity.class);
        intent.putExtra("update", true);
        intent.putExtra("fromWhere", "trash");
        Bundle args = new Bundle();
        args.putSerializable("ARRAYLIST", diary);
        intent.putExtra("BUNDLE", args);
        startActivity(intent);
    }

    /**
     * Asks for confirmation, then starts the purchase of ProductKey. The wait dialog closes as
     * soon as purchase() returns, and the result arrives later through onActivityResult and
     * onProductPurchased.
     */
    private void purchaseItem() {

        if (billingProcessor != null) {
            new AlertDialog.Builder(this, Share.themeChange(TrashCanActivity.this))
                    .setTitle(R.string.app_name)
                    .setMessage(getString(R.string.remove_ad_msg))
                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                        upgradeDialog = ProgressDialog.show(mContext, "Please wait", "", true);
                        billingProcessor.purchase(mContext, ProductKey, "");
                        upgradeDialog.dismiss();
                    })
                    .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                        dialog.cancel();
                        if (upgradeDialog != null && upgradeDialog.isShowing())
                            upgradeDialog.dismiss();

                    })
                    .setCancelable(false)
                    .create().show();
        } else {
            // With no billing processor, any open wait dialog is closed and a generic error alert
            // is shown instead.
            Log.e("TAG", "onClick: billPr == null");
            if (upgradeDialog != null && upgradeDialog.isShowing())
                upgradeDialog.dismiss();

            Share.showAlert(mContext, getString(R.string.app_name), getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        if (upgradeDialog != null && upgradeDialog.isShowing()) upgradeDialog.dismiss();
        Log.e("onProductPurchased", "Purchased");
        // The stored flags mark the ads as removed and clear login_one_sub before the slot is
        // hidden and a confirmation is shown.
        SharedPrefs.save(mContext, "login_one_sub", false);
        SharedPrefs.save(this, "is_ads_removed", true);
        removeAds();
        Share.showAlert(mContext, getString(R.string.app_name), getString(R.string.remove_ads_msg));
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    private void removeAds() {
        Log.e("ramove ads", "removeAds: ads disable");
        findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The billing processor gets the result first, so a purchase screen's result reaches
        // onProductPurchased.
        if (billingProcessor != null) {
            if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ad type returned by loadGiftAd is kept in mLoadedAdType.
        mLoadedAdType = Share.loadGiftAd(mContext, giftAdClosed, iv_more_app, iv_blast, new Share.OnItemClickListener() {
            @Override
            public void onItemClick(View v, String ad_type) {
                giftAdClosed = Share.performGiftClick(mContext, ad_type);
            }
        });


        // When Share.RestartApp returns true, a pending globalPause together with a stored pin,
        // pattern or fingerprint sends the user to the lock screen named by the "lock" preference
        // instead of loading. "pin" and "pattern" are matched by name, and any other value opens
        // the fingerprint screen.
        if (Share.RestartApp(mContext)) {
            if (Share.globalPause && (SharedPrefs.contain(mContext, "pin") || SharedPrefs.contain(mContext, "pattern") || SharedPrefs.contain(mContext, "finger_print"))) {
                Log.e(TAG, "onResume: initData if --->");
                // The flag is cleared before the lock screen starts, so the next resume does not
                // launch it again unless the flag is set anew.
                Share.globalPause = false;
                if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pin"))
                    startActivity(new Intent(mContext, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
                else if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pattern"))
                    startActivity(new Intent(mContext, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
                else {
                    // The mode is set and any running fingerprint screen is finished first, so a
                    // fresh one starts in unlock mode.
                    FingerPrintActivity.forWhat = "unLock";
                    if (FingerPrintActivity.activity != null)
                        FingerPrintActivity.activity.finish();
                    startActivity(new Intent(mContext, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            } else {
                Log.e(TAG, "onResume: initData else --->");
                // With no lock pending or none set, the flag is cleared and the list loads
                // straight away.
                Share.globalPause = false;
                initData();
            }
        } else {
            // Both pause flags are cleared so the next resume does not ask for a lock. The list
            // comes from the server, so it loads without storage permission too.
            Share.globalPause = false;
            Share.isPause = false;
            initData();
        }
    }
}
