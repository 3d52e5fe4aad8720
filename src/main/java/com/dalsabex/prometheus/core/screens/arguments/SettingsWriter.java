/*
 * Contract for saving the installed version code and handing a boolean flag to MainActivity after
 * setup.
 */
package com.dalsabex.prometheus.core.screens.arguments;

import com.dalsabex.prometheus.core.MainActivity;

public interface SettingsWriter {

    void saveInstalledVersion(MainActivity currentContext, int installedVersionCode);

    void setBooleanFlag(MainActivity currentContext, boolean flag);
}
