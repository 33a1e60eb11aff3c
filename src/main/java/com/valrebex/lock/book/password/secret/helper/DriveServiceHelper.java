/*
 * Wraps blocking Google Drive calls and a Storage Access Framework read in Play Services Tasks,
 * which run on one background thread. createFile uploads a fixed zip from external storage, and
 * readFile downloads a Drive file into downloadedZipPath. The other methods list, delete or
 * overwrite Drive files by id, or read a picked document as text. Results reach callers through
 * the returned Task, and an exception thrown inside fails that Task. deleteFile is the exception:
 * it turns any error into false.
 */
package com.valrebex.lock.book.password.secret.helper;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.util.Pair;

import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveServiceHelper {
    /**
     * Built once, when the class loads, from the external storage root. readFile always writes to
     * this single path.
     */
    public static String downloadedZipPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DownloadedDiaryLock.zip";
    /**
     * A single-thread executor runs submitted Tasks one at a time, in the order they were
     * submitted.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    public Task<String> createFile() {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setName("Diary With Lock.zip");
            // This local zip must already exist when the task runs. Each call creates a new Drive
            // file named "Diary With Lock.zip" and requests only its id back.
            java.io.File zipFile = new java.io.File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DiaryWithLockZip.zip");
            // Specify the file content
            FileContent fileContent = new FileContent("application/zip", zipFile);
            // Create the file on Google Drive
            File googleFile = mDriveService.files().create(metadata, fileContent)
                    .setFields("id")
                    .execute();
            return googleFile.getId();
        });
    }

    public Intent createFilePickerIntent() {
        // Lets the user pick one openable text/plain document. The Uri it returns is meant for
        // openFileUsingStorageAccessFramework.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        return intent;
    }
    public Task<Boolean> deleteFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            try {
                // Any error, such as an unknown id, gives false, and the Task itself still
                // succeeds.
                mDriveService.files().delete(fileId).execute();
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(
            ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {
            // Retrieve the document's display name from its metadata.

            String name;
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                // A null or empty cursor fails the Task with an IOException. The
                // try-with-resources block closes the cursor.
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    name = cursor.getString(nameIndex);
                } else {
                    throw new IOException("Empty cursor returned for file.");
                }
            }


            // Read the document's contents as a String.
            String content;
            try (InputStream is = contentResolver.openInputStream(uri)) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(is));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine strips line endings, and the lines are joined with nothing between
                // them, so "a\nb" is returned as "ab".
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                content = stringBuilder.toString();
            }

            return Pair.create(name, content);
        });
    }

    public Task<FileList> queryFiles() {

        // Runs a single list request in the user's drive space and returns only the page that
        // request yields.
        return Tasks.call(mExecutor, () ->
                mDriveService.files().list().setSpaces("drive").execute());
}


public Task<Pair<String, String>> readFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            // Retrieve the metadata as a File object.
            com.google.api.services.drive.model.File file = mDriveService.files().get(fileId).execute();
            String name = file.getName();
            // Holds the whole file in memory before writing it out.
            byte[] bytes = IOUtils.readInputStreamFully(mDriveService.files().get(fileId).executeMediaAsInputStream());

            java.io.File zipFile = new java.io.File(downloadedZipPath);
            if (!zipFile.exists()) {
                // The file is created only if missing. FileOutputStream then truncates it, so each
                // download replaces the previous zip.
                zipFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(zipFile);
            fos.write(bytes);
            fos.close();
            // Always empty: the downloaded data is available only in the file at
            // downloadedZipPath.
            String content = "";


            return Pair.create(name, content);
        });
    }

    public Task<Void> saveFile(String fileId, String name, String content) {
        return Tasks.call(mExecutor, () -> {
            // Create a File containing any metadata changes.
            File metadata = new File().setName(name);

            // Convert content to a ByteArrayContent.
            ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", content);

            // Update the metadata and contents.
            mDriveService.files().update(fileId, metadata, contentStream).execute();
            // A Task<Void> needs a null return value.
            return null;
        });
    }

}
