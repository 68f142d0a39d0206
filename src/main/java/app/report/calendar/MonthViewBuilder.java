/*
 * Builds one card per year on a worker thread and hands the finished cards to the main looper. For
 * each year it asks dayRepository for totals at three key levels: year, month and day. It adds a
 * clickable row for each month with a total, followed by that month's list of days with a weekday
 * name and a total, then a bold year-total row. Each day list is stored in fragment.monthLayouts
 * under the same id as its month row, which ToggleListener relies on. After all years are built, a
 * single message swaps the cards into contentLayout or shows the empty message.
 */
package app.report.calendar;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renlenia.mobileworkshop.R;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.util.AppUtils;

public class MonthViewBuilder implements Runnable {

    public final CalendarFragment fragment;
    public final int[] years;
    public final ArrayList<LinearLayout> yearCards;

    public MonthViewBuilder(CalendarFragment calendarFragment, ArrayList<LinearLayout> yearCards, int[] years) {
        fragment = calendarFragment;
        this.yearCards = yearCards;
        this.years = years;
    }

    /**
     * Only one message is sent, after every year's card is built, so nothing reaches the screen
     * until the whole loop has finished.
     */
    @Override
    public void run() {

        // Handler
        Handler handler = new Handler(fragment.mainLooper) {

            // handleMessage runs on the fragment's main looper, so the cards are attached on the
            // UI thread even though run builds them on a worker thread.
            @Override
            public void handleMessage(Message message) {

                // Add layouts to the fragment
                ArrayList<LinearLayout> cards = new ArrayList<>(yearCards);
                // A card is made for every year, even a year with no month rows, so the empty
                // message appears only when the years array was empty. After attaching,
                // ScanPauseTask is posted 100 ms later and yearCards is cleared, since the loop
                // walked a copy.
                if (cards.size() > 0) {
                    fragment.contentLayout.removeAllViews();
                    for (LinearLayout yearLayout : cards) fragment.contentLayout.addView(yearLayout);
                } else {
                    CalendarFragment.showEmptyMessage(fragment);
                }

                // Progress
                fragment.contentLayout.postDelayed(new ScanPauseTask(fragment), 100);

                // Clear built layouts
                yearCards.clear();

            }

        };

        // Prepare layout
        for (int year : years) {

            // Calendar widgets
            AppCompatImageView dividerA = CalendarFragment.createDivider(fragment);
            AppCompatImageView dividerB = CalendarFragment.createDivider(fragment);

            // Year title view
            AppCompatTextView yearView = new AppCompatTextView(fragment.main, null);
            yearView.setPadding(0, fragment.displayHelper.dpToPx(5), 0, fragment.displayHelper.dpToPx(5));
            yearView.setGravity(Gravity.CENTER);
            yearView.setTypeface(Typeface.DEFAULT_BOLD);
            yearView.setTextSize(22);
            yearView.setTextColor(fragment.textColor);
            yearView.setText(String.valueOf(year));

            // Layout
            final LinearLayout calendarLayout = new LinearLayout(fragment.main);
            calendarLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            calendarLayout.setPadding(fragment.displayHelper.dpToPx(10), 0, fragment.displayHelper.dpToPx(10), 0);
            calendarLayout.setOrientation(LinearLayout.VERTICAL);

            // Build layout
            for (int month = 0; month < 12; month++) {

                // Data
                String monthData = fragment.dayRepository.calculateTotal(year + "/" + AppUtils.twoDigitMonth(month) + "/");
                // The month key looks like "1234/" plus the two-digit month plus "/". The raw
                // value and then the formatted label must both pass hasText, or the month gets no
                // row.
                String monthLabel = fragment.hasText(monthData) ? fragment.labelFormatter.formatCurrency(monthData) : null;
                // shownMonth, set next, is true only when exactly one year is shown and it matches
                // todayYear and todayMonth. With years {1234}, todayYear 1234 and todayMonth 2,
                // only month index 2 starts open. The month name comes from DateFormatSymbols,
                // indexed 0 to 11.
                if (fragment.hasText(monthLabel)) {

                    // Show, or not
                    boolean shownMonth = (fragment.reportCount == 1 && year == fragment.todayYear && month == fragment.todayMonth);

                    // Month container
                    String monthName = new DateFormatSymbols().getMonths()[month];

                    // Text
                    AppCompatTextView monthView = new AppCompatTextView(fragment.main, null);
                    monthView.setPadding(0, fragment.displayHelper.dpToPx(2), 0, fragment.displayHelper.dpToPx(2));
                    monthView.setTextSize(fragment.baseTextSize + 2);
                    monthView.setTextColor(fragment.progressColor);
                    monthView.setText(monthName);

                    // Icon
                    AppCompatImageView icon = new AppCompatImageView(fragment.main);
                    icon.setImageResource(R.drawable.ic_action_arrow);
                    // The arrow starts at 180 for an open month and 0 otherwise, the same mapping
                    // ToggleListener applies.
                    icon.setRotation(shownMonth ? 180 : 0);

                    // Icon layout
                    LinearLayout iconLayout = new LinearLayout(fragment.main);
                    // The arrow sits in a full-size, centered layer of the frame, so it lands in
                    // the middle of the row over both texts.
                    iconLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                    iconLayout.setGravity(Gravity.CENTER);
                    iconLayout.addView(icon);

                    // Data text
                    AppCompatTextView monthTextView = new AppCompatTextView(fragment.main, null);
                    monthTextView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                    monthTextView.setPadding(0, fragment.displayHelper.dpToPx(2), 0, fragment.displayHelper.dpToPx(2));
                    monthTextView.setTextSize(fragment.baseTextSize + 2);
                    monthTextView.setTextColor(fragment.progressColor);
                    // End gravity on a full-width text puts the total at the right edge, over the
                    // same frame as the left-aligned month name.
                    monthTextView.setGravity(Gravity.END);
                    monthTextView.setText(monthLabel);

                    // Month layout
                    FrameLayout monthLayout = new FrameLayout(fragment.main);
                    monthLayout.setContentDescription(monthName + " " + monthLabel);
                    // This id is shared with the month's day list, which is how a click on the row
                    // finds the list to toggle.
                    monthLayout.setId(fragment.getViewId(year, month));
                    monthLayout.setOnClickListener(fragment.clickListener);
                    // Child order matters: ToggleListener reads children 0 and 2 as texts and
                    // child 1 as the layout wrapping the arrow.
                    monthLayout.addView(monthView);
                    monthLayout.addView(iconLayout);
                    monthLayout.addView(monthTextView);
                    calendarLayout.addView(monthLayout);

                    // Content
                    LinearLayout monthContent = new LinearLayout(fragment.main);
                    // The day list is indented 10 dp and added right after its month row. If no
                    // day passes the checks, it stays empty, gets no id and never enters
                    // monthLayouts.
                    monthContent.setPadding(fragment.displayHelper.dpToPx(10), 0, 0, 0);
                    monthContent.setOrientation(LinearLayout.VERTICAL);

                    // Days of the month (30-day months are odd indexes before August, even ones from August)
                    int days = 31;
                    // Index 1 always gets 29 entries. Of the rest, index 3 (odd, below 7) and
                    // index 8 (even, from 7) get 30, while index 6 and index 7 get 31.
                    if (month == 1) days = 29;
                    else if (month % 2 == (month < 7 ? 1 : 0)) days = 30;

                    // Inner
                    for (int day = 0; day < days; day++) {

                        // Data
                        String dayData = fragment.dayRepository.calculateTotal(year + "/" + AppUtils.twoDigitMonth(month) + "/" + AppUtils.twoDigitDay(day));
                        // The day key extends the month key with the two-digit day. As with
                        // months, the raw total and its formatted label must both pass hasText.
                        String dayLabel = fragment.hasText(dayData) ? fragment.labelFormatter.formatCurrency(dayData) : null;
                        if (fragment.hasText(dayLabel)) {

                            // Date
                            String weekDay;
                            try {
                                // The key-shaped string is parsed with yyyy/MM/dd and formatted
                                // again as EEEE, which gives the full weekday name in the default
                                // locale.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                                Date date = format.parse(year + "/" + AppUtils.twoDigitMonth(month) + "/" + AppUtils.twoDigitDay(day));
                                if (date != null) {
                                    format = new SimpleDateFormat("EEEE");
                                    weekDay = format.format(date);
                                } else {
                                    weekDay = null;
                                }
                            } catch (Exception ignored) {
                                weekDay = null;
                            }
                            // A null weekday from a failed parse or a null date fails hasText, so
                            // that day is left out even though it has a total.
                            if (fragment.hasText(weekDay)) {

                                // Day
                                String monthDay = AppUtils.twoDigitDay(day);

                                // Day
                                AppCompatTextView dayView = new AppCompatTextView(fragment.main, null);
                                // Each day row is a horizontal line: day number, weekday name,
                                // then a full-width, end-aligned total.
                                dayView.setPadding(0, 0, fragment.displayHelper.dpToPx(5), 0);
                                dayView.setTextSize(fragment.baseTextSize);
                                dayView.setTextColor(fragment.textColor);
                                dayView.setText(monthDay);

                                // Week day
                                AppCompatTextView weekDayView = new AppCompatTextView(fragment.main, null);
                                weekDayView.setTextSize(fragment.baseTextSize);
                                weekDayView.setTextColor(fragment.textColor);
                                weekDayView.setText(weekDay);

                                // Data text
                                AppCompatTextView textView = new AppCompatTextView(fragment.main, null);
                                textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                                textView.setGravity(Gravity.END);
                                textView.setTextSize(fragment.baseTextSize);
                                textView.setTextColor(fragment.textColor);
                                textView.setText(dayLabel);

                                // Day layout
                                LinearLayout dayLayout = new LinearLayout(fragment.main);
                                dayLayout.addView(dayView);
                                dayLayout.addView(weekDayView);
                                dayLayout.addView(textView);
                                monthContent.addView(dayLayout);
                                // The id and visibility are set again for each shown day, and the
                                // list is added to monthLayouts once per shown day. ToggleListener
                                // stops at the first entry with a matching id.
                                monthContent.setId(fragment.getViewId(year, month));
                                monthContent.setVisibility(shownMonth ? View.VISIBLE : View.GONE);
                                fragment.monthLayouts.add(monthContent);

                            }

                        }

                    }

                    // Days layout
                    calendarLayout.addView(monthContent);

                }

            }

            // Year total

            // Year total title
            AppCompatTextView totalView = new AppCompatTextView(fragment.main, null);
            // The total label is upper-cased in the default locale, and the label and value both
            // use bold text in finishColor.
            totalView.setText(fragment.getString(R.string.report_total).toUpperCase());
            totalView.setTypeface(Typeface.DEFAULT_BOLD);
            totalView.setTextSize(fragment.baseTextSize + 2);
            totalView.setTextColor(fragment.finishColor);

            // Year total data
            AppCompatTextView totalTextView = new AppCompatTextView(fragment.main, null);
            totalTextView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            totalTextView.setTypeface(Typeface.DEFAULT_BOLD);
            totalTextView.setGravity(Gravity.END);
            totalTextView.setTextSize(fragment.baseTextSize + 2);
            totalTextView.setTextColor(fragment.finishColor);
            // getYearTotal reads the total stored under the year. With no stored value
            // the text passed is null.
            totalTextView.setText(fragment.getYearTotal(year));

            // Year layout
            LinearLayout yearLayout = new LinearLayout(fragment.main);
            yearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            yearLayout.setPadding(fragment.displayHelper.dpToPx(10), fragment.displayHelper.dpToPx(5), fragment.displayHelper.dpToPx(10), fragment.displayHelper.dpToPx(5));
            yearLayout.addView(totalView);
            yearLayout.addView(totalTextView);

            // Year content
            LinearLayout content = new LinearLayout(fragment.main);
            // The card's height wraps its content (-2). Title, divider, months, divider and total
            // are stacked in that order.
            content.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            content.setBackgroundResource(R.drawable.bg_content_unpressed);
            content.setOrientation(LinearLayout.VERTICAL);
            content.addView(yearView);
            content.addView(dividerA);
            content.addView(calendarLayout);
            content.addView(dividerB);
            content.addView(yearLayout);

            // Year layout
            LinearLayout layout = new LinearLayout(fragment.main);
            // This outer wrapper adds 5 dp above each card to space out stacked years, and the
            // wrapper is what goes into yearCards.
            layout.setPadding(0, fragment.displayHelper.dpToPx(5), 0, 0);
            layout.addView(content);

            // Add to the main layout
            yearCards.add(layout);

        }

        // End
        handler.sendMessage(handler.obtainMessage());

    }

}
