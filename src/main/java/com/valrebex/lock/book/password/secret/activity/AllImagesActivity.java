/*
 * Shows every photo stored in the app database in a three-column RecyclerView grid and reloads the
 * list on each resume. onCreate binds views, applies the theme colour and sets a span lookup in
 * which view type 1 takes one column and any other type takes the whole row. onResume first loads
 * the gift ad icons. It then either opens the lock screen after a return from the background, or
 * queries Database.getAllImages and switches between the grid, the empty message and a native ad
 * placeholder.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.AllImagesAdapter;
import com.valrebex.lock.book.password.secret.custom.NativeAdvanceHelper;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.util.ArrayList;

public class AllImagesActivity extends AppCompatActivity {
    private static final String TAG = "AllImagesActivity";
    private Context mContext = this;
    private RecyclerView recView;
    private AllImagesAdapter adapter;
    private int color;

    private ImageView iv_blast, iv_more_app;
    private Boolean is_closed = true;
    private String mLoadedAdType = "";
    private ArrayList<Photo> photoArrayList = new ArrayList<>();
    private TextView mTvNoImage;

    /**
     * mTvNoImage must be bound before this runs, so onCreate calls it after findViewById;
     * theme_number indexes Share.colors.
     */
    private void applyColor() {
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(mContext);
        }
        color = Share.colors.get(SharedPrefs.getInt(mContext, "theme_number"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);

        }
        findViewById(R.id.mToolbar).setBackgroundColor(color);
        mTvNoImage.setTextColor(color);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_images);
        mTvNoImage = findViewById(R.id.tv_no_images);
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());
        applyColor();
        recView = findViewById(R.id.recycler_view);

        adapter = new AllImagesAdapter(this);

        recView.setItemAnimator(new DefaultItemAnimator());
        recView.setAdapter(adapter);
        GridLayoutManager layoutManager =
                new GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false);


        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A type 1 item takes one of the three spans; any other type takes all 3 of 3 and
                // fills its row.
                return adapter.getItemViewType(position) == 1 ? 1 : 3;
            }
        });

        recView.setLayoutManager(layoutManager);

        recView.setHasFixedSize(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Share.isApplicationSentToBackground(mContext))
            Share.globalPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The returned ad type is stored in mLoadedAdType, and the click callback updates
        // is_closed, which is passed back in on the next resume.
        mLoadedAdType = Share.loadGiftAd((Activity) mContext, is_closed, iv_more_app, iv_blast, (view, switchAction) ->
                is_closed = Share.performGiftClick((Activity) mContext, switchAction));
        // The same lock check as the other screens. In this branch the photo list is not reloaded,
        // so the grid keeps its previous contents until a resume that does not lock.
        if (Share.globalPause && (SharedPrefs.contain(mContext, "pin") || SharedPrefs.contain(mContext, "pattern") || SharedPrefs.contain(mContext, "finger_print"))) {
            Share.globalPause = false;
            if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(mContext, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
            } else if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(mContext, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
            } else {
                FingerPrintActivity.forWhat = "unLock";
                if (FingerPrintActivity.activity != null) {
                    FingerPrintActivity.activity.finish();
                }
                startActivity(new Intent(mContext, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        } else {

            // The list is replaced by a fresh query on each such resume, so photos added or
            // removed on other screens show up when the user returns here.
            photoArrayList.clear();
            photoArrayList = Database.getInstance(mContext).getAllImages();
            if (photoArrayList.size() > 0) {
                mTvNoImage.setVisibility(View.GONE);
                recView.setVisibility(View.VISIBLE);
                adapter.updateResult(photoArrayList);
            } else {
                mTvNoImage.setVisibility(View.VISIBLE);
                recView.setVisibility(View.GONE);
            }

            // The native ad placeholder is shown and loaded only when there are no photos; when
            // photos exist it is hidden.
            if (photoArrayList.size() == 0) {
                findViewById(R.id.fl_adplaceholder).setVisibility(View.VISIBLE);
                NativeAdvanceHelper.loadAdBannerSize(mContext, findViewById(R.id.fl_adplaceholder));
            }
            else
            {
                findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
            }
        }
    }

    private void loadInterstialAd(){
    }
}
