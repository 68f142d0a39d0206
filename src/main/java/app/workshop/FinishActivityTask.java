/*
 * Finishes the dialog's activity when run. ClickDispatcher posts it 100 ms after an exit or error
 * click.
 */
package app.workshop;

public class FinishActivityTask implements Runnable {
    public final EditDialog owner;

    public FinishActivityTask(EditDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.finish();
    }
}
