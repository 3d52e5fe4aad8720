/*
 * Stand-in for the expansion downloader's IDownloaderService (not served by any registry): the
 * requests a client sends to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {

    /** Stops the running copy; the next start of the service copies again. */
    void requestPauseDownload();

    /** Sends the current state and progress to the client again. */
    void requestDownloadStatus();

    /** Sends the service's reports to this client messenger from now on, starting with the current state. */
    void onClientUpdated(Messenger clientMessenger);
}
