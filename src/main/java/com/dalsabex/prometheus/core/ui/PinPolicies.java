/*
 * Builds the AccessPolicy for PIN types from the default shared preferences: readFlags reads the
 * custom and expert switches, and buildFlags ORs the matching PinTypeFlag bits into one value for
 * AccessPolicy.fromValue.
 */
package com.dalsabex.prometheus.core.ui;

import android.preference.PreferenceManager;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.AccessPolicy;
import com.dalsabex.prometheus.core.model.PinTypeFlag;

import de.thieme.prometheus.LernKarten.R;

public class PinPolicies {

    private static AccessPolicy buildFlags(Boolean ordinary, Boolean muscle, Boolean custom, Boolean expert) {

        // Starts from the UNSET bit value and adds one flag for each true argument; a null
        // argument would throw on unboxing.
        int or = PinTypeFlag.UNSET.getValue();

        if (ordinary) {
            or |= PinTypeFlag.ORDINARY.getValue();
        }
        if (muscle) {
            or |= PinTypeFlag.MUSCLE.getValue();
        }
        if (custom) {
            or |= PinTypeFlag.CUSTOM.getValue();
        }
        if (expert) {
            or |= PinTypeFlag.EXPERT.getValue();
        }
        return AccessPolicy.fromValue(or);
    }

    public static AccessPolicy readFlags(PrometheusApp ctx) {
        Boolean customPin = PreferenceManager.getDefaultSharedPreferences(ctx)
                .getBoolean(ctx.getString(R.string.einstellungen_key_custom_pin), false);
        Boolean expertenPin = PreferenceManager.getDefaultSharedPreferences(ctx)
                .getBoolean(ctx.getString(R.string.einstellungen_key_experten_pin), false);
        // Ordinary and muscle PINs are always enabled; only custom and expert depend on
        // preferences, which default to false when unset.
        return buildFlags(true, true, customPin, expertenPin);
    }

}
