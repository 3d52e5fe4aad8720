package com.dalsabex.prometheus.core.actions;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

/**
 * Hands an arguments bundle to the navigator for the main fragment.
 */
public class ShowDetailsAction {

    private final MainActivity host;
    private final Bundle arguments;

    public <E extends BaseFragment> ShowDetailsAction(MainActivity host, Bundle arguments) {
        this.host = host;
        this.arguments = arguments;
    }

    /**
     * Tries to show the main fragment with the given arguments.
     *
     * @return A status flag indicating if the arguments have been handed to the navigator.
     */
    public boolean execute() {
        // If we can't get any references to the activity or navigator we will not continue.
        if (host == null || host.navigator == null) {
            return false;
        }

        // The bundle is passed on without checks, so a null bundle reaches the navigator as it is.
        host.navigator.showMainFragment(arguments);
        return true;
    }
}
