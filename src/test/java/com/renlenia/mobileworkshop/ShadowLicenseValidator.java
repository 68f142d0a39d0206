package com.renlenia.mobileworkshop;

import app.workshop.LicenseValidator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Test-only: the state after the start-up checks have passed; activation only where a test sets it. */
@Implements(LicenseValidator.class)
public class ShadowLicenseValidator {
    public static boolean activated;

    @Implementation
    public boolean isAppVersionCurrent() {
        return true;
    }

    @Implementation
    public boolean isActivated() {
        return activated;
    }

    @Resetter
    public static void reset() {
        activated = false;
    }
}
