/*
 * Contract between UpgradeFragment and its worker. start reports the step list through
 * StepsCallback. Each step method then runs on the background task and may throw to stop the run.
 * The getters feed the summary afterwards.
 */
package com.dalsabex.prometheus.core.adapter;

import com.dalsabex.prometheus.core.model.ScoreTotals;

import java.util.ArrayList;

public interface UpgradeSteps {
    void start(StepsCallback callback);

    ArrayList<Integer> getImportedPackageIds();

    void exportPins() throws UpgradeException;

    void saveQuizValues() throws UpgradeException;

    void saveCardBookmarks() throws UpgradeException;

    void restorePins() throws UpgradeException;

    ScoreTotals getReport();

    void loadStandardPins() throws UpgradeException;

    void restoreProducts() throws UpgradeException;

    void restoreQuizValues() throws UpgradeException;

    void restoreCardBookmarks() throws UpgradeException;
}
