/*
 * Stand-in for the expansion downloader's IStub (not served by any registry): the client side of
 * the connection to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {

    /** Binds to the download service; the client then gets onServiceConnected. */
    void connect(Context context);

    /** Unbinds; the client gets no further calls. */
    void disconnect(Context context);

    /** The messenger that hands the service's reports to the client on the main thread. */
    Messenger getMessenger();
}
