/*
 * Builds the settings screen content. It checks that a readable logo file exists and records the
 * result in logoChecked. It then attaches a SettingsAdapter to the recycler view and wraps the
 * view in a full-width vertical LinearLayout, which it passes through the shared layouts list. The
 * main-looper handler adds the layouts to contentLayout, turns the logo setting off if it has no
 * file, and then starts VersionChecker.
 */
package app.report.calendar;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public class LayoutBuilder implements Runnable {
    public final SettingsFragment owner;
    public final ArrayList layouts;
    public LayoutBuilder(SettingsFragment settingsFragment, ArrayList arrayList) {
        layouts = arrayList;
        owner = settingsFragment;
    }
    public void run() {
        Handler handler = new Handler(owner.mainLooper) {
            public void handleMessage(Message msg) {
                owner.activity.setSplashVisible(true);
                // For example, if logoEnabled is true but no logo file was found, logoChecked is
                // false, so both the stored setting and logoEnabled become false.
                if (owner.logoEnabled && !owner.logoChecked) {
                    owner.settings.setLogoFlag(owner.logoEnabled = false);
                }
                for (View view : (ArrayList<View>) layouts) {
                    owner.contentLayout.addView(view);
                }
                // VersionChecker starts only after the content is attached, because its handler
                // later posts PendingListReset on contentLayout.
                new Thread(new VersionChecker(owner)).start();
                // Cleared after the views are added, so the list holds nothing between runs.
                layouts.clear();
            }
        };
        boolean hasLogo;
        try {
            File logo = new File(owner.storage.getExternalDir(), "logo/logo.bmp");
            // The file must be a regular, existing and readable file; any exception counts as no
            // logo.
            hasLogo = logo.isFile() && logo.exists() && logo.canRead();
        } catch (Exception e) {
            hasLogo = false;
        }
        owner.logoChecked = hasLogo;
        SettingsFragment.SettingsAdapter adapter = owner.new SettingsAdapter(owner.sections);
        owner.recyclerView.setLayoutManager(owner.layoutManager);
        owner.recyclerView.setAdapter(adapter);
        owner.recyclerView.setItemViewCacheSize(1);
        LinearLayout layout = new LinearLayout(owner.activity);
        // Full width and content height, so the recycler view inside sets the block's height.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(owner.recyclerView);
        layouts.add(layout);
        handler.sendMessage(handler.obtainMessage());
    }
}
