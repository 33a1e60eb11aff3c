/*
 * Opens the background picker from settings and taps the third background. The picker must store
 * index 2 under "bg" and finish. The year view must then draw exactly the bitmap decoded from
 * assets/backgrounds for Share.bgs entry 2.
 */
package com.valrebex.lock.book.password.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrebex.lock.book.password.secret.Launcher;
import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ChangeBackgroundActivityTest {

    @Test
    public void thePickedBackgroundIsStoredAndDrawnBehindTheYearView() throws IOException {
        HomeActivity home = Launcher.home();
        SettingActivityTest.settings(home).findViewById(R.id.cl_change_bg).performClick();
        ChangeBackgroundActivity backgrounds = Launcher.next(ChangeBackgroundActivity.class);
        RecyclerView grid = backgrounds.findViewById(R.id.rv_bg);
        assertTrue(Launcher.waitFor(() -> grid.getAdapter() != null));
        // There must be one grid item per file in assets/backgrounds.
        assertEquals(backgrounds.getAssets().list("backgrounds").length, grid.getAdapter().getItemCount());
        // The grid is measured and laid out by hand, so that a view holder exists for position 2.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cv_bg).performClick();
        assertEquals(2, SharedPrefs.getInt(backgrounds, "bg"));
        assertTrue(backgrounds.isFinishing());

        YearDiaryActivity year = YearDiaryActivityTest.year(home, 0);
        Bitmap drawn = ((BitmapDrawable) ((ImageView) year.findViewById(R.id.iv_bg)).getDrawable()).getBitmap();
        Bitmap picked = BitmapFactory.decodeStream(year.getAssets().open("backgrounds/" + Share.bgs.get(2)));
        // sameAs compares dimensions, pixel configuration and every pixel, so the year view must
        // draw the asset unscaled.
        assertTrue(picked.sameAs(drawn));
    }
}
