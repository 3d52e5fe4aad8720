/*
 * Broadcast receiver named by ObbDownloaderService as its alarm receiver. On each broadcast it
 * asks the expansion downloader library to start that service if a download is still required.
 */
package com.dalsabex.prometheus.core.play.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ObbAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ObbDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only printed, so this broadcast ends without starting the
            // service.
            e.printStackTrace();
        }
    }
}
