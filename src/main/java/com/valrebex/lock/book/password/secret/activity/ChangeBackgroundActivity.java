/*
 * Shows a three-column grid of background thumbnails built from the app's backgrounds asset
 * folder, and locks the app again when it comes back from the background. init starts the GetData
 * task, which fills the shared Share.backGrounds list off the main thread while a progress dialog
 * is shown. The adapter is created early but is attached to the grid only after the task finishes.
 * onPause and onResume share the Share.globalPause flag: a pause that sends the app to the
 * background sets it, and the next resume clears it and opens the PIN, pattern or fingerprint
 * screen if a lock is saved; otherwise it applies the saved theme colour.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.ChangeBackgroundAdapter;
import com.valrebex.lock.book.password.secret.interfaces.InterstialAdHelper;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

public class ChangeBackgroundActivity extends AppCompatActivity implements InterstialAdHelper {

    private Toolbar toolbar;
    private ImageView iv_back, iv_more_app, iv_blast;
    private TextView tv_title;
    /**
     * Refers to the activity itself, so it serves both as a Context and, with a cast, as the
     * Activity the ad helpers need.
     */
    private Context context = this;
    private AssetManager assetManager;
    private String bgs[];
    private Dialog dialog;
    private ChangeBackgroundAdapter backgroundAdapter;
    private RecyclerView rv_bg;
    private AdView adView;
    /**
     * Passed into loadGiftAd on each resume and replaced by whatever performGiftClick returns.
     */
    private Boolean is_closed = true;
    private String mLoadedAdType = "";

    private void init() {

        assetManager = getAssets();

        // The list lives on Share rather than on this activity, so without this clear a second
        // visit would append a second copy of every thumbnail.
        Share.backGrounds.clear();
        // onPreExecute runs on this thread during execute, so the dialog shows at once; rv_bg is
        // only used in onPostExecute, which runs after onCreate has finished.
        new GetData().execute();

        findIDs();

        tv_title.setText(R.string.change_bg);

        backgroundAdapter = new ChangeBackgroundAdapter(context, this);
        Share.loadAdsBanner((Activity) context, adView);

        // Three thumbnails per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rv_bg.setLayoutManager(layoutManager);

        iv_back.setOnClickListener(view -> finish());
    }

    private void findIDs() {
        rv_bg = findViewById(R.id.rv_bg);
        toolbar = findViewById(R.id.toolbar);
        iv_back = findViewById(R.id.iv_back);
        adView = findViewById(R.id.adView);
        tv_title = findViewById(R.id.tv_title);
    }

    // Loads the background images from assets as scaled thumbnails
    @SuppressLint("StaticFieldLeak")
    private class GetData extends AsyncTask<Void, Void, Void> implements ChangeBackgroundAdapter.ChangeTheme {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = Share.showProgress(context, "Loading...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // If listing fails, bgs keeps its earlier value, null on a first run; the check
                // below then skips the loop, and onPostExecute still dismisses the dialog.
                bgs = getAssets().list("backgrounds");
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (bgs != null) {

                    for (String filename : bgs) {
                        Bitmap bitmap;
                        InputStream inputStream;
                        try {
                            inputStream = assetManager.open("backgrounds/" + filename);
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            // The scale ignores aspect ratio, so a 1080x1920 image and a square
                            // one both end up 300x300.
                            Share.backGrounds.add(Bitmap.createScaledBitmap(bitmap, 300, 300, false));
                        } catch (IOException e) {
                            // Toasts and finish must run on the main thread; the loop does not
                            // stop here and goes on to the next file.
                            runOnUiThread(() -> {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                finish();
                            });
                        }

                    }
                }
            } catch (OutOfMemoryError e) {
                // The catch sits outside the loop, so one allocation failure stops all remaining
                // files, while thumbnails already added stay in the list.
                runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), "Insufficient memory to load images", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Attaching the adapter only here means the grid first appears with the list already
            // filled.
            rv_bg.setAdapter(backgroundAdapter);
            dialog.dismiss();
        }

        @Override
        public void onChangeTheme(int pos) {
            SharedPrefs.save(context, "bg", pos);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_background);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set only when the whole app left the foreground, not when another of its own screens
        // covers this one.
        if (Share.isApplicationSentToBackground(context)) {
            Share.globalPause = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLoadedAdType = Share.loadGiftAd((Activity) context, is_closed, iv_more_app, iv_blast,
                (view, nameFeature) -> is_closed = Share.performGiftClick((Activity) context, nameFeature));

        // The lock screen opens only when both a background pause happened and at least one of the
        // pin, pattern or finger_print keys is saved.
        if (Share.globalPause && (SharedPrefs.contain(context, "pin") || SharedPrefs.contain(context, "pattern") || SharedPrefs.contain(context, "finger_print"))) {
            Share.globalPause = false;
            // Any saved lock value other than pin or pattern falls through to the fingerprint
            // screen.
            if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(context, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
            } else if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(context, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
            } else {
                FingerPrintActivity.forWhat = "unLock";
                // A fingerprint screen that is still open is finished first, so the new one starts
                // fresh in unlock mode.
                if (FingerPrintActivity.activity != null) {
                    FingerPrintActivity.activity.finish();
                }
                startActivity(new Intent(context, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        } else {
            // The flag is cleared on both branches, so each background trip triggers the lock at
            // most once.
            Share.globalPause = false;
            applyColor();
        }
    }

    private void applyColor() {
        // An empty colour list is refilled first so the lookup below has entries to index.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }

        // The saved theme_number is used as an index and must be within the size of Share.colors.
        int color = Share.colors.get(SharedPrefs.getInt(context, "theme_number"));

        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        toolbar.setBackgroundColor(color);
    }

    @Override
    public void iOnLoad() {

    }

    @Override
    public void iOnFailed() {

    }

    private void loadInterstialAd() {
    }

    @Override
    public void iOnClosed() {
        // Closing the interstitial also closes this screen.
        finish();
    }
}
