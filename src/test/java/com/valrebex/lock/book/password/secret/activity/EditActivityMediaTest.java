/*
 * Robolectric tests for attaching camera photos and recorded clips in the editor, with native
 * graphics for the bitmaps. takePhoto acts as the camera app: it reads the chooser that the editor
 * started, writes a JPEG into the output Uri and replays the chooser's result. record writes bytes
 * where the recorder keeps its temp file, then clicks through stop, naming and save. After the
 * diary is saved, column reads the stored paths from tbl_Photo or tbl_Audio so that each test can
 * check the files on disk.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityMediaTest {

    private static EditActivity editor(String... permissions) {
        // Permissions are granted before Home's add button is clicked, so the editor starts with
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Launcher.home().findViewById(R.id.iv_add).performClick();
        return Launcher.next(EditActivity.class);
    }

    private static void save(EditActivity edit) {
        ((EditText) edit.findViewById(R.id.et_title)).setText("Media");
        ((EditText) edit.findViewById(R.id.et_content)).setText("Attached");
        edit.findViewById(R.id.iv_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
    }

    private static List<String> column(EditActivity edit, String sql) {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor; a query that returns no rows gives an empty list.
        try (Cursor rows = Database.getInstance(edit).getReadableDatabase().rawQuery(sql, null)) {
            while (rows.moveToNext()) {
                // Only column 0 is read, as a string, so the SQL must select the wanted column
                // first.
                values.add(rows.getString(0));
            }
        }
        return values;
    }

    /** The camera app answers the chooser: it writes a photo into the output Uri. */
    static void takePhoto(EditActivity edit) throws Exception {
        edit.findViewById(R.id.iv_add_image).performClick();
        // The first-commit dialog hides its camera row (GONE); its click handler is still wired.
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_first_option).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        // The chooser must carry request code 234; receiveResult below answers it with the same
        // intent.
        assertEquals(234, chooser.requestCode);
        // The camera intent is the first of the chooser's initial intents. getParcelableArrayExtra
        // returns Parcelable[], hence the cast.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64 by 48 bitmap is encoded as JPEG at quality 100 through the content resolver, so the
        // file behind the editor's Uri is non-empty when the result arrives.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (OutputStream out = edit.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Because the result data is null, the photo can only be found at the Uri the editor put
        // in EXTRA_OUTPUT.
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void cameraShotsAreEachKeptWithTheDiary() throws Exception {
        EditActivity edit = editor(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        takePhoto(edit);
        // Two shots are taken in a row, and each must get its own file, as checked below.
        takePhoto(edit);
        // A sketch attached after the shots leaves them in place.
        edit.findViewById(R.id.iv_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_third_option).performClick();
        DrawingActivity drawing = Launcher.next(DrawingActivity.class);
        DrawingActivityTest.stroke(drawing.findViewById(R.id.photoEditorView), 20, 100, 200, 100);
        drawing.findViewById(R.id.iv_save_manual).performClick();
        assertTrue(Launcher.waitFor(drawing::isFinishing));
        Launcher.result(edit, drawing);
        save(edit);

        List<String> urls = column(edit, "select url from tbl_Photo order by id");
        assertEquals(3, urls.size());
        // The two camera shots have different paths, so the second did not overwrite the first.
        assertNotEquals(urls.get(0), urls.get(1));
        // Robolectric's MediaStore.Images.Media.getBitmap gives a stand-in bitmap, so only the files are checked.
        for (String url : urls) {
            assertTrue(new File(url).length() > 0);
        }
    }

    /** The recorder dialog records (the test writes what the microphone gave), stops, is named and saved. */
    private static void record(EditActivity edit, String name, byte[] sound) throws Exception {
        edit.findViewById(R.id.iv_add_audio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_first_option).performClick();
        Dialog recorder = ShadowDialog.getLatestDialog();
        // The bytes are written into the recorder's temp file before the stop click, so the stop
        // finds this content there.
        Files.write(new File(MainApplication.audioSavedPath, ".temp.mp3").toPath(), sound);
        // The first Yes stops the recording; after the name is typed, the same button saves the
        // clip.
        recorder.findViewById(R.id.btn_yes).performClick();
        ((EditText) recorder.findViewById(R.id.et_topic)).setText(name);
        recorder.findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void twoRecordedClipsAreStoredEncryptedAndPlayDecrypted() throws Exception {
        // Every data source gets a 1000 ms duration and no preparation delay, so the player dialog
        // can open whatever file it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        EditActivity edit = editor(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first clip contains the word "microphone", which the test searches for in the stored
        // file below.
        byte[] walk = "first clip, as the microphone gave it".getBytes(StandardCharsets.UTF_8);
        record(edit, "Walk", walk);
        record(edit, "Run", "second clip".getBytes(StandardCharsets.UTF_8));
        // A third add is refused with a toast, so two clips is the limit.
        edit.findViewById(R.id.iv_add_audio).performClick();
        assertEquals(edit.getString(R.string.you_can_only_add_two_audio), ShadowToast.getTextOfLatestToast());

        RecyclerView clips = edit.findViewById(R.id.rv_audio);
        // Idling lets the clip list bind its holders before row 0 is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        clips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        // The clip is listed under its typed name plus ".mp3".
        assertEquals("Walk.mp3", ((TextView) player.findViewById(R.id.tv_file_name)).getText().toString());
        File plain = new File(MainApplication.audioSavedPath, ".temp.mp3");
        // Playing writes the decrypted clip into the temp file, so its bytes equal what was
        // recorded.
        assertArrayEquals(walk, Files.readAllBytes(plain.toPath()));
        player.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the player deletes that plain copy.
        assertFalse(plain.exists());

        save(edit);
        List<String> urls = column(edit, "select url from tbl_Audio order by id");
        assertEquals(2, urls.size());
        // The rows are ordered by id, so the first one is Walk.
        assertTrue(urls.get(0).endsWith("Walk.mp3"));
        // Stored encrypted: the recording is not in the file as it is.
        byte[] stored = Files.readAllBytes(new File(urls.get(0)).toPath());
        // ISO-8859-1 maps every byte to one char, so the search runs over the raw bytes; the plain
        // word must not appear in them.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("microphone"));
    }
}
