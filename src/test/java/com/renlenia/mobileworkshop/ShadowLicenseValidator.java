package com.renlenia.mobileworkshop;

import app.workshop.LicenseValidator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: the state after the start-up checks have passed. Activation holds only in the test that
 * sets it (each test has its own application; Robolectric runs no resetter for a test's own shadow).
 */
@Implements(LicenseValidator.class)
public class ShadowLicenseValidator {
    private static Object activatedFor;

    public static void activate(boolean activated) {
        activatedFor = activated ? RuntimeEnvironment.getApplication() : null;
    }

    @Implementation
    public boolean isAppVersionCurrent() {
        return true;
    }

    @Implementation
    public boolean isActivated() {
        return activatedFor != null && activatedFor == RuntimeEnvironment.getApplication();
    }
}
