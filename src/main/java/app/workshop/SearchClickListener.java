package app.workshop;

import android.text.Editable;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.renlenia.mobileworkshop.R;

/** Handles {@link View} events of the {@link FilterDialog}. */
public class SearchClickListener implements Runnable {

    /** Dialog whose inputs and buttons are handled. */
    public final FilterDialog searchController;

    /** {@link FilterDialog} {@link View} that triggered the event caught
     * by {@link SearchClickListener}. */
    public final View view;

    /** Creates a listener instance that receives a {@link FilterDialog} {@link
     * View} from its parent {@link FilterDialog}. */
    public SearchClickListener(FilterDialog searchController, View view) {
        this.searchController = searchController;
        this.view = view;
    }

    /** Dismisses the dialog or builds a filter from the dialog inputs and starts the search. */
    @Override
    public void run() {
        // detect id for clicked button
        switch (view.getId()) {
            // negative button
            case 0:
                searchController.dismissDialog();
                break;
            // positive button
            case 4:
                // Indexes labels in step with inputs, so labels must be at least as long as
                // inputs.
                int inputIndex;
                // keeps its last value when an input has no text
                String searchCriteria = null;
                // create filters for all the dialog inputs
                if (searchController.inputs != null && searchController.inputs.length > 0) {
                    StringBuilder filters = new StringBuilder();
                    inputIndex = 0;
                    for (AutoCompleteTextView input : searchController.inputs) {
                        Editable text = input.getText();
                        if (text != null) {
                            searchCriteria = String.valueOf(text).trim();
                            // escape single quotes for the SQL literal
                            if (searchCriteria != null && searchCriteria.contains("'")) {
                                searchCriteria = searchCriteria.replace("'", "''");
                            }
                        }
                        // " AND " goes in only between filled inputs, never before the first term.
                        if (searchController.isFilled(searchCriteria) && !filters.toString().isEmpty()) {
                            filters.append(" AND ");
                        }
                        // Each input id is a string resource id that picks the column name.
                        switch (input.getId()) {
                            // address filter
                            case R.string.user_address:
                                if (searchController.isFilled(searchCriteria)) {
                                    filters.append("address");
                                }
                                break;
                            // complaints filter
                            case R.string.user_complaints:
                                if (searchController.isFilled(searchCriteria)) {
                                    filters.append("complaints");
                                }
                                break;
                            // contact filter
                            case R.string.user_contact:
                                if (searchController.isFilled(searchCriteria)) {
                                    filters.append("contact");
                                }
                                break;
                            // contents filter
                            case R.string.user_contents:
                                if (searchController.isFilled(searchCriteria)) {
                                    filters.append("contents");
                                }
                                break;
                            // damaged parts filter
                            case R.string.user_damaged:
                                if (searchController.isFilled(searchCriteria)) {
                                    filters.append("damaged");
                                }
                                break;
                            // device filter
                            case R.string.user_device:
                                if (searchController.isFilled(searchCriteria)) {
                                    filters.append("device");
                                }
                                break;
                            // name filter
                            case R.string.user_name:
                                if (searchController.isFilled(searchCriteria)) {
                                    filters.append("name");
                                }
                                break;
                            // serial filter
                            case R.string.user_serial:
                                if (searchController.isFilled(searchCriteria)) {
                                    filters.append("serial");
                                }
                                break;
                            // warranty filter
                            case R.string.user_warranty:
                                if (searchController.isFilled(searchCriteria)) {
                                    filters.append("warranty");
                                }
                                break;
                        }
                        if (searchController.isFilled(searchCriteria)) {
                            // Example: address "Oak" and name "O'Neil" give address LIKE '%Oak%'
                            // AND name LIKE '%O''Neil%'.
                            filters.append(" LIKE ").append("'%").append(searchCriteria).append("%'");
                        }
                        // Stores the trimmed, quote-doubled text, or the carried-over value when
                        // the input had no text.
                        searchController.hintLabels[inputIndex++] = searchCriteria;
                    }
                    // From here the variable holds the whole filter, not a single input.
                    searchCriteria = filters.toString();
                    // execute search if a filter was built
                    if (searchController.isFilled(searchCriteria)) {
                        // The search runs on its own thread; the dialog is not dismissed here.
                        Thread listLoader = new Thread(new UidQueryTask(searchController, searchCriteria));
                        listLoader.start();
                    } else {
                        // Reached when every input is empty: an error message is shown and the
                        // dialog closes.
                        searchController.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error, searchController.getLabel(R.string.no_data), false);
                        searchController.dismissDialog();
                    }
                } else {
                    // With no inputs there is nothing to search, so the dialog just closes.
                    searchController.dismissDialog();
                }
                break;
        }
    }
}
