/*
 * Lists the folders that hold audio files known to the media store, for the user to pick from.
 * onCreate binds the views, applies the saved theme color, clears the static allAudioFiles and
 * starts GetAllAudioFiles. That task collects every audio path off the main thread, reduces the
 * paths to distinct parent folders and, after a 1.2 s pause, hands them to SelectAudioAdapter.
 * forWhat records whether the list shows folders or music; pressing back in music mode rebuilds
 * the folder list from allAudioFiles instead of leaving. onResume sends the user to the configured
 * lock screen after a pause.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.SelectAudioAdapter;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.io.File;
import java.util.ArrayList;

public class AddAudioActivity extends AppCompatActivity {

    private Context mContext = this;
    private ConstraintLayout mToolbar;
    private RecyclerView mRvList;
    private ImageView mIvBack;
    public TextView mTvNoAudio;
    public TextView mTvTitle;
    private ProgressDialog progressDialog;
    /**
     * Theme color set by applyColor and passed on to the adapter.
     */
    private int color;
    private static final String TAG = "SelectAudioAdapter";
    private SelectAudioAdapter selectAudioAdapter;


    private void applyColor() {
        // The saved theme_number indexes Share.colors. The status bar is tinted only on API 21 and
        // later, while the toolbar and the empty-state text are always tinted. Must run after
        // findIDs, which binds those views.
        color = Share.colors.get(SharedPrefs.getInt(mContext, "theme_number"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        mToolbar.setBackgroundColor(color);
        mTvNoAudio.setTextColor(color);
    }

    private void findIDs() {
        mToolbar = findViewById(R.id.mToolbar);
        mRvList = findViewById(R.id.rv_list);
        mIvBack = findViewById(R.id.iv_back);
        mTvNoAudio = findViewById(R.id.tv_no_audio);
        mTvTitle = findViewById(R.id.tv_title);
    }

    /**
     * In this code it is either "folders" or "music": onBackPressed compares it against "music",
     * and changeForWhat is its public setter.
     */
    public String forWhat = "";

    public void changeForWhat(String str) {
        forWhat = str;
    }


    /**
     * Holds the activity implicitly; if the activity is destroyed before the 1.2 s delayed post
     * runs, onDestroy has already dismissed the dialog and the post's dismiss does nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetAllAudioFiles extends AsyncTask<Void, Void, ArrayList<String>> {
        // This load's files, handed to the shared allAudioFiles on the main thread.
        private final ArrayList<String> files = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user waits until the delayed post below dismisses it.
            progressDialog = new ProgressDialog(mContext, Share.themeChange(mContext));
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {

            String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME};
            // No selection and no sort order: every audio row in external storage comes back, in
            // the provider's default order.
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                try {
                    // On an empty cursor moveToFirst is false and getString throws; the catch
                    // swallows it, and the cursor is still closed below.
                    cursor.moveToFirst();
                    do {
                        Log.e(TAG, "doInBackground: =>> " + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                        files.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    cursor.close();
                }
            }

            ArrayList<String> audioFolders = new ArrayList<>();
            audioFolders.clear();
            // Keeps each parent directory once, in first-seen order. For example, /m/a.mp3 and
            // /m/b.mp3 give just /m.
            for (int i = 0; i < files.size(); i++) {
                if (!audioFolders.contains(new File(files.get(i)).getParent())) {
                    audioFolders.add(new File(files.get(i)).getParent());
                }
            }

            return audioFolders;
        }

        @Override
        protected void onPostExecute(ArrayList<String> folders) {
            super.onPostExecute(folders);
            // Copied into the static list on the main thread before the delay, so onBackPressed
            // can rebuild the folder list even while the dialog is still up.
            allAudioFiles.clear();
            allAudioFiles.addAll(files);

            // The 1.2 s delay keeps the spinner up that long after loading ends. The adapter does
            // not exist until this runnable runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();

                    if (folders.size() == 0) {
                        mTvNoAudio.setVisibility(View.VISIBLE);
                        mRvList.setVisibility(View.GONE);
                    } else {
                        mTvNoAudio.setVisibility(View.GONE);
                        mRvList.setVisibility(View.VISIBLE);
                    }

                    // A new adapter is built on every load with the theme color and is then given
                    // the folder list.
                    selectAudioAdapter = new SelectAudioAdapter(mContext, color);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    mRvList.setLayoutManager(layoutManager);
                    mRvList.setNestedScrollingEnabled(false);
                    mRvList.setAdapter(selectAudioAdapter);

                    selectAudioAdapter.updateResult(folders);
                }
            }, 1200);
        }
    }

    /**
     * Static, so it outlives the activity and is shared by all instances; onCreate clears it
     * before each load, each load refills it on the main thread, and onBackPressed rebuilds
     * folders from it.
     */
    public static ArrayList<String> allAudioFiles = new ArrayList<>();

    private void getAudios(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio);

        findIDs();
        applyColor();
        allAudioFiles.clear();
        new GetAllAudioFiles().execute();
        getAudios();

        // Starts in folder mode. The load is asynchronous, so this is set before its results
        // arrive.
        forWhat = "folders";

        mIvBack.setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window when the activity
        // is closed during the load.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101 is handled, and only by logging; a grant does not restart the
        // load.
        switch (requestCode) {
            case 101:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Granted");
                } else {
                    Log.e("Permission", "Denied");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In music mode, back returns to the folder list instead of leaving. It uses the same
        // parent-folder reduction as doInBackground and resets the title.
        if (forWhat.equals("music")) {
            forWhat = "folders";
            ArrayList<String> audioFolders = new ArrayList<>();
            audioFolders.clear();
            for (int i = 0; i < allAudioFiles.size(); i++) {
                if (!audioFolders.contains(new File(allAudioFiles.get(i)).getParent())) {
                    audioFolders.add(new File(allAudioFiles.get(i)).getParent());
                }
            }

            // selectAudioAdapter is created only in the delayed post, so this path needs a
            // completed load.
            selectAudioAdapter.updateResult(audioFolders);
            mTvTitle.setText(getResources().getString(R.string.choose_audio));
        } else {
            super.onBackPressed();
            finish();
            // These gc calls only ask the runtime to collect; they do not force a collection.
            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relocks only when globalPause is set and at least one of pin, pattern or finger_print is
        // stored. The flag is cleared on both paths, so one pause leads to at most one lock
        // screen.
        if (Share.globalPause &&
                (SharedPrefs.contain(mContext, "pin")
                        || SharedPrefs.contain(mContext, "pattern")
                        || SharedPrefs.contain(mContext, "finger_print"))) {
            Share.globalPause = false;
            // The stored lock type picks the screen: "pin" or "pattern", compared
            // case-insensitively, and any other value falls through to fingerprint.
            if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(mContext, PinActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", ""));
            } else if (SharedPrefs.getString(mContext, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(mContext, PatternActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("remove", "").putExtra("from", ""));
            } else {
                FingerPrintActivity.forWhat = "unLock";
                // A fingerprint screen still held in the static field is finished before a new one
                // is started.
                if (FingerPrintActivity.activity != null)
                    FingerPrintActivity.activity.finish();
                startActivity(new Intent(mContext, FingerPrintActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        } else {
            Share.globalPause = false;
        }
    }

    /**
     * Reapplies the fall-down layout animation and rebinds all rows. getAdapter must be non-null,
     * so call this only after the delayed post has set the adapter.
     */
    public void runLayoutAnimation() {
        final Context context = mRvList.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        mRvList.setLayoutAnimation(controller);
        mRvList.getAdapter().notifyDataSetChanged();
        mRvList.scheduleLayoutAnimation();
    }
}
