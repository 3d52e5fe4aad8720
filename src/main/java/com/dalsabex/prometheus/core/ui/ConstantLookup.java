/*
 * Looks up a public static int on PrometheusConstants by its field name, using reflection.
 */
package com.dalsabex.prometheus.core.ui;

import java.lang.reflect.Field;

import com.dalsabex.prometheus.core.PrometheusConstants;

public class ConstantLookup {

    public static int lookupIntConstant(String constantName) {
        int result = 0;
        try {
            Field f = PrometheusConstants.class.getField(constantName);
            result = f.getInt(null);
        } catch (Exception e) {

        }
        return result;

    }

}
