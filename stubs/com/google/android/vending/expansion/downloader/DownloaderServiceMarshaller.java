/*
 * Stand-in for the expansion downloader's DownloaderServiceMarshaller (not served by any
 * registry): CreateProxy turns the service's messenger into the requests of IDownloaderService.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {

    /** Requests from a client to the service; a client update carries the client in replyTo. */
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_DOWNLOAD_STATE = 2;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 3;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void requestPauseDownload() {
                send(MSG_REQUEST_PAUSE_DOWNLOAD, null);
            }

            @Override
            public void requestDownloadStatus() {
                send(MSG_REQUEST_DOWNLOAD_STATE, null);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(MSG_REQUEST_CLIENT_UPDATE, clientMessenger);
            }

            private void send(int what, Messenger replyTo) {
                Message message = Message.obtain(null, what);
                message.replyTo = replyTo;
                try {
                    service.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
