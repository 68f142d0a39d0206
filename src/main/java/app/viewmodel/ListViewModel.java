/*
 * Keeps a list of listener sources across configuration changes, handing out an empty list
 * whenever none is stored.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import app.model.ListenerSource;

import java.util.ArrayList;

public class ListViewModel extends ViewModel {

    public ArrayList<ListenerSource> items;

    @Override public void onCleared() {
        items = null;
    }

    public ArrayList<ListenerSource> getItems() {
        return items != null && items.size() > 0 ? items : new ArrayList<>(0);
    }

}
