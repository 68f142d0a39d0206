/*
 * Opens or closes the day list of a tapped month row. It searches fragment.monthLayouts for the
 * first list whose id equals the row's id and flips it between VISIBLE and GONE. It also updates
 * the row to match: arrow at 180 and bold texts when opening, arrow at 0 and plain texts when
 * closing.
 */
package app.report.calendar;

import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

public class ToggleListener implements Runnable {

    public final CalendarFragment fragment;
    public final View toggledView;

    public ToggleListener(CalendarFragment calendarFragment, View selectedView) {
        fragment = calendarFragment;
        toggledView = selectedView;
    }

    @Override
    public void run() {
        // If no list matches, nothing changes. This happens, for example, when a month's list
        // never received a day and so was never listed.
        if (!fragment.monthLayouts.isEmpty()) {
            for (LinearLayout layout : fragment.monthLayouts) {
                if (layout.getId() == toggledView.getId()) {
                    // expanded is true when the list is currently shown, so each branch below
                    // collapses it.
                    boolean expanded = (layout.getVisibility() == View.VISIBLE);
                    // The cast and child indexes assume the row layout that MonthViewBuilder
                    // builds: text, wrapped arrow, text.
                    FrameLayout viewLayout = (FrameLayout) toggledView;
                    for (int j = 0; j < viewLayout.getChildCount(); j++) {
                        if (j == 1) {
                            AppCompatImageView iconView = (AppCompatImageView) ((LinearLayout) viewLayout.getChildAt(j)).getChildAt(0);
                            iconView.setRotation(expanded ? 0 : 180);
                            continue;
                        }
                        // Only the month name and the month total get the typeface
                        if (j != 0 && j != 2) continue;
                        AppCompatTextView label = (AppCompatTextView) viewLayout.getChildAt(j);
                        label.setTypeface(expanded ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
                    }
                    layout.setVisibility(expanded ? View.GONE : View.VISIBLE);
                    break;
                }
            }
        }
    }

}
