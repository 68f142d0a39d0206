/*
 * Hosts the yearly report calendar. It builds a scroll view around a vertical content layout,
 * shows a progress overlay and starts LoadDatesTask on a new thread. loadReport runs ReportLoader,
 * whose LoadHandler starts MonthViewBuilder, and the builder fills contentLayout and monthLayouts
 * on the main looper. The other classes read this fragment's public fields directly, so todayYear,
 * todayMonth, reportCount, the colors and the formatters act as shared state. Month rows use this
 * fragment as their click listener, and onClick hands the tapped row to ToggleListener to open or
 * close its days.
 */
package app.report.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import app.workshop.AppPrefs;
import app.workshop.BottomSheetController;
import app.workshop.DeviceInfo;
import app.workshop.ProgressController;
import app.workshop.ShopDatabase;
import app.model.ListenerSource;
import app.util.CurrencyFormatter;
import app.util.DateFormatter;
import app.viewmodel.ListViewModel;
import app.core.session.AdminSession;
import app.util.AppUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

public class CalendarFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    // Common
    public final Main main;
    public boolean busy;
    public final Looper mainLooper;
    public final AppPrefs config;
    public final DeviceInfo displayHelper;
    public final CurrencyFormatter labelFormatter;
    /**
     * Alias of this, passed to main.setFragments and set as the click listener on every month row.
     */
    public final CalendarFragment clickListener = this;
    public final BottomSheetController bottomSheetController;
    public final ShopDatabase dayRepository;

    // Interface
    public final DateFormatter dateFormatter;
    public final ProgressController progressHelper;
    public final OptionsFragment optionsFragment;
    public final LinearLayout contentLayout;
    public final NestedScrollView scrollView;
    public final AppCompatTextView emptyView;
    /**
     * Day lists filled by MonthViewBuilder and searched by id in ToggleListener. Each list carries
     * the same id as its month row.
     */
    public final ArrayList<LinearLayout> monthLayouts;
    /**
     * baseTextSize keeps the constructor value plus 2, and month and total texts add 2 more. For
     * example, 12 passed in gives 14 for day rows and 16 for month rows.
     */
    public final int baseTextSize, textColor, progressColor, finishColor;

    // Data
    public final ListViewModel reportCache;
    /**
     * todayMonth is zero-based to match the builder's 0 to 11 month loop. Either value stays -1 if
     * parsing fails, which matches no shown year or month, so no month starts expanded.
     */
    public final int todayYear, todayMonth;
    /**
     * Number of years being shown. LoadHandler sets it before MonthViewBuilder runs, and a month
     * can start expanded only when it is 1.
     */
    public int reportCount;

    public CalendarFragment(Main themedContext, AppPrefs appPrefs, DateFormatter dateFormatter, ProgressController progressHelper, OptionsFragment optionsFragment, CurrencyFormatter labelFormatter, BottomSheetController bottomSheetController, ShopDatabase dayRepository, ListViewModel reportCache, int baseTextSize, int textColor) {

        // Common
        main = themedContext;
        // LoadHandler and the builder's handler are bound to this looper, so their results are
        // handled on the UI thread.
        mainLooper = main.getMainLooper();
        config = appPrefs;
        displayHelper = config.deviceInfo;
        this.labelFormatter = labelFormatter;
        this.bottomSheetController = bottomSheetController;
        this.dayRepository = dayRepository;

        // Interface data
        this.dateFormatter = dateFormatter;
        this.progressHelper = progressHelper;
        this.optionsFragment = optionsFragment;
        this.reportCache = reportCache;

        // Interface
        contentLayout = new LinearLayout(main);
        scrollView = new NestedScrollView(main, null);
        emptyView = new AppCompatTextView(main, null);
        monthLayouts = new ArrayList<>();
        this.baseTextSize = (baseTextSize + 2);
        this.textColor = textColor;
        progressColor = displayHelper.getThemeColor(main, R.color.progress);
        finishColor = displayHelper.getThemeColor(main, R.color.finish);

        // Data
        int year = -1;
        int month = -1;
        try {
            year = Integer.parseInt(dateFormatter.getYear());
        } catch (Exception ignored) {
        }
        todayYear = year;
        try {
            // formatMonth is read as a one-based number and shifted down, so a value of 3 gives
            // index 2.
            month = Integer.parseInt(dateFormatter.formatMonth()) - 1;
        } catch (Exception ignored) {
        }
        todayMonth = month;
        busy = true;

    }

    @Override
    public void onAttach(Context callerContext) {
        int langIndex = config.getLanguageIndex();
        // Index 0 uses the value from AdminSession.getDefaultLanguage(); any higher index picks that entry from the
        // language options.
        String langString = (langIndex > 0) ? config.getLanguageOptions()[langIndex] : AdminSession.getDefaultLanguage();
        super.onAttach(AdminSession.wrapContext(callerContext, langString));
    }

    // Fragment overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Build options menus
        main.setFragments(null, null, clickListener, null, null, null, null);
        setHasOptionsMenu(false);

        // Super
        super.onCreate(null);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // Content
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // Scroll view
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setVisibility(View.VISIBLE);
        scrollView.setFillViewport(true);
        // contentLayout is the scroll view's only child. Whatever the builder's handler or
        // showEmptyMessage puts into it appears inside the scroll.
        scrollView.addView(contentLayout);

        // Progress
        progressHelper.showOverlay(true);
        final ArrayList<Integer> years = new ArrayList<>();
        new Thread(new LoadDatesTask(this, years)).start();

        // Show layout
        return scrollView;

    }

    @Override
    public void onDestroyView() {
        // scrollView and contentLayout are reused fields. Detaching contentLayout here lets the
        // next onCreateView add it again, since Android rejects adding a view that still has a parent.
        scrollView.removeAllViews();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Context getContext() {
        // Returns main instead of the host context, so any lookup that goes through getContext
        // uses main and not the language-wrapped context from onAttach.
        return main;
    }

    // Actions
    @Override
    public void onClick(View selectedView) {
        // The row is dimmed and disabled at once, so further taps are not delivered while it is
        // disabled. The toggle runs on the view's next queue pass, and ViewEnabler is posted 100
        // ms later.
        selectedView.setAlpha(0.5f);
        selectedView.setEnabled(false);
        selectedView.post(new ToggleListener(this, selectedView));
        selectedView.postDelayed(new ViewEnabler(this, selectedView), 100);
    }

    // Methods

    public static AppCompatImageView createDivider(CalendarFragment calendarFragment) {
        AppCompatImageView dividerView = new AppCompatImageView(calendarFragment.main);
        // A 1 dp tall, full-width bar with 10 dp side padding, filled with the white color
        // resource.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(-1, calendarFragment.displayHelper.dpToPx(1)));
        dividerView.setPadding(calendarFragment.displayHelper.dpToPx(10), 0, calendarFragment.displayHelper.dpToPx(10), 0);
        dividerView.setImageResource(R.color.white);
        return dividerView;
    }

    public final int getViewId(int year, int month) {
        // Joins the year digits and the two-digit month string, then parses the result. For
        // example, year 1234 with "05" gives 123405. The same id marks a month row and its day
        // list.
        return Integer.parseInt(year + AppUtils.twoDigitMonth(month));
    }

    public final String getYearTotal(int year) {
        // Asks for the total under the key prefix year plus slash, such as "1234/".
        // MonthViewBuilder extends this key for months and days.
        String total = dayRepository.calculateTotal(year + "/");
        return hasText(total) ? labelFormatter.formatCurrency(total) : null;
    }

    public static void showEmptyMessage(CalendarFragment calendarFragment) {
        // Fills the whole content area and replaces anything it held with a centered message. The
        // text size is a fixed 16, not baseTextSize.
        calendarFragment.emptyView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        calendarFragment.emptyView.setGravity(Gravity.CENTER);
        calendarFragment.emptyView.setTextSize(16);
        calendarFragment.emptyView.setTextColor(calendarFragment.textColor);
        calendarFragment.emptyView.setText(calendarFragment.getString(R.string.no_report));
        calendarFragment.contentLayout.removeAllViews();
        calendarFragment.contentLayout.addView(calendarFragment.emptyView);
    }

    /**
     * The years array passes unchanged through ReportLoader and LoadHandler to MonthViewBuilder.
     */
    public void loadReport(int[] years) {
        // The items are copied into a new list for the loader thread. LoadHandler later makes this
        // copy the cache's item list.
        final ArrayList<ListenerSource> items = new ArrayList<>(reportCache.getItems());
        new Thread(new ReportLoader(this, items, years)).start();
    }

    public final boolean hasText(String text) {

        if (text == null) return false;
        // A leading space is rejected before trimming, so "  5" fails while "5  " passes. After
        // trimming, empty text and the literal "null" also fail.
        if (text.startsWith(" ")) return false;
        text = text.trim();
        return (!text.isEmpty() && !text.equals("null"));

    }

}
