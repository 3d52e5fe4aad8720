/*
 * Displays the imported, waiting and skipped counts of a finished custom pin import and leads back
 * to the cards. The ScoreTotals report is read in onCreate and written into the three texts by
 * showReport on each onResume. It is saved again in onSaveInstanceState under the key it was
 * delivered with, so a recreated fragment shows the same counts. The finish button shows the cards
 * screen and the navigation, which onResume hides.
 */
package com.dalsabex.prometheus.core.controller;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.model.ScoreTotals;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import de.thieme.prometheus.LernKarten.R;

/**
 * Shows the totals of a finished custom pin import. getImported feeds the success text, getWaiting
 * the waiting text and getSkipped the duplicate text.
 */
public class CustomPinReportController extends BaseFragment {

    private LinearLayout finishButton;

    private TextView successText;
    private TextView waitingText;
    private TextView doubleText;

    /**
     * Read in onCreate, before any view exists. Only showReport and the saved state use it.
     */
    private ScoreTotals report;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        report = BundleReader.getImportCustomPinGroupReport(savedInstanceState, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lka_import_custom_pin_report_controller, container, false);

        successText = (TextView)rootView.findViewById(R.id.import_report_success_description);
        waitingText = (TextView)rootView.findViewById(R.id.import_report_waiting_description);
        doubleText = (TextView)rootView.findViewById(R.id.import_report_double_description);

        finishButton = (LinearLayout)rootView.findViewById(R.id.import_report_finish_button);
        // Finishing reverses onResume's hideNavigation: the cards screen comes back together with
        // the navigation.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.showCardsFragment(getHostActivity());
                NavigationHelper.showNavigation(getHostActivity());
            }
        });

        // On phones the report is locked to portrait.
        if (getHostActivity().getApp().isPhone()) {
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Same menu stripping as the import screen. Absent ids are ignored by removeItem.
        menu.removeItem(R.id.action_buy);
        menu.removeItem(R.id.action_custom_pin_group);
        menu.removeItem(R.id.action_help);
        menu.removeItem(R.id.action_impressum);
        menu.removeItem(R.id.action_prometheus);
        menu.removeItem(R.id.action_search);
        menu.removeItem(R.id.action_settings);
        menu.removeItem(R.id.action_tell);
    }

    @Override
    public void updateTitle() {
        // Unlike the import screen, the import label itself is the title, and no separate label is
        // set.
        MenuEntry entry = new MenuEntry(this.getHostActivity(), getHostActivity().getApp().getString(R.string.import_custom_pin));
        NavigationHelper.getBus(getHostActivity().getApplication()).post(entry);
    }

    @Override
    public void pauseContent() {

    }

    @Override
    public void resumeContent() {

    }

    public void showReport() {
        // Each count fills the placeholder of its own string resource. For example, getImported()
        // of 12 puts 12 into the success text.
        successText.setText(getHostActivity().getApp().getString(R.string.import_report_successfull_description, report.getImported()));
        waitingText.setText(getHostActivity().getApp().getString(R.string.import_report_waiting_description, report.getWaiting()));
        doubleText.setText(getHostActivity().getApp().getString(R.string.import_report_double_description, report.getSkipped()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key the import screen used to pass the totals in.
        outState.putSerializable(BundleKey.IMPORT_CUSTOM_PIN_GROUP_REPORT.getKey(), report);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreateView has created the text views.
        showReport();
        resumeContent();
        NavigationHelper.hideNavigation(getHostActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitle();
    }

}
