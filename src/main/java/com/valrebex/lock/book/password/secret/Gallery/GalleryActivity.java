/*
 * Hosts the photo picker. onCreate stores a static reference, and only when Share.RestartApp
 * returns true does it inflate the layout, tint the status bar and toolbar, show a PhotoFragment
 * in simpleFrameLayout and record the screen size in Share for the thumbnail adapters. Back and
 * the close button both reset Share.selected_image_list from Share.selected_temp_images,
 * discarding picks made here. AlbumImagesChooseListActivity reads the static reference through
 * getPhotoActivity and finishes this screen when the user confirms.
 */
package com.valrebex.lock.book.password.secret.Gallery;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = GalleryActivity.class.getSimpleName();
    private int STORAGE_PERMISSION_CODE = 23;
    private List<String> listPermissionsNeeded = new ArrayList<>();
    private TextView tv_title;
    private FrameLayout simpleFrameLayout;
    private ImageView iv_close;

    private TabLayout tabLayout;

    /**
     * Set in onCreate and never cleared here, so getPhotoActivity keeps returning this instance
     * after the screen is destroyed.
     */
    public static GalleryActivity activity;
    Toolbar appToolbar;
    public static final String IMAGE_SOURCE = "image_source";
    public static String s;
    public static final String ALLOW_MULTIPLE_IMAGES = "allow_multiple_images";

    Boolean giftAdEnabled = true;
    private ImageView iv_more_app;
    private ImageView iv_share_app;
    private ImageView iv_blast;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String mLoadedAdType = "";


    @Override
    public void onBackPressed() {
        // Restores the saved selection before leaving, so backing out drops any images picked on
        // this screen.
        Share.selected_image_list.clear();
        Share.selected_image_list.addAll(Share.selected_temp_images);

        super.onBackPressed();
    }

    private void MoveToNext() {
        initView();
        setToolbar();
        tv_title.setText("Choose Photo");
        PhotoFragment.newInstance();
        // Each call swaps a new PhotoFragment into the frame layout.
        updateFragment(PhotoFragment.newInstance());
    }

    private void initView() {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        simpleFrameLayout = (FrameLayout) findViewById(R.id.simpleFrameLayout);

        appToolbar = findViewById(R.id.toolbar);
        // Reads the static activity, which onCreate assigns before MoveToNext runs.
        appToolbar.setBackgroundColor(Share.themeBackgroundColor(activity));
        iv_close.setOnClickListener(this);

    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        tv_title = (TextView) toolbar.findViewById(R.id.tv_title);
        tv_title.setText("Choose Photo");
        setSupportActionBar(toolbar);
    }

    public static GalleryActivity getPhotoActivity() {
        return activity;
    }

    public GalleryActivity() {

    }

    private void updateFragment(Fragment fn) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes any fragment already in the frame, so only one picker fragment is shown
        // at a time.
        transaction.replace(R.id.simpleFrameLayout, fn);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, because the RestartApp check, the theme colours and initView all read
        // the static reference.
        activity = this;


        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // When Share.RestartApp returns false, no layout is set and none of the setup below runs.
        if (Share.RestartApp(activity)) {
            setContentView(R.layout.photo_pickup);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    // finally change the color
                    window.setStatusBarColor(Share.themeBackgroundColor(activity));
            }

            MoveToNext();

            // AlbumImagesChooseListAdapter reads these sizes to set each thumbnail's height and
            // width.
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            Share.screenHeight = display.getHeight();
            Share.screenWidth = display.getWidth();

        }
    }

    /**
     * Does the same as the back button, including restoring the saved selection.
     */
    public void onCloseFace(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The returned ad type is stored in mLoadedAdType, and a press on the gift view updates
        // giftAdEnabled from Share.performGiftClick.
        mLoadedAdType = Share.loadGiftAd(activity, giftAdEnabled, iv_more_app, iv_blast, new Share.OnItemClickListener() {
            @Override
            public void onItemClick(View v, String mLoadedAdType) {
                giftAdEnabled = Share.performGiftClick(activity, mLoadedAdType);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // The close icon is the only view with this activity as its listener, and it behaves like
        // back.
        if (view == iv_close) {
            onBackPressed();

        }
    }

}
