/*
 * Restores a bottom-sheet option after its action has run. It clears the highlight and re-enables
 * the view. For the account and report options it also dismisses the sheet. It then clears the
 * controller's clicked flag so another option can be taken.
 */
package app.workshop;

import android.view.View;

import com.renlenia.mobileworkshop.R;

public class ButtonResetTask implements Runnable {
    public final BottomSheetController owner;
    public final View view;
    public final int optionId;

    public ButtonResetTask(BottomSheetController owner, View view, int optionId) {
        this.owner = owner;
        this.view = view;
        this.optionId = optionId;
    }

    @Override
    public void run() {
        this.view.setBackgroundResource(R.color.transparent);
        this.view.setEnabled(true);
        // The four listed options close the sheet afterwards; every other option leaves it open.
        switch (this.optionId) {
            case R.id.account_option_delete:
            case R.id.account_option_edit:
            case R.id.report_option_all:
            case R.id.report_option_current:
                this.owner.dismissDialog();
                break;
            default:
                break;
        }
        this.owner.clicked = false;
    }
}
