/*
 * Robolectric tests of custom pin groups. They cover the management and group screens in the
 * drawer, import of .lkpins files opened with or sent to the app, and the import report. They also
 * cover moving pins between groups, deleting groups, and the JSON share format written by
 * PinGroupSharer and read back by GroupSerializer. Every test starts through a TestApp helper, and
 * most seed the database directly with addGroup, addPin and addWaitingPin before driving the UI.
 * UI steps are followed by idle() so that fragment changes and click handlers take effect before
 * the asserts, and openManagement and openGroup first bring the drawer to a known screen.
 */
package com.dalsabex.prometheus.core.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.controller.CardViewController;
import com.dalsabex.prometheus.core.controller.CustomPinGroupManagementController;
import com.dalsabex.prometheus.core.controller.CustomPinImportController;
import com.dalsabex.prometheus.core.controller.CustomPinReportController;
import com.dalsabex.prometheus.core.controller.PinGroupScreen;
import com.dalsabex.prometheus.core.controller.PinShopScreen;
import com.dalsabex.prometheus.core.database.PinTitleManager;
import com.dalsabex.prometheus.core.importexport.PinGroupSharer;
import com.dalsabex.prometheus.core.model.CardState;
import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.PinGroupItem;
import com.dalsabex.prometheus.core.model.PinGroupTree;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.model.ScoreTotals;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.serialization.GroupSerializer;
import com.dalsabex.prometheus.core.ui.PinHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import de.thieme.prometheus.LernKarten.R;

/**
 * Runs under Robolectric; shadowOf reaches dialog titles, list items, started activities and the
 * activity's focus.
 */
@RunWith(RobolectricTestRunner.class)
public class PinGroupsTest {

    @Test
    public void managementListsTheGroupsCreatesOneAndExportsAll() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        PrometheusApp app = activity.getApp();
        // Adds a second group next to the default one. Management lists only that one, since the
        // default group has a field of its own.
        addGroup(app, "Zweite");

        openManagement(activity);
        // The default group's name shows in its own field and not as a row of the list below.
        assertEquals("Meine Pins", text(activity, R.id.customPinGroupManagementDefaultGroupName));
        ListView others = activity.findViewById(R.id.customPinGroupManagementAllGroups);
        assertEquals(1, others.getAdapter().getCount());
        assertEquals("Zweite", label(others, 0, R.id.top_label));

        // Tapping the default group on the first show opens its screen.
        activity.findViewById(R.id.customPinGroupManagementDefaultGroupView).performClick();
        idle();
        assertTrue(drawer(activity) instanceof PinGroupScreen);
        assertEquals("Meine Pins", text(activity, R.id.pin_group_name_list_name_edit));

        openManagement(activity);
        activity.findViewById(R.id.customPinGroupManagementCreateGroup).performClick();
        idle();
        // Creating a group adds a third row to pinGroups (the default group, Zweite and the new
        // one) and opens the new group's screen in the drawer.
        assertEquals(3, app.database.pinGroups.getAll().size());
        assertTrue(drawer(activity) instanceof PinGroupScreen);

        openManagement(activity);
        // Management now lists two groups besides the default one.
        assertEquals(2, ((ListView) activity.findViewById(R.id.customPinGroupManagementAllGroups)).getAdapter().getCount());
        activity.findViewById(R.id.customPinGroupManagementExportAll).performClick();
        // Export all starts a chooser for a result. The chooser's EXTRA_INTENT is the send intent,
        // whose stream is a content URI for the backup file in the cache's pingroups folder.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.dalsabex.Prometheus.fileprovider/pingroups/myBackupPinGroups.lkpins", uri.toString());
        File file = new File(activity.getCacheDir(), "pingroups/myBackupPinGroups.lkpins");
        // The backup file is a JSON array with one element per group, three in all.
        assertEquals(3, new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).length());
    }

    @Test
    public void groupScreenListsItsPinsAndWaitingPinsAndIsRenamedAndSent() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        PrometheusApp app = activity.getApp();
        // Seeds a custom pin on card 37 and a waiting pin in the default group, and both appear in
        // the group's two lists below.
        Pin pin = addPin(app, 37);
        addWaitingPin(app, app.database.pinGroups.getFirst());

        openGroup(activity, R.id.customPinGroupManagementDefaultGroupView);
        ListView pins = activity.findViewById(R.id.pin_group_possessed_pins_list);
        assertEquals("Custom Pin", label(pins, 0, R.id.top_label));
        assertEquals("Oberarm", label(pins, 0, R.id.sub_label));
        ListView waiting = activity.findViewById(R.id.pin_group_buyable_pins_list);
        assertEquals("Wartend", label(waiting, 0, R.id.top_label));
        // The sub label of a waiting pin names the package that contains its card, 101.
        assertEquals("Im Paket Schulter und Arm enthalten", label(waiting, 0, R.id.sub_label));

        EditText name = activity.findViewById(R.id.pin_group_name_list_name_edit);
        // Each field gets focus, new text and IME_ACTION_DONE, as when the user types and
        // confirms. The asserts show that both values are stored, that the name becomes the action
        // bar title and that the description count follows.
        focus(activity, name);
        name.setText("Arm & Hand");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EditText description = activity.findViewById(R.id.pin_group_name_list_description_edit);
        focus(activity, description);
        description.setText("Vom Oberarm");
        description.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Arm & Hand", app.database.pinGroups.getFirst().name);
        assertEquals("Vom Oberarm", app.database.pinGroups.getFirst().description);
        assertEquals("Arm & Hand", activity.getActionBar().getTitle());
        // The count shows the description's length against 200. Vom Oberarm has 11 characters,
        // which gives (11/200).
        assertEquals("(11/200)", text(activity, R.id.pin_group_name_list_description_count));

        activity.findViewById(R.id.pin_group_action_send_group).performClick();
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The attachment name is the group name with the space and ampersand dropped, so Arm &
        // Hand becomes ArmHand.lkpins.
        assertEquals("content://com.dalsabex.Prometheus.fileprovider/pingroups/ArmHand.lkpins",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // The row view comes from the adapter, so the item click listener gets the same view,
        // position and id as a real tap. Tapping a waiting pin opens the pin shop in the drawer.
        waiting.performItemClick(waiting.getAdapter().getView(0, null, waiting), 0, waiting.getAdapter().getItemId(0));
        idle();
        assertTrue(drawer(activity) instanceof PinShopScreen);

        // Opens the group again, since the drawer now shows the shop, and looks up the pin list
        // anew because the old view belonged to the replaced screen.
        openGroup(activity, R.id.customPinGroupManagementDefaultGroupView);
        pins = activity.findViewById(R.id.pin_group_possessed_pins_list);
        pins.performItemClick(pins.getAdapter().getView(0, null, pins), 0, pins.getAdapter().getItemId(0));
        idle();
        // Tapping the owned pin opens its card, 037, in the content pane and passes the pin's
        // ordinal as the selected-pin argument.
        CardViewController card = activity.navigator.getMainFragment();
        assertEquals("037", activity.getActionBar().getSubtitle());
        assertEquals(pin.ordinal.intValue(), card.getInitialArgs().getInt(BundleKey.SELECTED_PIN.getKey()));
    }

    @Test
    public void aSharedGroupFileOpenedWithTheAppIsImportedAsTheNewDefaultGroup() throws Exception {
        ActivityController<MainActivity> controller = TestApp.startBehindLicence();
        MainActivity activity = controller.get();
        PrometheusApp app = activity.getApp();

        // newIntent hands a VIEW intent for the file to the running activity, as when a file is
        // opened with the app, and it leads to the import screen.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(groupFile(activity, "Geteilt", "uuid-geteilt"))));
        idle();
        assertTrue(content(activity) instanceof CustomPinImportController);
        ListView groups = activity.findViewById(R.id.customPinViewGroups);
        assertEquals("Geteilt", label(groups, 0, R.id.customPinViewGroupItemGroupname));
        // The row counts all three pins of the file, the one on card 101 included.
        assertEquals("3 Pins", label(groups, 0, R.id.customPinViewGroupItemDescription));
        View defaultSwitch = activity.findViewById(R.id.customPinViewDefaultSwitch);
        // The file flags its group as default, so a switch to make it the app's default is offered
        // and named. Clicking it turns that on before the import.
        assertEquals(View.VISIBLE, defaultSwitch.getVisibility());
        assertEquals("Geteilt", text(activity, R.id.customPinViewDefaultSwitchGroupName));
        defaultSwitch.performClick();
        Button button = activity.findViewById(R.id.customPinViewImportButton);
        assertEquals("Importieren", button.getText().toString());
        button.performClick();
        idle();

        assertTrue(content(activity) instanceof CustomPinReportController);
        PinGroup imported = app.database.pinGroups.getByUuid("uuid-geteilt");
        assertEquals("Geteilt", imported.name);
        // Both pins on card 36 become pins, and the pin on card 101 becomes a waiting pin. Because
        // the switch was on, new custom pins now go to the imported group.
        assertEquals(2, app.database.pins.getByPinGroup(imported).size());
        assertEquals(1, app.database.waitingPins.getByPinGroup(imported).size());
        assertEquals(imported.ordinal, PinHelper.newCustomPin(app, app.database.cards.findByOrdinal(36)).pinGroup);
    }

    @Test
    public void theReportShowsTheCountsAndLeadsBackToTheCards() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        // Fills the totals by hand and posts a ScreenRequest for the report into the content pane,
        // so no real import is needed.
        ScoreTotals totals = new ScoreTotals();
        totals.setImported(2);
        totals.setWaiting(1);
        totals.setSkipped(4);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BundleKey.IMPORT_CUSTOM_PIN_GROUP_REPORT.getKey(), totals);
        activity.getApp().getBus().post(new ScreenRequest(activity, CustomPinReportController.class, Placement.CONTENT, bundle));
        idle();

        // Each count fills its own sentence: 2 imported, 1 waiting and 4 already there.
        assertEquals("2 Pins wurden importiert.", text(activity, R.id.import_report_success_description));
        assertEquals("1 Pins warten auf den Kauf ihres Pakets.", text(activity, R.id.import_report_waiting_description));
        assertEquals("4 Pins waren schon vorhanden.", text(activity, R.id.import_report_double_description));
        // The drawer stays locked shut while the report shows, and it is unlocked again once
        // finishing leads back to the card screen.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.navigator.drawerLayout.getDrawerLockMode(Gravity.LEFT));

        activity.findViewById(R.id.import_report_finish_button).performClick();
        idle();
        assertTrue(content(activity) instanceof CardViewController);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.navigator.drawerLayout.getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void pinsMoveToAnotherGroupWhichIsDeletedWhileTheDefaultGroupIsOnlyEmptied() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        PrometheusApp app = activity.getApp();
        // A custom title that only one pin uses. The pin on card 36 is switched to it, so deleting
        // that pin must also delete the title, while the pin on card 37 keeps the shared title.
        PinTitle own = new PinTitle();
        own.ordinal = app.database.pinTitles.nextOrdinal();
        own.title = "Eigener Titel";
        own.titleType = CardState.CUSTOM;
        app.database.pinTitles.add(own);
        addPin(app, 37);
        Pin ownPin = addPin(app, 36);
        ownPin.pinTitle = own.ordinal;
        app.database.pins.update(ownPin);
        // The default group now holds two pins and one waiting pin, and there are two other
        // groups.
        addWaitingPin(app, app.database.pinGroups.getFirst());
        PinGroup second = addGroup(app, "Zweite");
        addGroup(app, "Dritte");

        // The default group's delete only empties it.
        openGroup(activity, R.id.customPinGroupManagementDefaultGroupView);
        // For the default group, the delete action reads as deleting all of its pins.
        assertEquals("Alle Pins der Gruppe löschen", text(activity, R.id.pin_group_ot_action_delete_group_text));
        // Migrate opens a list dialog. Its title counts all three pins, the waiting one included,
        // and it offers the two other groups.
        activity.findViewById(R.id.pin_group_action_migrate_group).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3 Pins verschieben nach", shadowOf(chooser).getTitle().toString());
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        // Picking the first entry, Zweite, moves both pins and the waiting pin there. The default
        // group then has no pins, so its pin action list is hidden.
        shadowOf(chooser).clickOnItem(0);
        idle();
        assertEquals(2, app.database.pins.getByPinGroup(second).size());
        assertEquals(1, app.database.waitingPins.getByPinGroup(second).size());
        assertEquals(View.GONE, activity.findViewById(R.id.pin_group_possessed_pins_action_list).getVisibility());

        openManagement(activity);
        ListView others = activity.findViewById(R.id.customPinGroupManagementAllGroups);
        // The click passes Zweite's ordinal as the row id, and the screen that opens shows Zweite.
        others.performItemClick(others.getAdapter().getView(0, null, others), 0, second.ordinal);
        idle();
        assertEquals("Zweite", text(activity, R.id.pin_group_name_list_name_edit));
        activity.findViewById(R.id.pin_group_ot_action_delete_group).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting a group other than the default asks first, with the name in German quotes.
        assertEquals("Gruppe „Zweite“ löschen?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the group together with its pins and its waiting pin, which leaves no
        // waiting pins at all.
        assertNull(app.database.pinGroups.getByUuid(second.uuid));
        assertEquals(0, app.database.pins.getByPinGroup(second).size());
        assertEquals(0, app.database.waitingPins.count());
        // The title no other pin uses goes with its pin; the shared custom pin title stays.
        assertNull(app.database.pinTitles.getByOrdinal(own.ordinal));
        assertNotNull(app.database.pinTitles.getByOrdinal(PinTitleManager.titleOffset));
        assertTrue(content(activity) instanceof CardViewController);
        // The drawer is back on the group list, which no longer lists the deleted group.
        assertTrue(drawer(activity) instanceof CustomPinGroupManagementController);
        others = activity.findViewById(R.id.customPinGroupManagementAllGroups);
        assertEquals(1, others.getAdapter().getCount());
        // Back in the default group, a fresh custom pin is inserted so that the next delete has
        // something to empty.
        activity.findViewById(R.id.customPinGroupManagementDefaultGroupView).performClick();
        idle();
        PinGroup first = app.database.pinGroups.getFirst();
        app.database.pins.insert(PinHelper.newCustomPin(app, app.database.cards.findByOrdinal(36)));
        activity.findViewById(R.id.pin_group_ot_action_delete_group).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The default group itself survives its delete, and only its pins go.
        assertNotNull(app.database.pinGroups.getByUuid(first.uuid));
        assertEquals(0, app.database.pins.getByPinGroup(first).size());
    }

    @Test
    public void aFileSentToTheAppOnItsStartOpensAfterTheSetupAndKeepsTheDefaultGroupUnlessSwitched() throws Exception {
        ActivityController<MainActivity> controller = TestApp.startWithStoragePermission();
        MainActivity activity = controller.get();
        PrometheusApp app = activity.getApp();
        // The send intent is set before the licence step, so it is only taken up once the start
        // goes on after the setup.
        activity.setIntent(new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(groupFile(activity, "Geteilt", "uuid-geteilt"))));
        // Copies the payload to main.1.<package>.obb in the package's obb folder, so the expansion
        // file is already there when the start continues.
        TestApp.copyPayload(new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + activity.getPackageName() + "/main.1." + activity.getPackageName() + ".obb"));
        TestApp.continueAfterLicence(activity);
        assertTrue(content(activity) instanceof CustomPinImportController);

        ListView groups = activity.findViewById(R.id.customPinViewGroups);
        // A tap on the row toggles the group. Deselected, the button reads Nicht importieren and
        // the default switch hides; the second tap selects it again before the import.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        idle();
        assertEquals("Nicht importieren", text(activity, R.id.customPinViewImportButton));
        assertEquals(View.GONE, activity.findViewById(R.id.customPinViewDefaultSwitch).getVisibility());
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        activity.findViewById(R.id.customPinViewImportButton).performClick();
        idle();

        PinGroup imported = app.database.pinGroups.getByUuid("uuid-geteilt");
        assertEquals(2, app.database.pins.getByPinGroup(imported).size());
        // The default switch was never clicked, so new custom pins still go to the existing
        // default group.
        assertEquals(app.database.pinGroups.getFirst().ordinal,
                PinHelper.newCustomPin(app, app.database.cards.findByOrdinal(36)).pinGroup);
    }

    @Test
    public void aKnownGroupIsOfferedUnselectedAndUpdatedWhileABrokenFileShowsAnError() throws Exception {
        ActivityController<MainActivity> controller = TestApp.startBehindLicence();
        MainActivity activity = controller.get();
        PrometheusApp app = activity.getApp();
        File broken = new File(activity.getFilesDir(), "kaputt.lkpins");
        // A file whose only group has no pins array. Opening it shows an error dialog and leaves
        // the card screen in place.
        Files.write(broken.toPath(), "[{\"groupName\": \"Ohne Pins\"}]".getBytes(StandardCharsets.UTF_8));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken)));
        idle();
        assertEquals("Fehler", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(content(activity) instanceof CardViewController);

        PinGroup known = app.database.pinGroups.getFirst();
        // The file reuses the default group's uuid under a new name, so the import treats it as an
        // update of a known group.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(groupFile(activity, "Umbenannt", known.uuid))));
        idle();
        ListView groups = activity.findViewById(R.id.customPinViewGroups);
        // The known group's row shows its decline marker, and the hint stays hidden while the
        // group is unselected.
        assertEquals(View.VISIBLE, groups.getAdapter().getView(0, null, groups).findViewById(R.id.customPinViewGroupItemDecline).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.customPinViewHintText).getVisibility());
        // Selecting the group shows the hint that it exists already and will be updated.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        assertEquals("Die Gruppe Umbenannt gibt es schon. Sie wird beim Import aktualisiert.", text(activity, R.id.customPinViewHintText));
        activity.findViewById(R.id.customPinViewImportButton).performClick();
        idle();

        // The import updates the group instead of adding one. There is still one group, now
        // renamed, and it holds the file's two pins on card 36.
        assertEquals(1, app.database.pinGroups.getAll().size());
        assertEquals("Umbenannt", app.database.pinGroups.getByOrdinal(known.ordinal).name);
        assertEquals(2, app.database.pins.getByPinGroup(known).size());
    }

    @Test
    public void aGroupIsWrittenInTheShareFormatAndReadBackWithItsPins() throws Exception {
        // Uses the app from TestApp.withBasePackage and an activity that is only created, which is
        // enough to write the share file.
        PrometheusApp app = TestApp.withBasePackage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        PinGroup group = app.database.pinGroups.getFirst();
        addPin(app, 36);
        addWaitingPin(app, group);

        // Writes the one group to pingroups/gruppe.lkpins in the cache dir and returns a URI for
        // that file.
        Uri uri = new PinGroupSharer().createAttachmentUri(activity, "gruppe.lkpins", Collections.singletonList(group));

        assertNotNull(uri);
        File file = new File(activity.getCacheDir(), "pingroups/gruppe.lkpins");
        JSONArray json = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Reads the written JSON back with GroupSerializer into a tree of groups and their pins.
        PinGroupTree tree = new GroupSerializer().loadGroups(json, app);
        PinGroupItem item = tree.getItems().get(0);
        assertEquals(group.uuid, item.getGroup().uuid);
        assertEquals(group.name, item.getGroup().name);
        assertTrue(item.getGroup().defaultGroup);
        // The group is known here already, so it starts hidden and unselected.
        assertTrue(item.isHidden());
        assertFalse(item.isSelected());
        // Both kinds of pin are written. First comes the owned pin on card 36 with region 1 and
        // the y of 0.4 set by addPin, then the waiting pin on card 101.
        assertEquals(2, item.getPins().size());
        ImportBuffer first = item.getPins().get(0);
        assertEquals("Custom Pin", first.title);
        assertEquals(Integer.valueOf(36), first.card);
        assertEquals(Integer.valueOf(1), first.bodyRegion);
        assertEquals(0.4, first.y, 1e-9);
        assertEquals("Wartend", item.getPins().get(1).title);
        assertEquals(Integer.valueOf(101), item.getPins().get(1).card);
    }

    @Test
    public void pinsOfTwoGroupsInOneFileGetOrdinalsOfTheirOwn() throws Exception {
        PrometheusApp app = TestApp.withBasePackage();
        // %s fills the group name and %1$s reuses the same argument in the uuid, so group A gets
        // uuid-A. Each group carries one pin on card 36.
        String group = "{\"groupName\": \"%s\", \"groupDescription\": \"\", \"uuid\": \"uuid-%1$s\", \"protoVersion\": 1, \"pins\": "
                + "[{\"customPinTitle\": \"Eigener Pin\", \"x\": 0.1, \"y\": 0.2, \"attachToCard\": 36, \"region\": 1}]}";
        JSONArray json = new JSONArray("[" + String.format(group, "A") + ", " + String.format(group, "B") + "]");
        PinGroupTree tree = new GroupSerializer().loadGroups(json, app);
        // The first pins of the two groups must get different ordinals, even though both are read
        // from one file.
        assertNotEquals(tree.getItems().get(0).getPins().get(0).ordinal, tree.getItems().get(1).getPins().get(0).ordinal);
    }

    /** A shared file of one group flagged as default: two pins on card 36 and one on a card not owned. */
    private static File groupFile(MainActivity activity, String name, String uuid) throws Exception {
        String pin = "{\"customPinTitle\": \"%s\", \"x\": %s, \"y\": 0.2, \"attachToCard\": %d, \"region\": 1}";
        // The group's default flag is 1, which makes the import offer the default switch. The pins
        // on card 36 can be imported, while the one on card 101 ends up waiting.
        String json = "[{\"groupName\": \"" + name + "\", \"groupDescription\": \"Von Freunden\", \"uuid\": \"" + uuid
                + "\", \"protoVersion\": 1, \"default\": 1, \"pins\": ["
                + String.format(pin, "Eigener Pin", "0.1", 36) + ", " + String.format(pin, "Struktur A", "0.8", 36) + ", "
                + String.format(pin, "Wartend", "0.5", 101) + "]}]";
        // The file is named after the group in the app's files dir. A VIEW intent can point at it,
        // and a SEND intent can carry it as EXTRA_STREAM.
        File file = new File(activity.getFilesDir(), name + ".lkpins");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Adds a group with the next free ordinal, an empty description and the uuid uuid-<name>, so
     * Zweite gets uuid-Zweite and can be found by uuid.
     */
    private static PinGroup addGroup(PrometheusApp app, String name) {
        PinGroup group = new PinGroup();
        group.ordinal = app.database.pinGroups.nextOrdinal();
        group.name = name;
        group.description = "";
        group.uuid = "uuid-" + name;
        group.version = 1;
        app.database.pinGroups.add(group);
        return group;
    }

    /**
     * PinHelper.newCustomPin picks the pin's group and title. The fixed position x 0.2 and y 0.4
     * is what the share-format test reads back.
     */
    private static Pin addPin(PrometheusApp app, int card) {
        Pin pin = PinHelper.newCustomPin(app, app.database.cards.findByOrdinal(card));
        pin.x = 0.2;
        pin.y = 0.4;
        app.database.pins.insert(pin);
        return pin;
    }

    /**
     * Adds a waiting pin titled Wartend on card 101, region 1, to the given group, taking its
     * ordinal from the waitingPins counter.
     */
    private static void addWaitingPin(PrometheusApp app, PinGroup group) {
        ImportBuffer waiting = new ImportBuffer();
        waiting.ordinal = app.database.waitingPins.getNextOrdinal();
        waiting.title = "Wartend";
        waiting.card = 101;
        waiting.bodyRegion = 1;
        waiting.x = 0.5;
        waiting.y = 0.5;
        waiting.pinGroup = group.ordinal;
        app.database.waitingPins.insert(waiting);
    }

    private static void openManagement(MainActivity activity) {
        // Opens group management from the options menu item, then idles so that the drawer screen
        // is in place.
        shadowOf(activity).clickMenuItem(R.id.action_custom_pin_group);
        idle();
        // The drawer's slide-in runs in draw passes, which Robolectric leaves out; it ends open.
        activity.navigator.drawerLayout.openDrawer(Gravity.START, false);
        assertTrue(drawer(activity) instanceof CustomPinGroupManagementController);
    }

    private static void openGroup(MainActivity activity, int row) {
        openManagement(activity);
        activity.findViewById(row).performClick();
        idle();
        assertTrue(drawer(activity) instanceof PinGroupScreen);
    }

    /** The user taps into the field; Robolectric keeps the activity's focus apart from the views'. */
    private static void focus(MainActivity activity, EditText field) {
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
    }

    private static Fragment drawer(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a fresh row view instead of reading the list's children, so the list
     * needs no layout pass.
     */
    private static String label(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Runs every task queued on the main looper, such as fragment transactions and posted clicks,
     * so the UI is up to date for the next assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
