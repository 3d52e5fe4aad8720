package com.dalsabex.prometheus.core.actions;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;
import com.dalsabex.prometheus.core.navigation.Placement;

/**
 * <p>
 * This utility class is responsible for opening a submenu fragment with provided arg.
 * </p>
 */
public class OpenSubmenuAction {

    private final MainActivity host;
    private final Class<? extends BaseFragment> fragmentClass;
    private final Bundle arguments;

    public <E extends BaseFragment> OpenSubmenuAction(MainActivity host, Class<E> fragmentClass, Bundle arguments,
                                               boolean addToBackStack) {
        this.host = host;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }

    /**
     * Tries to show the submenu fragment.
     *
     * @return A status flag indicating if the fragment is being shown.
     */
    public boolean execute() {

        // If we can't get any references to the activity, fragment, or navigator we will not continue.
        if (host == null || fragmentClass == null || host.navigator == null) {
            // Returning false means the submenu is left as it was.
            return false;
        }

        // Submenu fragments are always shown with the back-stack flag set to false. No log line is
        // written for this change.
        host.navigator.showFragment(fragmentClass, arguments, Placement.SUBMENU, false);
        return true;
    }
}
