package com.dalsabex.prometheus.core.actions;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

/**
 * <p>
 * This utility class is responsible for showing a fragment at a specific point.
 * </p>
 */
public class OpenContentAtPointAction {

    private final MainActivity host;

    private final Class<? extends BaseFragment> fragmentClass;
    private final Bundle arguments;
    private final Point point;
    private final int position;

    /**
     * Here the point and position come before the bundle, an order that differs from the other
     * fragment actions.
     */
    public <E extends BaseFragment> OpenContentAtPointAction(MainActivity host, Class<E> fragmentClass, Point point, int position, Bundle arguments) {
        this.host = host;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
        this.point = point;
        this.position = position;
    }

    /**
     * Tries to show the fragment at the given point.
     *
     * @return A status flag indicating if the fragment is being shown.
     */
    public boolean execute() {
        // If we can't get any references to the activity, fragment, or navigator we will not continue.
        if (host == null || fragmentClass == null || host.navigator == null) {
            // Returning false means no popup fragment is requested.
            return false;
        }

        Log.i(host.getApp().getLogTag(), "Changing the content fragment to: " + fragmentClass.getSimpleName() + " with arguments: " + arguments);

        // The fragment is shown as a popup at point, and position is handed over unchanged. Unlike
        // opening content, this does not reset quiz mode or quiz state.
        host.navigator.showPopupFragment(fragmentClass, arguments, point, position);

        return true;
    }
}
