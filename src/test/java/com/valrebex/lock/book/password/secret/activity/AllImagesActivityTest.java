/*
 * Tests the all-images screen. Diaries are stored directly in the database, each with one
 * generated solid-colour PNG per photo. The grid must list each diary's date header and then its
 * photos, newest diary first. Tapping a photo opens the full-screen viewer at that photo, and
 * tapping a header opens the editor for that diary. Colours identify the photos end to end:
 * shows() samples the centre pixel of each viewer page and compares the set of colours found.
 * Native graphics mode makes the PNG encoding and decoding real, so those pixels can be read back.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jsibbold.zoomage.ZoomageView;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.database.Database;
import com.valrebex.lock.book.password.secret.database.model.Diary;
import com.valrebex.lock.book.password.secret.database.model.Photo;
import com.valrebex.lock.book.password.secret.utils.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllImagesActivityTest {

    /** Stores a diary, as the editor saves one, with one photo file per colour. */
    static void diary(long id, long date, String title, int... colors) throws Exception {
        // The time field is set to the id.
        Diary diary = new Diary();
        diary.id = id;
        diary.time = id;
        diary.title = title;
        diary.content = "Photos of " + title;
        diary.feeling = 2;
        diary.font = "Sans.ttf";
        diary.is_delete = 1;
        for (int color : colors) {
            // The file name joins the title and the colour's int value, for example "Older" and
            // Color.RED (-65536) give Older-65536.png, so every photo file is distinct.
            File file = new File(Environment.getExternalStorageDirectory(), title + color + ".png");
            // The bitmap is filled with one colour, so any pixel, including the centre one that
            // shows() samples, equals that colour whatever scaling is applied.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Photo photo = new Photo();
            photo.url = file.getPath();
            diary.photos.add(photo);
        }
        // Into this test's database: the singleton an earlier test opened goes first.
        ReflectionHelpers.setStaticField(Database.class, "helper", null);
        Database.getInstance(RuntimeEnvironment.getApplication()).insertDiary(date, diary, 0);
    }

    /** Whether the viewer's pages come to show photos of just these colours (Glide loads them). */
    static boolean shows(ViewImageActivity viewer, Integer... colors) {
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        // Glide loads the pages asynchronously, so this polls until the colours match or waitFor
        // gives up.
        return Launcher.waitFor(() -> {
            Set<Integer> shown = new HashSet<>();
            // Only the pager's attached child views are inspected, which are the current page and
            // any neighbouring pages it keeps.
            for (int i = 0; i < pager.getChildCount(); i++) {
                Drawable drawable = ((ZoomageView) pager.getChildAt(i).findViewById(R.id.iv_my_photos)).getDrawable();
                // A page whose drawable is not yet a BitmapDrawable is skipped, so the poll keeps
                // waiting for it to load.
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    shown.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
                }
            }
            // The sets must be equal, so an extra colour fails the check just as a missing one
            // does; Set.of throws if the same colour is passed twice.
            return shown.equals(Set.of(colors));
        });
    }

    @Test
    public void photosUnderTheirDiaryDateOpenFullScreenAndOpenTheirDiary() throws Exception {
        // Only the order of the two timestamps matters: the smaller one belongs to the older
        // diary.
        long older = 1700000000000L;
        long newer = 1710000000000L;
        diary(1000, older, "Older", Color.RED, Color.GREEN);
        diary(2000, newer, "Newer", Color.BLUE);
        HomeActivity home = Launcher.home();
        home.findViewById(R.id.iv_all_images).performClick();
        AllImagesActivity all = Launcher.next(AllImagesActivity.class);
        RecyclerView grid = all.findViewById(R.id.recycler_view);

        // Newest diary first: its date, its photo, then the older date and its two photos.
        assertEquals(5, grid.getAdapter().getItemCount());
        // The grid positions are 0 the newer header, 1 blue, 2 the older header, 3 red and 4
        // green.
        assertEquals(Share.getAllImagesFormat(newer), ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.all_image_tv_header)).getText().toString());
        assertEquals(Share.getAllImagesFormat(older), ((TextView) grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.all_image_tv_header)).getText().toString());

        // Position 4 is the older diary's second photo, so the viewer opens on its two photos at
        // page index 1.
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.all_image_iv_view).performClick();
        ViewImageActivity viewer = Launcher.next(ViewImageActivity.class);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shows(viewer, Color.RED, Color.GREEN));

        // Tapping the header at position 2 opens the editor for the diary under that header, with
        // its title and both photos.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        EditActivity edit = Launcher.next(EditActivity.class);
        assertEquals("Older", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.rv_photos)).getAdapter().getItemCount());
    }
}
