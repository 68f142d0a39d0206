/*
 * Keeps toolbar search and sort state across configuration changes, with fallbacks for missing
 * options and icon.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import com.renlenia.mobileworkshop.R;

public class ToolbarViewModel extends ViewModel {
    public String query, options[];
    public int selection[], iconResId;
    public boolean scanning, ascending;
    public ToolbarViewModel() { }

    @Override public void onCleared() {
        query = null;
        options = null;
        selection  = null;
        iconResId = 0;
        scanning = false;
        ascending = false;
    }

    public String[] getOptions() {
        return options == null ? new String[]{  } : options;
    }

    public int getIconResId() {
        // Zero means unset, so the ic_toolbar_all drawable is shown by default.
        return iconResId == 0 ? R.drawable.ic_toolbar_all : iconResId;
    }

    public boolean isValidQuery() {
        if(query != null) {
            if(!query.startsWith(" ")) {
                // Trims the stored query in place as a side effect; a query starting with a space
                // fails and is left untrimmed.
                query = query.trim();
                if(!query.isEmpty() &&
                        !query.equals("null")) {
                    return true;
                }
            }
        }
        return false;
    }

}
