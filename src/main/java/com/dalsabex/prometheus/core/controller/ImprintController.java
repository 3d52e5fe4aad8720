/*
 * Shows the imprint text from a raw resource with clickable links, followed by a version and build
 * line, and posts the imprint title only on larger devices.
 */
package com.dalsabex.prometheus.core.controller;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import de.thieme.prometheus.LernKarten.R;

/**
 * Controller showing the imprint
 */
public class ImprintController extends BaseFragment {
    private TextView imprintText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lka_imprint_view_controller, container, false);
        imprintText = (TextView) rootView.findViewById(R.id.imprint_main_text);
        // Lets the user follow links inside the imprint text rather than only seeing them
        // rendered.
        imprintText.setMovementMethod(LinkMovementMethod.getInstance());
        showImprint();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is posted only on non-phone devices.
        if (!getHostActivity().getApp().isPhone()) {
            updateTitle();
        }
    }

    @Override
    public void updateTitle() {
        MenuEntry entry = new MenuEntry(this.getHostActivity(), getHostActivity().getApp().getString(R.string.app_name));
        entry.setLabel(getHostActivity().getApp().getString(R.string.impressum));
        NavigationHelper.getBus(getHostActivity().getApplication()).post(entry);
    }

    @Override
    public void pauseContent() {
    }

    @Override
    public void resumeContent() {
    }

    public void showImprint() {
        // The raw text comes first, then a new line with a fixed version and build text.
        imprintText.setText(super.readRawResource(R.raw.imprint) + "\nVersion: 7.1.2, Build: 165");
    }

}
