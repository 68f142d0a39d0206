/*
 * Builds timestamp text from the device clock, zero-padding each field to two digits, in a
 * slash-separated date-time form and a compact all-digit form. Every helper takes its own Calendar
 * reading, and the year comes from getYear rather than directly from the calendar.
 */
package app.util;

import android.content.Context;

import com.renlenia.mobileworkshop.R;

import java.util.Calendar;

public class DateFormatter {
    public final Context
            context;

    public DateFormatter(Context context) {
        this.context = context;
    }

    public String formatDateTime() {
        return getYear()
                + "/" + formatMonth() + "/" + formatDay() + " " + formatTime();
    }

    public String formatTime() {
        StringBuilder builder = new StringBuilder();
        int calendarItems[]       = new int[]{ Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
        // One reading for all three fields, so they come from the same instant.
        Calendar now = Calendar.getInstance();
        for(int i=0; i < calendarItems.length; i++) {
            String calendarItem = String.valueOf(now.get(calendarItems[i]));
            // The int 0 is appended as the character "0", so 7 becomes "07" while 12 stays "12".
            builder.append(calendarItem.length() == 2 ? "" : 0).append(calendarItem);
            if(i != calendarItems.length-1) {
                builder.append(":");
            }
        }
        String dateTime = builder.toString();
        return dateTime.length() == 8 ? dateTime : "00:00:00";
    }

    public String formatDay() {
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        return (day.length() == 2 ? "" : 0) + day;
    }

    public String formatMonth() {
        String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
        return (month.length() == 2 ? "" : 0) + month;
    }

    public String formatCompactStamp() {
        // Year, month, day and time digits run together with the colons removed.
        return getYear() + formatMonth() + formatDay() + formatTime().replaceAll(":", "");
    }

    public String getYear() {
        // The resource year is used unless it is older than the current one; text that does not
        // parse is returned unchanged.
        String year = context.getString(R.string.app_year);
        try {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int appYear = Integer.parseInt(year);
            if(appYear < currentYear) year = String.valueOf(currentYear);
        } catch (Exception e) {
            String.valueOf(e.getMessage());
        }
        return year;
    }

}
