package com.dalsabex.prometheus.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A pin group with its pins. hidden starts false.
 */
public class PinGroupItem implements Serializable {

    private final List<ImportBuffer> pins = new ArrayList<ImportBuffer>();

    private final PinGroup group;

    private boolean hidden;

    private boolean selected;

    public PinGroupItem(PinGroup group, List<ImportBuffer> pins, boolean selected) {
        this.group = group;
        // The pins are copied, so later changes to the caller's list do not reach this item.
        // getCards returns this internal list, which can be changed.
        this.pins.addAll(pins);
        this.selected = selected;
    }

    public List<ImportBuffer> getPins() {
        return this.pins;
    }

    public PinGroup getGroup() {
        return this.group;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
