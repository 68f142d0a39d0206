/*
 * Shows a short, non-cancelable bottom-sheet alert with an icon, a bold heading and a message, and
 * closes it itself after two or four seconds. showAlert builds the view tree in code, sizes it to
 * contentWidth and shows it in a new BottomSheetDialog. The showing flag and isDialogShowing
 * together keep a second alert from opening over the first. onDismiss clears showing so the next
 * alert may open, and updateWidth recomputes the width from the shorter screen side and also
 * resizes a visible alert.
 */
package app.workshop;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.widget.NestedScrollView;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

/** Displays non touchable alert messages to user. */
public class AlertPanel implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    /**
     * Replaced on each accepted showAlert call; isDialogShowing reports true only when this and
     * contentView are set and the dialog is visible.
     */
    public BottomSheetDialog dialog;
    public View contentView;
    /**
     * Shorter of screen width and height, so the alert keeps one width in portrait and landscape;
     * a 1080 by 2340 screen gives 1080.
     */
    public int contentWidth;
    /**
     * Set before the dialog is built and cleared only by onDismiss or a failed show, so it also
     * blocks new alerts between creation and display.
     */
    public boolean showing;
    /**
     * Lets the method reference and listener calls below name this instance directly.
     */
    public final AlertPanel self = this;

    public final Main activity;
    public final DeviceInfo deviceInfo;
    public final int textColor;
    public final int titleColor;


    public AlertPanel(Main activity, AppPrefs settings, int textColor) {
        super();
        this.activity = activity;
        this.deviceInfo = settings.deviceInfo;
        this.textColor = textColor;
        // The title colour follows the theme preference, reds when isReadThemeEnabled and greens
        // otherwise, and is resolved once here.
        @ColorRes final int colorId = settings.isReadThemeEnabled() ? R.color.reds : R.color.greens;
        this.titleColor = this.deviceInfo.getThemeColor(activity, colorId);
        // No dialog can be showing yet, so this only sets contentWidth.
        updateWidth();
    }

    public void showAlert(@DrawableRes int iconId, @StringRes int headingId, final String description, boolean shortDelay) {
        // While the activity is finishing or another alert is up, the call is dropped, not queued.
        if (!activity.isFinishing() && !isDialogShowing() && !showing) {
            // Drops references to any earlier dialog before a new one is built.
            contentView = null;
            dialog = null;
            showing = true;
            androidx.appcompat.widget.AppCompatImageView dialogIcon = new androidx.appcompat.widget.AppCompatImageView(activity);
            dialogIcon.setPadding(deviceInfo.dpToPx(5.0f), deviceInfo.dpToPx(5.0f), deviceInfo.dpToPx(5.0f), deviceInfo.dpToPx(5.0f));
            dialogIcon.setImageResource(iconId);

            TextView heading = new androidx.appcompat.widget.AppCompatTextView(activity, null);
            heading.setPadding(deviceInfo.dpToPx(5.0f), 0, 0, 0);
            heading.setTypeface(Typeface.DEFAULT_BOLD);
            heading.setTextSize(18.0f);
            heading.setTextColor(this.titleColor);
            heading.setText(headingId);
            LinearLayout dialogTitleLayout = new LinearLayout(activity);
            dialogTitleLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            dialogTitleLayout.addView(dialogIcon);
            dialogTitleLayout.addView(heading);

            TextView message = new androidx.appcompat.widget.AppCompatTextView(activity, null);
            message.setTextSize(14.0f);
            message.setTextColor(this.textColor);
            message.setText(description);
            LinearLayout messageLayout = new LinearLayout(activity);
            messageLayout.setOrientation(LinearLayout.VERTICAL);
            messageLayout.setPadding(deviceInfo.dpToPx(5.0f), deviceInfo.dpToPx(5.0f), deviceInfo.dpToPx(5.0f), deviceInfo.dpToPx(5.0f));
            messageLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            messageLayout.addView(message);

            LinearLayout dialogLayout = new LinearLayout(activity);
            dialogLayout.setPadding(deviceInfo.dpToPx(10.0f), deviceInfo.dpToPx(10.0f), deviceInfo.dpToPx(10.0f), deviceInfo.dpToPx(10.0f));
            dialogLayout.setBackgroundResource(R.drawable.bg_alert_dialog);
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.addView(dialogTitleLayout);
            dialogLayout.addView(messageLayout);

            LinearLayout wrapper = new LinearLayout(activity);
            wrapper.setOrientation(LinearLayout.VERTICAL);
            wrapper.addView(dialogLayout);

            final int dpVal = 10;
            NestedScrollView rootLayout = new NestedScrollView(activity, null);
            rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rootLayout.setPadding(deviceInfo.dpToPx(dpVal), deviceInfo.dpToPx(dpVal), deviceInfo.dpToPx(dpVal), deviceInfo.dpToPx(dpVal));
            rootLayout.addView(wrapper);

            final long delay = shortDelay ? 2000L : 4000L;
            // Posted on the root view, so it runs on the main thread after 2000 or 4000 ms;
            // dismiss has no effect if the dialog is already closed.
            rootLayout.postDelayed(self::dismiss, delay);

            try {
                contentView = rootLayout;
                // Fixes the width to contentWidth, replacing the MATCH_PARENT params set above.
                rootLayout.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog = new BottomSheetDialog(activity, R.style.AppTheme_BottomSheetFloatingDialog, true);
                dialog.setContentView(contentView);
                dialog.setOnShowListener(self);
                dialog.setOnDismissListener(self);
                // Neither an outside touch nor back closes the alert; only the posted timer or a
                // dismiss call does.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();

            } catch (Exception ex) {
                // If building or showing failed, anything partly shown is closed and showing is
                // cleared here, since onDismiss may not run.
                dismiss();
                showing = false;
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // do nothing
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, timed or not, which lets showAlert accept the next alert.
        showing = false;
    }

    /**
     * Does nothing unless isDialogShowing, so the delayed call after an earlier close has no
     * effect.
     */
    public void dismiss() {
        if (isDialogShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A visible alert takes the new width through its existing layout params object.
     */
    public void updateWidth() {
        final int screenWidth = deviceInfo.getScreenWidth();
        final int screenHeight = deviceInfo.getScreenHeight();
        this.contentWidth = Math.min(screenWidth, screenHeight);
        if (isDialogShowing()) {
            contentView.getLayoutParams().width = contentWidth;
        }
    }

    public final boolean isDialogShowing() {
        // All three checks are needed: showAlert clears dialog and contentView before rebuilding,
        // and a dialog can exist without being shown.
        return dialog != null && dialog.isShowing() && contentView != null;
    }
}
