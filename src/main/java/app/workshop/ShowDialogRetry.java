/*
 * Runnable that finishes the activity held as the login dialog's context.
 */
package app.workshop;

public class ShowDialogRetry implements Runnable {
    public final LoginDialog host;

    public ShowDialogRetry(LoginDialog host) {
        this.host = host;
    }

    @Override
    public void run() {
        this.host.context.finish();
    }
}
