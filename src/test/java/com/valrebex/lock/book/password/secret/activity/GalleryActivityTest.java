/*
 * Tests attaching device photos to a diary through the gallery picker. Native graphics are used so
 * that bitmaps really encode, decode and return pixels. devicePhoto writes a one-colour JPEG under
 * DCIM/Camera and adds it to the media store. openAlbum grants storage access, installs
 * MediaStoreProvider, adds a red and a blue photo, and walks from Home to the editor, the
 * image-source dialog, the gallery and the first album, keeping edit, gallery and album in fields.
 * The tests check that confirmed picks are saved as photo rows with the right pixels, that backing
 * out attaches nothing, and that a pick is copied even after the images folder is removed.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.Gallery.AlbumImagesChooseListActivity;
import com.valrebex.lock.book.password.secret.Gallery.GalleryActivity;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.MainApplication;
import com.valrebex.lock.book.password.secret.MediaStoreProvider;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.adapter.AddImageAdapter;
import com.valrebex.lock.book.password.secret.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    /** A 300x200 photo of one colour on the device, listed in the media store's "Camera" album. */
    private static void devicePhoto(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        // The result of mkdirs is ignored because the second photo finds the folder already made
        // by the first.
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG colour drift small, and the checks still allow a difference
            // of 8 per channel.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ContentValues row = new ContentValues();
        // Both rows carry the bucket "Camera", so the two photos fall into one album.
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * JUnit makes a new instance for each test, so these fields never carry screens from one test
     * into another.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private EditActivity edit;
    private GalleryActivity gallery;
    private AlbumImagesChooseListActivity album;

    /** The device has two photos; Home's add button, the editor's image button, "Gallery", the album. */
    private void openAlbum() throws Exception {
        // Storage permissions are granted up front, so the editor's image flow does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Installed before devicePhoto inserts its rows.
        MediaStoreProvider.install();
        devicePhoto("red.jpg", Color.RED);
        devicePhoto("blue.jpg", Color.BLUE);
        Launcher.home().findViewById(R.id.iv_add).performClick();
        edit = Launcher.next(EditActivity.class);
        edit.findViewById(R.id.iv_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_second_option).performClick();
        // The gallery starts only after the dialog click's work runs, so the test waits until a
        // started activity is recorded before taking it.
        assertTrue(Launcher.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        gallery = Launcher.next(GalleryActivity.class);
        ((RecyclerView) gallery.findViewById(R.id.rcv_album)).findViewHolderForAdapterPosition(0).itemView.performClick();
        album = Launcher.next(AlbumImagesChooseListActivity.class);
    }

    @Test
    public void picksFromAnAlbumAreSavedWithTheDiary() throws Exception {
        openAlbum();
        RecyclerView grid = album.findViewById(R.id.rcv_album_images);
        // Picks red, then blue; the database check later expects the rows in this order.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        album.findViewById(R.id.iv_done).performClick();
        assertTrue(Launcher.waitFor(album::isFinishing));
        // The picks reach the editor as the gallery screen's result, since the gallery is the
        // screen the editor started.
        Launcher.result(edit, gallery);

        ((EditText) edit.findViewById(R.id.et_title)).setText("Trip");
        ((EditText) edit.findViewById(R.id.et_content)).setText("Two photos");
        edit.findViewById(R.id.iv_save).performClick();
        // btn_yes answers the dialog that the save click opens; the photo rows are checked only
        // after this.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        // Ordering by id gives insertion order, so the rows line up with the pick order red, then
        // blue.
        try (Cursor rows = Database.getInstance(app).getReadableDatabase().rawQuery("select url from tbl_Photo order by id", null)) {
            assertEquals(2, rows.getCount());
            int[] colors = {Color.RED, Color.BLUE};
            for (int color : colors) {
                rows.moveToNext();
                Bitmap stored = BitmapFactory.decodeFile(rows.getString(0));
                // A width of 300 shows the stored file keeps the picked photo's full size.
                assertEquals(300, stored.getWidth());
                // (150, 100) is the centre of the 300x200 photo. For red this expects a red
                // channel near 255 and a blue channel near 0, each within 8.
                assertEquals(Color.red(color), Color.red(stored.getPixel(150, 100)), 8);
                assertEquals(Color.blue(color), Color.blue(stored.getPixel(150, 100)), 8);
            }
        }
    }

    @Test
    public void backingOutOfTheGalleryAttachesNothing() throws Exception {
        openAlbum();
        ((RecyclerView) album.findViewById(R.id.rcv_album_images)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Leaves the album without pressing done and then closes the gallery, so no picks are
        // confirmed.
        album.findViewById(R.id.iv_back).performClick();
        gallery.findViewById(R.id.iv_close).performClick();
        Launcher.result(edit, gallery);
        // With nothing attached, the photo card stays GONE and its adapter is empty.
        assertEquals(View.GONE, edit.findViewById(R.id.cv_photos).getVisibility());
        assertEquals(0, ((RecyclerView) edit.findViewById(R.id.rv_photos)).getAdapter().getItemCount());
    }

    @Test
    public void aPickIsCopiedWhenTheImagesFolderWasNotMadeAtStart() throws Exception {
        openAlbum();
        // the app started before storage was granted, so it could not make its images folder
        assertTrue(new File(MainApplication.imageSavedPath).delete());
        ((RecyclerView) album.findViewById(R.id.rcv_album_images)).findViewHolderForAdapterPosition(0).itemView.performClick();
        album.findViewById(R.id.iv_done).performClick();
        assertTrue(Launcher.waitFor(album::isFinishing));
        Launcher.result(edit, gallery);
        AddImageAdapter photos = (AddImageAdapter) ((RecyclerView) edit.findViewById(R.id.rv_photos)).getAdapter();
        // The first attached image decodes at full width from its url, so the copy was written
        // even though its folder had been removed.
        assertEquals(300, BitmapFactory.decodeFile(photos.getImages().get(0).url).getWidth());
    }
}
