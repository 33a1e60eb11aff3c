/*
 * Holds the feeling tables, which getFeeling must fill before anything reads them, plus date
 * helpers that format epoch milliseconds with a formatter the caller supplies and name the weekday
 * of a dd/MM/yyyy date.
 */
package com.valrebex.lock.book.password.secret.utils;

import android.content.Context;

import com.valrebex.lock.book.password.secret.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

    public static String[] feeling_name;
    public static int[] feeling_icon;

    /**
     * Fills feeling_name and feeling_icon; a diary's feeling is an index into both.
     */
    public static void getFeeling(Context context) {
        feeling_name = context.getResources().getStringArray(R.array.feeling_name);
        // The icons must stay in the same order as the feeling_name array, since one index selects
        // both the name and the icon.
        feeling_icon = new int[]{
                R.drawable.ic_mood_happy,
                R.drawable.ic_mood_excited,
                R.drawable.ic_mood_normal,
                R.drawable.ic_mood_sad,
                R.drawable.ic_mood_angry};
    }

    public static String convertMilliSecondsToFormattedDate(String milliSeconds, String dateFormat, SimpleDateFormat simpleDateFormat) {
        // Changes the caller's formatter, which keeps this pattern after the call; a non-numeric
        // milliSeconds throws NumberFormatException.
        simpleDateFormat.applyPattern(dateFormat);
        return simpleDateFormat.format(new Date(Long.parseLong(milliSeconds)));
    }

    /**
     * Weekday name of a dd/MM/yyyy date, in the language the app's resources are shown in.
     */
    public static String getDayOfWeek(Context context, String date) {
        try {
            // Parsing uses the default locale, while the weekday name uses the locale of the
            // resources; an unparsable date gives "".
            Date day = new SimpleDateFormat("dd/MM/yyyy").parse(date);
            return new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale).format(day);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
