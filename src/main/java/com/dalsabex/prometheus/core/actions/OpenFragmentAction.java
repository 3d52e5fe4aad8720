package com.dalsabex.prometheus.core.actions;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

/**
 * <p>
 * This utility class hands the given fragment class to the navigator.
 * </p>
 */
public class OpenFragmentAction {

    private final MainActivity host;
    private final Class<? extends BaseFragment> fragmentClass;

    public <E extends BaseFragment> OpenFragmentAction(MainActivity host, Class<E> fragmentClass) {
        this.host = host;
        this.fragmentClass = fragmentClass;
    }

    /**
     * Tries to hand the fragment class to the navigator.
     *
     * @return A status flag indicating if the navigator has been called.
     */
    public boolean execute() {
        // If we can't get any references to the activity we will not continue.
        if (host == null || fragmentClass == null || host.navigator == null) {
            // Returning false means the navigator was not called.
            return false;
        }

        // The class is passed to refreshFragments, and which fragments refresh is decided by the
        // navigator.
        host.navigator.refreshFragments(fragmentClass);
        return true;
    }
}
