package com.dalsabex.prometheus.core.actions;

import android.os.Bundle;
import android.util.Log;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;
import com.dalsabex.prometheus.core.navigation.Placement;

/**
 * <p>
 * This utility class is responsible for showing a navigation fragment with provided arg.
 * </p>
 */
public class ShowNavigationFragmentAction {

    private final MainActivity host;
    private final Class<? extends BaseFragment> fragmentClass;
    private final Bundle arguments;

    public <E extends BaseFragment> ShowNavigationFragmentAction(MainActivity host, Class<E> fragmentClass, Bundle arguments,
                                                          boolean addToBackStack) {
        this.host = host;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }

    /**
     * Tries to show the navigation fragment.
     *
     * @return A status flag indicating if the fragment is being shown.
     */
    public boolean execute() {
        // If we can't get any references to the activity we will not continue.
        if (host == null || fragmentClass == null || host.navigator == null) {
            // Returning false means the navigation area is left unchanged.
            return false;
        }

        // The arguments bundle is logged through its toString output.
        Log.i(host.getApp().getLogTag(), "Changing the navigation fragment to: " + fragmentClass.getSimpleName() + " with arguments: " + arguments);

        // Navigation fragments are always shown with the back-stack flag set to false.
        host.navigator.showFragment(fragmentClass, arguments, Placement.NAVIGATION, false);
        return true;
    }
}
