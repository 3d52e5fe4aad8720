package com.dalsabex.prometheus.core.actions;

import android.view.View;

import com.dalsabex.prometheus.core.MainActivity;

/**
 * <p>
 * This utility class is responsible for setting an icon with the text as message in the navigator.
 * </p>
 */
public class SetIconAction {

    private final MainActivity host;
    private final String text;
    private final int iconResId;
    private final View.OnClickListener clickListener;

    public SetIconAction(MainActivity host, String text, int iconResId, View.OnClickListener clickListener) {
        this.host = host;
        this.text = text;
        this.iconResId = iconResId;
        this.clickListener = clickListener;
    }

    /**
     * Tries to set the icon on the navigator.
     *
     * @return A status flag indicating if the icon actually has been set.
     */
    public boolean execute() {
        // If we can't get any references to the activity or navigator we will not continue.
        if (host == null || host.navigator == null) {
            // Returning false means no popup was requested.
            return false;
        }

        // The text and icon are shown as a popup, and clicks go to the given listener. No log line
        // is written here.
        host.navigator.setPopupTitle(text, iconResId, clickListener);
        return true;
    }
}
