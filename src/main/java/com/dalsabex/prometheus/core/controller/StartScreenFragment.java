/*
 * Shows the start screen layout and nothing more; its lifecycle overrides only pass through to
 * Fragment.
 */
package com.dalsabex.prometheus.core.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.thieme.prometheus.LernKarten.R;

/**
 * A fragment showing the start screen.
 *
 */
public class StartScreenFragment extends Fragment {

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public StartScreenFragment() {

    }

    /*
     * ------------------------------------------------------------------------- --
     * Fragment Lifecycle ---
     * ------------------------------------------------------------------------- --
     */

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * ------------------------------------------------------------------------- --
     * UI ---
     * ------------------------------------------------------------------------- --
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself; passing the container still lets the layout's parameters be resolved
        // against it.
        return inflater.inflate(R.layout.start_screen, container, false);
    }

}
