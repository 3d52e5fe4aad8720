/*
 * Robolectric tests that check what importing the base package puts into the database, and how the
 * importer and the pin, pin title, pin group and validator code behave on that data. Before each
 * test, importBasePackage builds an app through TestApp.withBasePackage and stores it in app, and
 * each test reads and writes through app.database. Expected values come from that package: three
 * body regions, card 36 with four pins, pin titles 2 and 3, and cards 37 and 101. Several tests
 * write rows first and then check how the code under test reacts to them.
 */
package com.dalsabex.prometheus.core.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.database.PinManager;
import com.dalsabex.prometheus.core.database.PinTitleManager;
import com.dalsabex.prometheus.core.model.AccessPolicy;
import com.dalsabex.prometheus.core.model.BodyRegion;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.CardState;
import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.MuscleInfo;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.model.PinTypeFlag;
import com.dalsabex.prometheus.core.model.ScoreTotals;
import com.dalsabex.prometheus.core.ui.PinHelper;
import com.dalsabex.prometheus.core.ui.PrefKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import de.thieme.prometheus.LernKarten.R;

@RunWith(RobolectricTestRunner.class)
public class DataImporterTest {

    /**
     * Assigned again before every test, so the database each test sees has just the base package
     * in it.
     */
    private PrometheusApp app;

    @Before
    public void importBasePackage() throws Exception {
        app = TestApp.withBasePackage();
    }

    @Test
    public void basePackageFillsTheDatabase() {
        // The three body regions, the card title and hint, and the four pins of card 36 are all
        // fixed by the base package.
        assertEquals(3, app.database.bodyRegions.count());
        Card card = app.database.cards.findByOrdinal(36);
        assertEquals("Schultergelenk", card.title);
        assertEquals("Das Gelenk ist ein Kugelgelenk.", card.textHint);
        assertEquals(4, app.database.pins.getByCard(card).size());

        // Title 3 must be a muscle title, and its muscleInfo field is the ordinal that finds its
        // MuscleInfo row.
        PinTitle muscle = app.database.pinTitles.getByOrdinal(3);
        assertTrue(muscle.matchesTitleType(CardState.MUSCLE));
        MuscleInfo info = app.database.muscleInfos.getByOrdinal(muscle.muscleInfo);
        assertEquals("N. axillaris", info.innervation);
        assertEquals(CardState.EXPERT, app.database.pinTitles.getByOrdinal(2).titleType);

        // The default group and the custom pin title are seeded with the base package.
        assertEquals(app.getString(R.string.custom_pins_gruppe_default), app.database.pinGroups.getFirst().name);
        // The title stored at ordinal PinTitleManager.titleOffset must be the seeded title of type
        // CUSTOM.
        assertEquals(CardState.CUSTOM, app.database.pinTitles.getByOrdinal(PinTitleManager.titleOffset).titleType);
        // getStringSet returns null if the key was never written, so a missing import record makes
        // this line throw instead of failing the assertion.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getStringSet(PrefKey.ImportedProducts.getKey(), null)
                .contains(app.productStore.getDefaultProduct().getConfiguration().getKey()));
    }

    @Test
    public void importingTheRegionsOverAStoredOneInsertsOnlyTheNewOnes() throws Exception {
        // Leaves region 1 as the only stored row, so re-importing the file has to add exactly the
        // two missing regions to get back to 3.
        BodyRegion stored = app.database.bodyRegions.findByOrdinal(1);
        app.database.bodyRegions.deleteAll();
        app.database.bodyRegions.saveAll(Collections.singletonList(stored));
        DataImporter.importBodyRegionsFromFile(app);
        assertEquals(3, app.database.bodyRegions.count());
        // No log lines under the SQLiteDatabase tag shows that the stored region was not inserted
        // again with a logged insert error.
        assertTrue(ShadowLog.getLogsForTag("SQLiteDatabase").isEmpty());
    }

    @Test
    public void pinTypeFiltersFollowThePolicy() {
        Card card = app.database.cards.findByOrdinal(36);
        // The policy is the bitwise OR of the two values. Three of card 36's four pins pass it,
        // and the list query and the count query must agree on that number.
        AccessPolicy ordinaryAndMuscle = AccessPolicy.fromValue(AccessPolicy.ORDINARY.getValue() | AccessPolicy.MUSCLE.getValue());
        assertEquals(3, app.database.pins.getByCardAndType(card, ordinaryAndMuscle).size());
        assertEquals(3, app.database.pins.countMatching(card, ordinaryAndMuscle));
        assertEquals(1, app.database.pinTitles.getByType(AccessPolicy.EXPERT).size());
    }

    @Test
    public void pinUpdateKeepsTheRowAndDeleteRemovesIt() {
        Pin pin = app.database.pins.getByOrdinal(1);
        // quizState is an Integer, so the value read back is compared as Integer.valueOf(1).
        pin.quizState = 1;
        app.database.pins.update(pin);
        assertEquals(Integer.valueOf(1), app.database.pins.getByOrdinal(1).quizState);

        // After delete, looking up the same ordinal returns null and not a stale object.
        app.database.pins.delete(pin);
        assertNull(app.database.pins.getByOrdinal(1));
    }

    @Test
    public void newCustomPinGoesToTheDefaultGroupOfTheSettings() {
        PinGroup group = new PinGroup();
        // The second group gets the next free ordinal, and its uuid is written to the default
        // custom pin group setting so that newCustomPin chooses it over the seeded group.
        group.ordinal = app.database.pinGroups.nextOrdinal();
        group.name = "Zweite";
        group.description = "";
        group.uuid = "a-second-uuid";
        app.database.pinGroups.add(group);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.einstellungen_key_default_custom_pin_group), group.uuid).apply();

        Pin pin = PinHelper.newCustomPin(app, app.database.cards.findByOrdinal(36));

        assertEquals(group.ordinal, pin.pinGroup);
        // As the first custom pin in the base package, the pin gets PinManager.baseOrdinal as its
        // ordinal.
        assertEquals(PinManager.baseOrdinal, pin.ordinal);
        assertEquals(PinTypeFlag.CUSTOM, pin.pinType);
    }

    @Test
    public void aStoredGroupWithoutUuidLeavesTheUuidCheckToTheOtherGroups() {
        // This group is stored with no uuid. The check must then pass a new uuid and still catch
        // the seeded first group's uuid.
        PinGroup old = new PinGroup();
        old.ordinal = app.database.pinGroups.nextOrdinal();
        old.name = "Alt";
        old.description = "";
        app.database.pinGroups.add(old);
        PinGroup shared = new PinGroup();
        shared.uuid = "uuid-geteilt";
        DataValidator validator = new DataValidator(app);
        assertTrue(validator.isGroupUuidUnique(shared));
        shared.uuid = app.database.pinGroups.getFirst().uuid;
        assertFalse(validator.isGroupUuidUnique(shared));
    }

    @Test
    public void importedPinsArePlacedWaitingOrSkipped() {
        ImportBuffer onCard = buffer("Eigener Pin", 36, 0.1);
        ImportBuffer onExistingPin = buffer("Doppelt", 36, 0.25);
        // Only y is moved, so this buffer sits at 0.25/0.30 instead of on the diagonal that
        // buffer() sets.
        onExistingPin.y = 0.30;
        ImportBuffer notOwned = buffer("Wartend", 101, 0.5);
        ImportBuffer notOwnedAgain = buffer("Wartend", 101, 0.5);

        // The four buffers give one imported pin, one waiting pin and two skipped ones. The two
        // buffers on card 101 are identical.
        ScoreTotals totals = DataImporter.importPins(app, Arrays.asList(onCard, onExistingPin, notOwned, notOwnedAgain));

        assertEquals(1, totals.getImported());
        assertEquals(1, totals.getWaiting());
        assertEquals(2, totals.getSkipped());
        // Only the pin at 0.1/0.1 on card 36 is checked by position. It must be a custom pin whose
        // title is the buffer's title.
        Map<Integer, Pin> pins = app.database.pins.getByPosition(0.1, 0.1, 36);
        assertEquals(1, pins.size());
        Pin placed = pins.values().iterator().next();
        assertEquals(PinTypeFlag.CUSTOM, placed.pinType);
        assertEquals("Eigener Pin", app.database.pinTitles.getByOrdinal(placed.pinTitle).title);
        assertEquals(1, app.database.waitingPins.count());

        // An existing title is reused and marked custom.
        DataImporter.importPins(app, Arrays.asList(buffer("Humerus", 37, 0.9)));
        // Importing a title that already exists reuses the stored Humerus row and merges CUSTOM
        // into its ORDINARY type. It does not add a second title.
        PinTitle humerus = app.database.pinTitles.getByName("Humerus");
        assertEquals(CardState.merge(CardState.ORDINARY, CardState.CUSTOM), humerus.titleType);
        assertNotNull(app.database.pins.getByPosition(0.9, 0.9, 37).values().iterator().next());
    }

    /**
     * Puts the pin on the diagonal, with x and y both set to position, in body region 1 and pin
     * group 0. Tests change fields afterwards where they need other values.
     */
    private ImportBuffer buffer(String title, int card, double position) {
        ImportBuffer buffer = new ImportBuffer();
        buffer.title = title;
        buffer.card = card;
        buffer.x = position;
        buffer.y = position;
        buffer.bodyRegion = 1;
        buffer.pinGroup = 0;
        return buffer;
    }
}
