/*
 * Serializable set of muscle texts (beginning, function, innervation, origin) with its own ordinal
 * and an Integer pinTitle; PinTitle in turn has an Integer muscleInfo field.
 */
package com.dalsabex.prometheus.core.model;

import java.io.Serializable;

public class MuscleInfo implements Serializable {

    public String beginning;

    public String function;

    public String innervation;

    public Integer ordinal;

    public String origin;

    public Integer pinTitle;

    @Override
    public String toString() {
        return "LKAMuscleInfo [ordinal=" + this.ordinal + ", innervation=" + this.innervation + ", beginning=" + this.beginning + ", origin="
                + this.origin + ", function=" + this.function + ", pinTitle=" + this.pinTitle + "]";
    }
}
