/*
 * Keeps the state of a bottom-sheet filter dialog with one auto-complete input per label. Each
 * input gets a HintAdapter, which starts a HintQueryTask on a worker thread to load suggestions
 * and then filters them as the user types. EnableWatcher and PlaceholderWatcher enable or dim a
 * target view depending on whether any input holds text that isFilled accepts. The constructor
 * does not set db, ids, filterType, dialog, contentView or inputs. HintQueryTask reads db, ids and
 * filterType as soon as an adapter is built, so those three must be set first. A click is handled
 * only while isShowing holds: the view is disabled, then a SearchClickListener and a delayed
 * PressedStateReset are posted.
 */
package app.workshop;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import app.core.Constants;
import app.report.calendar.UserListFragment;
import app.viewmodel.ToolbarViewModel;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatTextView;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.util.ArrayList;

public class FilterDialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Registers itself on the input it is given and keeps only the target view. The third
     * constructor argument is not stored.
     */
    public class EnableWatcher implements TextWatcher {

        public final View targetView;

        public EnableWatcher(AppCompatAutoCompleteTextView autoCompleteInput, View view, SearchClickListener unusedSearchClickListener) {
            targetView = view;
            autoCompleteInput.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        /**
         * Checks every input in the dialog, not just the one that changed. Clearing one field
         * therefore leaves the target enabled while another field still has usable text. A null or
         * empty inputs array keeps it disabled.
         */
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            boolean valid = false;
            if (inputs != null && inputs.length > 0) {
                for (AppCompatAutoCompleteTextView autoCompleteInput : inputs) {
                    if (isFilled(String.valueOf(autoCompleteInput.getText()))) {
                        valid = true;
                        break;
                    }
                }
            }
            // The half alpha only shows the state; setEnabled is what stops the target from taking
            // clicks.
            targetView.setAlpha(valid ? 1.0f : 0.5f);
            targetView.setEnabled(valid);
        }
    }

    /**
     * Suggestion source for one input. allItems holds every value HintQueryTask loaded, and
     * filteredItems is what the drop-down shows. Both start empty, so getCount is 0 until the
     * query result arrives on the main looper.
     */
    public class HintAdapter extends ArrayAdapter implements Filterable, View.OnClickListener {

        public final View anchorView;
        public String[] allItems;
        public AppCompatAutoCompleteTextView autoComplete;
        public String[] filteredItems;
        /**
         * Lets the query task's handler register this adapter as the input's click listener.
         */
        public final HintAdapter owner;
        // Enclosing dialog, read by HintQueryTask
        public final FilterDialog filterDialog = FilterDialog.this;

        /**
         * The query thread starts at once. column names the userdata column to read, and position
         * indexes both hintLabels and the toolbar options. view must be a LinearLayout whose third
         * child is the input, because the handler casts it that way.
         */
        public HintAdapter(View view, String column, int position, SearchClickListener searchClickListener) {
            super(FilterDialog.this.activity, R.layout.main_hint);
            owner = this;
            anchorView = view;
            allItems = new String[0];
            filteredItems = new String[0];
            new Thread(new HintQueryTask(this, position, column)).start();
        }

        @Override
        public Object getItem(int position) {
            // Reads filteredItems rather than the ArrayAdapter's own list, and returns null past
            // the end instead of throwing.
            String[] items = filteredItems;
            if (position < items.length) {
                return items[position];
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            parent.setBackgroundResource(R.drawable.bg_alert_dialog);
            AppCompatTextView labelView = (AppCompatTextView) super.getView(position, convertView, parent);
            labelView.setPadding(deviceInfo.dpToPx(10.0f), deviceInfo.dpToPx(5.0f), deviceInfo.dpToPx(10.0f), deviceInfo.dpToPx(5.0f));
            // Drop-down rows are two text-size units larger than the dialog's labels.
            labelView.setTextSize(textSize + 2);
            labelView.setTextColor(textColor);
            labelView.setGravity(Gravity.CENTER_VERTICAL);
            return labelView;
        }

        @Override
        public int getCount() {
            return filteredItems.length;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    String query = String.valueOf(constraint);
                    if (isFilled(query)) {
                        ArrayList arrayList = new ArrayList();
                        for (String item : allItems) {
                            if (isFilled(item) && item.toLowerCase().contains(query.toLowerCase())) {
                                arrayList.add(item.trim());
                            }
                        }
                        String[] matches = (String[]) arrayList.toArray(new String[0]);
                        filterResults.values = matches;
                        filterResults.count = matches.length;
                        arrayList.clear();
                    }
                    return filterResults;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults filterResults) {
                    // Only a non-empty result replaces filteredItems. With zero matches or a blank
                    // query, the previously shown list stays in place.
                    if (filterResults != null && filterResults.count > 0) {
                        filteredItems = (String[]) filterResults.values;
                        notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public void onClick(View view) {
            // autoComplete stays null until HintQueryTask delivers values, so earlier taps do
            // nothing. The drop-down reopens only when the input already has focus.
            AppCompatAutoCompleteTextView autoCompleteInput = autoComplete;
            if (autoCompleteInput != null && autoCompleteInput.isFocused()) {
                autoComplete.showDropDown();
            }
        }
    }

    /**
     * Uses the same enabling rule as EnableWatcher. It also clears its input when the text starts
     * with any entry of Constants.FORBIDDEN_PREFIXES.
     */
    public class PlaceholderWatcher implements TextWatcher {

        public final View targetView;

        public PlaceholderWatcher(AppCompatAutoCompleteTextView autoCompleteInput, View view, SearchClickListener unusedSearchClickListener) {
            targetView = view;
            autoCompleteInput.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The typed text is lowercased before the comparison, so letter case in the input does
            // not affect matching against lowercase prefixes.
            for (String prefix : Constants.FORBIDDEN_PREFIXES) {
                if (String.valueOf(editable).toLowerCase().startsWith(prefix)) {
                    // One match is enough: the whole text is cleared and no further prefixes are
                    // checked.
                    editable.clear();
                    return;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            boolean valid = false;
            if (inputs != null && inputs.length > 0) {
                for (AppCompatAutoCompleteTextView autoCompleteInput : inputs) {
                    if (isFilled(String.valueOf(autoCompleteInput.getText()))) {
                        valid = true;
                        break;
                    }
                }
            }
            targetView.setAlpha(valid ? 1.0f : 0.5f);
            targetView.setEnabled(valid);
        }
    }

    public final Main activity;
    public BottomSheetDialog dialog;
    /**
     * Reset to false whenever the dialog is dismissed.
     */
    public boolean dismissing;
    /**
     * Record uids that the hint queries are limited to. It must be non-null before a HintAdapter
     * is created.
     */
    public int[] ids;
    public AppCompatAutoCompleteTextView[] inputs;
    public ShopDatabase db;
    public final DeviceInfo deviceInfo;
    public final int accentColor;
    /**
     * Toolbar icon resource id. HintQueryTask uses it to add status conditions to its query.
     */
    public int filterType;
    /**
     * Set by the first suggestion delivery. Later inputs then no longer request focus.
     */
    public boolean hasHintBeenTriggered;
    public final ToolbarViewModel toolbarViewModel;
    public final Looper looper;
    public final AlertPanel alertPanel;
    /**
     * One slot per label. Used as the prefill text when the toolbar has no options.
     */
    public final String[] hintLabels;
    public final int textSize;
    public final int textColor;
    public final int labelWidth;
    /**
     * Shorter screen side, recomputed by updateWidth.
     */
    public int dialogWidth;
    public UserListFragment userList;
    public boolean ascending;
    public final int[] labelIds;
    public final int count;
    public View contentView;
    public final FilterDialog owner;
    public SearchBarView searchBar;

    /**
     * filterLabelIds gets the nine default field labels on first use and is stored back into
     * appPrefs. labelIds points to that same array, so changes to its elements show here.
     */
    public FilterDialog(Main main, AppPrefs appPrefs, AlertPanel alertPanel, ToolbarViewModel toolbarViewModel, int textSize, int textColor) {
        owner = this;
        activity = main;
        looper = main.getMainLooper();
        deviceInfo = appPrefs.deviceInfo;
        this.toolbarViewModel = toolbarViewModel;
        this.alertPanel = alertPanel;
        this.textSize = textSize;
        this.textColor = textColor;
        labelWidth = appPrefs.computeTextSize(textSize);
        // The accent colour comes from the reds or greens resource, depending on the read-theme
        // preference.
        accentColor = deviceInfo.getThemeColor(main, appPrefs.isReadThemeEnabled() ? R.color.reds : R.color.greens);
        if (appPrefs.filterLabelIds == null) {
            appPrefs.filterLabelIds = new int[]{R.string.user_name, R.string.user_address, R.string.user_contact, R.string.user_device, R.string.user_serial, R.string.user_contents, R.string.user_complaints, R.string.user_damaged, R.string.user_warranty};
        }
        int[] filterLabelIds = appPrefs.filterLabelIds;
        labelIds = filterLabelIds;
        count = filterLabelIds.length;
        hintLabels = new String[count];
        // No dialog exists yet at this point, so this only sets dialogWidth.
        updateWidth();
    }

    public final AppCompatTextView createLabel(String text) {
        AppCompatTextView labelView = new AppCompatTextView(activity, null);
        labelView.setPadding(0, 0, 0, 0);
        labelView.setTypeface(Typeface.DEFAULT_BOLD);
        labelView.setTextSize(textSize);
        labelView.setTextColor(textColor);
        labelView.setText(text);
        return labelView;
    }

    public final String getLabel(int resId) {
        return activity.getString(resId);
    }

    /**
     * Rejects null, text with a leading space, blank text and the word "null" after trimming. For
     * example, "null " gives false, " abc" gives false and "abc " gives true.
     */
    public final boolean isFilled(String text) {
        return (text == null || text.startsWith(" ") || text.trim().isEmpty() || text.trim().equals("null")) ? false : true;
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks after the dialog is closed or before contentView exists.
        if (!isShowing()) {
            return;
        }
        view.setBackgroundResource(R.drawable.bg_item_pressed);
        // Disabling the view blocks repeated taps while the search runs.
        view.setEnabled(false);
        view.post(new SearchClickListener(this, view));
        // The pressed look is reset 100 ms later, after the posted search runnable has been
        // queued.
        view.postDelayed(new PressedStateReset(this, view), 100L);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dismissing = false;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }

    public void updateWidth() {
        // Taking the minimum keeps the same width in portrait and landscape.
        dialogWidth = Math.min(deviceInfo.getScreenWidth(), deviceInfo.getScreenHeight());
        // The layout is resized only while the dialog is showing, since contentView is required
        // then.
        if (isShowing()) {
            contentView.getLayoutParams().width = dialogWidth;
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public final boolean isShowing() {
        BottomSheetDialog bottomSheetDialog = dialog;
        // All three must hold. A dialog that is open but has no contentView counts as not showing.
        return bottomSheetDialog != null && bottomSheetDialog.isShowing() && contentView != null;
    }

}
