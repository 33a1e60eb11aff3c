/*
 * Checks that a photo tapped in the editor opens the image viewer on that diary's photos only,
 * even after the All photos grid has already opened the viewer once. Two diaries are stored
 * through AllImagesActivityTest.diary, and only the one stamped with today's date has a single
 * blue photo. Native graphics mode lets AllImagesActivityTest.shows inspect real pixels.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Tall enough for Home's list below its month calendar.
@Config(qualifiers = "w360dp-h800dp")
public class ViewImageActivityTest {

    @Test
    public void aPhotoTappedInTheEditorOpensThatDiarysPhotosFullScreen() throws Exception {
        AllImagesActivityTest.diary(1000, 1700000000000L, "Older", Color.RED, Color.GREEN);
        // Only this diary carries today's date, which is why row 0 of Home's list below opens it.
        AllImagesActivityTest.diary(2000, CalendarDay.today().getDate().getTime(), "Today", Color.BLUE);
        HomeActivity home = Launcher.home();
        // A visit to All photos' viewer first.
        home.findViewById(R.id.iv_all_images).performClick();
        RecyclerView grid = Launcher.next(AllImagesActivity.class).findViewById(R.id.recycler_view);
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.all_image_iv_view).performClick();
        Launcher.next(ViewImageActivity.class);

        // Today's diary from Home's list, then its photo.
        ((RecyclerView) home.findViewById(R.id.rv_notes)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lnr_view).performClick();
        EditActivity edit = Launcher.next(EditActivity.class);
        ((RecyclerView) edit.findViewById(R.id.rv_photos)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_selected_image).performClick();
        ViewImageActivity viewer = Launcher.next(ViewImageActivity.class);
        // One page and a blue image mean the viewer holds Today's single photo, not the set the
        // All photos viewer showed.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertTrue(AllImagesActivityTest.shows(viewer, Color.BLUE));
    }
}
