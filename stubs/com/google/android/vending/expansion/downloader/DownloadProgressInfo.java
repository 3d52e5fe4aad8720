/*
 * Stand-in for the expansion downloader's DownloadProgressInfo (not served by any registry): the
 * overall size and the bytes done so far.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
