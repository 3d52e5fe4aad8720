/*
 * Compares strings ignoring case, so "abc" equals "ABC"; a null argument throws.
 */
package com.dalsabex.prometheus.core.screens.arguments;

import java.util.Comparator;

public class CaseInsensitiveComparator implements Comparator<String> {
    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareToIgnoreCase(rhs);
    }
}
