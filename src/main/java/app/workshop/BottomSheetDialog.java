/*
 * Material bottom sheet dialog that always opens fully expanded. When wrapWidth is set, the sheet
 * takes its content's width and is centred horizontally; otherwise it spans the full width.
 */
package app.workshop;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renlenia.mobileworkshop.R;

public class BottomSheetDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {
  public final boolean wrapWidth;

  public BottomSheetDialog(Context context, int theme, boolean wrapWidth) {
    super(context, theme);
    this.wrapWidth = wrapWidth;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);

    if (bottomSheet != null) {
      // Height always wraps the content.
      int width = wrapWidth ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
      CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

      if (wrapWidth) {
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      }

      // The same behavior object is set on the new layout params after they are applied, so the
      // sheet keeps its bottom-sheet behaviour under the replaced params.
      BottomSheetBehavior<FrameLayout> behavior = getBehavior();
      behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

      bottomSheet.setLayoutParams(layoutParams);
      layoutParams.setBehavior(behavior);
    }

    // The saved state is not passed on; the superclass always receives null.
    super.onCreate(null);
  }
}
