/*
 * Shows a fixed help layout with no state of its own and no click handling. On resume it posts a
 * MenuEntry labelled with the help text to the navigation bus, but only when the app is not
 * running on a phone. pauseContent and resumeContent do nothing.
 */
package com.dalsabex.prometheus.core.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import de.thieme.prometheus.LernKarten.R;

/**
 * This class displays the help view of this application.
 */
public class HelpController extends BaseFragment {
    @Override
    public void updateTitle() {
        MenuEntry menuEntry = new MenuEntry(getHostActivity(), getHostActivity().getApp().getString(R.string.app_name));
        menuEntry.setLabel(getHostActivity().getApp().getString(R.string.hilfe));
        NavigationHelper.getBus(getHostActivity().getApplication()).post(menuEntry);
    }

    @Override
    public void pauseContent() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The title entry is published here only on non-phone devices.
        if (!getHostActivity().getApp().isPhone()) {
            updateTitle();
        }
    }

    @Override
    public void resumeContent() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated view to the container to the fragment
        // framework.
        return inflater.inflate(R.layout.lka_help_view_controller, container, false);
    }
}
