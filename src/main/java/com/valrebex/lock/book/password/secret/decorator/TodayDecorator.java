/*
 * Fills one given calendar day with a theme-coloured solid circle and white text. The constructor
 * does all resource work once: it loads the circle, fills the shared palette in Share.colors if
 * empty, and tints the circle with the colour at the stored theme number, so decorate only applies
 * the prepared drawable.
 */
package com.valrebex.lock.book.password.secret.decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class TodayDecorator implements DayViewDecorator {
    private static final String TAG = "TodayDecorator";
    private int highlight_color;
    private CalendarDay date;
    private Drawable backgroundDrawable;

    public TodayDecorator(Context context, CalendarDay date) {
        this.date = date;

        backgroundDrawable = context.getResources().getDrawable(R.drawable.ic_circle);

        if (Share.colors.size()==0 ){
            Share.colors.clear();
            Share.initColor(context);
        }
        // The tint is fixed at construction, so a later theme change shows only in a new decorator
        // instance.
        backgroundDrawable.setColorFilter(Share.colors.get(SharedPrefs.getInt(context,"theme_number")),PorterDuff.Mode.SRC_IN );
        highlight_color = context.getResources().getColor(R.color.highlight_color);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Days match only when their Date objects hold the exact same millisecond timestamp.
        return day.getDate().getTime() == date.getDate().getTime();
    }

    @Override
    public void decorate(DayViewFacade view) {
        Log.e(TAG, "decorate: " );
        view.setBackgroundDrawable(backgroundDrawable);
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
    }


}
