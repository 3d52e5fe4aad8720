package com.dalsabex.prometheus.core.actions;

import android.os.Bundle;
import android.util.Log;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.navigation.Placement;

/**
 * <p>
 * This utility class is responsible for opening a content fragment with provided arg.
 * </p>
 */
public class OpenContentFragmentAction {

    private final MainActivity host;
    private final Class<? extends BaseFragment> fragmentClass;
    private final Bundle arguments;
    private final boolean addToBackStack;

    public <E extends BaseFragment> OpenContentFragmentAction(MainActivity host, Class<E> fragmentClass, Bundle arguments, boolean popBackStack, boolean addToBackStack) {
        this.host = host;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
        this.addToBackStack = addToBackStack;
    }

    /**
     * Tries to show the fragment in the content area.
     *
     * @return A status flag indicating if the fragment is being shown.
     */
    public boolean execute() {
        // If we can't get any references to the activity we will not continue.
        if (host == null || fragmentClass == null || host.navigator == null) {
            // When false is returned, quiz mode and quiz state are left untouched.
            return false;
        }

        // Turn off the quiz mode on the old card
        BaseFragment oldCard = host.navigator.getMainFragment();
        // Before the new content is shown, quiz mode is switched off in the replaced card's
        // initial arguments and the host's quiz state is cleared. A missing main fragment only
        // skips the first step.
        if (oldCard != null) {
            oldCard.getInitialArgs().putBoolean(BundleKey.QUIZ_MODE.getKey(), false);
        }

        //Reset Quiz state
        host.clearQuizState();

        Log.i(host.getApp().getLogTag(), "Changing the content fragment to: " + fragmentClass.getSimpleName() + " with arguments: " + arguments);

        // The fragment goes into the content area, and addToBackStack is passed through unchanged.
        host.navigator.showFragment(fragmentClass, arguments, Placement.CONTENT, addToBackStack);
        return true;
    }
}
