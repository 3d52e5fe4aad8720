/*
 * Shows the user's default pin group on top, a list of the other custom groups, and actions to
 * create a group or share all groups. The list of group ordinals is read in onCreate, trimmed by
 * resumeContent on every onResume, drawn by refreshDefaultGroup, and written back in
 * onSaveInstanceState. Clicking the default group, a list row or the create action posts a
 * ScreenRequest for PinGroupScreen on the navigation bus, carrying a group ordinal and a title.
 * refreshDefaultGroup relies on the views resolved in onCreateView, so it only runs after the view
 * exists.
 */
package com.dalsabex.prometheus.core.controller;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.screens.arguments.PinGroupChecker;
import com.dalsabex.prometheus.core.importexport.PinGroupSharer;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.serialization.GroupSerializer;
import com.dalsabex.prometheus.core.ui.ListViewUtils;
import com.dalsabex.prometheus.core.ui.IdGenerator;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.view.adapter.PinGroupListAdapter;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class control all custom pin group operations and its related views.
 */
public class CustomPinGroupManagementController extends BaseFragment {
    /**
     * Its tag holds the default group's ordinal, set in refreshDefaultGroup and read back as an
     * Integer by its click listener.
     */
    private RelativeLayout defaultGroupView;
    private TextView defaultGroupNameView;
    private TextView defaultGroupDescriptionView;
    private RelativeLayout allGroupsView;
    private ListView allGroupsList;
    /**
     * The selected group views adapter.
     */
    private PinGroupListAdapter allGroupsAdapter;
    private LinearLayout createGroupView;
    private LinearLayout exportAllView;
    /**
     * The persisted custom pin group ids.
     */
    private ArrayList<Integer> customPinGroups;

    @Override
    public void updateTitle() {

        // The entry starts with the app name, and its label is then replaced by the custom pin
        // group link text before it is posted.
        MenuEntry menuEntry = new MenuEntry(getHostActivity(), getHostActivity().getApp().getString(R.string.app_name));
        menuEntry.setLabel(getHostActivity().getApp().getString(R.string.custom_pin_group_link));
        NavigationHelper.getBus(getHostActivity().getApplication()).post(menuEntry);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the trimmed list, including groups created on this screen, so that onCreate
        // can hand the saved bundle to BundleReader.getCustomPinGroups after the fragment is
        // recreated.
        outState.putIntegerArrayList(BundleKey.CUSTOM_PIN_GROUPS.getKey(), customPinGroups);
    }

    @Override
    public void pauseContent() {
    }


    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        // The group list is pruned and the default group view is filled on every show.
        resumeContent();
        // This must run after resumeContent so the adapter is built from the trimmed list and not
        // from ids that were already dropped.
        refreshDefaultGroup();
    }

    @Override
    public void resumeContent() {
        // Drop default groups and groups which are no longer stored in the model
        List<Integer> unmatchedGroups = new ArrayList<>();
        // The keys are group ordinals, the same kind of id that the create action adds to
        // customPinGroups. For example, with customPinGroups [3, 5, 7], where 5 is the default
        // group and 7 is no longer stored, the list ends up as [3].
        Collection<Integer> existingPinGroups = getHostActivity().getApp().database.pinGroups.getAll().keySet();

        for (Integer groupId : customPinGroups) {
            if (PinGroupChecker.matchesDefaultPinGroup(groupId, getHostActivity()) || !existingPinGroups.contains(groupId)) {
                // Matches are gathered in a separate list because removing from customPinGroups
                // inside this for-each loop would throw ConcurrentModificationException.
                unmatchedGroups.add(groupId);
            }
        }

        // removeAll drops every occurrence, so a duplicated id that matches is removed completely.
        customPinGroups.removeAll(unmatchedGroups);
    }

    public void refreshDefaultGroup() {
        PinGroup defaultGroup;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getHostActivity());
        // When no default has been chosen in preferences, the uuid of the first stored group is
        // used instead.
        String defaultGroupUuid = prefs.getString(getHostActivity().getApp().getString(R.string.einstellungen_key_default_custom_pin_group),
                getHostActivity().getApp().database.pinGroups.getFirst().uuid);
        defaultGroup = getHostActivity().getApp().database.pinGroups.getByUuid(defaultGroupUuid);

        defaultGroupNameView.setText(defaultGroup.name);
        defaultGroupDescriptionView.setText(defaultGroup.description);
        // The tag is the ordinal, not the uuid, because PinGroupScreen receives ordinals under
        // CURRENT_CUSTOM_PIN_GROUP.
        defaultGroupView.setTag(defaultGroup.ordinal);

        // Set all other custom pin groups
        if (customPinGroups.isEmpty()) {
            // An empty list hides the whole section rather than showing an empty ListView.
            allGroupsView.setVisibility(View.GONE);
        } else {
            allGroupsView.setVisibility(View.VISIBLE);
            allGroupsAdapter = new PinGroupListAdapter(getHostActivity().getApp(), customPinGroups);
            allGroupsList.setAdapter(allGroupsAdapter);
            // This sizes the list from its rows, so it has to come after setAdapter.
            ListViewUtils.setListViewHeightBasedOnChildren(allGroupsList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is read here, before any view exists, and resumeContent and refreshDefaultGroup
        // then use it without a null check.
        customPinGroups = BundleReader.getCustomPinGroups(savedInstanceState, this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState) {
        // Inflate the root view
        rootView = inflater.inflate(R.layout.lka_custom_pin_group_managment_controller, rootContainer, false);

        // Resolve all views
        defaultGroupView = (RelativeLayout) rootView.findViewById(R.id.customPinGroupManagementDefaultGroupView);
        defaultGroupNameView = (TextView) rootView.findViewById(R.id.customPinGroupManagementDefaultGroupName);
        defaultGroupDescriptionView = (TextView) rootView.findViewById(R.id.customPinGroupManagementDefaultGroupDescription);
        allGroupsView = (RelativeLayout) rootView.findViewById(R.id.customPinGroupManagementAllGroupsView);
        allGroupsList = (ListView) rootView.findViewById(R.id.customPinGroupManagementAllGroups);
        createGroupView = (LinearLayout) rootView.findViewById(R.id.customPinGroupManagementCreateGroup);
        exportAllView = (LinearLayout) rootView.findViewById(R.id.customPinGroupManagementExportAll);

        defaultGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The title sent is whatever the name view currently shows, which is the name set
                // by refreshDefaultGroup.
                args.putInt(BundleKey.CURRENT_CUSTOM_PIN_GROUP.getKey(), (Integer) v.getTag());
                args.putString(BundleKey.CONTROLLER_TITLE.getKey(), ((TextView) v.findViewById(R.id.customPinGroupManagementDefaultGroupName)).getText().toString());
                ScreenRequest request = new ScreenRequest(getHostActivity(), PinGroupScreen.class, Placement.NAVIGATION, args);
                NavigationHelper.getBus(getHostActivity().getApplication()).post(request);
            }
        });

        allGroupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                // The adapter's row id is narrowed to int and sent in the same argument slot that
                // the default group's ordinal uses.
                args.putInt(BundleKey.CURRENT_CUSTOM_PIN_GROUP.getKey(), ((Long) id).intValue());
                args.putString(BundleKey.CONTROLLER_TITLE.getKey(), ((TextView) view.findViewById(R.id.top_label)).getText().toString());
                ScreenRequest request = new ScreenRequest(getHostActivity(), PinGroupScreen.class, Placement.NAVIGATION, args);
                NavigationHelper.getBus(getHostActivity().getApplication()).post(request);
            }
        });

        exportAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinGroupSharer sharer = new PinGroupSharer();
                // The export covers every stored group, including default groups and groups that
                // are not in customPinGroups.
                ArrayList<Integer> groupOrdinals = new ArrayList<>(getHostActivity().getApp().database.pinGroups.getAll().keySet());
                sharer.sharePinGroups(getHostActivity(), groupOrdinals);
            }
        });

        createGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinGroup pinGroup = new PinGroup();
                pinGroup.uuid = IdGenerator.generateUuid();
                pinGroup.version = GroupSerializer.protoVersion;
                // The ordinal is taken before add and is used both as the list entry and as the
                // screen argument.
                pinGroup.ordinal = getHostActivity().getApp().database.pinGroups.nextOrdinal();
                pinGroup.name = getHostActivity().getApp().getString(R.string.custom_pins_gruppe_default);
                pinGroup.description = getHostActivity().getApp().getString(R.string.custom_pins_gruppe_default_description);

                getHostActivity().getApp().database.pinGroups.add(pinGroup);
                // The new group is added right away, so it is saved with the instance state and
                // shown when the user returns, unless PinGroupChecker treats it as a default
                // group.
                customPinGroups.add(pinGroup.ordinal);

                // Open the new group for editing
                Bundle args = new Bundle();
                args.putInt(BundleKey.CURRENT_CUSTOM_PIN_GROUP.getKey(), pinGroup.ordinal);
                args.putString(BundleKey.CONTROLLER_TITLE.getKey(), pinGroup.name);
                ScreenRequest request = new ScreenRequest(getHostActivity(), PinGroupScreen.class, Placement.NAVIGATION, args);
                NavigationHelper.getBus(getHostActivity().getApplication()).post(request);
            }
        });

        return rootView;
    }
}
