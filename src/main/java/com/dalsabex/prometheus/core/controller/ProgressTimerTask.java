/*
 * Runs on the Timer thread once RestoreTask's delay has passed: it closes the restore progress
 * dialog and then posts FinishDownloadRunnable to the activity's UI thread, where finishDownload
 * runs with the stored partial-import flag.
 */
package com.dalsabex.prometheus.core.controller;

import android.app.ProgressDialog;

import java.util.TimerTask;

            class ProgressTimerTask extends TimerTask {
                final ProgressDialog progressDialog;
                final RestoreTask restoreTask;

                ProgressTimerTask(RestoreTask restoreTask, ProgressDialog progressDialog) {
                    this.restoreTask=restoreTask;
                    this.progressDialog=progressDialog;
                }

                @Override
                public void run() {
                    progressDialog.dismiss();
                    restoreTask.purchaseHandler.fragment.getActivity().runOnUiThread(
                            new FinishDownloadRunnable(this));
                }
            }
