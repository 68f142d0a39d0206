package app.viewmodel;

import c.o.a0;

import app.model.ListenerSource;

import java.util.ArrayList;

public class ListViewModel extends a0 {

    public ArrayList<ListenerSource> items;

    @Override public void a() {
        items = null;
    }

    /**
     * Never returns null; a null or empty list yields a new empty list.
     */
    public ArrayList<ListenerSource> getItems() {
        return items != null && items.size() > 0 ? items : new ArrayList<>(0);
    }

}
