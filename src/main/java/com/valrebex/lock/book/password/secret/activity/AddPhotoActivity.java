/*
 * Lets the user pick a photo album. init binds views, applies the theme colour and starts
 * LoadAlbum, which queries the media store for one image row per album bucket. It builds one map
 * per album into the shared Share.albumList, sorts it by name and shows it in a three-column grid
 * through AlbumAdapter. A RESULT_OK for request code 10 is passed back as RESULT_OK and closes
 * this screen; back and the toolbar back icon return RESULT_CANCELED. onPause and onResume share
 * Share.globalPause with the other screens, so the lock screen appears after the app returns from
 * the background.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.AlbumAdapter;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Function;
import com.valrebex.lock.book.password.secret.utils.MapComparator;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Collections;

public class AddPhotoActivity extends AppCompatActivity {


    private static final String TAG = "AddPhotoActivity";
    /**
     * Running sum of the image counts of every album row that LoadAlbum reads; it starts at 0 and
     * nothing in this class resets it.
     */
    private int totalImages = 0;
    /**
     * Same object as this activity, which is why the casts to Activity below work.
     */
    private Context context = AddPhotoActivity.this;
    /**
     * Progress dialog owned by LoadAlbum: it is created in onPreExecute, cleared in onPostExecute,
     * and dismissed in onDestroy if it is still showing.
     */
    private Dialog dialog = null;
    private Toolbar toolbar;
    private GridView galleryPhotoView;
    private ImageView iv_back, iv_blast, iv_more_app;
    private TextView tv_title, tv_no_image;

    private AdView adView;
    private Boolean is_closed = true;
    private String mLoadedAdType = "";

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        // Only request code 10 with RESULT_OK is handled; the empty intent just signals success to
        // the caller, and any other code or a cancelled result leaves this screen open.
        if (requestCode == 10) {
            if (RESULT_OK == resultCode) {
                Intent returnIntent = new Intent();
                ((Activity) context).setResult(RESULT_OK, returnIntent);
                ((Activity) context).finish();

            }
        }
    }

    @Override
    public void onBackPressed() {

        // Sets Share.isDestroy and reports RESULT_CANCELED, the same as the toolbar back icon set
        // up in init.
        super.onBackPressed();
        Share.isDestroy = true;
        Intent returnIntent = new Intent();
        ((Activity) context).setResult(RESULT_CANCELED, returnIntent);
        ((Activity) context).finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_photo);
        init();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Share.isApplicationSentToBackground(context))
            Share.globalPause = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock screen is shown only when onPause found the app had gone to the background and
        // at least one of pin, pattern or finger_print is stored; the flag is cleared first so the
        // lock is not shown twice.
        if (Share.globalPause && (SharedPrefs.contain(context, "pin") || SharedPrefs.contain(context, "pattern") || SharedPrefs.contain(context, "finger_print"))) {
            Share.globalPause = false;
            if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(context, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
            } else if (SharedPrefs.getString(context, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(context, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
            } else {
                // A fingerprint screen that is still referenced is closed, so the one started next
                // runs in unLock mode.
                FingerPrintActivity.forWhat = "unLock";
                if (FingerPrintActivity.activity != null) {
                    FingerPrintActivity.activity.finish();
                }
                startActivity(new Intent(context, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        } else {
            // No lock is needed, so the flag is cleared and the title text is reloaded.
            Share.globalPause = false;
            changeLang();
        }
    }

    private void changeLang() {
        // Re-reads the title from string resources on every resume that does not lock, so a
        // resource change made while the screen was paused is shown.
        tv_title.setText(getResources().getString(R.string.choose_photo));
    }

    private void loadInterstialAd() {
    }

    private void findIDs() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        galleryPhotoView = (GridView) findViewById(R.id.galleryPhotoView);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        adView = (AdView) findViewById(R.id.adView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_no_image = (TextView) findViewById(R.id.tv_no_image);
    }

    private void init() {
        findIDs();
        // Share.colors is filled on first use; the theme_number preference indexes it for the
        // toolbar, status bar and empty-text colours.
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(context);
        }
        toolbar.setBackgroundColor(Share.colors.get(SharedPrefs.getInt(context, "theme_number")));
        // setStatusBarColor needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Share.colors.get(SharedPrefs.getInt(context, "theme_number")));

        }
        tv_no_image.setTextColor(Share.colors.get(SharedPrefs.getInt(context, "theme_number")));

        Share.loadAdsBanner((Activity) context, adView);

        // Three columns that stretch to fill the grid width.
        galleryPhotoView.setNumColumns(3);
        galleryPhotoView.setColumnWidth(GridView.AUTO_FIT);
        galleryPhotoView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Starts the album load; doInBackground ignores the string argument.
        new LoadAlbum("Loading...").execute("getting");

        iv_back.setOnClickListener(view -> {
            Share.isDestroy = true;
            Intent returnIntent = new Intent();
            ((Activity) context).setResult(RESULT_CANCELED, returnIntent);
            ((Activity) context).finish();
        });
    }

    /**
     * The work is split across threads: onPreExecute and onPostExecute run on the main thread and
     * touch the views and the dialog, while doInBackground only fills Share.albumList.
     */
    public class LoadAlbum extends AsyncTask<String, Void, String> {
        String msg = "";
        public LoadAlbum(String msg) {
            this.msg = msg;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing on the main thread before the background fill keeps rows from an earlier
            // load out of the new list.
            Share.albumList.clear();
            dialog = Share.showProgress(context, msg);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The three columns read from each grouped row below.
                final String[] columns = {MediaStore.Images.Thumbnails.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED};

                // One row per album, grouped by bucket name
                Cursor cursor = null;
                // From Android 10 the media store rejects a GROUP BY inside the selection, so there
                // it takes the grouping as its own query argument. Before that, the selection
                // string closes the WHERE parenthesis itself and adds GROUP BY. Either way the
                // resolver returns one row per bucket name, not one row per image.
                Bundle args = new Bundle();
                args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.Images.Media.DATA + " IS NOT NULL");
                args.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                cursor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, args, null) : context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns,
                        MediaStore.Images.Media.DATA + " IS NOT NULL) GROUP BY (" + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        null,
                        null
                );
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Each row has its own try, so one bad row skips only that album; for
                        // example, a null cover path makes new File throw.
                        try {
                            String imageLocation = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                            String album_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                            String date = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                            // Counts and the cover path come from Function helpers keyed by album
                            // name, not from the grouped row; the row's own DATA path is only
                            // logged.
                            String countPhoto = Function.getCount(context.getApplicationContext(), album_name);
                            // A missing date becomes an empty string before it is passed to
                            // mappingInbox and converToTime.
                            if (date == null) {
                                date = "";
                            }
                            int count_photo = Function.getCountImages(context.getApplicationContext(), album_name);
                            String album_cover = Function.getLastImagePath(context.getApplicationContext(), album_name);

                            totalImages = totalImages + count_photo;
                            Log.e(TAG, "doInBackground : MainActivity albumlist:" + " countPhoto:==>" + countPhoto + "===album:==> " + album_name + "=== path:==>>" + imageLocation + "=== countPhoto:==>" + countPhoto);

                            // An album is added only when its cover file exists and is non-empty
                            // and the running totalImages is non-zero. For example, if the first
                            // two albums each count 0 images they are skipped, and a third album
                            // counting 5 raises the sum to 5 and is added.
                            File check = new File(album_cover);
                            if (check.exists()) {
                                if ((check.length() != 0) && (totalImages != 0))
                                    Share.albumList.add(Function.mappingInbox(album_name, album_cover, date, Function.converToTime(date), countPhoto, count_photo));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                }
                // Sorted ascending by the album_name key after all rows are read. If the query or
                // the sort throws, the exception is logged and the rows added so far are kept.
                Collections.sort(Share.albumList, new MapComparator("album_name", "asc"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute does not use the returned value.
            return "";
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            Log.e(TAG, "onPostExecute: MainActivity totalImages:" + totalImages);
            Log.e(TAG, "onPostExecute: MainActivity albumList:" + Share.albumList.size());
            Log.e(TAG, "onPostExecute: MainActivity albumList:" + Share.albumList);
            // If the activity was destroyed during the load, only the dialog is dismissed and no
            // views are touched; isDestroyed needs API 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                dialog.dismiss();
                return;
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;

            }

            // An empty list shows the no-image message instead of the grid. Otherwise a new
            // AlbumAdapter over the shared list is attached.
            if (Share.albumList.size() == 0) {
                tv_no_image.setVisibility(View.VISIBLE);
                galleryPhotoView.setVisibility(View.GONE);
            } else {
                tv_no_image.setVisibility(View.GONE);
                galleryPhotoView.setVisibility(View.VISIBLE);

                BaseAdapter albumAdapter = new AlbumAdapter(AddPhotoActivity.this, Share.albumList);
                galleryPhotoView.setAdapter(albumAdapter);
                albumAdapter.notifyDataSetChanged();
            }


        }

    }
}
