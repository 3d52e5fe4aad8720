package com.dalsabex.prometheus.core.actions;

import com.dalsabex.prometheus.core.MainActivity;

/**
 * <p>
 * This utility class is responsible for closing the stack fragments to the home screen.
 * </p>
 */
public class NavigateBackAction {

    private final MainActivity host;

    public NavigateBackAction(MainActivity host) {
        this.host = host;
    }

    /**
     * Tries to remove all other fragments from the stack.
     *
     * @return A status flag indicating if the fragments has been closed.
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
