package com.dalsabex.prometheus.core;

import androidx.fragment.app.FragmentActivity;

/**
 * The app's single activity; its screens are fragments.
 */
public class MainActivity extends FragmentActivity {

    public PrometheusApp getApp() {
        return (PrometheusApp) getApplication();
    }
}
