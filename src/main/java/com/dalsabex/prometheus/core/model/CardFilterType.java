/*
 * Card filters with int codes; BODYREGION carries -1 rather than the next number.
 */
package com.dalsabex.prometheus.core.model;

public enum CardFilterType {
    ALL(0),
    BOOKMARKED(1),
    INDEX(2),
    BODYREGION(-1);
    private int value;

    CardFilterType(int value) {
        this.value = value;
    }

    /**
     * Returns the first constant whose code matches and falls back to ALL for any unknown code:
     * fromValue(-1) gives BODYREGION, fromValue(7) gives ALL.
     */
    public static CardFilterType fromValue(int value) {
        CardFilterType result = CardFilterType.ALL;

        for (CardFilterType item : CardFilterType.values()) {
            if (item.getValue() == value) {
                result = item;
                break;
            }
        }

        return result;
    }

    public int getValue() {
        return value;
    }
}
