/*
 * Restores diaries from a Drive backup in the background while a progress dialog is shown.
 * doInBackground asks DriveServiceHelper to read the file whose id is stored under the file_id
 * preference. On success, the downloaded zip is unpacked under external storage, the .txt files in
 * MainApplication.dataSavedPath are joined, decrypted with AESUtils and parsed as JSON, and each
 * diary is inserted into or updated in tbl_Diary or tbl_Trash. The static id and URL lists decide
 * between insert and update, so they must be filled before insertIntoDatabase runs. Afterwards the
 * downloaded archive and the EncryptData text file are deleted, and the result is shown as a toast
 * on HomeActivity.
 */
package com.valrebex.lock.book.password.secret.backuprestore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.HomeActivity;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Audio;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.helper.DriveServiceHelper;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.AESUtils;
import com.valrebex.lock.book.password.secret.utils.NetworkManager;
import com.valrebex.lock.book.password.secret.utils.Share;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Context passed in must be a HomeActivity, since the success path casts it to HomeActivity
 * and the failure path casts it to Activity.
 */
public class RestoreDataFromDrive extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    /**
     * These public static lists are only read in this class. insertIntoDatabase uses them to tell
     * whether a restored diary id or media URL already exists in the main table or the trash
     * table. Being static, they are shared by every instance.
     */
    public static ArrayList<Long> allAppDiaryID = new ArrayList<>();
    public static ArrayList<String> allAppImagesURL = new ArrayList<>();
    public static ArrayList<String> allAppAudioURL = new ArrayList<>();
    public static ArrayList<Long> allTrashDiaryID = new ArrayList<>();
    public static ArrayList<String> allTrashImagesURL = new ArrayList<>();
    public static ArrayList<String> allTrashAudioURL = new ArrayList<>();

    /**
     * Written by the Drive success listener and shown in its toast; doInBackground returns
     * whatever value this field holds at the moment it returns.
     */
    private boolean success;
    private DriveServiceHelper mDriveServiceHelper;
    private ProgressDialog restoreDataDialog = null;
    /**
     * Base name of the decrypted text file removed after a restore, giving
     * MainApplication.dataSavedPath/EncryptData.txt.
     */
    private String fileName = "EncryptData";

    public RestoreDataFromDrive(Context mContext, DriveServiceHelper mDriveServiceHelper) {
        this.mContext = mContext;
        this.mDriveServiceHelper = mDriveServiceHelper;
    }


    /**
     * Unpacks every entry of the archive at DriveServiceHelper.downloadedZipPath into the external
     * storage root, keeping each entry's relative path. Returns true once all entries are read and
     * false on any IOException; in that case, files already written stay on disk.
     */
    private boolean extractZipfile() {
        File filesDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!filesDirectory.exists()) {
            filesDirectory.mkdirs();
        }

        // Entries are copied through this 1 KB buffer, so a 5000-byte entry takes five reads, the
        // last one of 904 bytes.
        byte[] buffer = new byte[1024];
        try {
            FileInputStream fileInputStream = new FileInputStream(DriveServiceHelper.downloadedZipPath);
            ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);

            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                String fileName = zipEntry.getName();
                File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName);
                // An entry whose canonical path leaves the storage root, such as one named
                // ../x.txt, is skipped without being written.
                if (!isInsideDirectory(filesDirectory, newFile)) {
                    zipInputStream.closeEntry();
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }
                System.out.println("Unzipping to " + newFile.getAbsolutePath());
                //create directories for sub directories in zip
                new File(newFile.getParent()).mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                int len;
                while ((len = zipInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }
                fileOutputStream.close();
                //close this ZipEntry
                zipInputStream.closeEntry();
                zipEntry = zipInputStream.getNextEntry();
            }
            //close last ZipEntry
            zipInputStream.closeEntry();
            zipInputStream.close();
            fileInputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve .. and links. A trailing separator is added to the
     * base so that a sibling folder is not taken as a child: with base /storage/emulated/0, the
     * path /storage/emulated/0/a.txt passes but /storage/emulated/01/a.txt fails.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Writes restored diaries into the table named insertInto. An id found in existId belongs to
     * the other table and is first deleted forever from existInto, so the diary ends up in only
     * one table. Ids not in appId are inserted with all their photos and audios. Ids already
     * present are updated with only the media URLs not already known. For example, restoring app
     * diary 5 while 5 is in the trash removes it from tbl_Trash, then inserts it into tbl_Diary,
     * or updates it there if 5 is in allAppDiaryID.
     */
    private void insertIntoDatabase(ArrayList<Diary> allDiary, String insertInto, String existInto, ArrayList<Long> existId, ArrayList<Long> appId, ArrayList<String> appURL) {
        for (int i = 0; i < allDiary.size(); i++) {
            if (existId.contains(allDiary.get(i).id)) {
                Database.getInstance(mContext).deleteDiaryForever(allDiary.get(i).id, existInto);
            }
            if (!appId.contains(allDiary.get(i).id)) {
                Diary insertInTo = new Diary();
                insertInTo.id = allDiary.get(i).id;
                insertInTo.date_second = allDiary.get(i).date_second;
                insertInTo.title = allDiary.get(i).title;
                insertInTo.content = allDiary.get(i).content;
                insertInTo.feeling = allDiary.get(i).feeling;
                insertInTo.time = allDiary.get(i).time;
                insertInTo.font = allDiary.get(i).font;
                insertInTo.is_delete = allDiary.get(i).is_delete;
                insertInTo.is_favourite = allDiary.get(i).is_favourite;
                insertInTo.color = allDiary.get(i).color;
                ArrayList<Photo> photoArr = new ArrayList<>();
                photoArr.clear();
                for (int j = 0; j < allDiary.get(i).photosURL.size(); j++) {
                    Photo photo = new Photo();
                    photo.url = allDiary.get(i).photosURL.get(j);
                    photoArr.add(photo);
                }
                insertInTo.photos = photoArr;

                ArrayList<Audio> audioArr = new ArrayList<>();
                audioArr.clear();
                for (int j = 0; j < allDiary.get(i).audioURL.size(); j++) {
                    Audio audio = new Audio();
                    audio.url = allDiary.get(i).audioURL.get(j);
                    audioArr.add(audio);
                }
                insertInTo.audios = audioArr;

                Database.getInstance(mContext).insertBackupDiary(insertInTo, insertInto);
            } else {
                Diary updateIn = new Diary();
                updateIn.id = allDiary.get(i).id;
                updateIn.date_second = allDiary.get(i).date_second;
                updateIn.title = allDiary.get(i).title;
                updateIn.content = allDiary.get(i).content;
                updateIn.feeling = allDiary.get(i).feeling;
                updateIn.time = allDiary.get(i).time;
                updateIn.font = allDiary.get(i).font;
                updateIn.is_delete = allDiary.get(i).is_delete;
                updateIn.is_favourite = allDiary.get(i).is_favourite;
                updateIn.color = allDiary.get(i).color;

                ArrayList<Photo> photoArr = new ArrayList<>();
                photoArr.clear();
                for (int j = 0; j < allDiary.get(i).photosURL.size(); j++) {
                    // On update, only URLs not already in appURL are attached, so photos
                    // already stored are not added twice.
                    if (!appURL.contains(allDiary.get(i).photosURL.get(j))) {
                        Photo photo = new Photo();
                        photo.url = allDiary.get(i).photosURL.get(j);
                        photoArr.add(photo);
                    }
                }
                updateIn.photos = photoArr;
                ArrayList<Audio> audioArr = new ArrayList<>();
                audioArr.clear();
                for (int j = 0; j < allDiary.get(i).audioURL.size(); j++) {
                    // Audio URLs are checked against the static allAppAudioURL list rather than
                    // the appURL argument, for both the app call and the trash call.
                    if (!allAppAudioURL.contains(allDiary.get(i).audioURL.get(j))) {
                        Audio audio = new Audio();
                        audio.url = allDiary.get(i).audioURL.get(j);
                        audioArr.add(audio);
                    }
                }
                updateIn.audios = audioArr;
                Database.getInstance(mContext).updateBackupDiary(updateIn, insertInto);
            }
        }
    }


    /**
     * Shown from the failure listener when the two connectivity checks do not both pass.
     */
    private void noInternetDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.alert)
                .setMessage(R.string.alert_msg)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .create()
                .show();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Dismisses a dialog left by an earlier run before showing a new one, so restoreDataDialog
        // holds only one progress dialog at a time.
        if (restoreDataDialog != null) {
            restoreDataDialog.dismiss();
            restoreDataDialog = null;
        }
        restoreDataDialog = Share.showProgressDialog(mContext, mContext.getResources().getString(R.string.restoring_your_data), false);
        restoreDataDialog.show();
        MainApplication.getInstance().createDir();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // With no DriveServiceHelper, nothing is read and the task returns success at its default
        // value of false.
        if (mDriveServiceHelper != null) {
            mDriveServiceHelper
                    .readFile(SharedPrefs.getString(mContext, "file_id"))
                    .addOnSuccessListener(Runnable::run, (nameAndContent) -> {

                        success = extractZipfile();

                        // Called right before insertIntoDatabase reads the static id and URL
                        // lists.
                        Database.getInstance(mContext).getAllAppID();
                        Database.getInstance(mContext).getAllTrashID();

                        ArrayList<Diary> appDiaries = new ArrayList<>();
                        ArrayList<Diary> trashDiaries = new ArrayList<>();

                        //download file stored here
                        String fileContents = "";
                        // Every .txt file in the folder is read and appended in listing order.
                        // readLine drops line breaks, so two files holding AB and CD give the
                        // single string ABCD to decrypt.
                        File fileNames[] = new File(MainApplication.dataSavedPath).listFiles();
                        for (File file : fileNames) {
                            if (!file.isFile() || !file.getName().endsWith(".txt")) {
                                continue;
                            }
                            try {
                                FileInputStream fileInputStream = new FileInputStream(file);
                                BufferedReader in = new BufferedReader(new InputStreamReader(fileInputStream));
                                String line;
                                while ((line = in.readLine()) != null) {
                                    fileContents += line;
                                }
                                in.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        JSONObject jsonObject = null;
                        try {
                            // If decryption or parsing fails, jsonObject stays null. No diary is
                            // touched; the cleanup still runs and the failure is shown below.
                            jsonObject = new JSONObject(AESUtils.decrypt(fileContents));
                        } catch (Exception e) {
                            Log.e("TAG", "doInBackground: e msg-->" + e.getMessage());
                            e.printStackTrace();
                            success = false;
                        }
                        try {
                            // If unzipping or decrypting set success to false, parsing is skipped
                            // and both lists stay empty, so the two insert calls below make no
                            // change.
                            if (success && jsonObject != null) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String category = "";
                                    // Index 0 of data must hold an app_diaries array; every later
                                    // index is read as trash_diaries.
                                    if (i == 0) {
                                        category = "app_diaries";
                                    } else {
                                        category = "trash_diaries";
                                    }
                                    JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONArray(category);
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        Diary diary = new Diary();

                                        // The id, date_second and time_second values are read as
                                        // strings and parsed to long values.
                                        diary.id = Long.parseLong(jsonArray1.getJSONObject(j).getString("id"));
                                        diary.date_second = Long.parseLong(jsonArray1.getJSONObject(j).getString("date_second"));
                                        diary.title = jsonArray1.getJSONObject(j).getString("title");
                                        diary.content = jsonArray1.getJSONObject(j).getString("content");
                                        diary.feeling = jsonArray1.getJSONObject(j).getInt("feeling");
                                        diary.time = Long.parseLong(jsonArray1.getJSONObject(j).getString("time_second"));
                                        diary.font = jsonArray1.getJSONObject(j).getString("font");
                                        diary.is_delete = jsonArray1.getJSONObject(j).getInt("is_delete");
                                        // is_favourite and color share one try. If is_favourite is
                                        // missing, both become 0. If only color is missing, the
                                        // favourite value already read is kept and color becomes
                                        // 0.
                                        try {
                                            diary.is_favourite = jsonArray1.getJSONObject(j).getInt("is_favourite");
                                            diary.color = jsonArray1.getJSONObject(j).getInt("color");
                                        } catch (JSONException e) {
                                            diary.is_favourite = 0;
                                            diary.color = 0;
                                        }

                                        // The photos array is required. A diary without it throws
                                        // JSONException, which jumps past both insert calls and
                                        // sets success to false, so no diary from the backup is
                                        // written.
                                        JSONArray jsonArrayPhotos = jsonArray1.getJSONObject(j).getJSONArray("photos");
                                        diary.photosURL.clear();
                                        for (int k = 0; k < jsonArrayPhotos.length(); k++) {
                                            diary.photosURL.add(jsonArrayPhotos.getString(k));
                                        }

                                        // A missing audios array leaves the diary with an empty
                                        // audio list instead of failing the restore.
                                        try {
                                            JSONArray jsonArrayAudios = jsonArray1.getJSONObject(j).getJSONArray("audios");
                                            diary.audioURL.clear();
                                            for (int k = 0; k < jsonArrayAudios.length(); k++) {
                                                diary.audioURL.add(jsonArrayAudios.getString(k));
                                            }
                                        } catch (JSONException e) {
                                            diary.audioURL = new ArrayList<>();
                                        }

                                        if (i == 0) {
                                            appDiaries.add(diary);
                                        } else {
                                            trashDiaries.add(diary);
                                        }

                                    }
                                }
                            }

                            // App diaries go to tbl_Diary and are removed from tbl_Trash, while
                            // trash diaries go the other way. Both calls use the same id lists,
                            // read once before either call.
                            insertIntoDatabase(appDiaries, "tbl_Diary", "tbl_Trash", allTrashDiaryID, allAppDiaryID, allAppImagesURL);
                            insertIntoDatabase(trashDiaries, "tbl_Trash", "tbl_Diary", allAppDiaryID, allTrashDiaryID, allTrashImagesURL);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            success = false;
                        }

                        // Cleanup runs whether or not the restore worked. It removes the
                        // downloaded archive and EncryptData.txt, but other .txt files in the
                        // folder are left.
                        File downloadZipFile = new File(DriveServiceHelper.downloadedZipPath);
                        File textFile = new File(MainApplication.dataSavedPath + "/" + fileName + ".txt");
                        if (downloadZipFile.exists()) {
                            downloadZipFile.delete();
                        }
                        if (textFile.exists()) {
                            textFile.delete();
                        }
                        ((HomeActivity) mContext).runOnUiThread(() -> {
                            Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(success ? R.string.restored_successfully : R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            ((HomeActivity) mContext).change();
                            if (restoreDataDialog != null) {
                                restoreDataDialog.dismiss();
                                restoreDataDialog = null;
                            }
                        });
                    })
                    .addOnFailureListener((exception) -> {
                        // When both connectivity checks pass, an alert is shown and the temporary
                        // files are kept. Otherwise the no-internet dialog is shown, and the
                        // archive and text file are deleted.
                        if (NetworkManager.hasInternetConnected((Activity) mContext) && NetworkManager.isInternetConnected(mContext)) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.alert_msg)
                                    .setPositiveButton(mContext.getResources().getString(R.string.ok), (dialogInterface, i) -> {
                                        dialogInterface.dismiss();
                                    })
                                    .create()
                                    .show();
                        } else {
                            noInternetDialog();

                            File downloadZipFile = new File(DriveServiceHelper.downloadedZipPath);
                            File textFile = new File(MainApplication.dataSavedPath + "/" + fileName + ".txt");
                            if (downloadZipFile.exists()) {
                                downloadZipFile.delete();
                            }
                            if (textFile.exists()) {
                                textFile.delete();
                            }
                        }
                        // The progress dialog is dismissed after either failure branch.
                        if (restoreDataDialog != null) {
                            restoreDataDialog.dismiss();
                            restoreDataDialog = null;
                        }
                    });
        }
        // The Drive listeners are registered without waiting for them to run, so this returns the
        // value success holds at this point, not the result later shown in the toast.
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

    }
}
