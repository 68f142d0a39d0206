/*
 * Drawer toggle for the main activity that also handles taps on the toolbar navigation icon. A tap
 * disables and dims the icon and posts BackPressRunnable. ViewFadeInRunnable is posted 100 ms
 * later.
 */
package app.workshop;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

public class NavigationDrawerToggle extends ActionBarDrawerToggle implements View.OnClickListener {
    public final Main activity;

    public NavigationDrawerToggle(Main activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.activity = activity;
        setToolbarNavigationClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // While the icon is disabled, further taps cannot post more runnables.
        view.setEnabled(false);
        view.setAlpha(0.5F);
        view.post(new BackPressRunnable(this));
        view.postDelayed(new ViewFadeInRunnable(this, view), 100L);
    }
}
