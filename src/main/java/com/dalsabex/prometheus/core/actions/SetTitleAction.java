package com.dalsabex.prometheus.core.actions;

import android.util.Log;
import android.view.View;

import com.dalsabex.prometheus.core.MainActivity;

/**
 * <p>
 * This utility class is responsible for setting the title and subtitle, or a title with an icon, on the navigator.
 * </p>
 */
public class SetTitleAction {

    private final MainActivity host;
    private final String title;
    private final String subtitle;
    private final int iconResId;
    private final View.OnClickListener clickListener;

    public SetTitleAction(MainActivity host, String title, String subtitle, int iconResId, View.OnClickListener clickListener) {
        this.host = host;
        this.title = title;
        this.subtitle = subtitle;
        this.iconResId = iconResId;
        this.clickListener = clickListener;
    }

    /**
     * Tries to set the title and subtitle on the navigator.
     *
     * @return A status flag indicating if the title/subtitle actually have been set.
     */
    public boolean execute() {
        // If we can't get any references to the activity anymore we will not continue.
        if (host == null || host.navigator == null) {
            // Returning false means nothing was changed, because the host or its navigator is no
            // longer available.
            return false;
        }

        Log.i(host.getApp().getLogTag(), "Changing the title to: " + title + " with subtitle of: " + subtitle + " and with iconResId: " + iconResId);

        // A non-zero icon resource id selects the custom title with icon and click listener, and
        // the subtitle is then not shown by this call. With 0, the listener is not passed on.
        if (iconResId != 0) {
            host.navigator.setCustomTitle(title, iconResId, clickListener);
        } else {
            host.navigator.setTitleAndSubtitle(title, subtitle);
        }
        // True only means the navigator was called.
        return true;

    }
}
