/*
 * Robolectric tests for restoring a diary backup from Drive, using the servers of a GetBackupTest
 * instance, which are started and stopped around each test. The success test writes a diary with a
 * photo and an audio file, backs it up, wipes the app's data with uninstall, and signs in again as
 * the same account. It then checks that restore brings back the diary, its list row and both
 * files. The failure test overwrites the uploaded file, which is named by the file_id preference,
 * first with a cut zip and then with a zip whose data is not encrypted, and expects the error
 * toast both times.
 */
package com.valrebex.lock.book.password.secret.backuprestore;

import static com.valrebex.lock.book.password.secret.backuprestore.GetBackupTest.await;
import static com.valrebex.lock.book.password.secret.backuprestore.GetBackupTest.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.activity.HomeActivity;
import com.valrebex.lock.book.password.secret.activity.LockOptionActivity;
import com.valrebex.lock.book.password.secret.activity.LoginActivity;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.AESUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RestoreDataFromDriveTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own GetBackupTest, whose
     * servers the two methods below start and stop.
     */
    private final GetBackupTest servers = new GetBackupTest();

    @Before
    public void startServers() throws IOException {
        servers.startServers();
    }

    @After
    public void stopServers() {
        servers.stopServers();
    }

    /** What uninstalling leaves: no preferences, no database, no app files on the device. */
    private static void uninstall() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the preferences are already empty when the relaunch
        // reads them.
        app.getSharedPreferences("diary_with_lock", 0).edit().clear().commit();
        // The database is closed before deleteDatabase so that no open handle still points at the
        // file being removed.
        Database.getInstance(app).close();
        app.deleteDatabase("DiaryWithLock.db");
        for (File dir : new File[]{new File(Environment.getExternalStorageDirectory(), ".DiaryWithLock"), app.getFilesDir()}) {
            try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
                // Reverse order puts each path after everything under it, so each folder is
                // already empty when File.delete reaches it, and the walk deletes the root folder
                // too. Files.walk throws if a folder is absent, so both folders must exist here.
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test
    public void aFreshInstallSignedInAsTheSameUserGetsDiariesPhotosAndAudioBack() throws Exception {
        HomeActivity home = Launcher.home();
        File photo = GetBackupTest.galleryPhoto();
        GetBackupTest.writeDiary(home, "First", photo, GetBackupTest.deviceFile("song.mp3", new byte[]{4, 5, 6}));
        Diary written = Database.getInstance(home).getAllDiarys("tbl_Diary").get(0);
        // The expected audio is the copy the app stored at the diary's audio url, not the input
        // bytes {4, 5, 6}.
        byte[] audio = Files.readAllBytes(new File(written.audios.get(0).url).toPath());
        press(home, R.id.iv_backup, "cara@example.com", "Cara");
        // A non-empty file_id preference is the sign that the upload has finished.
        assertTrue(await(() -> !SharedPrefs.getString(home, "file_id").isEmpty()));

        uninstall();
        Launcher.launch();
        LoginActivity login = Launcher.next(LoginActivity.class);
        login.findViewById(R.id.signInBtn).performClick();
        // The sign-in screen's request is answered by hand with RESULT_OK and the same email and
        // name that were used for the backup.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("email", "cara@example.com").putExtra("displayName", "Cara"));
        assertTrue(await(login::isFinishing));
        Launcher.next(LockOptionActivity.class).findViewById(R.id.tv_no_lock).performClick();
        HomeActivity fresh = Launcher.next(HomeActivity.class);
        // The fresh database starts empty, so any diary seen later can only have come from the
        // restore.
        assertEquals(0, Database.getInstance(fresh).getAllDiarys("tbl_Diary").size());

        press(fresh, R.id.iv_restore, "cara@example.com", "Cara");
        // the download is unpacked and merged off the main thread, which is not run meanwhile
        for (int i = 0; i < 600 && Database.getInstance(fresh).getAllDiarys("tbl_Diary").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, Database.getInstance(fresh).getAllDiarys("tbl_Diary").size());
        RecyclerView list = fresh.findViewById(R.id.rv_notes);
        // A row in the database does not mean the list has been refreshed, so the adapter count is
        // awaited on its own.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(View.GONE, fresh.findViewById(R.id.tv_no_diary).getVisibility());
        Diary restored = Database.getInstance(fresh).getAllDiarys("tbl_Diary").get(0);
        assertEquals("First", restored.title);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(restored.photos.get(0).url).toPath()));
        assertArrayEquals(audio, Files.readAllBytes(new File(restored.audios.get(0).url).toPath()));
    }

    /** A backup zip as the app makes it: the data file with the text, then a photo. */
    static byte[] backupZip(String text, byte[] photo) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The data file goes first, so an archive cut short inside the photo still holds the
            // whole data entry.
            zip.putNextEntry(new ZipEntry("/.DiaryWithLock/.data/EncryptData.txt"));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("/.DiaryWithLock/.images/a.jpg"));
            zip.write(photo);
        }
        // The try block has closed the stream by now, which writes the zip's central directory;
        // reading the bytes inside the block would give an unfinished archive.
        return out.toByteArray();
    }

    @Test
    public void aBackupThatCannotBeUnpackedOrDecryptedIsReportedAndRestoresNothing() throws Exception {
        HomeActivity home = Launcher.home();
        GetBackupTest.writeDiary(home, "First", GetBackupTest.galleryPhoto(), GetBackupTest.deviceFile("song.mp3", new byte[]{4, 5, 6}));
        press(home, R.id.iv_backup, "cara@example.com", "Cara");
        assertTrue(await(() -> !SharedPrefs.getString(home, "file_id").isEmpty()));
        // The file_id names the uploaded file in driveDir, so writing over that file changes what
        // the next restore downloads.
        File onDrive = new File(GetBackupTest.driveDir, SharedPrefs.getString(home, "file_id"));
        String failed = home.getString(R.string.something_went_wrong);

        // the download breaks off inside the photo, after the data file
        byte[] photo = new byte[20000];
        // A fixed seed gives the same bytes on every run, and random bytes barely compress. The
        // photo entry therefore stays near 20000 bytes, and cutting 10000 bytes from the end lands
        // inside it.
        new Random(1).nextBytes(photo);
        // The data text here is properly encrypted, so in this case only the cut makes the restore
        // fail.
        byte[] cut = backupZip(AESUtils.encrypt("{\"data\":[{\"app_diaries\":[{\"id\":\"5\",\"date_second\":\"5\",\"title\":\"Half\","
                + "\"content\":\"\",\"feeling\":0,\"time_second\":\"5\",\"font\":\"Sans.ttf\",\"is_delete\":1,\"photos\":[]}]}]}"), photo);
        Files.write(onDrive.toPath(), Arrays.copyOf(cut, cut.length - 10000));
        press(home, R.id.iv_restore, "cara@example.com", "Cara");
        assertTrue(await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        // There is still one diary, the original First, so the Half diary from the cut backup was
        // not merged.
        assertEquals(1, Database.getInstance(home).getAllDiarys("tbl_Diary").size());

        // Clearing the toast keeps the next await from matching the first failure's message.
        ShadowToast.reset();
        Files.write(onDrive.toPath(), backupZip("not a backup", photo));
        press(home, R.id.iv_restore, "cara@example.com", "Cara");
        assertTrue(await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
    }
}
