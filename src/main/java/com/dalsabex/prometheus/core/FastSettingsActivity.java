package com.dalsabex.prometheus.core;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import de.thieme.prometheus.LernKarten.R;

/**
 * The short settings screen with only the pin switches.
 */
public class FastSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fast_settings);
    }
}
