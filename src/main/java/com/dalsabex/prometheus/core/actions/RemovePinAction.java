package com.dalsabex.prometheus.core.actions;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;
import com.dalsabex.prometheus.core.model.Pin;

/**
 * <p>
 * This utility class is responsible for removing the provided pin from the main card.
 * </p>
 */
public class RemovePinAction {

    private final MainActivity host;
    private final Class<? extends BaseFragment> fragmentClass;
    private final Pin pin;

    public <E extends BaseFragment> RemovePinAction(MainActivity host, Class<E> fragmentClass, Pin pin) {
        this.host = host;
        this.fragmentClass = fragmentClass;
        this.pin = pin;
    }

    /**
     * Tries to remove the pin from the main fragment.
     *
     * @return A status flag indicating if the pin has been handed to the main fragment.
     */
    public boolean execute() {
        // If we can't get any references to the activity we will not continue.
        if (host == null || fragmentClass == null || host.navigator == null
                || host.navigator.getMainFragment() == null) {
            // Returning false leaves the card as it was, and so does a navigator with no card yet.
            return false;
        }

        // The pin always goes to the main fragment. fragmentClass is only checked for null and
        // does not pick the target.
        host.navigator.getMainFragment().removePinFromCard(pin);
        return true;
    }
}
