/*
 * Fills the app database from JSON assets bundled with the app and from pin group trees handed in
 * by the caller. Each save method applies the same upsert. It copies the incoming map, which is
 * keyed by ordinal, moves ids already in the table into an update batch and inserts the rest;
 * stored rows missing from the input stay untouched. importPackage reads one card package file per
 * product configuration through DataReader, saves its tables in a fixed order and records the
 * product key in shared preferences. importCustomFile uses importPinGroup and importPins to write
 * each selected group first and then place its pins, counting the outcomes in a ScoreTotals.
 */
package com.dalsabex.prometheus.core.importexport;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.ProductConfiguration;
import com.dalsabex.prometheus.core.database.PinTitleManager;
import com.dalsabex.prometheus.core.model.BodyRegion;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.CardState;
import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.MuscleInfo;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.PinGroupItem;
import com.dalsabex.prometheus.core.model.PinGroupTree;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.model.PinTypeFlag;
import com.dalsabex.prometheus.core.model.ScoreTotals;
import com.dalsabex.prometheus.core.serialization.DataReader;
import com.dalsabex.prometheus.core.ui.IdGenerator;
import com.dalsabex.prometheus.core.ui.PrefKey;
import com.dalsabex.prometheus.core.ui.VersionMapper;

import de.thieme.prometheus.LernKarten.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DataImporter {

    public static String BODY_REGION_FILE_NAME = "BodyRegionArray.json";

    /**
     * Filled with a configuration id by String.format; id 3 gives CardPackage-3.json.
     */
    public static String CARD_PACKAGE_FILE_FORMAT = "CardPackage-%s.json";

    /**
     * Ordinal given to the default custom pin group that is created for the default product, and
     * therefore its key in the pin group map.
     */
    private static Integer defaultPinGroupId = 0;

    /**
     * Builds the placeholder custom title: ordinal PinTitleManager.titleOffset, no muscle info, an
     * empty pin list and type CUSTOM. importPackage puts it into the title map under that ordinal,
     * so the first package save writes it.
     */
    private static PinTitle createCustomPinTitle(PrometheusApp context) {
        PinTitle pinTitle = new PinTitle();
        pinTitle.ordinal = PinTitleManager.titleOffset;
        pinTitle.muscleInfo = null;
        pinTitle.pinSet = new ArrayList<>();
        pinTitle.title = "Custom Pin";
        pinTitle.titleType = CardState.CUSTOM;
        return pinTitle;
    }

    /**
     * Each call draws a new UUID. Name and description come from string resources, and the ordinal
     * is always defaultPinGroupId.
     */
    private static PinGroup createCustomPinGroup(PrometheusApp prometheusApp) {
        PinGroup pinGroup = new PinGroup();
        pinGroup.ordinal = defaultPinGroupId;
        pinGroup.name = prometheusApp.getString(R.string.custom_pins_gruppe_default);
        pinGroup.description = prometheusApp.getString(R.string.custom_pins_gruppe_default_description);
        pinGroup.uuid = IdGenerator.generateUuid();
        return pinGroup;
    }

    /**
     * Upserts by ordinal. Example: incoming ids 1, 2 and 3 with stored ids 2 and 5 give one update
     * (2) and two inserts (1 and 3). Region 5 stays as stored, since nothing is deleted.
     */
    public static void saveBodyRegions(PrometheusApp context, final Map<Integer, BodyRegion> bodyRegions) {
        final Long count = context.database.bodyRegions.count();
        Log.d(context.getLogTag(), "Adding BodyRegions to database. Current count: " + count + " , amount of new BodyRegions: " + bodyRegions.size());

        // The copy lets ids be removed as they move to the update batch without changing the
        // caller's map; the region objects themselves are shared between both maps.
        final Map<Integer, BodyRegion> regionsToInsert = new HashMap<>(bodyRegions);
        // On an empty table every incoming row is inserted, and the stored rows are never loaded.
        if (count > 0) {
            Map<Integer, BodyRegion> regionsToUpdate = new HashMap<Integer, BodyRegion>();

            for (Integer id : context.database.bodyRegions.loadAll().keySet()) {
                if (regionsToInsert.containsKey(id)) {
                    regionsToUpdate.put(id, regionsToInsert.get(id));
                    regionsToInsert.remove(id);
                }
            }

            // Update alte BodyRegions
            if (!regionsToUpdate.isEmpty()) {
                context.database.bodyRegions.updateAll(regionsToUpdate.values());
                Log.d(context.getLogTag(), "Finish updating BodyRegions in database: Updated: " + regionsToUpdate.size() + " old BodyRegions with ordinals: " + regionsToUpdate.keySet() );
            }
        }

        // Inserte neue Daten, falls vorhanden
        if (!regionsToInsert.isEmpty()) {
            context.database.bodyRegions.saveAll(regionsToInsert.values());
        }

        Log.d(context.getLogTag(), "Finish adding BodyRegions to database: Added: " + regionsToInsert.size() + " new BodyRegions");
    }

    /**
     * Applies the same upsert as for body regions to the cards table.
     */
    public static void saveCards(PrometheusApp context, final Map<Integer, Card> cards) {
        Long count = context.database.cards.count();
        Log.d(context.getLogTag(), "Adding Cards to database. Current count: " + count + " , amount of new Cards: " + cards.size());

        final Map<Integer, Card> cardsToInsert = new HashMap<>(cards);
        if (count > 0) {
            Map<Integer, Card> cardsToUpdate = new HashMap<Integer, Card>();

            for (Integer id : context.database.cards.loadAll().keySet()) {
                if (cardsToInsert.containsKey(id)) {
                    cardsToUpdate.put(id, cardsToInsert.get(id));
                    cardsToInsert.remove(id);
                }
            }

            // Update alte Cards
            if (!cardsToUpdate.isEmpty()) {
                context.database.cards.updateAll(cardsToUpdate.values());
                Log.d(context.getLogTag(), "Finish updating Cards in database: Updated: " + cardsToUpdate.size() + " old Cards with ordinals: " + cardsToUpdate.keySet());
            }
        }

        // Inserte neue Daten, falls vorhanden
        if (!cardsToInsert.isEmpty()) {
            context.database.cards.saveAll(cardsToInsert.values());
        }

        Log.d(context.getLogTag(), "Finish adding Cards to database: Added: " + cardsToInsert.size() + " new Cards");
    }

    /**
     * Follows the same insert/update split; stored ids are read through getAll, and new rows are
     * written with insertAll.
     */
    public static void saveMuscleInfos(PrometheusApp context, final Map<Integer, MuscleInfo> muscles) {
        Long count = context.database.muscleInfos.count();
        Log.d(context.getLogTag(), "Adding MuscleInfos to database. Current count: " + count + " , amount of new MuscleInfos: " + muscles.size());

        final Map<Integer, MuscleInfo> muscleInfosToInsert = new HashMap<>(muscles);
        if (count > 0) {
            Map<Integer, MuscleInfo> muscleInfosToUpdate = new HashMap<>();

            for (Integer id: context.database.muscleInfos.getAll().keySet()) {
                if (muscleInfosToInsert.containsKey(id)) {
                    muscleInfosToUpdate.put(id, muscleInfosToInsert.get(id));
                    muscleInfosToInsert.remove(id);
                }
            }

            // Update alte MuscleInfos
            if (!muscleInfosToUpdate.isEmpty()) {
                context.database.muscleInfos.updateAll(muscles.values());
                Log.d(context.getLogTag(), "Finish updating MuscleInfos in database: Updated: " + muscleInfosToUpdate.size() + " old MuscleInfos with ordinals: " + muscleInfosToUpdate.keySet());
            }
        }

        // Inserte neue Daten, falls vorhanden
        if (!muscleInfosToInsert.isEmpty()) {
            context.database.muscleInfos.insertAll(muscleInfosToInsert.values());
        }

        Log.d(context.getLogTag(), "Finish adding MuscleInfos to database: Added: " + muscleInfosToInsert.size() + " new MuscleInfos");
    }

    /**
     * Applies the same upsert to pin groups; new rows go through addAll.
     */
    public static void savePinGroups(PrometheusApp context, final Map<Integer, PinGroup> pinGroups) {
        Long count = context.database.pinGroups.count();
        Log.d(context.getLogTag(), "Adding PinGroups to database. Current count: " + count + " , amount of new PinGroups: " + pinGroups.size());

        final Map<Integer, PinGroup> pinGroupsToInsert = new HashMap<>(pinGroups);
        if (count > 0) {
            Map<Integer, PinGroup> pinGroupsToUpdate = new HashMap<>();

            for (Integer id: context.database.pinGroups.getAll().keySet()) {
                if (pinGroupsToInsert.containsKey(id)) {
                    pinGroupsToUpdate.put(id, pinGroupsToInsert.get(id));
                    pinGroupsToInsert.remove(id);
                }
            }

            if (!pinGroupsToUpdate.isEmpty()) {
                context.database.pinGroups.updateAll(pinGroupsToUpdate.values());
                Log.d(context.getLogTag(), "Finish updating PinGroups in database: Updated: " + pinGroupsToUpdate.size() + " old PinGroups with ordinals: " + pinGroupsToUpdate.keySet());
            }
        }

        if (!pinGroupsToInsert.isEmpty()) {
            context.database.pinGroups.addAll(pinGroupsToInsert.values());
        }

        Log.d(context.getLogTag(), "Finish adding PinGroups to database: Added: " + pinGroupsToInsert.size() + " new PinGroups");
    }

    /**
     * An upsert that also merges with the stored row. For a title already stored, a non-null,
     * non-zero muscle info from the database wins, and the title types are combined with
     * CardState.merge(stored, incoming).
     */
    public static void savePinTitles(PrometheusApp context, final Map<Integer, PinTitle> pinTitles) {
        Long count = context.database.pinTitles.count();
        Log.d(context.getLogTag(), "Adding PinTitles to database. Current count: " + count + " , amount of new PinTtiles: " + pinTitles.size());

        final Map<Integer, PinTitle> pinTitlesToInsert = new HashMap<>(pinTitles);

        if (count > 0){
            Map<Integer, PinTitle> pinTitlesToUpdate = new HashMap<>();
            Map<Integer, PinTitle> dbPinTitles = context.database.pinTitles.getAll();
            for(Integer id: dbPinTitles.keySet())
            {
                if(pinTitlesToInsert.containsKey(id))
                {
                    PinTitle pinTitleToUpdate = pinTitlesToInsert.get(id);
                    // Example: a stored muscle info of 12 with an incoming null keeps 12; a stored
                    // 0 or null keeps the incoming value.
                    if ((dbPinTitles.get(id).muscleInfo != null) && (dbPinTitles.get(id).muscleInfo != 0)) {
                        // This edits the incoming PinTitle object itself, so the caller's map sees
                        // the merged values too.
                        pinTitleToUpdate.muscleInfo = dbPinTitles.get(id).muscleInfo;
                    }

                    pinTitleToUpdate.titleType = CardState.merge(dbPinTitles.get(id).titleType, pinTitleToUpdate.titleType);

                    pinTitlesToUpdate.put(id, pinTitleToUpdate);
                    pinTitlesToInsert.remove(id);
                }
            }

            if (!pinTitlesToUpdate.isEmpty()) {
                context.database.pinTitles.updateAll(pinTitlesToUpdate.values());
                Log.d(context.getLogTag(), "Finish updating PinTitles in database: Updated: " + pinTitlesToUpdate.size() + " old PinTitles with ordinals: " + pinTitlesToUpdate.keySet());
            }
        }

        // Inserte neue Daten, falls vorhanden
        if (!pinTitlesToInsert.isEmpty()) {
            context.database.pinTitles.addAll(pinTitlesToInsert.values());
        }

        Log.d(context.getLogTag(), "Finish adding PinTitles to database: Added: " + pinTitlesToInsert.size() + " new PinTitles");
    }

    /**
     * Applies the same upsert to pins; new rows go through insertAll.
     */
    public static void savePins(PrometheusApp context, final Map<Integer, Pin> pins) {
        Long count = context.database.pins.count();
        Log.d(context.getLogTag(), "Adding Pins to database. Current count: " + count + " , amount of new Pins: " + pins.size());

        final Map<Integer, Pin> pinsToInsert = new HashMap<>(pins);
        if (count > 0) {
            Map<Integer, Pin> pinsToUpdate = new HashMap<Integer, Pin>();

            for (Integer id : context.database.pins.getAll().keySet()) {
                if (pinsToInsert.containsKey(id)) {
                    pinsToUpdate.put(id, pinsToInsert.get(id));
                    pinsToInsert.remove(id);
                }
            }

            // Update alte Pins
            if (!pinsToUpdate.isEmpty()) {
                context.database.pins.updateAll(pinsToUpdate.values());
                Log.d(context.getLogTag(), "Finish updating Pins in database: Updated: " + pinsToUpdate.size() + " old Pins with ordinals: " + pinsToUpdate.keySet());
            }
        }

        // Inserte neue Daten, falls vorhanden
        if (!pinsToInsert.isEmpty()) {
            context.database.pins.insertAll(pinsToInsert.values());
        }

        Log.d(context.getLogTag(), "Finish adding Pins to database: Added: " + pinsToInsert.size() + " new Pins");
    }

    /**
     * Reads the body region asset with DataReader and upserts the result. A missing asset makes
     * open throw IOException before anything is saved.
     */
    public static void importBodyRegionsFromFile(PrometheusApp prometheusApp) throws IOException {
        Log.d(prometheusApp.getLogTag(), "Start importing BodyRegions from file : " + BODY_REGION_FILE_NAME);

        DataReader dataReader = new DataReader();
        dataReader.readBodyRegions(prometheusApp.getAssets().open(BODY_REGION_FILE_NAME));
        saveBodyRegions(prometheusApp, dataReader.getBodyRegions());
    }

    /**
     * A null tree, a null item list or an empty list imports nothing; the callback still runs
     * once, with a fresh ScoreTotals.
     */
    public static void importCustomFile(PrometheusApp context, PinGroupTree importPinGroupTree, DataImporter.ImportCallback callback)
    {
        Log.d(context.getLogTag(), "Starting to import Custom File");
        ScoreTotals scoreTotals = new ScoreTotals();
        if( importPinGroupTree != null && importPinGroupTree.getItems()!= null && !importPinGroupTree.getItems().isEmpty()) {
            // The tree's default group flag decides whether a selected group flagged as default may
            // become the default group.
            boolean setDefault = importPinGroupTree.isDefaultGroupAccepted();
            // Unselected groups are skipped entirely: neither the group nor its pins are written.
            for(PinGroupItem currentGroup : importPinGroupTree.getItems()){
                if( currentGroup.isSelected() ) {
                    // The group is created or updated even when it carries no pins.
                    Integer importedGroupOrdinal = importPinGroup(context, currentGroup, setDefault);
                    // Groups without pins stop after the group write, so importPins is only called
                    // with a non-empty list.
                    if(!currentGroup.getPins().isEmpty()){
                        List<ImportBuffer> importBuffers = currentGroup.getPins();
                        for(ImportBuffer importBuffer : importBuffers){
                            // Each pin is tied to the ordinal the group has just been written
                            // under. For a new group this is a freshly assigned ordinal, not the
                            // one it carried in the tree.
                            importBuffer.pinGroup = importedGroupOrdinal;
                            // The installed data format version is read from the DBInit
                            // preferences for every pin. If it was never stored, getString returns
                            // null, and that null is handed to VersionMapper.
                            SharedPreferences dbPreferences = context.getSharedPreferences(PrefKey.DBInit.getKey(), Context.MODE_PRIVATE);
                            String databaseVersion = dbPreferences.getString(PrefKey.InstalledBookDataFormatVersion.getKey(), null);
                            // Card ids are remapped to the installed data format before importPins
                            // checks each buffer against the cards table.
                            Integer remappedCardId = VersionMapper.remapValue(context, importBuffer.card, databaseVersion);
                            importBuffer.card = remappedCardId;
                        }
                        // The totals of each group are added into one sum, which the callback
                        // receives at the end.
                        scoreTotals.add(importPins(context, importBuffers));
                    }
                }
            }
        }

        callback.onImportFinished(scoreTotals);
    }

    /**
     * Writes the group and returns the ordinal it has in the database. A hidden item updates the
     * stored group with the same UUID and keeps that group's ordinal. Any other item is added as a
     * new group under the next free ordinal; no UUID check is made on this path.
     */
    public static int importPinGroup(PrometheusApp context, PinGroupItem sharedGroup, boolean asDefault){
        Log.d(context.getLogTag(), "Starting to import PinGroup " + sharedGroup.getGroup().name + " with UUID: " + sharedGroup.getGroup().uuid);
        PinGroup group = sharedGroup.getGroup();
        PinGroup existingGroup;
        if(sharedGroup.isHidden())
        {
            existingGroup = context.database.pinGroups.getByUuid(group.uuid);
            // The incoming group takes over the stored ordinal, so the update targets that row.
            group.ordinal = existingGroup.ordinal;
            context.database.pinGroups.update(group);
            Log.d(context.getLogTag(), "Updated the PinGroup " + sharedGroup.getGroup().name + " with UUID: " + sharedGroup.getGroup().uuid);
        }
        else{
            group.ordinal = context.database.pinGroups.nextOrdinal();
            context.database.pinGroups.add(group);
            Log.d(context.getLogTag(), "Added the PinGroup " + sharedGroup.getGroup().name + " with UUID: " + sharedGroup.getGroup().uuid);
        }

        // Both the caller's flag and the group's own defaultGroup flag must be set. Then the
        // group's UUID is saved as the default custom pin group setting, which apply() writes
        // asynchronously.
        if(asDefault && group.defaultGroup) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(context.getString(R.string.einstellungen_key_default_custom_pin_group), group.uuid);
            editor.apply();
        }

        return group.ordinal;
    }

    /**
     * Each buffer ends up in exactly one count. Example: three buffers, one whose pin slot is
     * taken, one with a matching card, and one without a card whose waiting slot is free, give
     * skipped 1, imported 1 and waiting 1.
     */
    public static ScoreTotals importPins(final PrometheusApp context, List<ImportBuffer> importBuffers){
        Log.d(context.getLogTag(), "Starting to import ImportBuffer");

        ScoreTotals totals = new ScoreTotals();

        DataValidator dataValidator = new DataValidator(context);

        for(ImportBuffer importBuffer : importBuffers){
            // A taken pin slot skips the buffer before any title or card work is done.
            if(dataValidator.isPinSlotFree(importBuffer)){
                if(context.database.cards.findByLink(importBuffer)!= null) {

                    PinTitle pinTitle = new PinTitle();
                    // An unknown title is created as a new CUSTOM title. An existing title keeps
                    // its row, and its type is merged with CUSTOM.
                    if(!context.database.pinTitles.hasTitle(importBuffer.title)) {
                        pinTitle.ordinal = context.database.pinTitles.nextOrdinal();
                        pinTitle.title = importBuffer.title;
                        pinTitle.titleType = CardState.CUSTOM;
                        context.database.pinTitles.add(pinTitle);
                        Log.d(context.getLogTag(), "imported new pinTitle " + pinTitle);
                    }
                    else{
                        PinTitle existingTitle = context.database.pinTitles.getByName(importBuffer.title);
                        existingTitle.titleType = CardState.merge(existingTitle.titleType, CardState.CUSTOM);
                        context.database.pinTitles.update(existingTitle);
                    }

                    // pinTitle has an ordinal only when it was just created; for an existing title
                    // it is still null, so the ordinal is looked up by name. Example: a title
                    // already stored with ordinal 40 gives pinTitleOrdinal 40.
                    Integer pinTitleOrdinal = pinTitle.ordinal;
                    if(pinTitle.ordinal == null) {
                        pinTitleOrdinal = context.database.pinTitles.getByName(importBuffer.title).ordinal;
                    }

                    Pin imported = new Pin();
                    // The next pin ordinal is read right before the insert, so each imported pin
                    // gets its own ordinal.
                    imported.ordinal = context.database.pins.getNextOrdinal();
                    imported.pinType = PinTypeFlag.CUSTOM;
                    imported.x = importBuffer.x;
                    imported.y = importBuffer.y;
                    imported.pinTitle = pinTitleOrdinal;
                    imported.card = importBuffer.card;
                    imported.pinGroup = importBuffer.pinGroup;

                    context.database.pins.insert(imported);
                    Log.d(context.getLogTag(), "imported new Pin " + imported);

                    totals.setImported(totals.getImported() + 1);
                    // Removes any waiting-pin row matching this buffer once the pin exists in the
                    // pins table.
                    context.database.waitingPins.delete(importBuffer);
                }
                else{
                    // Without a matching card, the buffer gets a fresh waiting-pin ordinal. It is
                    // stored as a waiting pin only if its waiting slot is free; otherwise it is
                    // skipped.
                    importBuffer.ordinal = context.database.waitingPins.getNextOrdinal();
                    if( dataValidator.isWaitingPinSlotFree(importBuffer)){
                        context.database.waitingPins.insert(importBuffer);
                        Log.d(context.getLogTag(), "imported new Waiting Pin " + importBuffer);
                        totals.setWaiting(totals.getWaiting() + 1);
                    }
                    else{totals.setSkipped(totals.getSkipped() + 1);}
                }
            }
            else{totals.setSkipped(totals.getSkipped() + 1);}
        }

        return  totals;
    }

    /**
     * Imports one product's card packages from the assets. If the configuration has
     * sub-configurations, those are imported instead of the configuration itself; otherwise the
     * configuration alone is imported.
     */
    public static void importPackage(PrometheusApp context, ProductConfiguration configuration, @Nullable ProgressCallback callback) throws IOException {

        // A null configuration fails here with a NullPointerException, before any preference or
        // database access.
        Objects.requireNonNull(configuration, "We need a productConfiguration for importing the package.");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A new HashSet is built because the set returned by getStringSet must not be modified.
        // This copy collects the keys and is written back at the end.
        Set<String> importedProducts = new HashSet<>(sharedPref.getStringSet(PrefKey.ImportedProducts.getKey(), PrefKey.ImportedProducts.getSetValue()));
        // The early exit needs both an already recorded key and a callback; it then reports the
        // configuration id with a total of 0.
        if( importedProducts.contains(configuration.getKey())
            && callback != null)
        {
            callback.onProgress(configuration.getId(), 0);
            return;
        }

        Map<Integer, Card> cards = new HashMap<>();
        Map<Integer, MuscleInfo> muscles = new HashMap<>();
        Map<Integer, PinTitle> pinTitles = new HashMap<>();
        Map<Integer, Pin> pins = new HashMap<>();
        Map<Integer, PinGroup> pinGroups = new HashMap<>();
        List<ProductConfiguration> toInstallList = new ArrayList<>();
        boolean commercialPackage =false;
        if(configuration.getSubConfigurations().size() > 0)
        {
            // Paket mit Unterkonfigurationen
            toInstallList.addAll(configuration.getSubConfigurations());
        }
        else {
            // Einzelne Konfiguration
            toInstallList.add(configuration);
            // Only a single configuration whose key matches the default product counts as
            // commercial. For it, body regions are imported first, and the default custom pin
            // group and custom pin title are seeded into the maps so that the first package save
            // writes them.
            if( configuration.getKey().equals(context.productStore.getDefaultProduct().getConfiguration().getKey())) {
                commercialPackage=true;
                importBodyRegionsFromFile(context);

                PinGroup defaultGroup = createCustomPinGroup(context);
                pinGroups.put(defaultGroup.ordinal, defaultGroup);

                PinTitle customPinTitle = createCustomPinTitle(context);
                pinTitles.put(customPinTitle.ordinal, customPinTitle);
            }
        }

        // Packages are imported in ascending id order; ids 7, 3 and 5 are processed as 3, 5, 7.
        Collections.sort(toInstallList, new Comparator<ProductConfiguration>() {
            @Override
            public int compare(ProductConfiguration productConfiguration, ProductConfiguration t1) {
                return productConfiguration.getId().compareTo(t1.getId());
            }
        });

        for (ProductConfiguration importingConfiguration : toInstallList) {
            DataReader dataReader = new DataReader();
            Log.i("Card Package", String.format(CARD_PACKAGE_FILE_FORMAT, importingConfiguration.getId()));
            dataReader.readCards(context.getAssets().open(String.format(CARD_PACKAGE_FILE_FORMAT, importingConfiguration.getId())));
            // Cards, muscles and pins are replaced for each package. pinTitles instead accumulates
            // through putAll, and pinGroups keeps the same map. Earlier titles and the seeded
            // group are therefore saved again with every later package, going through the update
            // branch.
            cards = new HashMap<>(dataReader.getCards());
            muscles = new HashMap<>(dataReader.getMuscles());
            pinTitles.putAll(dataReader.getPinTitles());
            pins = new HashMap<>(dataReader.getPins());

            // Pins are saved last, after the cards, titles and groups that their card, pinTitle
            // and pinGroup fields refer to by ordinal.
            saveCards(context, cards);
            saveMuscleInfos(context, muscles);
            savePinTitles(context, pinTitles);
            savePinGroups(context, pinGroups);
            savePins(context, pins);
            // For non-commercial packages, the body region whose ordinal equals the configuration
            // id is marked as bought. If no region matches, nothing changes.
            if( !commercialPackage ) {
                BodyRegion book = context.database.bodyRegions.findByOrdinal(importingConfiguration.getId());
                if (book != null) {
                    book.bought = 1;
                    context.database.bodyRegions.updateAll(Collections.singletonList(book));
                }
            }

            // Keys are only collected here; they reach the preferences after the loop. An
            // exception in a later package therefore leaves none of this run's keys stored.
            importedProducts.add(importingConfiguration.getKey());

            if(callback!= null)
            {
                // step is the configuration id, not a loop index, and total is the number of
                // packages in this run.
                callback.onProgress(importingConfiguration.getId(), toInstallList.size());
            }
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet(PrefKey.ImportedProducts.getKey(), importedProducts);
        editor.apply();
    }

    public interface ImportCallback{
        void onImportFinished(ScoreTotals totals);
    }

    public interface ProgressCallback
    {
        void onProgress(int step, int total);
    }

 }
