/*
 * Shows how many diaries fall into each category and opens the matching list when a row is tapped.
 * The total, favourite and colour counts come from the local Database, and the trash count comes
 * from a remote API call. onCreate looks up the views, wires the clicks, applies the theme colour
 * and may load a native ad. Each onResume either sends the user to the lock screen or reloads
 * countsList and calls changeCounts, which may go on to callTrashAPI. colorDark is set by
 * applyColor before any ad is populated, because the ad views are tinted with it.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.model.apimodels.TrashedDiariesModel;
import com.valrebex.lock.book.password.secret.subscription.FinalSubActivity;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single click handler serves the back icon and the four category rows, dispatching on the view
 * id in onClick.
 */
public class DiaryCountsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "DiaryCountsActivity";
    /**
     * The field initializer runs when the instance is constructed, so this always refers to the
     * activity itself; onResume relies on that when it casts it to Activity.
     */
    private Context mContext = this;
    private TextView mTvTotal, mTvFav, mTvColor, mTvTrash;
    private ConstraintLayout mClTop;
    /**
     * Written once in applyColor and read later by populateUnifiedNativeAdView to tint the ad, so
     * applyColor has to run first.
     */
    private int colorDark;
    /**
     * Replaced on every unlocked onResume by the Database result; changeCounts reads indices 0 to
     * 3, so that list must hold at least four entries.
     */
    private ArrayList<Integer> countsList = new ArrayList<>();
    /**
     * Passed into Share.loadGiftAd and overwritten with whatever Share.performGiftClick returns
     * when the gift item is tapped.
     */
    private Boolean is_closed = true;
    private String mLoadedAdType = "";
    private ImageView iv_more_app, iv_blast;

    /**
     * Every registered view routes to onClick below; a view that is not registered here never
     * reaches that switch.
     */
    private void initListener() {
        findViewById(R.id.cl_total_notes).setOnClickListener(this);
        findViewById(R.id.cl_fav_notes).setOnClickListener(this);
        findViewById(R.id.cl_color_notes).setOnClickListener(this);
        findViewById(R.id.cl_trash_notes).setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Must run before applyColor and changeCounts, since both write into the views looked up here.
     */
    private void findIDs() {
        mTvTotal = findViewById(R.id.tv_total_notes);
        mTvFav = findViewById(R.id.tv_fav_notes);
        mTvColor = findViewById(R.id.tv_color_notes);
        mTvTrash = findViewById(R.id.tv_trash_notes);
        mClTop = findViewById(R.id.mToolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_counts);

        // The order matters: findIDs fills mClTop, which applyColor then colours, and initListener
        // needs the same inflated layout.
        findIDs();
        initListener();
        applyColor();

        // The ad is requested only when Share.isNeedToAdShow is true; when it is false, onResume
        // also hides the placeholder.
        if (Share.isNeedToAdShow(mContext)) {
            loadNative();
        }

    }

    /**
     * Fills the shared Share.colors palette on first use, then takes the colour at the saved
     * theme_number index for both the status bar and the toolbar.
     */
    private void applyColor() {
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(mContext);
        }
        // theme_number is used directly as a list index, so a stored value of 2 selects the third
        // palette entry.
        colorDark = Share.colors.get(SharedPrefs.getInt(mContext, "theme_number"));

        // setStatusBarColor exists only from API 21; on older devices only the toolbar background
        // is tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The status bar colour takes effect only while the window draws its own system bar
            // backgrounds, so this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorDark);
        }

        mClTop.setBackgroundColor(colorDark);
    }

    /**
     * Each label is built as "name (count)", so a favourite count of 5 shows the fav_diaries
     * string followed by " (5)". Indices 0, 1 and 2 of countsList hold the total, favourite and
     * colour counts.
     */
    private void changeCounts() {
        mTvTotal.setText(MessageFormat.format("{0} ({1})", getString(R.string.total_diaries), countsList.get(0)));
        mTvFav.setText(MessageFormat.format("{0} ({1})", getString(R.string.fav_diaries), countsList.get(1)));
        mTvColor.setText(MessageFormat.format("{0} ({1})", getString(R.string.color_diaries), countsList.get(2)));
        // Index 3 is only logged; the trash label below is filled independently of it.
        Log.e(TAG, "changeCounts: ---->" + countsList.get(3));


        // The trash label is first set to 0 on every path. It is replaced by a real count only
        // when both network checks pass, a user_id is stored and is_ads_removed is true, because
        // only that branch calls the API.
        if (NetworkManager.isInternetConnected(this) && NetworkManager.hasInternetConnected(this))
            if (!SharedPrefs.getString(this, "user_id", "").isEmpty()) {
                if (SharedPrefs.getBoolean(this, "is_ads_removed")) {
                    mTvTrash.setText(MessageFormat.format("{0} ({1})", getString(R.string.trash_diaries), 0));
                    callTrashAPI();
                }
                else{
                    mTvTrash.setText(MessageFormat.format("{0} ({1})", getString(R.string.trash_diaries), 0));
                }
            }
            else {
                mTvTrash.setText(MessageFormat.format("{0} ({1})", getString(R.string.trash_diaries), 0));
            }
        else {
            mTvTrash.setText(MessageFormat.format("{0} ({1})", getString(R.string.trash_diaries), 0));
        }

    }

    /**
     * Shows a progress dialog, then enqueues an asynchronous request for the stored user_id.
     * Retrofit on Android delivers the callbacks on the main thread, so they can update mTvTrash
     * directly. Every response and failure branch dismisses the dialog.
     */
    private void callTrashAPI() {
        ProgressDialog progressDialog = Share.showProgressDialog(this, "Loading...", false);
        Call<TrashedDiariesModel> call = ApiClient.getClient().getTrashedDiary(
                SharedPrefs.getString(mContext, "user_id"));
        // Filled only inside the callback; its size becomes the trash count, and the list itself
        // is not kept after the callback returns.
        ArrayList<Diary> diariesList = new ArrayList<>();

        call.enqueue(new Callback<TrashedDiariesModel>() {
            @Override
            public void onResponse(@NonNull Call<TrashedDiariesModel> call, @NonNull Response<TrashedDiariesModel> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Only a response code of "1" is treated as success; any other code shows
                        // 0 and logs the server message.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                // A fresh photo list is made for each diary, so images are never
                                // shared between Diary objects.
                                ArrayList<Photo> photosList = new ArrayList<>();

                                for (int j = 0; j < response.body().getData().get(i).getImages().size(); j++) {
                                    // Each Photo takes the current time in milliseconds as its
                                    // first value, along with the diary id and the image from the
                                    // response.
                                    photosList.add(new Photo(System.currentTimeMillis(),
                                            response.body().getData().get(i).getDiaryId(),
                                            response.body().getData().get(i).getImages().get(j).getImage()));
                                }

                                Diary diary = new Diary(response.body().getData().get(i).getDiaryId(),
                                        response.body().getData().get(i).getDateSecond(),
                                        response.body().getData().get(i).getTitle(),
                                        response.body().getData().get(i).getContent(),
                                        response.body().getData().get(i).getFeeling(),
                                        response.body().getData().get(i).getTime(),
                                        photosList);

                                diary.setFont(response.body().getData().get(i).getFont());
                                diariesList.add(diary);
                            }

                            Log.e(TAG, "onResponse: list sizeeee00---> " + diariesList.size());
                            // The count equals the number of entries in the response data; three
                            // trashed diaries display as "(3)".
                            if (diariesList.size() > 0) {
                                mTvTrash.setText(MessageFormat.format("{0} ({1})", getString(R.string.trash_diaries), diariesList.size()));
                            }
                            else{
                                mTvTrash.setText(MessageFormat.format("{0} ({1})", getString(R.string.trash_diaries), 0));
                            }
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            mTvTrash.setText(MessageFormat.format("{0} ({1})", getString(R.string.trash_diaries), 0));
                            Log.e(TAG, "onResponse: " + response.body().getResponseMessage());
                        }
                    } else {
                        // A successful response with a null body only dismisses the dialog, so the
                        // label keeps the 0 written by changeCounts.
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();
                    mTvTrash.setText(MessageFormat.format("{0} ({1})", getString(R.string.trash_diaries), 0));
                    Log.e(TAG, "onResponse: " + response.message());
                }

            }

            @Override
            public void onFailure(@NonNull Call<TrashedDiariesModel> call, @NonNull Throwable t) {

                Log.e(TAG, "onFailure: " + t.getMessage());
                // Network or parsing failures fall back to a count of 0 and log the throwable's
                // message.
                mTvTrash.setText(MessageFormat.format("{0} ({1})", getString(R.string.trash_diaries), 0));
                progressDialog.dismiss();

            }
        });


    }

    /**
     * The three diary rows open DiaryListActivity and pass "pos" as 1, 2 or 3 for total, favourite
     * and colour. The trash row depends on the purchase flag.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.cl_total_notes:
                startActivity(new Intent(mContext, DiaryListActivity.class)
                        .putExtra("pos", 1));
                break;

            case R.id.cl_fav_notes:
                startActivity(new Intent(mContext, DiaryListActivity.class)
                        .putExtra("pos", 2));
                break;

            case R.id.cl_color_notes:
                startActivity(new Intent(mContext, DiaryListActivity.class)
                        .putExtra("pos", 3));
                break;

            case R.id.cl_trash_notes:
                // Only users with is_ads_removed set reach TrashCanActivity. Everyone else is sent
                // to FinalSubActivity with request code 888, with SINGLE_TOP so an existing top
                // instance is reused.
                if (SharedPrefs.getBoolean(this, "is_ads_removed")) {
                    startActivity(new Intent(mContext, TrashCanActivity.class));
                } else {
                    startActivityForResult(new Intent(this, FinalSubActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 888);
                }
                break;
        }
    }

    private void populateUnifiedNativeAdView(NativeContentAd nativeContentAd,
                                             NativeContentAdView adView) {

        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // The layout contains both an image view and a media view; only one of them stays visible,
        // depending on whether the ad has video.
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        TextView tvAd = adView.findViewById(R.id.tv_ad);

        // The controller is queried even for image-only ads, because hasVideoContent below decides
        // which view to show.
        VideoController vc = nativeContentAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            // The lifecycle callback only forwards the video-end event to the default
            // implementation.
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Show the media view for video ads, otherwise the first image.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeContentAd.getImages();
            // The size check stops get(0) from being reached when a content ad comes with no
            // images.
            if (images.size() != 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // Each asset view must be registered on the ad view before setNativeAd is called, so the
        // SDK can track clicks on it.
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // The logo may be missing, so check before trying to display it.
        if (nativeContentAd.getLogo() == null) {
            // A missing logo hides its slot, so no empty image area is left in the layout.
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(
                    nativeContentAd.getLogo().getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Tinting uses the theme colour chosen in applyColor, so the ad matches the toolbar and
        // status bar.
        tvAd.setBackgroundColor(colorDark);
        ((TextView) adView.findViewById(R.id.ad_headline)).setTextColor(colorDark);
        adView.findViewById(R.id.ad_call_to_action).setBackgroundColor(colorDark);

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Builds an AdLoader for the native unit id in resources and asks for content ads only. When
     * an ad arrives, a large native layout is inflated and populated, then swapped into the
     * placeholder frame.
     */
    public void loadNative() {
        AdLoader.Builder builder =
                new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id));

        builder.forContentAd(
                nativeContentAd -> {
                    FrameLayout frameLayout =
                            findViewById(R.id.fl_adplaceholder);
                    NativeContentAdView adView =
                            (NativeContentAdView) getLayoutInflater().inflate(R.layout.view_large_native_ad, null);
                    populateUnifiedNativeAdView(nativeContentAd, adView);
                    // The frame is emptied before adding, so a later ad replaces the earlier one
                    // instead of stacking under it.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                });

        // Video ads start with sound on rather than muted.
        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions =
                new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader =
                builder
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        // A failed load is only logged; the placeholder frame is
                                        // left as it is.
                                        Log.e("Failed Loadd native", "==>Failed to load native ad: "
                                                + errorCode);
                                    }
                                })
                        .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs on every return to the foreground. If globalPause is set and a pin, pattern or
     * fingerprint is stored, the flag is cleared and the lock screen for the "lock" preference
     * opens without refreshing counts. When that lock screen closes, this method runs again with
     * globalPause false, so the else branch then reloads the counts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The gift ad result and its click listener are refreshed on each resume, and every click
        // updates is_closed.
        mLoadedAdType = Share.loadGiftAd((Activity) mContext, is_closed, iv_more_app, iv_blast, new Share.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String url) {
                is_closed = Share.performGiftClick((Activity) mContext, url);
            }
        });

        // Returning from the background with a lock set asks for it again
        if (Share.globalPause && (SharedPrefs.contain(mContext, "pin") ||
                SharedPrefs.contain(mContext, "pattern") ||
                SharedPrefs.contain(mContext, "finger_print"))) {
            Log.e(TAG, "onResume: if");
            Share.globalPause = false;
            if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(mContext, PinActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("remove", ""));
            } else if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(mContext, PatternActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("remove", "")
                        .putExtra("from", ""));
            } else {
                // The fingerprint screen reads the static forWhat value, so it is set before
                // launch. Any live instance is finished so a fresh one starts in unlock mode.
                FingerPrintActivity.forWhat = "unLock";
                if (FingerPrintActivity.activity != null)
                    FingerPrintActivity.activity.finish();
                Intent intent = new Intent(mContext, FingerPrintActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } else {
            Log.e(TAG, "onResume: else");
            Share.globalPause = false;
            countsList.clear();
            // getCounts returns a new list that replaces the field; the clear above only empties
            // the previous list.
            countsList = Database.getInstance(mContext).getCounts();
            changeCounts();

            // When ads are no longer needed, the placeholder is hidden, so an ad loaded earlier in
            // onCreate disappears as well.
            if (!Share.isNeedToAdShow(mContext))
                findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
        }
    }

    private void loadInterstialAd() {}
}
