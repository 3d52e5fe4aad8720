/*
 * Holds an icon resource id, a text resource id and a CardFilterType; the no-argument constructor
 * leaves both ids at 0 and the type null.
 */
package com.dalsabex.prometheus.core.model;

public class CardActionItem {

    public int iconId;
    public int textId;
    public CardFilterType type;

    public CardActionItem() {
    }

    public CardActionItem(int iconId, int textId, CardFilterType type) {
        this.iconId = iconId;
        this.textId = textId;
        this.type = type;
    }

    @Override
    public String toString() {
        return "CardActionItem [iconId=" + iconId + ", textId=" + textId + ", type=" + type + "]";
    }
}
