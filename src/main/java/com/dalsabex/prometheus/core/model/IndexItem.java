/*
 * Serializable index entry with a title, ordinal, CardState type and a descending flag. Natural
 * order compares titles through CaseInsensitiveComparator, while getSortValue gives a separate
 * numeric key.
 */
package com.dalsabex.prometheus.core.model;

import com.dalsabex.prometheus.core.screens.arguments.CaseInsensitiveComparator;

import java.io.Serializable;

public class IndexItem implements Comparable<IndexItem>, Serializable {

    public boolean descending;

    public Integer ordinal;

    public String title;

    public CardState type;

    public IndexItem() {
    }

    @Override
    public int compareTo(IndexItem another) {
        return new CaseInsensitiveComparator().compare(this.title, another.title);
    }

    /**
     * The result is 0 when type is null; otherwise it is the ordinal, negated when descending, so
     * ordinal 5 gives 5 ascending and -5 descending.
     */
    public Long getSortValue() {
        Long result = 0L;
        if (this.type != null) {
            if (this.descending) {
                result -= this.ordinal;
            } else {
                result += this.ordinal;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return "IndexItem [title=" + this.title + ", ordinal=" + this.ordinal + ", type=" + this.type + "]";
    }
}
