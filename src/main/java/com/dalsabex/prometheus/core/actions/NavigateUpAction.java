package com.dalsabex.prometheus.core.actions;

import com.dalsabex.prometheus.core.MainActivity;

/**
 * <p>
 * This utility class is responsible for removing fragments from the stack if possible.
 * </p>
 */
public class NavigateUpAction {

    private final MainActivity host;

    public NavigateUpAction(MainActivity host) {
        this.host = host;
    }

    /**
     * Tries to remove a fragments from stack and refresh the title.
     *
     * @return A status flag indicating if the up navigation was being shown.
     */
    public boolean execute() {
        // If we can't get any references to the activity we will not continue.
        if (host == null || host.navigator == null) {
            // Returning false means the navigator was not reached.
            return false;
        }

        // The result of notifyFragmentsChanged is returned directly, so false can also come from
        // the navigator itself.
        return host.navigator.notifyFragmentsChanged();
    }
}
