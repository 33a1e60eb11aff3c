/*
 * Backs up every diary entry as a chain of AsyncTasks, each started from the previous one's
 * onPostExecute. GetBackup serializes the diary and trash tables into JSON, encrypts it and writes
 * it to a text file. CompressOriginalImage copies photos stored outside the app folder into it and
 * rewrites that file, and MakeZip archives the app folder. GetBackupInDrive replaces or creates
 * the remote file through DriveServiceHelper, and UpdateInServer posts the new file id to the
 * app's server. The steps share the photo lists, the progress dialog and the context, which must
 * be the HomeActivity because several steps cast to it. A failed connectivity check between steps,
 * a failed file creation or a rejected server reply runs deleteBackupFilesIfNoInternet, which
 * removes the local files and points copied photos back at their sources.
 */
package com.valrebex.lock.book.password.secret.backuprestore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.HomeActivity;
import com.valrebex.lock.book.password.secret.api.ApiClient;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.helper.DriveServiceHelper;
import com.valrebex.lock.book.password.secret.model.drivebackup.DriveBackupResponse;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.AESUtils;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetBackup extends AsyncTask<Void, Void, Void> {
    /**
     * One entry per photo across both tables, holding the id of the diary that owns it and kept
     * index-aligned with allImageURLForServer, so a diary 7 with two photos adds 7 twice.
     */
    private ArrayList<Long> allImageIDForServer = new ArrayList<>();
    /**
     * Photo paths in the order the diaries are read; CompressOriginalImage replaces entries in
     * place with the paths of its copies.
     */
    private ArrayList<String> allImageURLForServer = new ArrayList<>();
    /**
     * Shared by every step of the chain; whichever step ends the backup dismisses it and sets it
     * to null, and the null checks stop a second dismissal.
     */
    private ProgressDialog backupDialog = null;
    /**
     * Paths of the copies made of images kept outside the app folder. They are deleted when the
     * backup is abandoned, and the photo rows are pointed back at the images they were made from.
     */
    private ArrayList<String> deleteImageIfInternetDisconnect = new ArrayList<>();
    /**
     * Diary id for each copy, at the same index as deleteImageIfInternetDisconnect; the three
     * lists are appended together, so they stay the same length.
     */
    private ArrayList<Long> copiedImageIDs = new ArrayList<>();
    /**
     * The photo path each copy was made from, used to restore the photo row when the backup is
     * abandoned.
     */
    private ArrayList<String> copiedImageURLs = new ArrayList<>();
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Set by doInBackground; false when both tables are empty, which stops the chain once the
     * progress dialog is dismissed.
     */
    private boolean hasDiaries;
    /**
     * Path chosen for the profile image when none exists yet, also stored in preferences under
     * profile_image_path.
     */
    private String imagePath;
    private Context mContext;
    /**
     * Encrypted JSON of both tables, which makeTextFile writes to disk.
     */
    private String encryptedData;
    /**
     * Base name of the encrypted text file, kept under dataSavedPath as EncryptData.txt.
     */
    private String fileName = "EncryptData";

    /**
     * The context is cast to Activity and HomeActivity in several steps, so it must be a
     * HomeActivity; the helper is used only by GetBackupInDrive.
     */
    public GetBackup(Context context, DriveServiceHelper mDriveServiceHelper) {
        this.mContext = context;
        this.mDriveServiceHelper = mDriveServiceHelper;
    }

    /**
     * Runs on the UI thread before the work starts. Any dialog still held from an earlier run is
     * dismissed so only one progress dialog shows, and MainApplication.createDir is called before
     * the background step writes files.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.backupDialog != null) {
            this.backupDialog.dismiss();
            this.backupDialog = null;
        }
        this.backupDialog = Share.showProgressDialog(this.mContext, this.mContext.getResources().getString(R.string.backuing_up_your_files), false);
        this.backupDialog.show();
        MainApplication.getInstance().createDir();
    }

    /**
     * Builds {"data":[{"app_diaries":[...]},{"trash_diaries":[...]}]}, with each diary's photos
     * and audios as arrays of path strings, then encrypts it and writes the text file. The lists
     * are cleared first because CompressOriginalImage calls this method again after copying
     * photos, and that second pass must not append to the first.
     */
    @Override
    protected Void doInBackground(Void... params) {
        this.allImageURLForServer.clear();
        this.allImageIDForServer.clear();
        ArrayList<Diary> allDiarys = Database.getInstance(this.mContext).getAllDiarys("tbl_Diary");
        ArrayList<Diary> trashDiarys = Database.getInstance(this.mContext).getAllDiarys("tbl_Trash");
        JSONArray diaryArray = new JSONArray();
        JSONArray trashArray = new JSONArray();
        // Trash rows are backed up too, so a user whose only entries are in the trash still gets a
        // backup.
        if (allDiarys.size() > 0 || trashDiarys.size() > 0) {
            for (int i = 0; i < allDiarys.size(); i++) {
                Diary diary = allDiarys.get(i);
                JSONObject diaryObject = new JSONObject();
                // A JSONException while filling one diary skips only that diary; the loop goes on
                // with the rest.
                try {
                    diaryObject.put("id", diary.id);
                    diaryObject.put("date_second", diary.date_second);
                    diaryObject.put("title", diary.title);
                    diaryObject.put("content", diary.content);
                    diaryObject.put("feeling", diary.feeling);
                    diaryObject.put("time_second", diary.time);
                    diaryObject.put("font", diary.font);
                    diaryObject.put("is_delete", diary.is_delete);
                    diaryObject.put("is_favourite", diary.is_favourite);
                    diaryObject.put("color", diary.color);
                    JSONArray photoArray = new JSONArray();
                    // Each photo adds one path and the owning diary id, so the two lists grow in
                    // step; audio paths go into the JSON only and are never copied.
                    for (int j = 0; j < diary.photos.size(); j++) {
                        this.allImageURLForServer.add(diary.photos.get(j).url);
                        this.allImageIDForServer.add(Long.valueOf(diary.id));
                        photoArray.put(diary.photos.get(j).url);
                    }
                    diaryObject.put("photos", photoArray);
                    JSONArray audioArray = new JSONArray();
                    for (int j = 0; j < diary.audios.size(); j++) {
                        audioArray.put(diary.audios.get(j).url);
                    }
                    diaryObject.put("audios", audioArray);
                    diaryArray.put(diaryObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject diariesObject = new JSONObject();
            try {
                diariesObject.put("app_diaries", diaryArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < trashDiarys.size(); i++) {
                Diary trashDiary = trashDiarys.get(i);
                JSONObject trashObject = new JSONObject();
                try {
                    trashObject.put("id", trashDiary.id);
                    trashObject.put("date_second", trashDiary.date_second);
                    trashObject.put("title", trashDiary.title);
                    trashObject.put("content", trashDiary.content);
                    trashObject.put("feeling", trashDiary.feeling);
                    trashObject.put("time_second", trashDiary.time);
                    trashObject.put("font", trashDiary.font);
                    trashObject.put("is_delete", trashDiary.is_delete);
                    trashObject.put("is_favourite", trashDiary.is_favourite);
                    trashObject.put("color", trashDiary.color);
                    JSONArray trashPhotoArray = new JSONArray();
                    for (int j = 0; j < trashDiary.photos.size(); j++) {
                        // Trash photos join the same lists, so photos outside the app folder are
                        // copied for trashed entries as well.
                        this.allImageURLForServer.add(trashDiary.photos.get(j).url);
                        this.allImageIDForServer.add(Long.valueOf(trashDiary.id));
                        trashPhotoArray.put(trashDiary.photos.get(j).url);
                    }
                    trashObject.put("photos", trashPhotoArray);
                    JSONArray trashAudioArray = new JSONArray();
                    for (int j = 0; j < trashDiary.audios.size(); j++) {
                        trashAudioArray.put(trashDiary.audios.get(j).url);
                    }
                    trashObject.put("audios", trashAudioArray);
                    trashArray.put(trashObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject trashDiariesObject = new JSONObject();
            try {
                trashDiariesObject.put("trash_diaries", trashArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray dataArray = new JSONArray();
            dataArray.put(diariesObject);
            dataArray.put(trashDiariesObject);
            JSONObject rootObject = new JSONObject();
            try {
                rootObject.put("data", dataArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If encryption throws, encryptedData keeps whatever it held before, null on a first
            // run, and makeTextFile writes that value.
            try {
                this.encryptedData = AESUtils.encrypt(rootObject.toString());
                allDiarys.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Writes the file, then makes sure a profile image exists, which UpdateInServer
            // uploads for a user with no user id.
            makeTextFile(this.encryptedData);
            checkForProfileForNewUser();
            this.hasDiaries = true;
            return null;
        }
        // Reached only when both tables are empty. The toast goes through runOnUiThread because
        // this runs on the worker thread, and hasDiaries false makes onPostExecute just dismiss
        // the dialog.
        this.hasDiaries = false;
        ((HomeActivity) this.mContext).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(GetBackup.this.mContext.getApplicationContext(), GetBackup.this.mContext.getResources().getString(R.string.no_diary_to_backup), Toast.LENGTH_SHORT).show();
            }
        });
        return null;
    }

    /**
     * Runs on the UI thread. Both connectivity checks must pass; otherwise the backup is abandoned
     * and an alert shown. With diaries, the photo-copy step starts next.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (NetworkManager.isInternetConnected(this.mContext) && NetworkManager.hasInternetConnected((Activity) this.mContext)) {
            if (this.hasDiaries) {
                new CompressOriginalImage().execute();
            } else if (this.backupDialog != null) {
                this.backupDialog.dismiss();
                this.backupDialog = null;
            }
        } else {
            deleteBackupFilesIfNoInternet();
            noInternetDialog();
        }
    }

    /**
     * Reads only the image size first, then decodes with the largest power-of-two sample size that
     * keeps both halved sides at 75 px or more. For 4000 x 3000 the size goes 1, 2, 4, 8, 16, 32
     * and stops because 4000/32/2 is 62, so a 125 x 93 bitmap comes back. Any exception, or a file
     * that cannot be decoded, yields null.
     */
    private Bitmap ScaleBitmapFile(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;
            FileInputStream fileInputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();
            int sampleSize = 1;
            // Double the sample size while both halved sides stay at least 75 px
            while (options.outWidth / sampleSize / 2 >= 75 && options.outHeight / sampleSize / 2 >= 75) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = sampleSize;
            FileInputStream fileInputStream2 = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream2, null, options2);
            fileInputStream2.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs only when the stored profile_image_path names no existing file. It picks a fresh random
     * .jpg path under imageSavedPath/.profile, saves it first, then copies the bytes from the URL
     * stored under photo_email. A malformed URL or a failed open leaves inputStream null, and the
     * FileOutputStream still creates an empty file at the saved path, so UpdateInServer has a file
     * to attach.
     */
    private void checkForProfileForNewUser() {
        if (!new File(SharedPrefs.getString(this.mContext, "profile_image_path")).exists()) {
            File file = new File(MainApplication.imageSavedPath + ".profile");
            if (!file.exists()) {
                file.mkdir();
            }
            this.imagePath = MainApplication.imageSavedPath + ".profile/" + UUID.randomUUID().toString() + ".jpg";
            SharedPrefs.save(this.mContext, "profile_image_path", this.imagePath);
            URL url = null;
            try {
                url = new URL(SharedPrefs.getString(this.mContext, "photo_email"));
            } catch (MalformedURLException ignored) {
            }
            InputStream inputStream = null;
            if (url != null) {
                try {
                    inputStream = url.openStream();
                } catch (IOException ignored) {
                }
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(this.imagePath)) {
                byte[] buffer = new byte[2024];
                if (inputStream != null) {
                    while (true) {
                        int read = inputStream.read(buffer, 0, 2024);
                        if (read < 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                }
            } catch (FileNotFoundException ignored) {
            } catch (IOException ignored) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Recursively adds every file under folder. basePathLength is the length of the root's parent
     * path, so entry names keep the root folder name. Example: parent "/sdcard" (7 chars) turns
     * "/sdcard/.DiaryWithLock/a.jpg" into "/.DiaryWithLock/a.jpg".
     */
    private void zipSubFolder(ZipOutputStream zipOutputStream, File folder, int basePathLength) throws IOException {
        byte[] buffer = new byte[2048];
        // Directories add no entry of their own, so an empty folder leaves nothing in the archive;
        // each file becomes its own entry, copied in 2048-byte chunks and keeping its modification
        // time.
        for (File child : folder.listFiles()) {
            if (child.isDirectory()) {
                zipSubFolder(zipOutputStream, child, basePathLength);
            } else {
                String path = child.getPath();
                String entryName = path.substring(basePathLength);
                FileInputStream fileInputStream = new FileInputStream(path);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);
                ZipEntry zipEntry = new ZipEntry(entryName);
                zipEntry.setTime(child.lastModified());
                zipOutputStream.putNextEntry(zipEntry);
                while (true) {
                    int read = bufferedInputStream.read(buffer, 0, 2048);
                    if (read != -1) {
                        zipOutputStream.write(buffer, 0, read);
                    } else {
                        bufferedInputStream.close();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Archives sourcePath into a new file at zipPath, overwriting any earlier one. A plain file
     * becomes one entry named by its last path component; a folder goes through zipSubFolder with
     * its parent's path length, so entry names start with the folder name. Exceptions are only
     * printed, and the caller is not told.
     */
    private void zipFileAtPath(String sourcePath, String zipPath) {
        File file = new File(sourcePath);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            if (!file.isDirectory()) {
                byte[] buffer = new byte[2048];
                FileInputStream fileInputStream = new FileInputStream(sourcePath);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);
                ZipEntry zipEntry = new ZipEntry(getLastPathComponent(sourcePath));
                zipEntry.setTime(file.lastModified());
                zipOutputStream.putNextEntry(zipEntry);
                while (true) {
                    int read = bufferedInputStream.read(buffer, 0, 2048);
                    if (read == -1) {
                        break;
                    }
                    zipOutputStream.write(buffer, 0, read);
                }
            } else {
                zipSubFolder(zipOutputStream, file, file.getParent().length());
            }
            // Closing the zip stream writes the archive's central directory and flushes the
            // buffered file stream; the archive cannot be read without it.
            zipOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on slashes and returns the last piece: a/b/c.txt gives c.txt, and a path made only of
     * slashes splits to an empty array, giving an empty string.
     */
    private String getLastPathComponent(String path) {
        String[] split = path.split("/");
        if (split.length == 0) {
            return "";
        }
        return split[split.length - 1];
    }

    /**
     * Abandons a backup. It deletes the zip and the text file, deletes each photo copy, and calls
     * updateNewImagePath with the copy's diary id, the copy path and the source path. It then
     * dismisses the dialog. Besides a lost connection, it also runs when creating the remote file
     * fails or the server rejects the backup.
     */
    private void deleteBackupFilesIfNoInternet() {
        File zipFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DiaryWithLockZip.zip");
        if (zipFile.exists()) {
            zipFile.delete();
        }
        for (int i = 0; i < this.deleteImageIfInternetDisconnect.size(); i++) {
            File copiedImage = new File(this.deleteImageIfInternetDisconnect.get(i));
            if (copiedImage.exists()) {
                copiedImage.delete();
            }
            // Relies on the three lists having equal length, which holds because
            // CompressOriginalImage appends to all three together.
            Database.getInstance(this.mContext).updateNewImagePath(this.copiedImageIDs.get(i), this.deleteImageIfInternetDisconnect.get(i), this.copiedImageURLs.get(i));
        }
        File textFile = new File(MainApplication.dataSavedPath + "/" + this.fileName + ".txt");
        if (textFile.exists()) {
            textFile.delete();
        }
        if (this.backupDialog != null) {
            this.backupDialog.dismiss();
            this.backupDialog = null;
        }
    }

    /**
     * Saves the file name to preferences under text_file_name, deletes any earlier file of that
     * name so the text is written fresh, and creates the folder if it is missing.
     */
    private void makeTextFile(String text) {
        SharedPrefs.save(this.mContext, "text_file_name", this.fileName + ".txt");
        File textFile = new File(MainApplication.dataSavedPath + "/" + this.fileName + ".txt");
        if (textFile.exists()) {
            textFile.delete();
        }
        try {
            File folder = new File(MainApplication.dataSavedPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            FileWriter fileWriter = new FileWriter(new File(folder, "/" + this.fileName + ".txt"));
            fileWriter.append(text);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain alert whose OK button only closes it; each caller pairs it with
     * deleteBackupFilesIfNoInternet.
     */
    private void noInternetDialog() {
        new AlertDialog.Builder(this.mContext).setTitle(R.string.alert).setMessage(R.string.alert_msg).setPositiveButton(this.mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    /**
     * Shows the success message, parsed as HTML, in a dialog closed only by OK, then has
     * HomeActivity update its backup time; show does not block, so setBackupTime runs at once, not
     * when OK is tapped.
     */
    private void msgDialog() {
        TextView textView = new TextView(this.mContext);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setLineSpacing(1.5f, 1.1f);
        textView.setText(Html.fromHtml(this.mContext.getResources().getString(R.string.success_backup_msg_dialog)));
        textView.setPadding((int) this.mContext.getResources().getDimension(R.dimen._20sdp), 0, (int) this.mContext.getResources().getDimension(R.dimen._14sdp), 0);
        new AlertDialog.Builder(this.mContext).setCancelable(false).setTitle(R.string.warning).setView(textView).setPositiveButton(this.mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
        ((HomeActivity) this.mContext).setBackupTime();
    }

    /**
     * Shown after the first successful backup only. Share.colors is filled if empty, and the entry
     * at the saved theme_number index tints the header. Closing the dialog leads straight to
     * msgDialog, so the success message and setBackupTime come only after the user closes it.
     */
    private void privacyPolicyDialog() {
        Share.hideKeyboard((Activity) this.mContext);
        if (Share.colors.size() == 0) {
            Share.colors.clear();
            Share.initColor(this.mContext);
        }
        int themeColor = Share.colors.get(SharedPrefs.getInt(this.mContext, "theme_number")).intValue();
        final Dialog dialog = new Dialog(this.mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_alert);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) this.mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width is the screen width less 50 px.
        dialog.getWindow().setLayout(displayMetrics.widthPixels - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((ConstraintLayout) dialog.findViewById(R.id.cl_first)).setBackgroundColor(themeColor);
        // Only the message and the close icon are used; the yes/no buttons get no listeners.
        dialog.findViewById(R.id.cl_bottom).setVisibility(View.GONE);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_close);
        TextView noButton = (TextView) dialog.findViewById(R.id.btn_no);
        TextView yesButton = (TextView) dialog.findViewById(R.id.btn_yes);
        TextView titleView = (TextView) dialog.findViewById(R.id.tv_title);
        TextView messageView = (TextView) dialog.findViewById(R.id.tv_msg);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(this.mContext.getResources().getString(R.string.privacy_text) + "\n" + this.mContext.getResources().getString(R.string.privacy_text2));
        yesButton.setText(R.string.yes);
        noButton.setText(R.string.no);
        titleView.setText(R.string.privacy_data);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                GetBackup.this.msgDialog();
            }
        });
        dialog.show();
    }

    /**
     * Second step, started only when diaries exist and the connection holds; it copies photos on a
     * worker thread, then starts MakeZip or abandons the backup.
     */
    @SuppressLint({"StaticFieldLeak"})
    private class CompressOriginalImage extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private CompressOriginalImage() {
        }

        // Copies images kept outside the app folder into it as downscaled JPEGs
        @Override
        protected Void doInBackground(Void... params) {
            // The three copy lists are reset so their indices line up only with copies made in
            // this run.
            GetBackup.this.deleteImageIfInternetDisconnect.clear();
            GetBackup.this.copiedImageIDs.clear();
            GetBackup.this.copiedImageURLs.clear();
            for (int i = 0; i < GetBackup.this.allImageURLForServer.size(); i++) {
                FileOutputStream fileOutputStream = null;
                // Photos whose path contains .DiaryWithLock are already inside the app folder and
                // are zipped as they are.
                if (!GetBackup.this.allImageURLForServer.get(i).contains(".DiaryWithLock")) {
                    Bitmap bitmap = GetBackup.this.ScaleBitmapFile(new File(GetBackup.this.allImageURLForServer.get(i)));
                    // A photo that is gone or cannot be decoded keeps its path and is not copied.
                    if (bitmap == null) {
                        continue;
                    }
                    File file;
                    // new File throws NullPointerException when imageSavedPath is null, and the
                    // fixed folder under external storage is then created instead.
                    try {
                        file = new File(MainApplication.imageSavedPath);
                    } catch (NullPointerException e) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.DiaryWithLock/.images/");
                    }
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Each copy gets a random UUID name, so copies from repeated backups do not
                    // collide. The path is recorded in all three lists before writing, so even a
                    // failed write is cleaned up if the backup is abandoned.
                    String newImagePath = MainApplication.imageSavedPath + UUID.randomUUID().toString() + ".jpg";
                    GetBackup.this.deleteImageIfInternetDisconnect.add(newImagePath);
                    GetBackup.this.copiedImageIDs.add(GetBackup.this.allImageIDForServer.get(i));
                    GetBackup.this.copiedImageURLs.add(GetBackup.this.allImageURLForServer.get(i));
                    File newImageFile = new File(newImagePath);
                    if (newImageFile.exists()) {
                        newImageFile.delete();
                    }
                    try {
                        fileOutputStream = new FileOutputStream(newImageFile);
                        // JPEG at quality 80; the media scanner is then told about the new file,
                        // and its callbacks do nothing.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                        fileOutputStream.close();
                        MediaScannerConnection.scanFile(GetBackup.this.mContext, new String[]{newImageFile.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                            public void onScanCompleted(String path, Uri uri) {
                            }

                            public void onMediaScannerConnected() {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Frees the pixel memory once the copy is written; the bitmap is not used
                    // after this.
                    bitmap.recycle();
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // The list and the database are both pointed at the copy.
                    Database.getInstance(GetBackup.this.mContext).updateNewImagePath(GetBackup.this.allImageIDForServer.get(i), GetBackup.this.allImageURLForServer.get(i), newImagePath);
                    GetBackup.this.allImageURLForServer.set(i, newImagePath);
                }
            }
            // The text file named the photos where they were; it is written again with the copies.
            if (!GetBackup.this.deleteImageIfInternetDisconnect.isEmpty()) {
                // The call is direct, not through execute, so it runs at once on this worker
                // thread. It rebuilds allImageURLForServer from the updated rows and sets
                // hasDiaries again.
                GetBackup.this.doInBackground();
            }
            return null;
        }

        // Checks the connection again after the copying, which can take a while; the zip step
        // starts only while hasDiaries is still true.
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (NetworkManager.isInternetConnected(GetBackup.this.mContext) && NetworkManager.hasInternetConnected((Activity) GetBackup.this.mContext)) {
                if (GetBackup.this.hasDiaries) {
                    new MakeZip().execute();
                }
            } else {
                GetBackup.this.deleteBackupFilesIfNoInternet();
                GetBackup.this.noInternetDialog();
            }
        }
    }

    /**
     * Third step: archives the whole .DiaryWithLock folder at the external storage root into
     * DiaryWithLockZip.zip beside it, then hands over to GetBackupInDrive if still connected.
     */
    @SuppressLint({"StaticFieldLeak"})
    private class MakeZip extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private MakeZip() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            StringBuilder sourceBuilder = new StringBuilder();
            sourceBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sourceBuilder.append("/.DiaryWithLock");
            String sourcePath = sourceBuilder.toString();
            StringBuilder zipBuilder = new StringBuilder();
            zipBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            zipBuilder.append("/DiaryWithLockZip.zip");
            GetBackup.this.zipFileAtPath(sourcePath, zipBuilder.toString());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On a lost connection the zip just made is deleted along with the text file and photo
            // copies.
            if (NetworkManager.isInternetConnected(GetBackup.this.mContext) && NetworkManager.hasInternetConnected((Activity) GetBackup.this.mContext)) {
                new GetBackupInDrive().execute();
            } else {
                GetBackup.this.noInternetDialog();
                GetBackup.this.deleteBackupFilesIfNoInternet();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fourth step. doInBackground only registers callbacks on the helper's tasks and returns, so
     * onPostExecute runs before the upload ends; the chain continues from the success callbacks,
     * which start UpdateInServer with the new file id.
     */
    @SuppressLint({"StaticFieldLeak"})
    private class GetBackupInDrive extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private GetBackupInDrive() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Connectivity is checked again on the worker thread; when it fails nothing is
            // registered and onPostExecute abandons the backup.
            if (NetworkManager.isInternetConnected(GetBackup.this.mContext) && NetworkManager.hasInternetConnected((Activity) GetBackup.this.mContext)) {
                // file_id is saved by UpdateInServer after a successful backup; an empty value
                // means there is no earlier upload to remove.
                if (!SharedPrefs.getString(GetBackup.this.mContext, "file_id").equals("")) {
                    // Replace the previous Drive backup with a new one
                    GetBackup.this.mDriveServiceHelper.deleteFile(SharedPrefs.getString(GetBackup.this.mContext, "file_id")).addOnSuccessListener(deleted -> GetBackup.this.mDriveServiceHelper.createFile().addOnSuccessListener(fileId -> {
                        // After the new file is created, both the local zip and the text file are
                        // removed. UpdateInServer starts through runOnUiThread because an
                        // AsyncTask must be executed from the UI thread.
                        File zipFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DiaryWithLockZip.zip");
                        File textFile = new File(MainApplication.dataSavedPath + "/" + GetBackup.this.fileName + ".txt");
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                        if (textFile.exists()) {
                            textFile.delete();
                        }
                        ((HomeActivity) GetBackup.this.mContext).runOnUiThread(() -> new UpdateInServer(fileId).execute());
                    }).addOnFailureListener(e -> {
                        // A failure of either the delete or the create shows the same toast and
                        // abandons the backup.
                        Toast.makeText(GetBackup.this.mContext.getApplicationContext(), "Couldn't create file.", Toast.LENGTH_SHORT).show();
                        GetBackup.this.deleteBackupFilesIfNoInternet();
                    })).addOnFailureListener(e -> {
                        Toast.makeText(GetBackup.this.mContext.getApplicationContext(), "Couldn't create file.", Toast.LENGTH_SHORT).show();
                        GetBackup.this.deleteBackupFilesIfNoInternet();
                    });
                } else {
                    // First backup: the file is created directly. The progress dialog is dismissed
                    // before the server call and only the zip is deleted, so the text file stays
                    // until the next run's makeTextFile replaces it.
                    GetBackup.this.mDriveServiceHelper.createFile().addOnSuccessListener(fileId -> {
                        if (GetBackup.this.backupDialog != null) {
                            GetBackup.this.backupDialog.dismiss();
                            GetBackup.this.backupDialog = null;
                        }
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DiaryWithLockZip.zip");
                        if (file.exists()) {
                            file.delete();
                        }
                        ((HomeActivity) GetBackup.this.mContext).runOnUiThread(() -> new UpdateInServer(fileId).execute());
                    }).addOnFailureListener(e -> {
                        Toast.makeText(GetBackup.this.mContext.getApplicationContext(), "Couldn't create file.", Toast.LENGTH_SHORT).show();
                        GetBackup.this.deleteBackupFilesIfNoInternet();
                    });
                }
            }
            return null;
        }

        // Covers only a connection lost before the callbacks were registered; failures of the
        // remote calls are handled in their own callbacks.
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!NetworkManager.isInternetConnected(GetBackup.this.mContext) || !NetworkManager.hasInternetConnected((Activity) GetBackup.this.mContext)) {
                GetBackup.this.noInternetDialog();
                GetBackup.this.deleteBackupFilesIfNoInternet();
            }
        }
    }

    /**
     * Last step: posts the user fields and the new file id to the app's server through Retrofit.
     * The reply callbacks, delivered on the UI thread, close the dialog and either save the
     * account state or abandon the backup.
     */
    @SuppressLint({"StaticFieldLeak"})
    private class UpdateInServer extends AsyncTask<Void, Void, Void> {
        // Id returned by the helper's createFile, sent as the file id field.
        String fileId;

        UpdateInServer(String fileId) {
            this.fileId = fileId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String username = SharedPrefs.getString(GetBackup.this.mContext, "username");
            String email = SharedPrefs.getString(GetBackup.this.mContext, "email");
            MultipartBody.Part part;
            // Both stay empty for a user who already has a user id.
            String firstCredential = "";
            String secondCredential = "";
            // A new user (no user id yet) uploads the profile picture along with the backup
            if (!SharedPrefs.getString(GetBackup.this.mContext, "user_id", "").equals("")) {
                // An existing user sends an empty profile part with an empty file name, so the
                // field is still in the request.
                part = MultipartBody.Part.createFormData("profile", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""));
            } else {
                // A new user uploads the saved profile image, which checkForProfileForNewUser
                // creates when it is missing.
                File file = new File(SharedPrefs.getString(GetBackup.this.mContext, "profile_image_path"));
                part = MultipartBody.Part.createFormData("profile", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
                // Both credentials are the email followed by the username: email x and username y
                // give xy.
                firstCredential = email + username;
                secondCredential = email + username;
            }
            // For a new user the user_id part is an empty string; the server's reply supplies the
            // id saved below.
            RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SharedPrefs.getString(GetBackup.this.mContext, "user_id", ""));
            RequestBody usernameBody = RequestBody.create(MediaType.parse("multipart/form-data"), username);
            RequestBody emailBody = RequestBody.create(MediaType.parse("multipart/form-data"), email);
            RequestBody firstCredentialBody = RequestBody.create(MediaType.parse("multipart/form-data"), firstCredential);
            RequestBody secondCredentialBody = RequestBody.create(MediaType.parse("multipart/form-data"), secondCredential);
            RequestBody fileIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), this.fileId);
            // The parts must follow updateBackup's parameter order: user id, file id, username,
            // email, first credential, profile, second credential. enqueue returns at once, so
            // this task ends before the reply arrives.
            ApiClient.getClient().updateBackup(userIdBody, fileIdBody, usernameBody, emailBody, firstCredentialBody, part, secondCredentialBody).enqueue(new Callback<DriveBackupResponse>() {
                @Override
                public void onFailure(@NonNull Call<DriveBackupResponse> call, @NonNull Throwable th) {
                    // A transport failure only closes the dialog and shows the error text; no
                    // cleanup runs here.
                    if (GetBackup.this.backupDialog != null) {
                        GetBackup.this.backupDialog.dismiss();
                        GetBackup.this.backupDialog = null;
                    }
                    Toast.makeText(GetBackup.this.mContext.getApplicationContext(), th.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(@NonNull Call<DriveBackupResponse> call, @NonNull Response<DriveBackupResponse> response) {
                    if (GetBackup.this.backupDialog != null) {
                        GetBackup.this.backupDialog.dismiss();
                        GetBackup.this.backupDialog = null;
                    }
                    // Success needs an HTTP 2xx status and a response code of "1"; a 2xx reply
                    // with no body only closes the dialog.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getResponseCode().equals("1")) {
                                SharedPrefs.save(GetBackup.this.mContext, "is_login", true);
                                // Only the first data element is read. The file_id saved here is
                                // what the next backup deletes before uploading, and user_id and
                                // last_backup_time come from the same element.
                                SharedPrefs.save(GetBackup.this.mContext, "user_id", String.valueOf(response.body().getData().get(0).getUserId()));
                                SharedPrefs.save(GetBackup.this.mContext, "last_backup_time", response.body().getData().get(0).getUpdatedAt());
                                SharedPrefs.save(GetBackup.this.mContext, "file_id", response.body().getData().get(0).getFileId());
                                Toast.makeText(GetBackup.this.mContext.getApplicationContext(), GetBackup.this.mContext.getResources().getString(R.string.backup_successfully), Toast.LENGTH_SHORT).show();
                                // is_dialog_done is set before the privacy dialog is shown, so
                                // that dialog appears after the first success only.
                                if (!SharedPrefs.getBoolean(GetBackup.this.mContext, "is_dialog_done")) {
                                    SharedPrefs.save(GetBackup.this.mContext, "is_dialog_done", true);
                                    GetBackup.this.privacyPolicyDialog();
                                } else {
                                    GetBackup.this.msgDialog();
                                }
                            } else {
                                // A response code other than "1" abandons the backup locally and
                                // shows the server's message; the remote file created in the
                                // previous step is not touched here.
                                GetBackup.this.deleteBackupFilesIfNoInternet();
                                Toast.makeText(GetBackup.this.mContext.getApplicationContext(), response.body().getResponseMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        GetBackup.this.deleteBackupFilesIfNoInternet();
                        Toast.makeText(GetBackup.this.mContext.getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
