/*
 * Names shared preference keys, each optionally carrying a default of one kind (int, string or
 * string set); the fields for the other kinds stay at 0 or null.
 */
package com.dalsabex.prometheus.core.ui;

import java.util.HashSet;
import java.util.Set;

public enum PrefKey {
    InstalledEditionVersion("installedEditionVersion", 3),
    /**
     * DBInit carries no default, so all its getters except getKey return 0 or null.
     */
    DBInit("db_init"),
    InstalledVersion("installedVersion", 0),
    DefaultSelectedCard("defaultSelectedCard", 36),
    InstalledBookDataFormatVersion("InstalledBookDataFormatVersion", "V1"),
    /**
     * This one HashSet instance is returned by every getSetValue call, so changes a caller makes
     * to it are seen by later callers.
     */
    ImportedProducts("ImportedProducts", new HashSet<String>());

    private String key;
    private int intValue;
    private String stringValue;
    private Set<String> setValue;

    PrefKey(String key) {
        this.key = key;
    }

    PrefKey(String key, int intValue) {
        this.key = key;
        this.intValue = intValue;
    }

    PrefKey(String key, String stringValue) {
        this.key = key;
        this.stringValue = stringValue;
    }

    PrefKey(String key, HashSet<String> setValue) {
        this.key = key;
        this.setValue = setValue;
    }

    public Set<String> getSetValue() {
        return setValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public String getKey() {
        return key;
    }
}
