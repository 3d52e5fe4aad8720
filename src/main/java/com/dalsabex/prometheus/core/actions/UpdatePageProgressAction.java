package com.dalsabex.prometheus.core.actions;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

/**
 * <p>
 * This utility class updates the quiz progress on the main fragment.
 * </p>
 */
public class UpdatePageProgressAction {

    private final MainActivity host;
    private final Class<? extends BaseFragment> fragmentClass;
    private final int pageIndex;
    private final int pageCount;


    public <E extends BaseFragment> UpdatePageProgressAction(MainActivity host, Class<E> fragmentClass, int pageIndex, int pageCount) {
        this.host = host;
        this.fragmentClass = fragmentClass;
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
    }

    /**
     * Executes this action.
     *
     * @return True if the progress has been handed to the main fragment, else false
     */
    public boolean execute() {
        if (host == null || fragmentClass == null || host.navigator == null) {
            // Returning false means no progress was sent.
            return false;
        }

        // The index and count are passed in that order. fragmentClass is only checked for null and
        // does not pick the target fragment.
        host.navigator.getMainFragment().updateQuizProgress(pageIndex, pageCount);
        return true;
    }
}
