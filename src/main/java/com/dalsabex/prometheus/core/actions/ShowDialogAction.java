package com.dalsabex.prometheus.core.actions;

import android.content.DialogInterface;
import android.util.Log;

import com.dalsabex.prometheus.core.MainActivity;

/**
 * <p>
 * This utility class is responsible for showing the provided dialog.
 * </p>
 */
public class ShowDialogAction {

    private final MainActivity host;
    private final String title;
    private final String message;
    private final DialogInterface.OnClickListener positiveListener;
    private final int positiveButtonResId;
    private final int negativeButtonResId;
    private final DialogInterface.OnClickListener negativeListener;
    private final boolean cancelable;

    /**
     * Each button is passed as its listener followed by its label resource id.
     */
    public ShowDialogAction(MainActivity host, String title, String message, DialogInterface.OnClickListener positiveListener, int positiveButtonResId, DialogInterface.OnClickListener negativeListener, int negativeButtonResId, boolean cancelable) {
        this.host = host;
        this.title = title;
        this.message = message;
        this.positiveListener = positiveListener;
        this.positiveButtonResId = positiveButtonResId;
        this.negativeButtonResId = negativeButtonResId;
        this.negativeListener = negativeListener;
        this.cancelable = cancelable;
    }

    /**
     * Shows the dialog.
     *
     * @return A status flag indicating if the dialog has been shown.
     */
    public boolean execute() {
        // If we can't get any references to the activity anymore we will not continue.
        if (host == null || host.navigator == null) {
            // A missing host or navigator stops this action.
            return false;
        }

        // Only the title is logged, not the message.
        Log.i(host.getApp().getLogTag(), "Showing dialog with title: " + title);

        // A null negative listener picks the one-button dialog, and negativeButtonResId is then
        // not used. Passing a listener, even a no-op one, gives the second button.
        if (negativeListener == null)
            host.navigator.showOneButtonDialog(title, message, positiveListener, positiveButtonResId, cancelable);
        else
            host.navigator.showTwoButtonDialog(title, message, positiveListener, positiveButtonResId, negativeListener, negativeButtonResId, cancelable);
        // True covers both the one-button and the two-button case.
        return true;
    }
}
