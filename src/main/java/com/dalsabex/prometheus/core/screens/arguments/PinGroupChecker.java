/*
 * Tells whether an ordinal is that of the pin group chosen as default for custom pins in the
 * default preferences.
 */
package com.dalsabex.prometheus.core.screens.arguments;

import android.preference.PreferenceManager;

import com.dalsabex.prometheus.core.MainActivity;

import de.thieme.prometheus.LernKarten.R;

public class PinGroupChecker {

    public static boolean matchesDefaultPinGroup(Integer ordinal, MainActivity currentContext) {

        // With no saved choice the first pin group's uuid is used; a null ordinal never matches,
        // as equals returns false.
        String defaultPinGroupUuid = PreferenceManager.getDefaultSharedPreferences(currentContext).getString(
                currentContext.getApp().getString( R.string.einstellungen_key_default_custom_pin_group),
                currentContext.getApp().database.pinGroups.getFirst().uuid);

        return  (currentContext.getApp().database.pinGroups.getByUuid(defaultPinGroupUuid).ordinal.equals(ordinal));
    }
}
