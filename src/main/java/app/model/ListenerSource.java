package app.model;

/**
 * One repair record as the lists, the form and the preview hold it: its id, its column values
 * and the status flags that UserListFragment works out from them.
 */
public class ListenerSource {
    public final int id;
    public String[] values;
    public boolean verified;
    public boolean finished;
    public boolean exited;
    public boolean hasBalance;
    public boolean expired;
    public boolean cancelled;
    public boolean completed;
    public boolean hasContact;

    public ListenerSource(int id) {
        this.id = id;
    }
}
