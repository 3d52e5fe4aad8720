/*
 * Walks from the timer task back through RestoreTask and PurchaseHandler to the fragment and, run
 * on the UI thread by ProgressTimerTask, finishes the setup with the handler's partial-import
 * flag.
 */
package com.dalsabex.prometheus.core.controller;

      class FinishDownloadRunnable implements Runnable {
                final ProgressTimerTask timerTask;

                FinishDownloadRunnable(ProgressTimerTask progressTimerTask) {
                    timerTask = progressTimerTask;
                }

                @Override
                public void run() {
                    RestoreTask restoreTask = timerTask.restoreTask;
                    PurchaseHandler purchaseHandler = restoreTask.purchaseHandler;
                    ExpansionFragment expansionFragment = purchaseHandler.fragment;
                    expansionFragment.finishDownload(purchaseHandler.partialImport);
                }
            }
