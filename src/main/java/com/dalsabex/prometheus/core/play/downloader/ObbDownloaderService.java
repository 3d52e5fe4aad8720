/*
 * Configures the expansion downloader service. It names ObbAlarmReceiver for alarms and reads the
 * licensing public key and salt from string resources.
 */
package com.dalsabex.prometheus.core.play.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import de.thieme.prometheus.LernKarten.R;

public class ObbDownloaderService extends DownloaderService {
    @Override
    public String getAlarmReceiverClassName() {
        return ObbAlarmReceiver.class.getName();
    }

    @Override
    public String getPublicKey() {
        return getResources().getString(R.string.BASE64_PUBLIC_KEY);
    }

    @Override
    public byte[] getSALT() {
        // getBytes uses the platform default charset to turn the resource string into salt bytes.
        return getResources().getString(R.string.SALT).getBytes();
    }
}
