package com.dalsabex.prometheus.core.adapter;

import de.thieme.prometheus.LernKarten.R;

/**
 * The upgrade steps in run order: everything is saved before LOAD_STANDARD_PINS empties the
 * tables, the bought packages come back before the custom pins, so that pins on bought cards find
 * their cards, and the quiz states and bookmarks are restored last. Each step keeps its state on
 * the constant; it starts READY.
 */
public enum UpgradeStep {
    PINEXPORT(R.string.upgrade_step_pin_export),
    SAVE_QUIZ_VALUES(R.string.upgrade_step_save_quiz_values),
    SAVE_CARD_BOOKMARK_LERNGROUP(R.string.upgrade_step_save_bookmarks),
    LOAD_STANDARD_PINS(R.string.upgrade_step_load_standard_pins),
    RESTORE_PRODUCTS(R.string.upgrade_step_restore_products),
    PIN_RESTORE(R.string.upgrade_step_pin_restore),
    RESTORE_QUIZ_VALUES(R.string.upgrade_step_restore_quiz_values),
    RESTORE_CARD_BOOKMARK_LERNGROUP(R.string.upgrade_step_restore_bookmarks);

    private final int titleResId;
    private UpgradeTaskState state = UpgradeTaskState.READY;

    UpgradeStep(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return R.drawable.upgrade_step;
    }

    public UpgradeTaskState getState() {
        return state;
    }

    public void setState(UpgradeTaskState state) {
        this.state = state;
    }
}
