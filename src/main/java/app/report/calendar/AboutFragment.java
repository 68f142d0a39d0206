/*
 * Shows the About screen: a scroll view whose content layout receives the blocks that AboutBuilder
 * creates on a worker thread. onCreateView returns the empty scroll view at once and starts the
 * builder. The builder reads this fragment's public fields (activity, looper, prefs values, sizes,
 * colour, background) and its static helpers makeTextView and isUsableText. The builder's handler
 * then fills contentLayout and clears busy. The scroll view and content layout are built once in
 * the constructor and reused each time a view is created.
 */
package app.report.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import app.workshop.AppPrefs;
import app.workshop.DeviceInfo;
import app.util.DateFormatter;
import app.core.session.AdminSession;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.util.ArrayList;

public class AboutFragment extends androidx.fragment.app.Fragment {
    public final AboutFragment self = this;

    public final Main activity;
    /**
     * Captured so AboutBuilder can post its result back to the UI thread from its worker.
     */
    public final Looper mainLooper;
    public final AppPrefs config;
    public final DeviceInfo deviceInfo;
    public final DateFormatter dateFormatter;
    public final String appIdPrefix;
    /**
     * Both id strings are read once at construction, so later changes in prefs are not seen by
     * this instance.
     */
    public final String appIdValue;
    public final NestedScrollView scrollView;
    public final LinearLayout contentLayout;

    public final int backgroundRes, textSize, textColor;

    public boolean busy;

    public AboutFragment(Main act, AppPrefs appPrefs, DateFormatter df, int size, int color) {
        activity = act;
        mainLooper = activity.getMainLooper();

        config = appPrefs;
        deviceInfo = config.deviceInfo;
        dateFormatter = df;
        appIdPrefix = config.packageSuffix;
        appIdValue = config.getOrderId();

        scrollView = new NestedScrollView(act, null);
        contentLayout = new LinearLayout(act);

        // Green background unless the read theme is enabled, in which case red.
        backgroundRes = !config.isReadThemeEnabled() ? R.drawable.bg_about_green : R.drawable.bg_about_red;
        textSize = size + 2;
        textColor = color;

        // Stays true from construction until the builder's handler has attached the blocks.
        busy = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1 , -1));
        scrollView.setFillViewport(true);
        // fillViewport stretches contentLayout to the viewport height, which lets the bottom
        // block's BOTTOM gravity reach the screen edge when content is short.
        scrollView.addView(contentLayout);

        // Capacity 2 matches the two blocks the builder appends; the list is handed over to the
        // builder and emptied by its handler.
        ArrayList<LinearLayout> layouts = new ArrayList<>(2);
        Runnable task = new AboutBuilder(this, layouts);
        new Thread(task).start();

        // Returned before the worker finishes, so the screen is blank until the handler adds the
        // blocks.
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        // Drops the content views from the scroll view, and the built blocks from the content, so
        // the next view gets only the blocks built for it.
        scrollView.removeAllViews();
        contentLayout.removeAllViews();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        int index = config.getLanguageIndex();
        // Index 0 falls back to AdminSession.getDefaultLanguage(); any higher index picks that entry of the language
        // options.
        String locale = index > 0? config.getLanguageOptions()[index] : AdminSession.getDefaultLanguage();
        super.onAttach(AdminSession.wrapContext(context, locale));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this fragment in the last of the seven slots and passes null for the other
        // six.
        activity.setFragments(null, null, null, null,
                null, null, self);
        setHasOptionsMenu(false);
        // Passes null rather than the saved bundle, so the base fragment restores no saved state.
        super.onCreate(null);
    }

    /**
     * index picks the style: 0 is bold at textSize plus 16, 1 is regular at textSize, and any
     * other value is bold at textSize plus 2.
     */
    public static androidx.appcompat.widget.AppCompatTextView makeTextView(AboutFragment fragment, String text, int index) {
        androidx.appcompat.widget.AppCompatTextView view = new androidx.appcompat.widget.AppCompatTextView(fragment.activity, null);

        int size;
        switch (index) {
            case 0:
                view.setTypeface(Typeface.DEFAULT_BOLD);
                size = fragment.textSize + 16;
                break;
            case 1:
                size = fragment.textSize;
                break;
            default:
                view.setTypeface(Typeface.DEFAULT_BOLD);
                size = fragment.textSize + 2;
                break;
        }
        // The int overload of setTextSize takes scaled pixels, so the user's font scale still
        // applies.
        view.setTextSize(size);

        view.setGravity(Gravity.CENTER);
        view.setTextColor(fragment.textColor);
        view.setText(text);

        return view;
    }

    /**
     * Returns false for null, for text starting with a space, for text that is blank after
     * trimming, and for the literal "null"; "abc " passes, while " abc" fails.
     */
    public static boolean isUsableText(AboutFragment fragment, String text) {
        boolean usable = false;

        if (text != null && !text.startsWith(" ")) {
            String trimmed = text.trim();
            if (!trimmed.isEmpty() && !trimmed.equals("null")) {
                usable = true;
            }
        }
        return usable;
    }

    @Override
    public Context getContext() {
        // Always returns the activity, including before attach and after detach, rather than the
        // locale-wrapped context passed to onAttach.
        return activity;
    }
}
