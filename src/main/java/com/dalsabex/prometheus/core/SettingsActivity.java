package com.dalsabex.prometheus.core;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.dalsabex.prometheus.core.model.PinGroup;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen over the default preferences: pin switches, quiz options and the default
 * custom pin group, which is stored by its uuid.
 */
public class SettingsActivity extends PreferenceActivity {
    /** Default of the custom and expert pin switches, as most readers of these keys assume. */
    public static final boolean SYSTEMDEFAULT_SHOW_PINS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        List<String> names = new ArrayList<>();
        List<String> uuids = new ArrayList<>();
        for (PinGroup group : ((PrometheusApp) getApplication()).database.pinGroups.getAll().values()) {
            names.add(group.name);
            uuids.add(group.uuid);
        }
        ListPreference defaultGroup = (ListPreference) findPreference(getString(R.string.einstellungen_key_default_custom_pin_group));
        defaultGroup.setEntries(names.toArray(new String[0]));
        defaultGroup.setEntryValues(uuids.toArray(new String[0]));
        // With none stored, the readers of this key take the first group; the list shows it too.
        if (defaultGroup.getValue() == null && !uuids.isEmpty()) {
            defaultGroup.setValue(((PrometheusApp) getApplication()).database.pinGroups.getFirst().uuid);
        }
    }
}
