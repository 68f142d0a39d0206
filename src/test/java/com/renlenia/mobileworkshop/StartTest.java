package com.renlenia.mobileworkshop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1: a fresh install launched as a device does, in front of the start-up checks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallShowsSplashAndTheCheckOutcome() {
        Main main = App.start();
        assertFalse(main.loggedIn);
        assertTrue(main.splashView.isShown());
        assertTrue(main.progressBar.isShown());
        assertTrue(main.splashHelper.progress >= 40);
        // the maker's server values can't be had here, so the check ends on its error dialog
        List<String> texts = Screen.texts();
        assertTrue(texts.toString(), texts.contains("Error") && texts.contains("The server did not respond."));
        Screen.click("EXIT");
        assertTrue(main.isFinishing());
    }
}
