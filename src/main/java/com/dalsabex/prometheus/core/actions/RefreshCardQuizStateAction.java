package com.dalsabex.prometheus.core.actions;

import com.dalsabex.prometheus.core.MainActivity;

/**
 * <p>
 * This utility class is responsible for refreshing the quiz state of the shown cards.
 * </p>
 */
public class RefreshCardQuizStateAction {

    private final MainActivity host;

    public RefreshCardQuizStateAction(MainActivity host) {
        this.host = host;
    }

    /**
     * Tries to refresh the quiz state of every shown card.
     *
     * @return A status flag indicating if a card has been refreshed.
     */
    public boolean execute() {
        // If we can't get any references to the activity we will not continue.
        if (host == null || host.navigator == null) {
            // Returning false means no reset was attempted.
            return false;
        }

        // The navigator's result is returned as is, so false can also mean the navigator declined
        // the reset.
        return host.navigator.refreshCardFragments();
    }
}
