/*
 * Drives the upgrade screen. onCreateView builds an UpgradeWorker and starts it. When the worker
 * reports its steps, the fragment stores them, marks itself READY or ERROR, and runs them in order
 * on an AsyncTask. Each state change is published to the UI thread, where the step list is
 * redrawn. The steps carry their own state, so the adapter reads it directly. A run ending in
 * ERROR shows a dialog whose actions return to the activity. Any other end shows a summary of
 * imported packages and the pin import report, and its OK button calls finishUpgrade to record the
 * installed version.
 */
package com.dalsabex.prometheus.core.adapter;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;
import com.dalsabex.prometheus.core.screens.arguments.SettingsWriter;
import com.dalsabex.prometheus.core.model.ScoreTotals;
import com.dalsabex.prometheus.core.navigation.ActivityHolder;
import com.dalsabex.prometheus.core.navigation.AlertDialogEvent;
import com.dalsabex.prometheus.core.navigation.DialogRequest;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.ui.ListViewUtils;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.ui.PrefKey;
import com.dalsabex.prometheus.core.view.ItemListView;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class UpgradeFragment extends BaseFragment {
    private TextView upgradeInfo;
    private TextView successHeadline;
    private RelativeLayout summaryView;
    private ListView stepList;
    private TextView importedProductsHeadline;
    private ItemListView importedRegionList;
    private BodyRegionAdapter regionAdapter;
    private TextView importReportHeadline;
    private LinearLayout importReportLayout;
    private TextView importReportDescription;
    private LinearLayout okLayout;
    /**
     * Null until the worker reports its steps, then READY or ERROR. It becomes RUNNING once the
     * task is started, and afterwards holds the task's final DONE or ERROR.
     */
    private UpgradeTaskState upgradeState;
    /**
     * Receives the installed version when the user confirms the summary; cleared after its first
     * use.
     */
    private SettingsWriter finishListener;
    /**
     * Created in onCreateView; its step methods run on the task thread and its getters are read by
     * showSummary.
     */
    private UpgradeSteps worker = null;
    /**
     * The full step list from the worker, skipped steps included; the task checks each step's
     * state itself.
     */
    private UpgradeStep[] stepsArray;
    /**
     * Shows only the steps that will run; created only when the worker reports a non-null list.
     */
    private UpgradeTaskAdapter stepsAdapter;

    /**
     * Runs the steps off the UI thread and reports each state change through publishProgress; the
     * states it sets on the steps are what the step list draws.
     */
    private class UpgradeTask extends AsyncTask<UpgradeStep, UpgradeStep, UpgradeTaskState> {

        /**
         * Calls the worker method matching the step and marks the step DONE, or ERROR if it throws
         * any exception. A step with no case in the switch is marked DONE without work. The
         * returned state decides whether doInBackground goes on.
         */
        private UpgradeTaskState runStep(UpgradeStep step) {
            UpgradeTaskState result;
            result = UpgradeTaskState.RUNNING;
            try {
                switch (step) {
                    case PINEXPORT:
                        worker.exportPins();
                        break;
                    case SAVE_QUIZ_VALUES:
                        worker.saveQuizValues();
                        break;
                    case SAVE_CARD_BOOKMARK_LERNGROUP:
                        worker.saveCardBookmarks();
                        break;
                    case PIN_RESTORE:
                        worker.restorePins();
                        break;
                    case LOAD_STANDARD_PINS:
                        worker.loadStandardPins();
                        break;
                    case RESTORE_PRODUCTS:
                        worker.restoreProducts();
                        break;
                    case RESTORE_QUIZ_VALUES:
                        worker.restoreQuizValues();
                        break;
                    case RESTORE_CARD_BOOKMARK_LERNGROUP:
                        worker.restoreCardBookmarks();
                        break;
                }
                result = UpgradeTaskState.DONE;
                step.setState(result);
                publishProgress(step);
            } catch (Exception e) {
                result = UpgradeTaskState.ERROR;
                e.printStackTrace();
                step.setState(result);
                publishProgress(step);
            }
            return result;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected UpgradeTaskState doInBackground(UpgradeStep... steps) {
            // Stays DONE if every step is NOT_PROCESSED, which leads to the summary.
            UpgradeTaskState lastResult = UpgradeTaskState.DONE;
            UpgradeStep currentStep;
            for (int i = 0; i < steps.length; i++) {
                currentStep = steps[i];
                // Steps the worker marked NOT_PROCESSED are skipped with no state change and no
                // progress report.
                if (!currentStep.getState().equals(UpgradeTaskState.NOT_PROCESSED)) {
                    // RUNNING is published first, so the list shows which step is working before
                    // runStep reports its result.
                    currentStep.setState(UpgradeTaskState.RUNNING);
                    publishProgress(currentStep);
                    lastResult = runStep(currentStep);

                    //break loop in case of error!
                    if (lastResult.equals(UpgradeTaskState.ERROR)) {
                        break;
                    }
                }
            }
            // After a break this is ERROR; otherwise every step that ran returned DONE.
            return lastResult;
        }

        @Override
        protected void onPostExecute(final UpgradeTaskState finalResult) {
            // Runs on the UI thread, so the final state and the dialog or summary it picks are set
            // there.
            upgradeState = finalResult;
            if (upgradeState.equals(UpgradeTaskState.ERROR)) {
                showErrorDialog();
            } else {
                showSummary();
            }
        }

        @Override
        protected void onProgressUpdate(UpgradeStep... values) {
            // Only the first published step is passed on, and onStepProgress ignores it and
            // redraws the whole list.
            onStepProgress(values[0], null, false);
        }
    }

    /**
     * A null list, which the worker reports when free space is too low, gives ERROR; startUpgrade
     * then shows the missing-space error.
     */
    private void setStatus( UpgradeStep[] values){
        this.upgradeState = values != null ? UpgradeTaskState.READY :UpgradeTaskState.ERROR;
    }

    /**
     * Needs upgradeState to be set, because the READY check has no null guard; it is called only
     * after setStatus or after onResume's own READY check.
     */
    private void startUpgrade() {
        if (upgradeState.equals(UpgradeTaskState.READY)) {
            // Empties the stored set of imported products before any step runs, using commit so
            // the change is written before the task starts.
            PreferenceManager.getDefaultSharedPreferences(host.getApp()).edit().putStringSet(PrefKey.ImportedProducts.getKey(), new HashSet<String>()).commit();
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The lists and adapters are set up here, before the task can publish its
                    // first progress.
                    setupList();
                    resumeContent();
                    // AsyncTask.execute must be called on the UI thread, hence runOnUiThread. The
                    // state then becomes RUNNING so the check in onResume does not start a second run.
                    NavigationHelper.hideNavigation(getHostActivity());
                    (new UpgradeTask()).execute(stepsArray);
                    upgradeState = UpgradeTaskState.RUNNING;
                }
            });
        } else {
            // Any state other than READY means missing space, because ERROR comes only from a null
            // step list.
            showError(new UpgradeException(getHostActivity().getApp().getString(R.string.upgrade_error_space_for_export_missed)));
        }
    }

    @Override
    public void updateTitle() {
        // Posts the upgrade title and label on the navigation bus; onStart calls this each time.
        MenuEntry settings = new MenuEntry(getHostActivity(), getHostActivity().getApp().getString(R.string.app_name_upgrade));
        settings.setLabel(getHostActivity().getApp().getString(R.string.upgrade_process));
        NavigationHelper.getBus(getHostActivity().getApplication()).post(settings);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts only a run that is ready and not started yet; a running, finished or failed
        // upgrade is left as it is, so returning to the screen shows no second error.
        if (UpgradeTaskState.READY.equals(upgradeState)) {
            startUpgrade();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void pauseContent() {
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitle();
    }

    @Override
    public void resumeContent() {
        // Needs stepsAdapter, which exists only after the worker has reported a step list.
        stepsAdapter.notifyDataSetChanged();
    }

    public void finishUpgrade() {
        try {
            // The installed versionCode is read here and saved below as the upgraded version; if
            // this throws, the catch skips everything that follows.
            PackageInfo pkgInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Navigation that was hidden when the task started is shown again and the content
            // reloaded, even when no listener is set.
            NavigationHelper.showNavigation(getHostActivity());
            getHostActivity().reloadContent();

            if (finishListener != null) {
                finishListener.saveInstalledVersion(getHostActivity(), pkgInfo.versionCode);
                finishListener.setBooleanFlag(getHostActivity(), true);
                // Cleared so that a second tap on OK writes nothing again.
                finishListener = null;
            }
        } catch (Exception e) {
        }

    }

    /**
     * The arguments are unused; the adapter reads each step's current state when it redraws.
     */
    public void onStepProgress(UpgradeStep step, UpgradeTaskState upgradeTaskState, boolean b) {
        stepsAdapter.notifyDataSetChanged();
    }

    public void setFinishListener(SettingsWriter saveReleaseListener) {
        this.finishListener = saveReleaseListener;
    }

    public void setupList() {
        stepList.setAdapter(stepsAdapter);
        // Regions are loaded when the task is about to start, before any step has changed the
        // database.
        this.regionAdapter = new BodyRegionAdapter(getHostActivity().getApp(), getHostActivity().getApp().database.bodyRegions.loadAll().values());
        this.regionAdapter.notifyDataSetChanged();
        importedRegionList.setAdapter(this.regionAdapter);
        ListViewUtils.setListViewHeightBasedOnChildren(stepList);
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishUpgrade();
            }
        });
    }

    public void showErrorDialog() {
        // Both actions post an ActivityHolder for the host activity; the retry one first calls
        // resetUpgrade on the app.
        DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                NavigationHelper.getBus(getHostActivity().getApplication()).post(new ActivityHolder(getHostActivity()));
            }
        };

        DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                getHostActivity().getApp().resetUpgrade(getHostActivity());
                NavigationHelper.getBus(getHostActivity().getApplication()).post(new ActivityHolder(getHostActivity()));
            }
        };

        // The message resource is HTML; fromHtml followed by toString keeps the text and drops the
        // markup.
        AlertDialogEvent dialog = new AlertDialogEvent(getHostActivity(), getHostActivity().getApp().getString(R.string.fehler),
                Html.fromHtml(getHostActivity().getApp().getString(R.string.upgrade_error_and_send_db_per_email)).toString(),
                backListener, retryListener, R.string.schliessen, R.string.send_db_per_email, true);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(dialog);
    }


    public void showError(UpgradeException e) {
        NavigationHelper.getBus(getActivity().getApplication()).post(
                new DialogRequest((MainActivity) getActivity(),
                        getString(R.string.fehler), e.getMessage(), true));
    }

    public void showSummary() {
        // The step list and intro text are hidden, and the summary parts are shown in their place.
        stepList.setVisibility(View.GONE);
        upgradeInfo.setVisibility(View.GONE);
        ArrayList<Integer> importedRegions = worker.getImportedPackageIds();
        // The products headline and list appear only when loadStandardPins or restoreProducts
        // recorded at least one package id.
        if (importedRegions != null && importedRegions.size() > 0) {
            importedProductsHeadline.setVisibility(View.VISIBLE);
            importedRegionList.populate();
            importedRegionList.setVisibility(View.VISIBLE);
        }
        // The headline gets the number of distinct package ids, for example 3 after ids 1, 2 and 5
        // were recorded.
        successHeadline.setText(getHostActivity().getApp().getString(R.string.upgrade_control_success, importedRegions.size()));
        ScoreTotals scoreTotals = worker.getReport();
        // The report is null unless restorePins received one, and in that case the report section
        // stays hidden.
        if (scoreTotals != null) {
            importReportHeadline.setVisibility(View.VISIBLE);
            importReportDescription.setText(getHostActivity().getApp().getString(R.string.import_report_successfull_description,
                    scoreTotals.getImported()));
            importReportLayout.setVisibility(View.VISIBLE);
        }

        summaryView.setVisibility(View.VISIBLE);
        getHostActivity().getApp().setUpgradeState(getHostActivity().getApp().getUpgradeState());
        getHostActivity().getApp().setPreviousState(getHostActivity().getApp().getPreviousState());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host prepares its upgrade screen before any view of this fragment exists.
        getHostActivity().prepareUpgradeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.upgrade_application_task_dialog_content,
                container, false);
        stepList = (ListView) rootView.findViewById(R.id.task_list);
        successHeadline = (TextView) rootView.findViewById(R.id.success_headline);
        this.upgradeInfo = (TextView) rootView.findViewById(R.id.upgrade_info);
        summaryView = (RelativeLayout) rootView.findViewById(R.id.summary_view);
        this.importedProductsHeadline = (TextView) summaryView.findViewById(R.id.imported_products_headline);
        importedRegionList = (ItemListView) summaryView.findViewById(R.id.imported_card_list);
        importReportHeadline = (TextView) summaryView.findViewById(R.id.import_report_headline);
        importReportLayout = (LinearLayout) summaryView.findViewById(R.id.import_report_success_layout);
        importReportDescription = (TextView) importReportLayout.findViewById(R.id.import_report_success_description);
        okLayout =(LinearLayout) summaryView.findViewById(R.id.ok_layout);

        // Large screens are locked to portrait for the upgrade.
        if (getHostActivity().getApp().isLargeScreen()) {
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        worker = new UpgradeWorker(getHostActivity(), getHostActivity().getApp());
        // The worker may report the steps at once (as it does when space is missing) or later from
        // its billing listener. startUpgrade posts its UI work to the UI thread, so the calling
        // thread does not matter.
        worker.start(new StepsCallback() {
            @Override
            public void onStepsReady(UpgradeStep[] values) {
                stepsArray = values;
                if (stepsArray != null) {
                    // The adapter gets only the steps that will run, while stepsArray keeps all of
                    // them for the task.
                    stepsAdapter = new UpgradeTaskAdapter(getHostActivity().getApp(),
                            UpgradeUtils.filterProcessedSteps(Arrays.asList(stepsArray)));
                }
                setStatus(values);
                startUpgrade();
            }
        });
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes these app actions so the menu offers none of them during the upgrade.
        menu.removeItem(de.thieme.prometheus.LernKarten.R.id.action_buy);
        menu.removeItem(de.thieme.prometheus.LernKarten.R.id.action_custom_pin_group);
        menu.removeItem(de.thieme.prometheus.LernKarten.R.id.action_help);
        menu.removeItem(de.thieme.prometheus.LernKarten.R.id.action_impressum);
        menu.removeItem(de.thieme.prometheus.LernKarten.R.id.action_prometheus);
        menu.removeItem(de.thieme.prometheus.LernKarten.R.id.action_search);
        menu.removeItem(de.thieme.prometheus.LernKarten.R.id.action_settings);
        menu.removeItem(de.thieme.prometheus.LernKarten.R.id.action_tell);
    }

}
