/*
 * Stand-in for the expansion downloader's DownloaderService (not served by any registry). There is
 * no download server: the service "downloads" the payload from a local source, the file
 * download/expansion.zip in the app's external files folder
 * (Android/data/<package>/files/download/expansion.zip), by copying it to the main expansion file
 * in the OBB folder. It reports DOWNLOADING with progress, then COMPLETED, or FAILED_FETCHING_URL
 * when the source is missing and FAILED on a copy error, to the client messenger of the last
 * onClientUpdated; a status request repeats the current state. A pause request stops the copy and
 * drops the partial file; the next start of the service copies again. No licence check,
 * notification or retry alarm is made, so the alarm receiver, public key and salt the subclass
 * names are not used.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DownloaderService extends Service {

    private volatile Messenger client;
    private volatile int state;
    private volatile DownloadProgressInfo progress;
    /** Set by a pause request: the running copy stops. */
    private volatile boolean stopPending;
    private Thread worker;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD) {
            stopPending = true;
            return true;
        }
        if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
            client = msg.replyTo;
        }
        // A new client and a status request both get the current progress and state.
        if (progress != null) {
            send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, progress));
        }
        if (state != 0) {
            report(state);
        }
        return true;
    }));

    public abstract String getAlarmReceiverClassName();

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null || !worker.isAlive()) {
            stopPending = false;
            worker = new Thread(this::download);
            worker.start();
        }
        return START_NOT_STICKY;
    }

    private void download() {
        File part = null;
        try {
            File target = DownloaderClientMarshaller.getExpansionFile(this);
            File source = new File(getExternalFilesDir("download"), "expansion.zip");
            if (!source.isFile()) {
                report(IDownloaderClient.STATE_FAILED_FETCHING_URL);
                return;
            }
            target.getParentFile().mkdirs();
            part = new File(target.getPath() + ".part");
            report(IDownloaderClient.STATE_DOWNLOADING);
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[256 * 1024];
                long done = 0;
                int read;
                while (!stopPending && (read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    progress = new DownloadProgressInfo(source.length(), done);
                    send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, progress));
                }
            }
            if (stopPending) {
                part.delete();
                report(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
            } else if (part.renameTo(target)) {
                report(IDownloaderClient.STATE_COMPLETED);
            } else {
                report(IDownloaderClient.STATE_FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (part != null) {
                part.delete();
            }
            report(IDownloaderClient.STATE_FAILED);
        } finally {
            stopSelf();
        }
    }

    private void report(int newState) {
        state = newState;
        send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
    }

    private void send(Message message) {
        Messenger to = client;
        if (to != null) {
            try {
                to.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
