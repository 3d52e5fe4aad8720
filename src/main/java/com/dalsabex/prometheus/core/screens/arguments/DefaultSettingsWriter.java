package com.dalsabex.prometheus.core.screens.arguments;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.ui.PrefKey;

import java.io.Serializable;

public class DefaultSettingsWriter implements SettingsWriter, Serializable {
    
    /**
     * Writes to this activity's private preferences, not the app-wide default preferences; apply()
     * saves asynchronously. The content is then installed in the data format this version imports,
     * V2 (custom pins carry PinTypeFlag.CUSTOM), which is recorded in the "db_init" preferences.
     */
    @Override
    public void saveInstalledVersion(MainActivity currentContext, int installedVersionCode) {
        SharedPreferences sharedPreferences = currentContext.getPreferences(Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(PrefKey.InstalledVersion.getKey(),
                installedVersionCode).apply();
        currentContext.getSharedPreferences(PrefKey.DBInit.getKey(), Context.MODE_PRIVATE).edit()
                .putString(PrefKey.InstalledBookDataFormatVersion.getKey(), "V2").apply();
    }

    @Override
    public void setBooleanFlag(MainActivity currentContext, boolean flag) {
        currentContext.onSetupFinished(flag);
    }
}
