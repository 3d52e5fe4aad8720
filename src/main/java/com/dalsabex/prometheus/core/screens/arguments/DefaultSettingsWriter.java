package com.dalsabex.prometheus.core.screens.arguments;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.ui.PrefKey;

import java.io.Serializable;

public class DefaultSettingsWriter implements SettingsWriter, Serializable {
    
    /**
     * Writes to this activity's private preferences, not the app-wide default preferences; apply()
     * saves asynchronously.
     */
    @Override
    public void saveInstalledVersion(MainActivity currentContext, int installedVersionCode) {
        SharedPreferences sharedPreferences = currentContext.getPreferences(Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(PrefKey.InstalledVersion.getKey(),
                installedVersionCode).apply();
    }

    @Override
    public void setBooleanFlag(MainActivity currentContext, boolean flag) {
        currentContext.setFlag(flag);
    }
}
