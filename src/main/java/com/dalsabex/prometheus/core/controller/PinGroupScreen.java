/*
 * Edits one pin group, identified by groupId. The screen shows the group's name and description in
 * two text fields, lists the pins in the group and its waiting import-buffer items, and offers
 * send, migrate and delete actions. onCreate restores groupId and groupName. onCreateView binds
 * the views and wires every listener. onResume first fills the text fields (refreshFields) and
 * then rebuilds both lists (resumeContent). The name and description are written to the database
 * when the keyboard's Done key is pressed and again in onPause. Navigation happens only by posting
 * MenuEntry, ScreenRequest and ScreenLink objects on the bus returned by NavigationHelper.
 */
package com.dalsabex.prometheus.core.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.screens.arguments.PinGroupChecker;
import com.dalsabex.prometheus.core.database.PinManager;
import com.dalsabex.prometheus.core.importexport.PinGroupSharer;
import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenLink;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.ui.ListViewUtils;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.view.adapter.PinListAdapter;
import com.dalsabex.prometheus.core.view.adapter.PackageListAdapter;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bearbeitungsansicht einer Pin-Gruppe: Name, Beschreibung, enthaltene Pins
 * sowie Senden, Migrieren und Löschen der Gruppe.
 */
public class PinGroupScreen extends BaseFragment {
    /**
     * Used here only as the limit shown in the counter text built by formatCharCount.
     */
    public static int maxLength = 200;

    private EditText groupNameEdit;
    private EditText descriptionEdit;
    private TextView descriptionCount;
    private RelativeLayout possessedActionList;
    private ListView possessedPinsList;
    private RelativeLayout buyableActionList;
    private ListView buyablePinsList;
    private PinListAdapter possessedPinsAdapter;
    private PackageListAdapter buyablePinsAdapter;
    private LinearLayout sendGroupAction;
    private LinearLayout migrateGroupAction;
    private LinearLayout deleteGroupAction;
    private TextView deleteGroupText;
    /**
     * Ordinal of the edited group, used as the key for every pinGroups lookup. It is set in
     * onCreate, so it is available before any view or listener reads it.
     */
    private Integer groupId;
    /**
     * Title posted by updateTitle. It starts from the bundle and is replaced when a new name is
     * confirmed with Done.
     */
    private String groupName;
    /**
     * Shared by the migrate and delete handlers, each of which builds a fresh builder on every
     * click before showing its dialog.
     */
    private android.app.AlertDialog.Builder dialogBuilder;

    /**
     * Blendet die Tastatur für beide Textfelder aus.
     */
    private void hideKeyboard() {
        // Both fields' window tokens are passed, so the keyboard closes whichever field held
        // focus. This runs at the end of resumeContent and in onPause.
        InputMethodManager imm = (InputMethodManager) getHostActivity()
                .getApp()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(groupNameEdit.getWindowToken(), 0);
    }

    /**
     * Der Text wird immer mit Klammern geplottet.
     */
    private String formatCharCount(int characterCount) {
        // For example, a 42-character description gives "(42/200)".
        return "(" + characterCount + "/" + maxLength + ")";

    }

    @Override
    public void updateTitle() {
        // The entry carries only the title, so the host can relabel the screen. It is posted from
        // onStart and after a rename.
        MenuEntry titleOnly = new MenuEntry(getHostActivity(), groupName);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(titleOnly);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fields are filled before the lists are rebuilt. Any text typed earlier was already
        // saved in onPause, so overwriting it here loses nothing stored.
        refreshFields();
        resumeContent();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // putInt unboxes groupId, so groupId must be non-null here. Both keys are the ones
        // BundleReader reads back in onCreate.
        bundle.putInt(BundleKey.CURRENT_CUSTOM_PIN_GROUP.getKey(), groupId);
        bundle.putString(BundleKey.CONTROLLER_TITLE.getKey(), groupName);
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
        // Rebuilds both lists from the database each time. The pin maps are keyed by ordinal, and
        // only those keys are handed to the adapters.
        PinGroup group = getHostActivity().getApp().database.pinGroups.getByOrdinal(groupId);

        Set<Integer> allPins = getHostActivity().getApp().database.pins.getByPinGroup(group).keySet();
        // With no pins, the whole possessed section is hidden instead of showing an empty list.
        if (allPins.isEmpty()) {
            possessedActionList.setVisibility(View.GONE);
        } else {
            ArrayList<Integer> listOfPins = new ArrayList<>(allPins);
            possessedPinsAdapter = new PinListAdapter(getHostActivity().getApp(), listOfPins);
            possessedPinsList.setAdapter(possessedPinsAdapter);
            // Recomputes the list height from the new adapter's rows, since the row count may have
            // changed since the last call.
            ListViewUtils.setListViewHeightBasedOnChildren(possessedPinsList);
        }

        // Waiting pins are ImportBuffer entries of this group, the same objects the migrate and
        // delete handlers move or remove. They are shown in the buyable list.
        Set<Integer> bufferItems = getHostActivity().getApp().database.waitingPins.getByPinGroup(group).keySet();
        if (bufferItems.isEmpty()) {
            buyableActionList.setVisibility(View.GONE);
        } else {
            ArrayList<Integer> bufferItemList = new ArrayList<>(bufferItems);
            buyablePinsAdapter = new PackageListAdapter(getHostActivity().getApp(), bufferItemList);
            buyablePinsList.setAdapter(buyablePinsAdapter);
            ListViewUtils.setListViewHeightBasedOnChildren(buyablePinsList);
        }

        // The keyboard closes after every reload, including the reloads triggered by migrate and
        // by deleting from the default group.
        hideKeyboard();
    }

    /**
     * Diese Methode dient dazu, Namen und Beschreibungen in den Textfeldern zu aktuallisieren.
     */
    public void refreshFields() {
        // The stored name and description replace the field contents. group.description must be
        // non-null because its length is read for the counter.
        PinGroup group = getHostActivity().getApp().database.pinGroups.getByOrdinal(groupId);
        groupNameEdit.setText(group.name);
        descriptionEdit.setText(group.description);
        descriptionCount.setText(formatCharCount(group.description.length()));

        // The default group is never removed by the delete action, only emptied, so its action
        // label says that pins are deleted from the group.
        if (PinGroupChecker.matchesDefaultPinGroup(groupId, getHostActivity())) {
            deleteGroupText.setText(R.string.delete_pins_from_group);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads from the saved state when the fragment is re-created, otherwise from this
        // fragment. The keys match those written in onSaveInstanceState.
        groupId = BundleReader.getCurrentCustomPinGroup(savedInstanceState, this);
        groupName = BundleReader.getControllerTitle(savedInstanceState, this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.view_pin_group, container, false);

        groupNameEdit = (EditText) rootView.findViewById(R.id.pin_group_name_list_name_edit);
        descriptionCount = (TextView) rootView
                .findViewById(R.id.pin_group_name_list_description_count);
        descriptionEdit = (EditText) rootView.findViewById(R.id.pin_group_name_list_description_edit);
        possessedActionList = (RelativeLayout) rootView.findViewById(R.id.pin_group_possessed_pins_action_list);
        possessedPinsList = (ListView) rootView.findViewById(R.id.pin_group_possessed_pins_list);
        buyableActionList = (RelativeLayout) rootView.findViewById(R.id.pin_group_buyable_pins_action_list);
        buyablePinsList = (ListView) rootView.findViewById(R.id.pin_group_buyable_pins_list);
        sendGroupAction = (LinearLayout) rootView.findViewById(R.id.pin_group_action_send_group);
        migrateGroupAction = (LinearLayout) rootView.findViewById(R.id.pin_group_action_migrate_group);
        deleteGroupAction = (LinearLayout) rootView.findViewById(R.id.pin_group_ot_action_delete_group);
        deleteGroupText = (TextView) rootView.findViewById(R.id.pin_group_ot_action_delete_group_text);

        //ActionListener und Events vorbereiten...
        groupNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // With the raw input type set to plain text, the keyboard shows the Done action set just
        // above, and that action is what triggers the save.
        groupNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        groupNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is consumed. Any other action returns false, so the default editor
                // handling still runs.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PinGroup group = getHostActivity().getApp().database.pinGroups.getByOrdinal(groupId);

                    // On Done the name is stored right away. groupName is updated before
                    // updateTitle so the title shows the new name.
                    group.name = v.getText().toString();
                    // The rename is written at once, so it does not wait for onPause.
                    getHostActivity().getApp().database.pinGroups.update(group);
                    InputMethodManager imm = (InputMethodManager) getHostActivity().getApp()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly. The
                    // token comes from the currently focused view.
                    imm.hideSoftInputFromWindow(getHostActivity()
                            .getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Clearing focus takes the cursor out of the field after saving.
                    groupNameEdit.clearFocus();
                    groupName = group.name;
                    updateTitle();
                    handled = true;
                }
                return handled;
            }
        });

        descriptionEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        descriptionEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        descriptionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PinGroup group = getHostActivity().getApp().database.pinGroups.getByOrdinal(groupId);

                    // Unlike the name handler, there is no title update here, because the title
                    // shows only the name.
                    group.description = v.getText().toString();
                    getHostActivity().getApp().database.pinGroups.update(group);
                    InputMethodManager imm = (InputMethodManager) getHostActivity()
                            .getApp()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getHostActivity()
                            .getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    descriptionEdit.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start,
                    int before, int count) {
                // Counts the whole current text, not the change. Typing "abc" into an empty field
                // shows "(3/200)". Because this watcher is added before onResume, the setText in
                // refreshFields also triggers it.
                descriptionCount.setText(formatCharCount(s.length()));
            }

            @Override
            public void afterTextChanged(
                    Editable s) {

            }
        });

        possessedPinsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {

                // The row id is used as the pin ordinal. This relies on PinListAdapter, which was
                // built from pin ordinals, returning that ordinal as the item id.
                Pin selectedPin = getHostActivity().getApp().database.pins.getByOrdinal(Long
                        .valueOf(id)
                        .intValue());
                Bundle b = new Bundle();
                b.putInt(BundleKey.SELECTED_CARD.getKey(), selectedPin.card);
                b.putInt(BundleKey.SELECTED_PIN_TITLE.getKey(), selectedPin.pinTitle);
                b.putInt(BundleKey.SELECTED_PIN.getKey(), selectedPin.ordinal);
                // A one-element card list limits the card view to the tapped pin's card, along
                // with its title and pin ordinal.
                ArrayList<Integer> selectedCards = new ArrayList<>();
                selectedCards.add(selectedPin.card);
                b.putSerializable(BundleKey.SELECTED_CARDS.getKey(), selectedCards);
                ScreenRequest cardRequest = new ScreenRequest(getHostActivity(),
                        CardViewController.class,
                        Placement.CONTENT,
                        b);
                // Opened in the content area, in contrast to the shop, which opens in the
                // navigation area.
                NavigationHelper.getBus(getHostActivity().getApplication()).post(cardRequest);
            }
        });

        buyablePinsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {

                // The bundle is empty, so every buyable row opens the same shop screen, whichever
                // row was tapped.
                Bundle b = new Bundle();

                ScreenRequest sr = new ScreenRequest(getHostActivity(),
                        PinShopScreen.class,
                        Placement.NAVIGATION,
                        b);
                NavigationHelper.getBus(getHostActivity().getApplication()).post(sr);
            }
        });

        sendGroupAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinGroupSharer sharer = new PinGroupSharer();
                // Sharing needs only the group ordinal. The sharer loads everything else itself.
                sharer.sharePinGroup(getHostActivity(), groupId);
            }
        });

        migrateGroupAction.setOnClickListener(new View.OnClickListener() {

            // Rebuilt on every click. It maps a dialog item position back to the chosen target
            // group.
            private Map<Integer,PinGroup> groupsByIndex;
            private String[] itemNames;

            @Override
            public void onClick(View v) {
                // Copies all groups and searches them linearly for the current ordinal. If no
                // group matches, matchingGroup stays a new empty PinGroup.
                List<PinGroup> pinGroups = new ArrayList<>(getHostActivity().getApp().database.pinGroups.getAll().values());
                PinGroup matchingGroup = new PinGroup();
                for (PinGroup pg : pinGroups) {
                    if (pg.ordinal.equals(groupId)) {
                        matchingGroup = pg;
                        break;
                    }
                }
                dialogBuilder = new android.app.AlertDialog.Builder(getHostActivity());
                // The title gets pins plus waiting items. For example, 3 pins and 2 waiting
                // entries put 5 into the string.
                dialogBuilder.setTitle(getHostActivity().getApp().getString(R.string.migrate_group_chooser,
                        getHostActivity().getApp().database.pins.getByPinGroup(matchingGroup).size() +
                        getHostActivity().getApp().database.waitingPins.getByPinGroup(matchingGroup).size()));
                // Removes the instance found above, so the current group cannot be picked as its
                // own target.
                pinGroups.remove(matchingGroup);
                itemNames = new String[pinGroups.size()];
                groupsByIndex = new HashMap<>();
                // The array index equals the dialog position. For example, with groups [A,
                // current, B] the list becomes [A, B], and item 1 maps to B.
                for (int i=0; i<pinGroups.size();i++) {
                    PinGroup pg = pinGroups.get(i);
                    itemNames[i]=pg.name;
                    groupsByIndex.put(i,pg);
                }

                dialogBuilder.setItems(itemNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int c) {
                        // Reloads the group and its members when the choice is made, so the
                        // entries moved reflect the database state at that moment, not when the
                        // dialog opened.
                        PinGroup actualGroup = getHostActivity().getApp().database.pinGroups.getByOrdinal(groupId);
                        PinGroup targetGroup = groupsByIndex.get(c);
                        List<Pin> pins = new ArrayList<>(getHostActivity().getApp().database.pins.getByPinGroup(actualGroup).values());
                        List<ImportBuffer> importBufferItems = new ArrayList<>(getHostActivity()
                                .getApp()
                                .database.waitingPins.getByPinGroup(actualGroup)
                                .values());
                        // Each collection is reassigned to the target ordinal and written in one
                        // batch. An empty collection is skipped.
                        if (!importBufferItems.isEmpty()) {
                            for (ImportBuffer b : importBufferItems) {
                                b.pinGroup = targetGroup.ordinal;
                            }
                            getHostActivity().getApp().database.waitingPins.updateAll(importBufferItems);
                        }
                        if (!pins.isEmpty()) {
                            for (Pin p : pins) {
                                p.pinGroup = targetGroup.ordinal;
                            }
                            getHostActivity().getApp().database.pins.updateAll(pins);
                        }
                        // After the move both lists of this group are empty, so the reload hides
                        // both sections.
                        resumeContent();
                        dialog.dismiss();;
                    }
                });

                dialogBuilder.show();
            }
        });

        deleteGroupAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Final so the confirm listener can use it. It is read when the dialog opens, not
                // when the user confirms.
                final PinGroup actualGroup = getHostActivity().getApp().database.pinGroups.getByOrdinal(groupId);
                dialogBuilder = new android.app.AlertDialog.Builder(getHostActivity());
                // The wording differs because the default group is only emptied, while any other
                // group is removed entirely.
                if (!PinGroupChecker.matchesDefaultPinGroup(groupId, getHostActivity())) {
                    dialogBuilder.setTitle(getHostActivity()
                            .getApp()
                            .getString(R.string.delete_group,
                                    actualGroup.name));
                    dialogBuilder.setMessage(getHostActivity()
                            .getApp()
                            .getString(R.string.delete_group_message, actualGroup.name));
                } else {
                    dialogBuilder.setTitle(getHostActivity().getApp().getString(R.string.delete_pins_from_group,
                            actualGroup.name));
                    dialogBuilder.setMessage(getHostActivity()
                            .getApp()
                            .getString(R.string.delete_pins_from_group_message, actualGroup.name));

                }

                // A null listener means cancel just closes the dialog and changes nothing.
                dialogBuilder.setNegativeButton(R.string.abbrechen, null);
                dialogBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Both lists are read before anything is deleted, so the loops
                                // below work on a fixed snapshot.
                                List<Pin> pins = new ArrayList<>(getHostActivity().getApp().database.pins.getByPinGroup(actualGroup).values());
                                List<ImportBuffer> importBufferItems = new ArrayList<>(getHostActivity().getApp().database.waitingPins.getByPinGroup(actualGroup).values());
                                // Waiting entries are deleted outright, with no title cleanup.
                                if (!importBufferItems.isEmpty()) {
                                    getHostActivity().getApp().database.waitingPins.deleteAll(importBufferItems);
                                }
                                if (!pins.isEmpty()) {
                                    for (Pin p : pins) {
                                        // A pin's title is removed when this pin is its last one
                                        // and the title is not PinManager.baseOrdinal. The count
                                        // is taken before the pin itself is deleted, so 1 means
                                        // only this pin remains. For example, with a title shared
                                        // by two pins of the group, the first pass counts 2 and
                                        // keeps the title, and the second counts 1 and deletes it.
                                        PinTitle pt = getHostActivity().getApp().database.pinTitles.getByOrdinal(p.pinTitle);
                                        if (getHostActivity().getApp().database.pins.getByTitle(pt).keySet().size()<= 1 && !pt.ordinal.equals(PinManager.baseOrdinal)) {
                                            getHostActivity().getApp().database.pinTitles.delete(pt);
                                        }
                                        getHostActivity().getApp().database.pins.delete(p);
                                    }
                                }
                                // Only a non-default group is removed, and the drawer goes back to
                                // the group list, which drops its entry when it resumes. The
                                // default group stays and just reloads its now empty lists.
                                if (!PinGroupChecker.matchesDefaultPinGroup(groupId, getHostActivity())) {
                                    getHostActivity().getApp().database.pinGroups.delete(actualGroup);
                                    getHostActivity().navigator.navigateBack();
                                } else {
                                    resumeContent();
                                }
                                // Posted on both branches, after deletion or reload, to link the
                                // card view screen.
                                ScreenLink nextScreen = new ScreenLink(getHostActivity(), CardViewController.class);
                                NavigationHelper.getBus(getHostActivity().getApplication()).post(nextScreen);
                            }
                        });
                dialogBuilder.show();
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        // Saves whatever is in the fields, even if Done was never pressed. The null check covers a
        // group that is no longer found, as after a deletion followed by navigating back.
        PinGroup group = getHostActivity().getApp().database.pinGroups.getByOrdinal(groupId);
        if (group != null) {
            group.name = groupNameEdit.getText().toString();
            group.description = descriptionEdit.getText().toString();
            getHostActivity().getApp().database.pinGroups.update(group);
        }
        // The keyboard is closed before super.onPause while the fields still hold their window
        // tokens.
        hideKeyboard();
        super.onPause();
    }
}
