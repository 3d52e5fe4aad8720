/*
 * Stand-in for the licensing library's LicenseChecker (not served by any registry). There is no
 * licence server, so every check is refused: checkAccess answers dontAllow(NOT_LICENSED) on the
 * main thread, as an answer from the server would arrive. The key is not read.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    /** The policy's code for "not licensed". */
    private static final int NOT_LICENSED = 561;

    public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.dontAllow(NOT_LICENSED));
    }
}
