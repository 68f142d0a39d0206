/*
 * Inflates the two main layouts under both app themes. For each view id that Main looks up, it
 * checks that the id resolves to a view of the expected class. The splash ids are checked in
 * main_activity as well as in main_splash.
 */
package com.renlenia.mobileworkshop;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /** Main.onCreate looks these views up in main_activity (signed in) and main_splash (start-up checks). */
    @Test
    public void mainLayoutsHoldEveryViewMainLooksUpOfItsType() {
        // Both themes are used because inflation resolves theme attributes; a failure under either
        // theme fails the test.
        for (int theme : new int[]{R.style.AppTheme_Red, R.style.AppTheme_Green}) {
            LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme));
            View main = inflater.inflate(R.layout.main_activity, null);
            has(main, R.id.coordinator_layout, CoordinatorLayout.class);
            has(main, R.id.background_layout, LinearLayout.class);
            has(main, R.id.main_background, View.class);
            has(main, R.id.tool_bar, MaterialToolbar.class);
            has(main, R.id.drawer_layout, DrawerLayout.class);
            has(main, R.id.nav_view, NavigationView.class);
            has(main, R.id.floating_layout, LinearLayout.class);
            has(main, R.id.main_layout, LinearLayout.class);
            has(main, R.id.logo_layout, LinearLayout.class);
            // The splash views must exist in both roots, since Main finds them in whichever of the
            // two layouts is set.
            View splash = inflater.inflate(R.layout.main_splash, null);
            for (View root : new View[]{main, splash}) {
                has(root, R.id.main_splash, View.class);
                has(root, R.id.main_logo, View.class);
                has(root, R.id.main_progress, RoundCornerProgressBar.class);
                has(root, R.id.about_layout, LinearLayout.class);
            }
        }
    }

    /**
     * isInstance(null) is false, so a missing id and a wrong class both fail. The message is the
     * id's resource name and the expected class.
     */
    private static void has(View root, int id, Class<?> type) {
        View view = root.findViewById(id);
        assertTrue(root.getResources().getResourceEntryName(id) + " as " + type.getSimpleName(), type.isInstance(view));
    }
}
