/*
 * Stand-in for the licensing library's APKExpansionPolicy (not served by any registry). The real
 * one keeps the licence server's last answer, including the expansion files' names and sizes.
 * The stand-in never gets an answer (LicenseChecker always refuses), so it holds nothing.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy {

    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    /** Forgets the stored answer; there is none. */
    public void resetPolicy() {
    }

    /** The size in bytes of the expansion file at this index, or -1: no server ever named one. */
    public long getExpansionFileSize(int index) {
        return -1;
    }
}
