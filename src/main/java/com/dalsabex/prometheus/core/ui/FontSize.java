/*
 * Font size choices, each mapped to a fixed int from 0 for UNDEFINED to 4 for SMALL.
 */
package com.dalsabex.prometheus.core.ui;

public enum FontSize {
    UNDEFINED(0), X_LARGE(1), LARGE(2), NORMAL(3), SMALL(4);

    private int v;

    FontSize(int v) {
        this.v = v;
    }

    public int getValue() {
        return v;
    }
}
