/*
 * Stand-in for the licensing library's AESObfuscator (not served by any registry). The real one
 * obfuscates the licence answers a policy stores; the stand-in policy stores none, so this only
 * takes its constructor arguments.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
