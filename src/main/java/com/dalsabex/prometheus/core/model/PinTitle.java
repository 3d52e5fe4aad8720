/*
 * Serializable pin title with its text, a CardState type, a list of pin Integers and an Integer
 * muscleInfo.
 */
package com.dalsabex.prometheus.core.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PinTitle implements Serializable, Comparable<PinTitle> {

    public Integer muscleInfo;

    public Integer ordinal;

    public ArrayList<Integer> pinSet;

    public String title;

    public CardState titleType;

    public PinTitle() {
    }

    @Override
    public int compareTo(PinTitle another) {
        // Plain String order is case-sensitive: "Zygoma" sorts before "arm" because uppercase
        // letters come first; a null title throws NullPointerException.
        return this.title.compareTo(another.title);
    }

    public boolean matchesTitleType(CardState type) {
        return CardState.matches(this.titleType, type);
    }

    @Override
    public String toString() {
        return "LKAPinTitle [ordinal=" + this.ordinal + ", titleType=" + this.titleType + ", title=" + this.title + ", pinSet=" + this.pinSet
                + ", muscleInfo=" + this.muscleInfo + "]";
    }
}
