/*
 * Performs the upgrade's data work: it saves user data from the current database, empties it,
 * imports the default and purchased packages, and writes the saved data back. start checks free
 * space, pins and bookmarks, marks the steps that can be skipped, queries purchases and hands the
 * step list to the callback. Each save step keeps its result in a field (a pin backup URI, quiz
 * states by pin key, bookmarks by card ordinal) that the matching restore step reads. So each save
 * must run before loadStandardPins clears the tables, and before its own restore. Imported package
 * ids and the pin import report are kept for the summary.
 */
package com.dalsabex.prometheus.core.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.billing.PurchaseRecord;
import com.dalsabex.prometheus.core.billing.PurchaseResult;
import com.dalsabex.prometheus.core.importexport.DataImporter;
import com.dalsabex.prometheus.core.importexport.PinGroupSharer;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.PinGroupTree;
import com.dalsabex.prometheus.core.model.ScoreTotals;
import com.dalsabex.prometheus.core.serialization.GroupSerializer;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.ui.PrefKey;
import com.dalsabex.prometheus.core.ui.VersionMapper;

import de.thieme.prometheus.LernKarten.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UpgradeWorker implements UpgradeSteps {
    private PrometheusApp host;
    /**
     * Written by exportPins and read by importCustomPins; null until an export succeeds.
     */
    private Uri customPinFile = null;
    private MainActivity callbackContext;
    private PinGroupTree customPins = null;
    /**
     * Quiz states keyed by buildQuizKey; null until saveQuizValues runs, and restoreQuizValues
     * treats null as an error.
     */
    private Map<String, Integer> quizValues = null;
    private HashMap<Integer, String> bookmarks = null;
    /**
     * Shared by loadStandardPins and restoreProducts, which both add the package ids reported
     * during import; the summary shows its size.
     */
    private ArrayList<Integer> importedPackageIds = new ArrayList<>();
    private ScoreTotals upgradeReport;
    /**
     * Set by fetchPurchases only when billing returns purchases; otherwise RESTORE_PRODUCTS is
     * marked not processed and this stays null.
     */
    private PurchaseResult pendingProducts;
    private boolean hasFreeSpace;
    private boolean hasPinExports;
    private boolean hasBookmarks;
    /**
     * Always UpgradeStep.values(); the state marks set in start and fetchPurchases live on the
     * enum constants themselves.
     */
    private UpgradeStep[] steps;

    public UpgradeWorker(MainActivity callbackContext, PrometheusApp host){
        this.callbackContext = callbackContext;
        this.host = host;
    }

    /**
     * Any bookmarked or flagged card means the bookmark steps must run.
     */
    private void updateHasBookmarks() {
        Collection<Card> cards = host.database.cards.loadBookmarkedOrFlagged().values();
        hasBookmarks = cards.size() > 0;
    }

    private void updateHasPinExports() {
        // Pins need exporting if any waiting pin or any pin of the installed data format exists;
        // if neither does, start skips export and restore.
        hasPinExports = host.database.waitingPins.count() > 0
                || host.database.pins.getAllByDataFormat().size() > 0;
    }

    private void clearTables() {
        host.database.clearAll();
    }

    private void checkFreeSpace(){
        // Measures free space on external storage; below 2 MB (for example 1.5), start reports no
        // steps.
        float availableSpaceInMb = NavigationHelper.getAvailableMegabytes(Environment.getExternalStorageDirectory());
        Log.e("availableSpace", availableSpaceInMb + "");
        hasFreeSpace =  (availableSpaceInMb >= 2);
    }

    /**
     * Builds the key that identifies a pin across the reimport: the card number padded to five
     * places, then x and y with twelve decimals, joined by '#'. For card 42 at x 0.5 and y 0.25 it
     * gives '   42#0.500000000000#0.250000000000' in a locale with a dot decimal mark. Without
     * skipMapping, the card is first remapped from the installed data format version.
     */
    private String buildQuizKey(Pin pinToCheck, Boolean skipMapping){
        SharedPreferences sharedPreferences;
        sharedPreferences = host.getSharedPreferences(PrefKey.DBInit.getKey(), Context.MODE_PRIVATE);
        String importedVersion = sharedPreferences.getString(PrefKey.InstalledBookDataFormatVersion.getKey(), null);

        return skipMapping ? String.format("%5d#%.12f#%.12f", pinToCheck.card, pinToCheck.x, pinToCheck.y)
                : String.format("%5d#%.12f#%.12f", VersionMapper.remapValue(host, pinToCheck.card, importedVersion), pinToCheck.x,
                pinToCheck.y);
    }

    private void importCustomPins() throws UpgradeException {
        // Reset first, so no pins from an earlier call remain if this one fails.
        this.customPins = null;
        if (customPinFile == null) {
            throw new UpgradeException(host.getString(R.string.upgrade_error_no_custom_pin_file));
        }
        try {
            // Any exception from reading or parsing becomes the import-pins error; the cause is
            // only printed.
            JSONArray jsonArray = UpgradeUtils.readJsonArray(callbackContext, customPinFile);
            GroupSerializer serializer = new GroupSerializer();
            customPins = serializer.loadGroups(jsonArray, host);
        } catch (Exception e) {
            e.printStackTrace();
            throw new UpgradeException(host.getString(R.string.upgrade_error_import_custom_pins));
        }
    }

    /**
     * Queries purchases from the product store; each branch of the listener reports the step list
     * once.
     */
    private void fetchPurchases(final StepsCallback callback) {
        host.productStore.consumePurchase(new com.android.billingclient.api.PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // 0 is the billing library's OK response code
                if (billingResult.getResponseCode() == 0 && !list.isEmpty()) {
                    pendingProducts = host.productStore.verifyPurchases(list);
                    // When no purchase verifies, the product ids saved by the activity are used
                    // instead, each as a record with only its product id set.
                    if (pendingProducts.purchases == null || pendingProducts.purchases.isEmpty()) {
                        if (callbackContext.getSavedProductIds() != null && callbackContext.getSavedProductIds().size() > 0) {
                            pendingProducts = new PurchaseResult();
                            pendingProducts.purchases = new ArrayList<PurchaseRecord>();
                            for (String pId : callbackContext.getSavedProductIds()) {
                                PurchaseRecord purchase = new PurchaseRecord();
                                purchase.productId = pId;
                                pendingProducts.purchases.add(purchase);
                            }
                        }
                    }
                    callback.onStepsReady(steps);
                } else {
                    // Without purchases the product step is skipped, so restoreProducts, which
                    // reads pendingProducts, does not run.
                    UpgradeStep.RESTORE_PRODUCTS.setState(UpgradeTaskState.NOT_PROCESSED);
                    steps = UpgradeStep.values();
                    callback.onStepsReady(steps);
                }
            }
        });
    }

    @Override
    public void loadStandardPins() throws UpgradeException {
        try {
            // Every table is emptied before the default package is imported.
            clearTables();
            // The save steps must run before this, since clearTables empties the tables they read.
            // Only an IOException becomes the standard-import error; any other exception reaches
            // runStep's catch and also ends the run as ERROR.
            DataImporter.importPackage(host,
                    host.productStore.getDefaultProduct().getConfiguration(),
                    new DataImporter.ProgressCallback() {
                        @Override
                        public void onProgress(int packageId, int total) {
                            // Progress may report the same package more than once. Each id is stored
                            // once, because the summary shows the list size.
                            if (!importedPackageIds.contains(packageId)) {
                                importedPackageIds.add(packageId);
                            }
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            throw new UpgradeException(host.getString(R.string.upgrade_error_import_standard));
        }
    }

    @Override
    public void saveCardBookmarks() throws UpgradeException {
        // Maps remapped card ordinal to "bookmarked#quizGroup". For example, ordinal 7 with bookmarked
        // 1 and quizGroup 4 stores 7 -> "1#4", which restoreCardBookmarks splits again. The map is set
        // before the checks, so it is non-null even when they throw.
        bookmarks = new HashMap<>();
        if (host.database == null ||
                host.database.cards == null ||
                host.database.cards.loadAll() == null) {
            throw new UpgradeException(host.getString(R.string.upgrade_error_save_lerngroup_bookmark));
        }
        // Only bookmarked or flagged cards are saved. The key is the ordinal remapped from the
        // installed data format version, so restoreCardBookmarks can look it up by the ordinal a
        // card has after import.
        for (Card card : host.database.cards.loadBookmarkedOrFlagged().values()) {
            SharedPreferences sharedPreferences;
            sharedPreferences = host.getSharedPreferences(PrefKey.DBInit.getKey(), Context.MODE_PRIVATE);
            String importedVersion = sharedPreferences.getString(PrefKey.InstalledBookDataFormatVersion.getKey(), null);
            bookmarks.put(VersionMapper.remapValue(host, card.ordinal, importedVersion), String.format("%s#%s", card.bookmarked, card.quizGroup));
        }
    }

    @Override
    public void restorePins() throws UpgradeException {
        // Reads the backup written by exportPins, throwing when that file is missing or
        // unreadable.
        importCustomPins();
        if (customPins != null) {
            // The report from the custom import is kept for getReport, which the summary shows.
            DataImporter.importCustomFile(host, customPins, new DataImporter.ImportCallback() {
                @Override
                public void onImportFinished(ScoreTotals scoreTotals) {
                    upgradeReport = scoreTotals;
                }
            });
        } else {
            throw new UpgradeException(host.getString(R.string.upgrade_error_import_custom_pins));
        }
    }

    @Override
    public ScoreTotals getReport() {
        return upgradeReport;
    }

    @Override
    public void restoreCardBookmarks() throws UpgradeException {
        // Null means saveCardBookmarks never ran, so there is nothing to restore.
        if (bookmarks == null) {
            throw new UpgradeException(host.getString(R.string.upgrade_error_save_lerngroup_bookmark));
        }
        Collection<Card> cardsAfterImport = host.database.cards.loadAll().values();

        for (Card card : cardsAfterImport) {
            // Cards without a saved entry keep the values they got from the import.
            if (bookmarks.containsKey(card.ordinal)) {
                String[] splittedValue = bookmarks.get(card.ordinal).split("#");
                card.bookmarked = Integer.parseInt(splittedValue[0]);
                card.quizGroup = Integer.parseInt(splittedValue[1]);

            }
        }
        // Every card is written back, whether changed or not.
        host.database.cards.updateAll(cardsAfterImport);
    }

    @Override
    public void start(StepsCallback callback) {
        updateHasPinExports();
        checkFreeSpace();
        updateHasBookmarks();
        if (!hasFreeSpace) {
            // A null step list makes UpgradeFragment show the missing-space error.
            callback.onStepsReady(null);
            return;
        }
        // Without pins to export, both pin steps are skipped; without marked cards, both bookmark
        // steps are.
        if (!hasPinExports){
            UpgradeStep.PINEXPORT.setState(UpgradeTaskState.NOT_PROCESSED);
            UpgradeStep.PIN_RESTORE.setState(UpgradeTaskState.NOT_PROCESSED);
        }
        if(!hasBookmarks){
            UpgradeStep.SAVE_CARD_BOOKMARK_LERNGROUP.setState(UpgradeTaskState.NOT_PROCESSED);
            UpgradeStep.RESTORE_CARD_BOOKMARK_LERNGROUP.setState(UpgradeTaskState.NOT_PROCESSED);
        }
        // The steps are reported from the billing listener in fetchPurchases, not here.
        steps = UpgradeStep.values();
        fetchPurchases(callback);
    }

    @Override
    public ArrayList<Integer> getImportedPackageIds() {
        return importedPackageIds;
    }

    @Override
    public void exportPins() throws UpgradeException {
        // Fails when there is no pin-group table or group map to read.
        if (host.database == null || host.database.pinGroups == null || host.database.pinGroups.getAll() == null) {
            throw new UpgradeException(host.getString(R.string.upgrade_error_export_custom_pins));
        }
        // Each group is loaded again by its ordinal, in the key set's iteration order.
        List<Integer> ordinals = new ArrayList<>(host.database.pinGroups.getAll().keySet());
        List<PinGroup> groups = new ArrayList<>();
        for (Integer ordinal : ordinals) {
            groups.add(host.database.pinGroups.getByOrdinal(ordinal));
        }
        String fileName = "pinGroupsBackupForUpgrade." + host.getString(R.string.export_file_extension);
        customPinFile = new PinGroupSharer().createAttachmentUri(callbackContext, fileName, groups);
        // No file means the pins are not saved, so the run stops before the tables are emptied.
        if (customPinFile == null) {
            throw new UpgradeException(host.getString(R.string.upgrade_error_export_custom_pins));
        }

    }

    @Override
    public void saveQuizValues() throws UpgradeException {
        quizValues = new HashMap<>();
        if (host.database == null ||
                host.database.pins == null ||
                host.database.pins.getAll() == null) {
            throw new UpgradeException(host.getString(R.string.upgrade_error_save_quiz_state));
        }
        for (Pin pin : host.database.pins.getAll().values()) {
            Integer score = pin.quizState;
            // 3 is the default quiz state; such pins are not saved
            if (score != null && score == 3) {
                continue;
            }
            // A pin without a state is saved as 3, the same value restoreQuizValues gives any pin
            // whose key is absent.
            if (score == null) {
                score = 3;
            }
            // The key is remapped here, while restore builds keys from the cards as they stand
            // after import.
            String key = buildQuizKey(pin, false);
            quizValues.put(key, score);
        }
    }

    /**
     * Imports the package for each pending product and collects package ids as loadStandardPins does.
     * The first failed import stops the loop; packages imported before it stay imported.
     */
    @Override public void restoreProducts() throws UpgradeException {
        // Does nothing when no purchase records are pending.
        if (pendingProducts.purchases != null && !pendingProducts.purchases.isEmpty()) {
            DataImporter.ProgressCallback callback = new DataImporter.ProgressCallback() {
                @Override
                public void onProgress(int packageId, int total) {
                    if (!importedPackageIds.contains(packageId)) {
                        importedPackageIds.add(packageId);
                    }
                }
            };
            for (PurchaseRecord purchase : pendingProducts.purchases) {
                try {
                    DataImporter.importPackage(host,
                            host.productStore.findProduct(purchase.productId).getConfiguration(),
                            callback);
                } catch (IOException e) {
                    throw new UpgradeException((host.getString(R.string.upgrade_error_import_standard)));

                }
            }
        }
    }

    @Override
    public void restoreQuizValues() throws UpgradeException {
        if (quizValues == null) {
            throw new UpgradeException(host.getString(R.string.upgrade_error_restore_quiz_state));
        }
        Collection<Pin> pinsAfterImport = host.database.pins.getAll().values();
        for (Pin pin : pinsAfterImport) {
            // Pins found in the saved map get their old state back; all others get the default 3.
            String key = buildQuizKey(pin, true);
            pin.quizState = quizValues.containsKey(key) ? quizValues.get(key) : Integer.valueOf(3);
        }
        host.database.pins.updateAll(pinsAfterImport);
        // Refreshes the screens so they show the restored quiz states. The steps run on a worker
        // thread, and views may only be touched on the UI thread.
        callbackContext.runOnUiThread(() -> callbackContext.navigator.refresh());
    }
}
