/*
 * Builds one PinGroupItem per group, in the order of the groups list, holding the import pins
 * whose pin group matches that group's ordinal. The DataValidator decides whether each group's
 * uuid is unique. A unique group's item starts selected and visible, and any other starts
 * unselected and hidden. setGroupSelected later changes the selection of one item by ordinal. A
 * defaultGroupAccepted flag, false until set, is kept apart from the items.
 */
package com.dalsabex.prometheus.core.model;

import com.dalsabex.prometheus.core.importexport.DataValidator;
import com.dalsabex.prometheus.core.ui.ListFilters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Tree of pin groups, each holding the pins filtered for that group.
 */
public class PinGroupTree implements Serializable {

    private boolean defaultGroupAccepted;

    private final List<PinGroupItem> items = new ArrayList<PinGroupItem>();

    public PinGroupTree(List<PinGroup> groups, List<ImportBuffer> pins,
    		boolean dataImportSource, DataValidator dataValidator) {
        for (PinGroup group : groups) {
            // Pins are matched on the group ordinal. Each item gets its own copy of the filtered
            // list.
            List<ImportBuffer> groupPins = ListFilters.filterByPinGroup(pins, group.ordinal);
            
            boolean uuidUnique = dataValidator.isGroupUuidUnique(group);
            PinGroupItem item = new PinGroupItem(group, new ArrayList<ImportBuffer>(groupPins), uuidUnique);

            // hidden starts as the opposite of selected, but later setGroupSelected calls change
            // only selection, never visibility.
            item.setHidden(!uuidUnique);
            this.items.add(item);
        }
    }

    public List<PinGroupItem> getItems() {
        return this.items;
    }

    public void setGroupSelected(Integer ordinal, boolean isSelected) {
        // Only the first item with an equal ordinal changes; Objects.equals lets a null ordinal
        // match a group whose ordinal is null, and with no match every item stays as it was.
        for (PinGroupItem item : this.items) {
            if (Objects.equals(item.getGroup().ordinal, ordinal)) {
                item.setSelected(isSelected);
                break;
            }
        }
    }

    public void setDefaultGroupAccepted(boolean defaultGroupAccepted) {
        this.defaultGroupAccepted = defaultGroupAccepted;
    }

    public boolean isDefaultGroupAccepted() {
        return this.defaultGroupAccepted;
    }
}
