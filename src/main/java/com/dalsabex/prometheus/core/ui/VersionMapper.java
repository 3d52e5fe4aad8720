/*
 * Maps version tags and values between versions. mapVersionToType turns "V1" or "V2" into a custom
 * pin type code. remapValue looks a value up in the app's remap table for the source version and
 * returns it unchanged when absent.
 */
package com.dalsabex.prometheus.core.ui;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.PinTypeFlag;
import com.dalsabex.prometheus.core.model.pin.PinType;

import java.util.LinkedHashMap;

public class VersionMapper {

    public static int mapVersionToType(String version) {

        if (version.equals("V1")) return  PinType.CUSTOM.getValue();
        if (version.equals("V2")) return PinTypeFlag.CUSTOM.getValue();

        // Any other tag returns -9999999; a null tag throws.
        return -9999999;
    }

    public static int remapValue(PrometheusApp app, int value, String from_version) {

        int   result;
        LinkedHashMap<Integer, Integer> remap_table = app.getRemapTable (from_version);

        if (remap_table.containsKey (value)) result = remap_table.get (value);
        else result= value;

        return result;
    }

}
