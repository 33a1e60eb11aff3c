/*
 * Tests the Drive backup from Home. A diary with a photo and an audio file is written through the
 * editor, Backup is pressed and the Google sign-in answered. The result is then read back from the
 * local DriveServer folder and shared preferences. Each test starts an API server and a Drive
 * server on free ports, publishes their URLs through diary.api.url and diary.drive.url, and grants
 * storage and audio permissions. The backup runs on real threads, so await polls while idling the
 * main looper, and zip and text unpack and decrypt the uploaded archive.
 */
package com.valrebex.lock.book.password.secret.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.EditActivity;
import com.valrebex.lock.book.password.secret.activity.HomeActivity;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.AESUtils;
import com.valrebex.lock.book.password.secret.utils.Share;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import standin.ApiServer;
import standin.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class GetBackupTest {

    /**
     * Static so the static helpers can reach them; startServers replaces them before each test.
     */
    static ApiServer api;
    static DriveServer drive;
    static File driveDir;

    @Before
    public void startServers() throws IOException {
        api = ApiServer.start(0);
        // A new temporary folder per test, so listings see only this test's uploads.
        driveDir = Files.createTempDirectory("drive").toFile();
        drive = DriveServer.start(0, driveDir);
        System.setProperty("diary.api.url", api.baseUrl());
        System.setProperty("diary.drive.url", drive.baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopServers() {
        api.stop();
        drive.stop();
    }

    /** Runs the main looper until the condition holds; the backup chain's tasks run on real threads (at most 60 s). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of 100 ms cap the wait at 60 s; each round idles the main looper so callbacks
        // posted by the worker threads run.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the condition once more, so a timeout returns false and the caller's assertTrue
        // fails.
        return condition.getAsBoolean();
    }

    /** Forgets the screens started for a result so far (Robolectric keeps one list for all activities). */
    static void drain(Activity activity) {
        // Each call removes one recorded launch; the loop stops at the first null, so the next
        // launch read belongs to the action that follows.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
    }

    /** Writes a diary through Home's add button and the editor, with a photo from the gallery and a picked audio file. */
    static void writeDiary(HomeActivity home, String title, File photo, File audio) throws InterruptedException {
        home.findViewById(R.id.iv_add).performClick();
        EditActivity edit = Launcher.next(EditActivity.class);
        ((EditText) edit.findViewById(R.id.et_title)).setText(title);
        ((EditText) edit.findViewById(R.id.et_content)).setText("Text of " + title);
        edit.findViewById(R.id.iv_add_image).performClick();
        // Clears earlier launches so the peek below sees only the picker the dialog starts.
        drain(edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_second_option).performClick();
        // The picker launch is awaited before a result is delivered to it.
        assertTrue(await(() -> shadowOf(edit).peekNextStartedActivityForResult() != null));
        // The chosen path goes into Share.selected_image_list before the result arrives, because
        // the result intent itself carries no data.
        Share.selected_image_list.add(photo.getPath());
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        edit.findViewById(R.id.iv_add_audio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_second_option).performClick();
        // The audio picker answers with the file path in the "data" extra.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", audio.getPath()));
        edit.findViewById(R.id.iv_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Idles before handing the editor's result back to Home with Launcher.result.
        Launcher.idle(1);
        Launcher.result(home, edit);
    }

    /** Presses Backup or Restore on Home and answers the Google sign-in screen with the account. */
    static void press(HomeActivity home, int button, String email, String name) {
        // Drains earlier launches so the sign-in intent read next is the one this button started.
        drain(home);
        home.findViewById(button).performClick();
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        // The sign-in answer carries the account as "email" and "displayName" extras.
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("email", email).putExtra("displayName", name));
    }

    /** A photo as the gallery picker leaves it, in the app's image folder. */
    static File galleryPhoto() throws IOException {
        File photo = new File(MainApplication.imageSavedPath + UUID.randomUUID() + ".jpg");
        // Three arbitrary bytes are enough, because this photo already sits in the app's image
        // folder.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        return photo;
    }

    static File deviceFile(String name, byte[] bytes) throws IOException {
        // Each call uses its own temporary folder, so the file lies outside the app's folders.
        File file = new File(Files.createTempDirectory("device").toFile(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The entries of the backup zip kept on Drive under the id, by name below the external storage root. */
    static Map<String, byte[]> zip(String fileId) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(new File(driveDir, fileId).toPath())))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // The key is the external storage root joined directly to the entry name, so keys
                // can be matched against the photo and audio URLs stored in the database.
                entries.put(Environment.getExternalStorageDirectory().getAbsolutePath() + entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    /** The backup's diaries as JSON text, decrypted. */
    static String text(Map<String, byte[]> zip) throws Exception {
        // The EncryptData.txt entry under dataSavedPath holds the diaries as text that
        // AESUtils.decrypt turns back into JSON.
        return AESUtils.decrypt(new String(zip.get(MainApplication.dataSavedPath + "/EncryptData.txt"), StandardCharsets.UTF_8));
    }

    @Test
    public void backupPutsDiariesPhotosAndAudioOnDriveAndRecordsItOnTheServer() throws Exception {
        HomeActivity home = Launcher.home();
        writeDiary(home, "First", galleryPhoto(), deviceFile("song.mp3", new byte[]{4, 5, 6}));
        press(home, R.id.iv_backup, "cara@example.com", "Cara");
        // file_id stays empty until the upload finishes, so a non-empty id marks a completed
        // backup.
        assertTrue(await(() -> !SharedPrefs.getString(home, "file_id").isEmpty()));

        String fileId = SharedPrefs.getString(home, "file_id");
        // Exactly one .json file, named after the id, may exist; a second file would be joined in
        // with a comma and fail the comparison.
        assertEquals(fileId + ".json", String.join(",", driveDir.list((d, n) -> n.endsWith(".json"))));
        Map<String, byte[]> zip = zip(fileId);
        assertTrue(text(zip).contains("\"title\":\"First\""));
        String photo = Database.getInstance(home).getAllDiarys("tbl_Diary").get(0).photos.get(0).url;
        String audio = Database.getInstance(home).getAllDiarys("tbl_Diary").get(0).audios.get(0).url;
        assertTrue(zip.containsKey(photo) && zip.containsKey(audio));
        // After the backup, shared preferences hold user id "1" from the server.
        assertEquals("1", SharedPrefs.getString(home, "user_id"));

        // the first backup shows the privacy note; closing it shows the backup time on Home
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        assertEquals(home.getString(R.string.last_backup) + " " + SharedPrefs.getString(home, "last_backup_time"),
                ((TextView) home.findViewById(R.id.tv_backup_time)).getText().toString());
    }

    @Test
    public void aPhotoFromOutsideIsCopiedInAndTheNextBackupReplacesTheDriveFile() throws Exception {
        HomeActivity home = Launcher.home();
        File camera = deviceFile("camera.jpg", new byte[0]);
        // A real 400 × 300 JPEG outside the app's folders, unlike galleryPhoto's bytes.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", camera);
        writeDiary(home, "First", camera, deviceFile("song.mp3", new byte[]{4, 5, 6}));
        press(home, R.id.iv_backup, "cara@example.com", "Cara");
        assertTrue(await(() -> !SharedPrefs.getString(home, "file_id").isEmpty()));
        String first = SharedPrefs.getString(home, "file_id");
        String copy = Database.getInstance(home).getAllDiarys("tbl_Diary").get(0).photos.get(0).url;
        // The backup copied the outside photo into imageSavedPath and pointed the diary at the
        // copy.
        assertTrue(copy.startsWith(MainApplication.imageSavedPath) && new File(copy).isFile());
        Map<String, byte[]> zip = zip(first);
        // JSON text escapes slashes as \/, so they are unescaped before searching for the path.
        assertTrue(zip.containsKey(copy) && text(zip).replace("\\/", "/").contains(copy));

        press(home, R.id.iv_backup, "cara@example.com", "Cara");
        // A second backup yields a new id, and the listing below shows the earlier Drive file is
        // gone.
        assertTrue(await(() -> !SharedPrefs.getString(home, "file_id").equals(first)));
        String second = SharedPrefs.getString(home, "file_id");
        assertEquals(second + ".json", String.join(",", driveDir.list((d, n) -> n.endsWith(".json"))));
    }

    @Test
    public void aBackupThatCannotReachDriveKeepsTheOutsidePhotoAndCanBeMadeAgain() throws Exception {
        HomeActivity home = Launcher.home();
        File camera = deviceFile("camera.jpg", new byte[0]);
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", camera);
        writeDiary(home, "First", camera, deviceFile("song.mp3", new byte[]{4, 5, 6}));
        // With Drive stopped, the upload cannot be created.
        drive.stop();
        press(home, R.id.iv_backup, "cara@example.com", "Cara");
        assertTrue(await(() -> "Couldn't create file.".equals(ShadowToast.getTextOfLatestToast())));
        // The failed backup leaves the outside photo in place and the diary still pointing at it.
        assertTrue(camera.isFile());
        assertEquals(camera.getPath(), Database.getInstance(home).getAllDiarys("tbl_Diary").get(0).photos.get(0).url);

        // A new server on a new port needs its URL published again before the retry.
        drive = DriveServer.start(0, driveDir);
        System.setProperty("diary.drive.url", drive.baseUrl());
        press(home, R.id.iv_backup, "cara@example.com", "Cara");
        assertTrue(await(() -> !SharedPrefs.getString(home, "file_id").isEmpty()));
    }

    @Test
    public void aPhotoDeletedFromTheDeviceDoesNotStopTheBackup() throws Exception {
        HomeActivity home = Launcher.home();
        File camera = deviceFile("camera.jpg", new byte[]{1, 2, 3});
        writeDiary(home, "First", camera, deviceFile("song.mp3", new byte[]{4, 5, 6}));
        // The photo file is removed after saving, so the backup meets a missing file.
        assertTrue(camera.delete());
        press(home, R.id.iv_backup, "cara@example.com", "Cara");
        assertTrue(await(() -> !SharedPrefs.getString(home, "file_id").isEmpty()));
    }

    @Test
    public void withNoDiaryNothingIsBackedUp() throws Exception {
        HomeActivity home = Launcher.home();
        press(home, R.id.iv_backup, "cara@example.com", "Cara");
        assertTrue(await(() -> home.getString(R.string.no_diary_to_backup).equals(ShadowToast.getTextOfLatestToast())));
        // Extra idling gives any stray upload time to appear before the folder is checked.
        Launcher.idle(1);
        assertEquals(0, driveDir.list().length);
        // No backup id is stored when nothing was uploaded.
        assertEquals("", SharedPrefs.getString(home, "file_id"));
    }
}
