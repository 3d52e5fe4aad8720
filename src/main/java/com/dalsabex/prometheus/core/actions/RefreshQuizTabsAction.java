package com.dalsabex.prometheus.core.actions;

import com.dalsabex.prometheus.core.MainActivity;

/**
 * <p>
 * This utility class is responsible for refreshing the shown quiz card lists.
 * </p>
 */
public class RefreshQuizTabsAction {

    private final MainActivity host;

    public RefreshQuizTabsAction(MainActivity host) {
        this.host = host;
    }

    /**
     * Tries to refresh the shown quiz card lists.
     *
     * @return A status flag indicating if a quiz card list has been refreshed.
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
