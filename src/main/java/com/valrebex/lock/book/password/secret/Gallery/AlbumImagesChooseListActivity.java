/*
 * Lets the user review the images chosen from one album and confirm them. A three-column grid
 * (AlbumImagesAdapter) and a horizontal strip (AlbumImagesChooseListAdapter) both work from the
 * shared Share.selected_image_list. A grid tap refreshes the count and rebuilds the strip, and a
 * strip's minus button removes an image after a yes/no dialog. The done button accepts between 1
 * and Share.SUB_FRAME_NO images, then runs getEffectedBitmap, which writes each chosen image as a
 * new JPEG off the main thread and swaps the shared list to the new paths before this screen
 * finishes.
 */
package com.valrebex.lock.book.password.secret.Gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.BaseActivity;
import com.valrebex.lock.book.password.secret.interfaces.InterstialAdHelper;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The activity is also the InterstialAdHelper passed to MainApplication.loadFBInterstitial from
 * the done button, so the ad callbacks arrive in iOnClosed, iOnLoad and iOnFailed below.
 */
public class AlbumImagesChooseListActivity extends BaseActivity implements InterstialAdHelper {

    private LinearLayout ll_multiple_selected_list;
    private AlbumImagesAdapter albumAdapter;
    private RecyclerView rcv_album_images;
    private RecyclerView rcv_selectedimages;
    private TextView tv_title;
    private TextView tv_count;
    private GridLayoutManager layoutManager;
    private LinearLayoutManager linearLayoutManager;
    private String TAG = AlbumImagesChooseListActivity.class.getSimpleName();
    private Set<String> set = new HashSet<>();
    /**
     * Holds the selection as it stood when initView ran, and is handed to the grid adapter; later
     * changes to Share.selected_image_list are not mirrored here.
     */
    private ArrayList<String> selected_image_list;
    private ImageView iv_back;
    private ImageView iv_done;
    private SharedPreferences shared;
    /**
     * Static reference set in onCreate; theme lookups, the progress dialog, the media scan and the
     * interstitial load all read it.
     */
    public static Activity activity;
    RelativeLayout toolbarLayout;
    LinearLayout testLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AlbumImagesChooseListAdapter selected_image_adapter;
    private boolean is_closed = true;
    private ImageView iv_more_app;
    private ImageView iv_blast;
    private String mLoadedAdType = "";

    public AlbumImagesChooseListActivity() {
        selected_image_list = new ArrayList<>();
    }

    private void initView() {
        try {
            Log.e("puja", "initView: e msg stat -->");
            toolbarLayout = (RelativeLayout) findViewById(R.id.rl_toolbar);
            toolbarLayout.setBackgroundColor(Share.themeBackgroundColor(activity));

            rcv_album_images = findViewById(R.id.rcv_album_images);

            tv_count =  findViewById(R.id.tv_count);

            layoutManager = new GridLayoutManager(this, 3);
            rcv_album_images.setLayoutManager(layoutManager);

            rcv_selectedimages = findViewById(R.id.rcv_selectedimages);
            linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            rcv_selectedimages.setLayoutManager(linearLayoutManager);

            // Cleared first so that running initView again does not append a second copy of the
            // selection.
            selected_image_list.clear();
            selected_image_list.addAll(Share.selected_image_list);

            Log.e(TAG, "onClick: selected_image_list.size()-->" + selected_image_list.size());
            // The grid callback only refreshes the count and the strip from
            // Share.selected_image_list; any change to that list for the tapped item happens
            // inside AlbumImagesAdapter.
            albumAdapter = new AlbumImagesAdapter(this, selected_image_list, Share.selected_folder_album_image, new AlbumImagesAdapter
                    .OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    tv_count.setText("Selected Images : " + Share.selected_image_list.size());

                    // A new strip adapter replaces the field on each grid tap, so the dialog below
                    // calls notifyDataSetChanged on the adapter that is currently attached.
                    selected_image_adapter = new AlbumImagesChooseListAdapter(AlbumImagesChooseListActivity.this
                            , Share.selected_image_list, new AlbumImagesChooseListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            if (view.getId() == R.id.iv_minus) {
                                new AlertDialog.Builder(AlbumImagesChooseListActivity.this, Share.themeChange(activity))
                                        .setMessage("" + getResources().getString(R.string.are_you_sure_want_delete_image))
                                        .setPositiveButton("" + getResources().getString(R.string.yes), new
                                                DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // Removes by the position the strip reported; for
                                                        // example, removing position 1 from [a, b, c] leaves
                                                        // [a, c] and the count text changes from 3 to 2. The
                                                        // strip adapter holds this same list, so notifying
                                                        // it is enough to redraw.
                                                        Share.selected_image_list.remove(position);
                                                        tv_count.setText("Selected Images : " + Share.selected_image_list.size());
                                                        selected_image_adapter.notifyDataSetChanged();
                                                    }
                                                })
                                        .setNegativeButton("" + getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {


                                            }
                                        }).show();

                            }
                        }
                    });

                    rcv_selectedimages.setAdapter(selected_image_adapter);
                }
            });
            rcv_album_images.setAdapter(albumAdapter);

            // Attached before any grid tap, so a selection already present when the screen opens
            // shows in the strip straight away.
            selected_image_adapter = new AlbumImagesChooseListAdapter(this, Share.selected_image_list, new AlbumImagesChooseListAdapter
                    .OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (view.getId() == R.id.iv_minus) {
                        new AlertDialog.Builder(AlbumImagesChooseListActivity.this, Share.themeChange(activity))
                                .setMessage("" + getResources().getString(R.string.are_you_sure_want_delete_image))
                                .setPositiveButton("" + getResources().getString(R.string.yes), new DialogInterface
                                        .OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        Share.selected_image_list.remove(position);
                                        tv_count.setText("Selected Images : " + Share.selected_image_list.size());
                                        selected_image_adapter.notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton("" + getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                }).show();

                    }
                }

            });
            if (rcv_selectedimages != null)
                rcv_selectedimages.setAdapter(selected_image_adapter);

            Log.e("puja", "initView: e msg last-->");
        } catch (Exception e) {
            Log.e("puja", "initView: e msg-->"+e.getMessage());
        }
    }

    /**
     * Sets the title from the "album_name" intent extra and wires the back and done buttons.
     */
    private void initToolBar() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        Bundle bundle = getIntent().getExtras();
        String album_name = bundle.getString("album_name");
        tv_title.setText(album_name);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_done = (ImageView) findViewById(R.id.iv_done);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    {
                        // Valid counts run from 1 to Share.SUB_FRAME_NO inclusive; for example,
                        // with a limit of 5, a count of 0 gives the minimum toast, 6 gives the
                        // maximum toast, and 3 proceeds.
                        if (Share.selected_image_list.size() <= Share.SUB_FRAME_NO) {
                            if (Share.selected_image_list.size() == 0) {

                                Toast.makeText(AlbumImagesChooseListActivity.this, "Minimum 1 images must be selected", Toast.LENGTH_SHORT).show();
                            } else {
                                // The copy task starts only while GalleryActivity's static
                                // reference is set; the task itself finishes this screen when it
                                // is done.
                                if (GalleryActivity.getPhotoActivity() != null) {
                                    Share.isFromGallery = true;
                                    new getEffectedBitmap().execute();
                                }
                                // Closes the picker screen so that both screens are gone once the
                                // copy finishes.
                                if(GalleryActivity.activity != null)
                                    GalleryActivity.activity.finish();

                                Share.isInertialShow = true;

                                // Because this activity is passed as the helper, closing the ad
                                // leads to iOnClosed and then nextActivity.
                                MainApplication.loadFBInterstitial(AlbumImagesChooseListActivity.activity, null, false, AlbumImagesChooseListActivity.this);

                            }
                        } else {
                            Toast.makeText(AlbumImagesChooseListActivity.this, "Maximum " +
                                    Share.SUB_FRAME_NO + " images must be selected", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // tv_count is null here if initView threw before assigning it, so it is looked up again
        // before the count is written.
        if (tv_count == null)
            tv_count = (TextView) findViewById(R.id.tv_count);

        tv_count.setText("Selected Images : " + Share.selected_image_list.size());

    }

    @Override
    public void iOnClosed() {
        Log.e(TAG, "iOnClosed: album close -->");
        // Runs whenever the interstitial reports that it has closed.
        nextActivity();
    }

    @Override
    public void iOnLoad() {

    }

    @Override
    public void iOnFailed() {

    }

    /**
     * Does not start another screen; it only sets Share.isFromEditorBGImages when the launching
     * intent carried a "from" extra.
     */
    private void nextActivity() {

        if (getIntent().hasExtra("from")) {
            Share.isFromEditorBGImages = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_images);

        activity = this;

        // Everything after inflating the layout runs only when Share.RestartApp returns true;
        // otherwise the views are left unwired.
        if (Share.RestartApp(activity)) {
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setStatusBarColor(Share.themeBackgroundColor(activity));
            }
            // initView runs first so that the count view and the strip exist; initToolBar then
            // sets the title, the buttons and the starting count text.
            initView();
            initToolBar();
            System.gc();
            Runtime.getRuntime().gc();
            testLayout = findViewById(R.id.ll_test);
            testLayout.setBackgroundColor(Share.themeBackgroundColor(activity));

        }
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
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.e(TAG, "onUserLeaveHint:");
    }

    /**
     * Copies every chosen image into a new JPEG in the background, showing a progress dialog
     * meanwhile, then finishes the screen.
     */
    public class getEffectedBitmap extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute; the null check there covers the
         * case where it was never shown or has already been closed.
         */
        Dialog progressDialog;
        // The destination paths, handed to the shared list on the main thread in onPostExecute.
        ArrayList<String> saved = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // The dialog is shown only while the activity is not finishing, which avoids showing a
            // window on a screen that is closing.
            progressDialog = Share.showProgress(activity, "Loading...");

            if (!activity.isFinishing())
                progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Log.e(TAG, "doInBackground: e --->" + Share.selected_image_list.size());
            // Work from a snapshot; the shared list, which the visible strip shows, is refilled
            // with destination paths in onPostExecute. Example: 3 sources in give 3 UUID paths
            // out, minus any images that failed to decode or to be written.
            ArrayList<String> mList = new ArrayList<>();
            mList.addAll(Share.selected_image_list);
            try {

                if (mList.size() != 0) {
                    for (int i = 0; i < mList.size(); i++) {
                        Log.e(TAG, "doInBackground: ein   12  =>>" + mList.size());
                        // A source that Share.ScaleBitmapFile cannot turn into a bitmap is
                        // skipped, and nothing is added to saved for it.
                        Bitmap bitmap = Share.ScaleBitmapFile(new File(mList.get(i)));

                        if (bitmap != null) {
                            String mSavedPath = "";
                            File directory = AlbumImagesChooseListActivity.this.getDir("imageDir", Context.MODE_PRIVATE);

                            File path = null;


                            try {
                                // The folder that the JPEG below is written into.
                                path = new File(MainApplication.imageSavedPath);
                            } catch (NullPointerException e) {
                                // new File(null) throws NullPointerException, so this fallback
                                // folder is used only when MainApplication.imageSavedPath is null.
                                path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.DiaryWithLock/.images/");
                            }
                            // mkdirs creates any missing parent folders; its result is not
                            // checked, so a failure shows up later when the stream is opened.
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            // A random UUID gives every copy its own name, so picking the same
                            // source twice still yields two separate files, each named
                            // "<uuid>.jpg".
                            String mName = UUID.randomUUID().toString();
                            mSavedPath = MainApplication.imageSavedPath + mName + ".jpg";

                            File destFile = new File(mSavedPath);
                            // Removes any file already at the destination before a new stream is
                            // opened on it.
                            if (destFile.exists())
                                destFile.delete();
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(destFile);
                                // Writes the bitmap as JPEG at quality 80 of 100.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                out.close();
                                // Recorded only once written, so a failed open or compress leaves
                                // no path to a missing file.
                                saved.add(mSavedPath);



                                // Asks the media scanner to index the new file; both callbacks are
                                // left empty, so nothing waits for the scan to finish.
                                MediaScannerConnection.scanFile(activity,
                                        new String[]{destFile.getAbsolutePath()}, null,
                                        new MediaScannerConnection.MediaScannerConnectionClient() {
                                            public void onMediaScannerConnected() {
                                            }

                                            public void onScanCompleted(String path, Uri uri) {
                                            }
                                        });

                            } catch (Exception e) {
                                e.printStackTrace();


                            } finally {

                                // Closes the stream when compress threw before the close in the
                                // try; on the normal path this runs a second time on a stream that
                                // is already closed.
                                try {
                                    if (out != null) {
                                        out.flush();
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Frees the bitmap's pixel memory before the next image is decoded, so
                            // only one full bitmap is held at a time.
                            bitmap.recycle();
                            if (!bitmap.isRecycled())
                                bitmap.recycle();
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "doInBackground: e" + e.getMessage());
            }

            Log.e(TAG, "doInBackground: e1");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e(TAG, "onPostExecute: dissmiss");
            // Replaces the shared selection on the main thread, where the strip reads it. If every
            // image failed, the list ends up empty.
            Share.selected_image_list.clear();
            Share.selected_image_list.addAll(saved);
            if (selected_image_adapter != null)
                selected_image_adapter.notifyDataSetChanged();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            {
                // Closes the screen after the copy, whether or not any image succeeded.
                AlbumImagesChooseListActivity.this.finish();
            }
        }
    }
}
