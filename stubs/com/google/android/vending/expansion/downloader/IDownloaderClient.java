/*
 * Stand-in for the expansion downloader's IDownloaderClient (not served by any registry): what a
 * screen that follows a download receives, with the download states the stand-in service reports.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {

    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;
    int STATE_PAUSED_BY_REQUEST = 7;
    int STATE_FAILED_FETCHING_URL = 16;
    int STATE_FAILED = 19;

    /** The service's messenger, to be wrapped by DownloaderServiceMarshaller.CreateProxy. */
    void onServiceConnected(Messenger serviceMessenger);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
