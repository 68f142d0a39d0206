package com.renlenia.mobileworkshop;

import android.view.View;
import android.widget.ImageButton;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.core.session.AdminSession;

/** Starts the app the way a device does; tests that begin behind the start-up checks use ShadowLicenseValidator. */
public final class App {
    public static final String PASSWORD = "1234";

    private App() {
    }

    public static Main start() {
        // A fresh process starts with the session state cleared; Robolectric keeps statics between tests.
        AdminSession.currentScreen = 0;
        AdminSession.currentAdminId = 0;
        AdminSession.currentAdminName = null;
        AdminSession.billingNoticeShown = AdminSession.backupUnderWay = AdminSession.backupListLoading = AdminSession.activated = false;
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Screen.run(3000);
        return controller.get();
    }

    /** A fresh install past the start-up checks: the first-run admin password is set and the admin is signed in. */
    public static Main signIn() {
        Main main = start();
        Screen.type("Password", PASSWORD);
        Screen.type("Confirm password", PASSWORD);
        Screen.click("OK");
        Screen.run(3000);
        return main;
    }

    /** The hamburger: the search bar's menu button once there are records, else the toolbar's. */
    public static void openDrawer(Main main) {
        View menu = main.findViewById(R.id.button_menu);
        if (menu == null || !menu.isShown()) menu = upButton(main);
        menu.performClick();
        Screen.frames();
    }

    /** The toolbar's navigation button (the drawer's hamburger, or the back arrow off the home list). */
    public static View upButton(Main main) {
        for (int i = 0; i < main.toolBar.getChildCount(); i++) {
            if (main.toolBar.getChildAt(i) instanceof ImageButton) return main.toolBar.getChildAt(i);
        }
        throw new AssertionError("no toolbar button");
    }
}
