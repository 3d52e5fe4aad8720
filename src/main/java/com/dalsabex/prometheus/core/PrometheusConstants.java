package com.dalsabex.prometheus.core;

import de.thieme.prometheus.LernKarten.R;

/**
 * The private constructor keeps this holder class from being instantiated.
 */
public final class PrometheusConstants {

    // Body-region icons, read by name ("body_region_" + ordinal) through ConstantLookup.
    public static final int body_region_1 = R.drawable.body_region_1;
    public static final int body_region_2 = R.drawable.body_region_2;
    public static final int body_region_3 = R.drawable.body_region_3;

    private PrometheusConstants() {
    }

}
