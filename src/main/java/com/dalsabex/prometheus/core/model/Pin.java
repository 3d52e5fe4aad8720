/*
 * Serializable pin with x and y coordinates, a quiz state, a PinTypeFlag and Integer values for
 * card, pin group and pin title. Equality and hashing rest on the ordinal alone.
 */
package com.dalsabex.prometheus.core.model;

import java.io.Serializable;
import java.util.Objects;

public class Pin implements Serializable {

    public Integer card;

    public Integer pinGroup;

    public Integer ordinal;

    public Integer pinTitle;

    public PinTypeFlag pinType;

    public Integer quizState;

    public Double x;

    public Double y;

    @Override
    public boolean equals(Object obj) {
        // instanceof lets a subclass instance equal a Pin with the same ordinal; coordinates and
        // other fields play no part.
        if (obj == null || !(obj instanceof Pin)) {
            return false;
        } else {
            if (!((Pin) obj).ordinal.equals(this.ordinal))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the ordinal to match equals, so pins act as set or map keys by ordinal; a
        // null ordinal hashes to 0.
        return Objects.hashCode(ordinal);
    }

    public Pin() {
    }

    @Override
    public String toString() {
        return "LKAPin [ordinal=" + this.ordinal + ", x=" + this.x + ", y=" + this.y + ", quizState=" + this.quizState + ", pinType="
                + this.pinType + ", pinTitle=" + this.pinTitle + ", card=" + this.card + ", pinGroup=" + this.pinGroup + "]";
    }
}
