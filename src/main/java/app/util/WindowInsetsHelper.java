/*
 * Tracks the top, left, right and bottom system bar insets of an activity in pixels, in public
 * fields that other code reads. On API 20 and above, a listener on the decor view fills the
 * fields, so they stay zero until the system first dispatches insets and change on each later
 * dispatch. Below API 20, the constructor reads them once from system dimension resources.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;

public class WindowInsetsHelper {
    public int
            /* Set default insets to "0" */
            insetTop = 0,
            insetRight = 0,
            insetLeft = 0,
            insetBottom = 0;
    public final AppCompatActivity activity;

    public WindowInsetsHelper(AppCompatActivity activity) {
        this.activity = activity; /* Define the activity... */
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override public WindowInsets onApplyWindowInsets(View mView, WindowInsets mWindowInsets) {
                    // API 30 and above read the bars by type: top from the status bar, the other
                    // three sides from the navigation bar.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        /* Android 11+ */
                        /* Receive the new margin exclusions... */
                        Insets statusBarInsets = mWindowInsets.getInsets(WindowInsets.Type.statusBars());
                        Insets navigationBarInsets = mWindowInsets.getInsets(WindowInsets.Type.navigationBars());
                        insetTop = statusBarInsets.top;
                        insetBottom = navigationBarInsets.bottom;
                        insetLeft = navigationBarInsets.left;
                        insetRight = navigationBarInsets.right;
                    } else {
                        /* Legacy Devices */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            /* Receive Insets... */
                            insetLeft = mWindowInsets.getStableInsetLeft();
                            insetTop = mWindowInsets.getStableInsetTop();
                            insetRight = mWindowInsets.getStableInsetRight();
                            insetBottom = mWindowInsets.getStableInsetBottom();
                        } else {
                            // API 20 has no stable insets, so the current system window insets are
                            // used.
                            insetLeft = mWindowInsets.getSystemWindowInsetLeft();
                            insetTop = mWindowInsets.getSystemWindowInsetTop();
                            insetRight = mWindowInsets.getSystemWindowInsetRight();
                            insetBottom = mWindowInsets.getSystemWindowInsetBottom();
                        }
                    }
                    // The insets are passed back unchanged, not consumed.
                    return mWindowInsets;
                }
            });
        } else {
            /* Assign insets for older Android Versions (below KITKAT_WATCH) */
            readLegacyInsets();
        }
    }

    /**
     * Reads the insets from the system dimension resources,
     * used for the API levels below KITKAT_WATCH.
     */
    public final void readLegacyInsets() {
        /* For the Status-bar */
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            // A version check guards this method too, so calling it on API 20 or above changes
            // nothing; getIdentifier returns 0 for a missing resource, which the check below
            // catches.
            int resourceId = getResources().getIdentifier(/* Read the StatusBar Height */
                    "status_bar_height"
                    , "dimen"
                    , "android");
            /** Check if the resourceId is a valid value... */
            if(resourceId > 0)
                insetTop =
                getResources()
                .getDimensionPixelSize(resourceId);

            /* For the Nav-bar */
            /* Only -> KITKAT */
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                /* Check if Navigation Bar is at bottom or the side */
                boolean isNavBarAtBottom =
                        activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0
                                || activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_180;
                // Rotation 0 or 180 puts the bar at the bottom, read as a height; otherwise the
                // bar is taken to sit on the right, read as a width, and the left inset stays
                // zero.
                resourceId = getResources().getIdentifier(/* Read the NavBar Height */
                        isNavBarAtBottom ? "navigation_bar_height" : "navigation_bar_width"
                        , "dimen"
                        , "android");
                if (resourceId > 0) {
                    int insetValue = getResources().getDimensionPixelSize(resourceId);
                    // Exactly one of right and bottom gets the value and the other is set to zero,
                    // so a side reading of 48 gives right 48 and bottom 0.
                    insetRight = isNavBarAtBottom ? 0 : insetValue;
                    insetBottom = isNavBarAtBottom ? insetValue : 0;
                }
            }
        }
    }

    /** Get the Activity Resources */
    public final Resources getResources() {
        return activity.getResources();
    }

}
