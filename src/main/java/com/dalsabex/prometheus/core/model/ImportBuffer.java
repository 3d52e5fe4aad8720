/*
 * Serializable pin entry for import, holding x and y coordinates, a title, its own ordinal and
 * Integer values for pin group, card and body region. PinGroupTree passes lists of these to
 * ListFilters.filterByPinGroup with a group's ordinal.
 */
package com.dalsabex.prometheus.core.model;

import java.io.Serializable;

public class ImportBuffer implements Serializable {

    public Integer bodyRegion;

    public Integer card;

    public Integer ordinal;

    public Integer pinGroup;

    public String title;

    public Double x;

    public Double y;

    public ImportBuffer() {
    }

    @Override
    public String toString() {
        return "LKAImportBuffer [ordinal=" + this.ordinal + ", title=" + this.title + ", x=" + this.x + ", y=" + this.y + ", pinGroup="
                + this.pinGroup + ", card=" + this.card + ", bodyRegion=" + this.bodyRegion + "]";
    }
}
