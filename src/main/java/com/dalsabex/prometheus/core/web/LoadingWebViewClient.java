/*
 * Shows a spinner while a WebView page loads and an alert when loading fails or runs past a
 * timeout. onPageStarted shows the spinner and schedules a timeout runnable on a Handler;
 * onPageFinished cancels it and closes the dialogs, and onReceivedError raises the server error
 * alert. Once set, the hasError flag silences later spinners, errors, finish handling and timeouts
 * until markLoaded clears it.
 */
package com.dalsabex.prometheus.core.web;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.view.SpinnerDialog;

import de.thieme.prometheus.LernKarten.R;

public class LoadingWebViewClient extends WebViewClient {

    private SpinnerDialog progressDialog;

    private AlertDialog alertDialog;

    private Runnable timeoutRunnable;

    private Context context;

    private int timeoutSeconds;

    /**
     * Created in the constructor, so it posts to the looper of the constructing thread.
     */
    private Handler handler;

    /**
     * Set by onPageFinished or markLoaded; the timeout runnable shows its alert only while this is
     * false.
     */
    private boolean pageLoaded = false;

    /**
     * Stays true after an error until markLoaded; keeps the error alert from being replaced by the
     * spinner or a timeout alert.
     */
    private boolean hasError = false;


    public LoadingWebViewClient(int timeoutSeconds, Context context) {
        this.timeoutSeconds = timeoutSeconds;
        this.handler = new Handler();
        this.context = context;
    }

    /**
     * Also cancels a pending timeout, so its alert cannot come up after the screen is left.
     */
    public void dismissDialogs() {
        handler.removeCallbacks(timeoutRunnable);
        dismissProgress();
        dismissAlert();
    }

    public void dismissAlert() {
        if ((alertDialog != null) && (alertDialog.isShowing())) {
            alertDialog.dismiss();
        }
    }

    public void dismissProgress() {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    public void markLoaded() {
        pageLoaded = true;
        hasError = false;
    }

    public void showAlertRes(int titleRessourceId, int messageRessourceId) {
        showAlertDialog(titleRessourceId, context.getResources().getString(messageRessourceId));
    }

    public void showAlertDialog(int title, String message) {
        ContextThemeWrapper themeWrapper = new
                ContextThemeWrapper(context, R.style.DialogStylee);

        AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void showProgress() {
        // Clears the previous spinner, alert and pending timeout before creating a new spinner.
        dismissDialogs();

        progressDialog = new SpinnerDialog(context, R.drawable.spin);
        progressDialog.setTitle(null);

        progressDialog.show();
    }

    public void showServerError(String errorText) {
        showAlertDialog(R.string.server_error_title, errorText);
    }

    public void showTimeoutError() {
        showAlertRes(R.string.timeout_title, R.string.timeout_message);
    }


    @Override
    public void onPageFinished(WebView view, final String url) {
        handler.removeCallbacks(timeoutRunnable);
        if (hasError) {
            // The timeout is cancelled first; returning here leaves the error alert on screen.
            return;
        }
        pageLoaded = true;
        dismissDialogs();
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        if (!hasError) {
            showProgress();
        } else if (hasError) {
            return;
        }

        pageLoaded = false;
        this.timeoutRunnable = new Runnable() {

            @Override
            public void run() {

                if (hasError) {
                    return;
                }

                if (!pageLoaded) {

                    dismissDialogs();

                    showTimeoutError();

                }
            }
        };
        // Delay in milliseconds, e.g. 30 seconds gives 30000.
        handler.postDelayed(this.timeoutRunnable, (timeoutSeconds * 1000));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {

        if (hasError) {
            return;
        }

        hasError = true;

        // Removes the spinner and pending timeout so the server error is the only thing shown.
        dismissDialogs();

        showServerError(description);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads every link in this same WebView and refreshes the current fragment's title; the
        // context must be a MainActivity for the cast to work, and returning true stops the
        // WebView handling the URL itself.
        view.loadUrl(url);
        ((MainActivity) this.context).navigator.getCurrentFragment().updateTitle();
        return true;
    }
}
