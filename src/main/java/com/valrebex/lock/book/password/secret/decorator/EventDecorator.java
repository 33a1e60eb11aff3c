/*
 * Marks a fixed set of calendar days with a theme-coloured ring and white day text. The set is
 * copied into a HashSet at construction, shouldDecorate tests membership, and decorate tints the
 * ring from the shared palette in Share.colors, indexed by the stored theme number.
 */
package com.valrebex.lock.book.password.secret.decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.valrebex.lock.book.password.secret.R;
import com.valrebex.lock.book.password.secret.subscription.SharedPrefs;
import com.valrebex.lock.book.password.secret.utils.Share;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

public class EventDecorator implements DayViewDecorator {

    private Context context;
    private int color;
    private HashSet<CalendarDay> dates;

    public EventDecorator(int color, CalendarDay date) {

    }

    public EventDecorator(Context context, Collection<CalendarDay> dates) {
        this.context = context;
        // Copying gives constant-time lookups in shouldDecorate and keeps later changes to the
        // caller's collection from affecting this decorator.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Fills the shared palette on first use so the theme index below has colours to pick from.
        if (Share.colors.size()==0 ){
            Share.colors.clear();
            Share.initColor(context);
        }
        Drawable background = context.getResources().getDrawable(R.drawable.ic_circle_line);
        background.setColorFilter(Share.colors.get(SharedPrefs.getInt(context,"theme_number")),PorterDuff.Mode.SRC_IN );
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
        view.setBackgroundDrawable(background);

    }
}
