package com.renlenia.mobileworkshop;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app the way a device does; tests that begin behind the start-up checks use ShadowLicenseValidator. */
public final class App {
    public static final String PASSWORD = "1234";

    private App() {
    }

    public static Main start() {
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
}
