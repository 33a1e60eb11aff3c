/*
 * Highlights a single calendar day, today by default, with bold, larger black text. setDate swaps
 * in another day, which later shouldDecorate calls compare against with CalendarDay.equals.
 */
package com.valrebex.lock.book.password.secret.decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

public class OneDayDecorator implements DayViewDecorator {
    private Context context;
    private CalendarDay date;
    public OneDayDecorator(Context context) {
        date = CalendarDay.today();
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // A null date matches no day.
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        // 1.4f scales the day number to 140% of its normal text size.
        view.addSpan(new RelativeSizeSpan(1.4f));
        view.addSpan(new ForegroundColorSpan(Color.BLACK));
    }

    public void setDate(Date date) {
        this.date = CalendarDay.from(date);
    }


}
