/*
 * Finishes the held activity, first logging the holder's tag at info level when the tag has
 * non-blank text.
 */
package com.dalsabex.prometheus.core.actions;

import android.util.Log;

import com.dalsabex.prometheus.core.navigation.ActivityHolder;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

public class FinishActivityAction {

    private ActivityHolder host;

    public FinishActivityAction(ActivityHolder host) {
        this.host = host;
    }

    public boolean execute() {
        //If a log line is given, log it
        if(host.getTag() != null && !host.getTag().trim().isEmpty()) {
            // The log tag comes from the activity's application; whitespace-only tags are not
            // logged.
            Log.i(NavigationHelper.getLogTag(host.getActivity().getApplication()), host.getTag());
        }
        host.getActivity().finish();
        return true;
    }
}
