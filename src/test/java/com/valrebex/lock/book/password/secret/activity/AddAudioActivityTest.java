/*
 * Drives the audio picker that opens from the diary editor, through the editor's add-audio dialog.
 * Audio files are written to external storage and registered in MediaStoreProvider with their path
 * and name. The picker is expected to list their folders, open a folder to show only that folder's
 * files, and return the picked file to the editor. Saving the diary must then store exactly one
 * tbl_Audio row whose file no longer contains the original plain text. A second test recreates the
 * picker while its folders are still loading and checks that the first loading dialog is
 * dismissed.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.MediaStoreProvider;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AddAudioActivityTest {

    /** An audio file on the device, listed in the media store. */
    private static void deviceAudio(String path) throws Exception {
        // The file content is the text "sound of " plus the path, so the stored copy can later be
        // searched for that known plain text.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("sound of " + path).getBytes(StandardCharsets.UTF_8));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * Finds a row by the text in its tv_name. Every position must already be laid out:
     * findViewHolderForAdapterPosition returns null for one that is not, and the cast would then
     * fail with a NullPointerException.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                return holder;
            }
        }
        // A missing name fails the test with the name in the message, instead of returning null.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aFilePickedFromItsFolderIsAttachedEncrypted() throws Exception {
        // The permissions are granted up front, so neither the editor nor the picker stops at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        // Two files in the sibling folders Music and Music2 give the two folder rows awaited
        // below.
        deviceAudio("Music/song.mp3");
        deviceAudio("Music2/other.mp3");
        Launcher.home().findViewById(R.id.iv_add).performClick();
        EditActivity edit = Launcher.next(EditActivity.class);
        edit.findViewById(R.id.iv_add_audio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_second_option).performClick();
        AddAudioActivity picker = Launcher.next(AddAudioActivity.class);
        RecyclerView list = picker.findViewById(R.id.rv_list);
        // Folders load in the background, so each poll idles two units before checking for exactly
        // two rows.
        assertTrue(Launcher.waitFor(() -> {
            Launcher.idle(2);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        }));

        // Tapping the Music folder swaps the list to that folder's files.
        row(list, "Music").itemView.performClick();
        Launcher.idle(1);
        // Only the folder's own files, not those of "Music2".
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, "song.mp3").itemView.performClick();
        // Picking a file must finish the picker, and Launcher.result then hands the picker's
        // result back to the editor.
        assertTrue(picker.isFinishing());
        Launcher.result(edit, picker);

        ((EditText) edit.findViewById(R.id.et_title)).setText("Song");
        ((EditText) edit.findViewById(R.id.et_content)).setText("With a song");
        edit.findViewById(R.id.iv_save).performClick();
        // Saving asks for confirmation, and btn_yes accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        try (Cursor rows = Database.getInstance(edit).getReadableDatabase().rawQuery("select url from tbl_Audio", null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            // The stored path keeps the picked file's name, so it ends with song.mp3.
            assertTrue(rows.getString(0).endsWith("song.mp3"));
            byte[] stored = Files.readAllBytes(new File(rows.getString(0)).toPath());
            // ISO_8859_1 maps every byte to one character, so arbitrary encrypted bytes become a
            // string without decoding errors before the search for the plain text.
            assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("sound of"));
        }
    }

    @Test
    public void turningThePhoneWhileFoldersLoadClosesTheOldLoadingDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        deviceAudio("Music/song.mp3");
        Launcher.home().findViewById(R.id.iv_add).performClick();
        EditActivity edit = Launcher.next(EditActivity.class);
        edit.findViewById(R.id.iv_add_audio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_second_option).performClick();
        AddAudioActivity first = Launcher.next(AddAudioActivity.class);
        // The latest dialog right after the first picker is built is taken to be its loading
        // dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        // recreate() destroys the first instance and builds a new one, as a rotation does; the old
        // dialog must not still be showing afterwards.
        AddAudioActivity picker = (AddAudioActivity) Launcher.controller(first).recreate().get();
        assertFalse(loading.isShowing());
        RecyclerView list = picker.findViewById(R.id.rv_list);
        assertTrue(Launcher.waitFor(() -> {
            Launcher.idle(2);
            // One file in one folder gives exactly one row in the new instance's list.
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        }));
    }
}
