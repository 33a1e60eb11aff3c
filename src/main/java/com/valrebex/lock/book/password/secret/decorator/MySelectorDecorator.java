/*
 * Applies one selection drawable to every calendar day: shouldDecorate always answers true and
 * decorate hands over the same tinted drawable each time.
 */
package com.valrebex.lock.book.password.secret.decorator;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.valrebex.lock.book.password.secret.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class MySelectorDecorator implements DayViewDecorator {
    private static final String TAG = "MySelectorDecorator";
    private final Drawable drawable;

    public MySelectorDecorator(Activity context) {

        drawable = context.getResources().getDrawable(R.drawable.my_selector);
        // SRC_IN replaces the drawable's colour with the filter colour inside its shape; colour 0
        // is fully transparent in ARGB.
        drawable.setColorFilter(0, PorterDuff.Mode.SRC_IN);


    }

    @Override
    public boolean shouldDecorate(CalendarDay calenderDay) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade dayViewFacade) {
        dayViewFacade.setSelectionDrawable(drawable);
    }
}
