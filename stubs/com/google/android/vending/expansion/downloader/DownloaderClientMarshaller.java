/*
 * Stand-in for the expansion downloader's DownloaderClientMarshaller (not served by any registry).
 * startDownloadServiceIfRequired starts the download service when the main expansion file
 * main.<versionCode>.<package>.obb is missing from the app's OBB folder (Android/obb/<package> on
 * the shared storage); CreateStub gives the
 * client its end of the connection, which hands the service's reports to it on the main thread.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** Reports from the service to the client: a state in arg1, or progress in obj. */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;

    /**
     * The stand-in shows no notification, so the PendingIntent back to the app is not used.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws NameNotFoundException {
        if (getExpansionFile(context).isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
                                                     Class<?> serviceClass) throws NameNotFoundException {
        return startDownloadServiceIfRequired(context, (PendingIntent) null, serviceClass);
    }

    /** Where the main expansion file of this app version is kept. */
    public static File getExpansionFile(Context context) throws NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        return new File(obbDir, "main." + versionCode + "." + context.getPackageName() + ".obb");
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private boolean bound;

            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
                if (bound && msg.what == MSG_ONDOWNLOADPROGRESS) {
                    client.onDownloadProgress((DownloadProgressInfo) msg.obj);
                } else if (bound && msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                    client.onDownloadStateChanged(msg.arg1);
                }
                return true;
            }));

            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public void connect(Context context) {
                bound = context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context context) {
                if (bound) {
                    bound = false;
                    context.unbindService(connection);
                }
            }

            @Override
            public Messenger getMessenger() {
                return messenger;
            }
        };
    }
}
