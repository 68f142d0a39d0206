/*
 * Shows a non-cancelable overlay dialog holding an indeterminate spinner in a padded box, with a
 * text line below it, and tracks the last progress percent shown. showOverlay builds the views and
 * the dialog afresh each time. The showing flag, cleared in onDismiss, blocks a second overlay
 * between show() and dismissal. updateWidth keeps the text line as wide as the shorter screen
 * side. Progress text is set through ProgressRunnable and ProgressHandler, which read overlayView
 * and progressPercent from this object.
 */
package app.workshop;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

public class ProgressController implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
  public final DeviceInfo screen;
  public final int textColor;
  public final Main activity;
  /**
   * Alias of this, registered as both dismiss and show listener in showOverlay.
   */
  public final ProgressController self = this;

  public int overlayWidth;
  public View overlayView;
  public Window dialogWindow;
  public boolean showing;
  public int progressPercent;
  public OverlayDialog overlayDialog;

  public final int barSize;
  public final int padding;

  public ProgressController(Main activity, DeviceInfo screen, int textColor) {
    this.activity = activity;
    this.screen = screen;
    this.textColor = textColor;

    barSize = screen.dpToPx(37.5f);
    padding = screen.dpToPx(4.0f);

    updateWidth();
  }

  public void showOverlay(boolean show) {
    // Nothing happens when the activity is finishing or when an overlay is already up or pending.
    if (!activity.isFinishing() && !isOverlayShowing() && !showing) {
      dialogWindow = null;
      overlayDialog = null;
      overlayView = null;

      showing = true;

      ProgressBar progressbar = new ProgressBar(activity);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(barSize, barSize);

      progressbar.setLayoutParams(layoutParams);
      progressbar.setIndeterminate(true);

      LinearLayout linearLayout = new LinearLayout(activity);
      // -2 is WRAP_CONTENT and -1 is MATCH_PARENT, so the box wraps the spinner while the outer
      // layout fills the dialog.
      linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
      linearLayout.setPadding(padding, padding, padding, padding);
      linearLayout.setBackgroundResource(R.drawable.bg_progress_overlay);
      linearLayout.addView(progressbar);

      TextView textView = new androidx.appcompat.widget.AppCompatTextView(activity, null);
      textView.setLayoutParams(new LinearLayout.LayoutParams(overlayWidth, -2));
      textView.setTextSize(12.0f);
      textView.setTypeface(Typeface.DEFAULT);
      textView.setGravity(Gravity.CENTER);
      textView.setTextColor(textColor);
      textView.setText(null);

      LinearLayout layout = new LinearLayout(activity);
      layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setGravity(Gravity.CENTER);
      layout.addView(linearLayout);
      layout.addView(textView);
      // The dialog is shown either way; show only decides whether its contents are visible.
      layout.setVisibility(show ? View.VISIBLE : View.GONE);

      overlayView = layout;
      overlayDialog = new OverlayDialog(activity);
      overlayDialog.setOnDismissListener(self);
      overlayDialog.setOnShowListener(self);
      overlayDialog.setCanceledOnTouchOutside(false);
      overlayDialog.setCancelable(false);
      overlayDialog.setView(overlayView);
      overlayDialog.show();
    }
  }

  public void dismissOverlay() {
    if (isOverlayShowing()) {
      overlayDialog.dismiss();
    }
  }

  public void updateWidth() {
    int screenWidth = screen.getScreenWidth();
    int screenHeight = screen.getScreenHeight();
    // Using the shorter screen side keeps the text line within the screen in either orientation.
    overlayWidth = Math.min(screenWidth, screenHeight);

    if (isOverlayShowing()) {
      LinearLayout linearLayout = (LinearLayout) overlayView;
      // Child 1 of the outer layout is the text view added second in showOverlay, so this cast
      // depends on that order.
      androidx.appcompat.widget.AppCompatTextView textView = (androidx.appcompat.widget.AppCompatTextView) linearLayout.getChildAt(1);
      textView.getLayoutParams().width = overlayWidth;
    }
  }

  public final boolean isOverlayShowing() {
    return (overlayDialog != null && overlayDialog.isShowing() && overlayView != null);
  }

  public void startProgress(int percent) {
    // run is called directly, not on a new thread; it only posts a message to the main looper.
    new ProgressRunnable(this, percent).run();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    showing = false;
  }

  @Override
  public void onShow(DialogInterface dialog) {

  }

  /**
   * Inner, non-static class, so onCreate can store its window in the controller's dialogWindow
   * field.
   */
  public class OverlayDialog extends AlertDialog {

    public OverlayDialog(Main activity) {
      super(activity, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      dialogWindow = getWindow();

      // Transparent window so only the overlay layout is drawn
      if (dialogWindow != null) {
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
      }

      super.onCreate(null);
    }
  }
}
