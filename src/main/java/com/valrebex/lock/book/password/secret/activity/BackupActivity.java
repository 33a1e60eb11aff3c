/*
 * Backs the backup screen. onCreate inflates the layout, binds the backup, restore and auto-sync
 * views and loads a banner ad, and the back icon sets Share.isDestroy and closes the screen.
 * insertIntoDatabase merges a list of diaries into the local database for one account, deciding
 * per diary id whether to delete, insert or update. The static id and URL lists for app and trash
 * content are public static, so their contents outlive this activity and other classes can reach
 * them.
 */
package com.valrebex.lock.book.password.secret.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.helper.DriveServiceHelper;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class BackupActivity extends AppCompatActivity {
    private static final String TAG = "BackupActivity";
    private static final int REQUEST_ACCOUNT_PICKER = 834;
    private static final int RESULT = 159;
    /**
     * Ids and URLs of diaries, images and audio, kept separately for app content and trash
     * content.
     */
    public static ArrayList<Long> allAppDiaryID = new ArrayList<>();
    public static ArrayList<String> allAppImagesURL = new ArrayList<>();
    public static ArrayList<String> allAppAudioURL = new ArrayList<>();
    public static ArrayList<Long> allTrashDiaryID = new ArrayList<>();
    public static ArrayList<String> allTrashImagesURL = new ArrayList<>();
    public static ArrayList<String> allTrashAudioURL = new ArrayList<>();
    private final int REQUEST_CODE_SIGN_IN = 1;
    private final int REQUEST_CODE_OPEN_DOCUMENT = 2;
    private boolean hasDiaries;
    private String encryptedData;
    private String imagePath;
    private AdView mAdView;
    private ImageView mIvBack, mIvCheck;
    private ConstraintLayout mToolbar;
    private TextView mTvTitle;
    private ConstraintLayout mClBackup;
    private ConstraintLayout mClRestore;
    private TextView mTvBackupTime;
    private ConstraintLayout mClAutoSync;
    private ImageView mIvCloud;
    private Context mContext = BackupActivity.this;
    private ProgressDialog restoreDialog = null;
    private ProgressDialog backupDialog = null;
    private ProgressDialog filesDialog = null;
    private ProgressDialog serverBackupDialog = null;
    private ProgressDialog compressImageDialog = null;
    private ProgressDialog backupInDriveDialog = null;
    private ProgressDialog makeZipDialog = null;
    private ProgressDialog mDialogLoginStartup = null;
    private ProgressDialog restoreDataDialog = null;
    private ArrayList<String> allImageURLForServer = new ArrayList<>();
    private ArrayList<Long> allImageIDForServer = new ArrayList<>();
    private String mEmail = "";
    private boolean backupClick = false;
    private boolean restoreClick = false;
    private ArrayList<String> deleteImageIfInternetDisconnect = new ArrayList<>();
    private DriveServiceHelper mDriveServiceHelper;

    private void findIDs() {
        mTvTitle = findViewById(R.id.tv_title);
        mClBackup = findViewById(R.id.backup_cl_backup);
        mClRestore = findViewById(R.id.backup_cl_restore);
        mClAutoSync = findViewById(R.id.backup_cl_auto_sync);
        mTvBackupTime = findViewById(R.id.backup_tv_backup_time);
        mIvBack = findViewById(R.id.iv_back);
        mIvCheck = findViewById(R.id.iv_check);
        mAdView = findViewById(R.id.adView);
        mToolbar = findViewById(R.id.mToolbar);
        mIvCloud = findViewById(R.id.backup_iv_cloud);

    }

    private void init() {
        findIDs();
        Share.loadAdsBanner((Activity) mContext, mAdView);

        mIvBack.setOnClickListener(v -> {
            Share.isDestroy = true;

            finish();
        });
    }

    /**
     * For each incoming diary, the id decides the path: it is deleted first if listed in
     * allAppDiaryIDs, then inserted with all its photo URLs if missing from allDiaryIDs, or else
     * updated with only the photo URLs not already in allImagesURL.
     */
    public void insertIntoDatabase(ArrayList<Diary> diaryArrayList, String email, String deleteKey, ArrayList<Long> allAppDiaryIDs, ArrayList<Long> allDiaryIDs, ArrayList<String> allImagesURL) {

        for (int diary_index = 0; diary_index < diaryArrayList.size(); diary_index++) {

            // This delete runs before, and independently of, the insert-or-update check. So an id
            // listed in both allAppDiaryIDs and allDiaryIDs is first deleted with deleteKey and
            // then passed to updateBackupDiary.
            if (allAppDiaryIDs.contains(diaryArrayList.get(diary_index).id)) {
                Database.getInstance(mContext).deleteDiaryForever(diaryArrayList.get(diary_index).id, deleteKey);
            }

            if (!allDiaryIDs.contains(diaryArrayList.get(diary_index).id)) {
                // Copies the diary field by field into a new Diary and rebuilds its photos as
                // Photo objects that carry only the url taken from photosURL.
                Diary diary = new Diary();
                diary.id = diaryArrayList.get(diary_index).id;
                diary.date_second = diaryArrayList.get(diary_index).date_second;
                diary.title = diaryArrayList.get(diary_index).title;
                diary.content = diaryArrayList.get(diary_index).content;
                diary.feeling = diaryArrayList.get(diary_index).feeling;
                diary.time = diaryArrayList.get(diary_index).time;
                diary.font = diaryArrayList.get(diary_index).font;
                diary.is_delete = diaryArrayList.get(diary_index).is_delete;
                diary.is_favourite = diaryArrayList.get(diary_index).is_favourite;
                diary.color = diaryArrayList.get(diary_index).color;

                ArrayList<Photo> photoArrayList = new ArrayList<>();
                photoArrayList.clear();
                for (int i = 0; i < diaryArrayList.get(diary_index).photosURL.size(); i++) {
                    Photo photo = new Photo();
                    photo.url = diaryArrayList.get(diary_index).photosURL.get(i);
                    photoArrayList.add(photo);
                }
                diary.photos = photoArrayList;
                Database.getInstance(mContext).insertBackupDiary(diary, email);
            } else {
                // Same copy as the insert branch; only the photo filter and the database call
                // differ.
                Diary diary = new Diary();
                diary.id = diaryArrayList.get(diary_index).id;
                diary.date_second = diaryArrayList.get(diary_index).date_second;
                diary.title = diaryArrayList.get(diary_index).title;
                diary.content = diaryArrayList.get(diary_index).content;
                diary.feeling = diaryArrayList.get(diary_index).feeling;
                diary.time = diaryArrayList.get(diary_index).time;
                diary.font = diaryArrayList.get(diary_index).font;
                diary.is_delete = diaryArrayList.get(diary_index).is_delete;
                diary.is_favourite = diaryArrayList.get(diary_index).is_favourite;
                diary.color = diaryArrayList.get(diary_index).color;

                ArrayList<Photo> photoArrayList = new ArrayList<>();
                photoArrayList.clear();
                for (int i = 0; i < diaryArrayList.get(diary_index).photosURL.size(); i++) {
                    // On update, photos whose URL is already in the given allImagesURL list
                    // are skipped, so only new photo URLs are passed to updateBackupDiary.
                    if (!allImagesURL.contains(diaryArrayList.get(diary_index).photosURL.get(i))) {
                        Photo photo = new Photo();
                        photo.url = diaryArrayList.get(diary_index).photosURL.get(i);
                        photoArrayList.add(photo);
                    }
                }
                diary.photos = photoArrayList;
                Database.getInstance(mContext).updateBackupDiary(diary, email);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backup);

        init();
    }

    @Override
    protected void onDestroy() {
        // Each progress dialog is dismissed only if it was created and is still showing, so no
        // dialog window is left attached when the activity is destroyed.
        if (restoreDialog != null && restoreDialog.isShowing())
            restoreDialog.dismiss();

        if (backupDialog != null && backupDialog.isShowing())
            backupDialog.dismiss();

        if (filesDialog != null && filesDialog.isShowing())
            filesDialog.dismiss();

        if (serverBackupDialog != null && serverBackupDialog.isShowing())
            serverBackupDialog.dismiss();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Sets the shared flag before super.onPause; the other screens read Share.globalPause in
        // onResume to decide whether to show the lock screen.
        if (Share.isApplicationSentToBackground(mContext))
            Share.globalPause = true;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
