/*
 * Shows the groups of an imported pin tree, lets the user select each group and accept or decline
 * the default group, and then runs the import. Every click writes the choice into the shared
 * importFile tree and then calls resumeContent. resumeContent redraws the icons, the hint, the
 * default switch and the import button from that tree alone, so the views keep no state of their
 * own. onCreate must load the tree before onCreateView builds the adapter from its items, and
 * onResume attaches the adapter before resumeContent notifies it. When the import finishes, its
 * totals go in a bundle to CustomPinReportController.
 */
package com.dalsabex.prometheus.core.controller;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.importexport.DataImporter;
import com.dalsabex.prometheus.core.model.PinGroupItem;
import com.dalsabex.prometheus.core.model.PinGroupTree;
import com.dalsabex.prometheus.core.model.ScoreTotals;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.ui.ListViewUtils;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.view.adapter.CustomPinGroupAdapter;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lets the user pick which groups of an imported pin file to take over, and whether the default
 * group is accepted. It then runs the import and opens CustomPinReportController with the totals.
 */
public class CustomPinImportController extends BaseFragment {

    private RelativeLayout defaultSwitch;
    private ListView groupList;

    /**
     * Visible only while at least one selected group is hidden.
     */
    private TextView hintText;
    /**
     * Its text and its click action change with whether any group is selected.
     */
    private Button importButton;

    /**
     * Shared model for all listeners. The selections and the default group flag live here, and
     * resumeContent reads them back to draw the screen.
     */
    private PinGroupTree importFile;

    private CustomPinGroupAdapter groupAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before onCreateView reads its items. BundleReader is given both the saved state
        // and this fragment as sources.
        importFile = BundleReader.getCustomPinImportFile(savedInstanceState, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lka_import_custom_pin_file_controller, container, false);

        groupList = (ListView)rootView.findViewById(R.id.customPinViewGroups);
        // The adapter is built on the tree's item list. Later selection changes reach the rows
        // through notifyDataSetChanged in resumeContent.
        groupAdapter = new CustomPinGroupAdapter(getHostActivity().getApp(), importFile.getItems());

        defaultSwitch = (RelativeLayout)rootView.findViewById(R.id.customPinViewDefaultSwitch);
        hintText = (TextView)rootView.findViewById(R.id.customPinViewHintText);
        importButton = (Button)rootView.findViewById(R.id.customPinViewImportButton);

        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View accept = view.findViewById(R.id.customPinViewGroupItemAccept);
                // A visible accept icon means the group is currently selected, so the click
                // deselects it. A hidden icon selects it.
                boolean isActive = !(accept.getVisibility() == View.VISIBLE);
                // The row's tag must hold an Integer ordinal. The cast or unboxing fails if the
                // tag is null or of another type.
                int ordinal = (Integer)view.getTag();

                importFile.setGroupSelected(ordinal, isActive);
                // Redraws from the tree instead of flipping the icon here, so the hint, the switch
                // and the button also follow the new selection.
                resumeContent();
            }
        });

        defaultSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View accept = v.findViewById(R.id.customPinViewDefaultSwitchAccept);
                // Same toggle as the rows: a visible accept icon means accepted, so the click
                // turns acceptance off.
                boolean isExpanded = !(accept.getVisibility() == View.VISIBLE);
                importFile.setDefaultGroupAccepted(isExpanded);
                resumeContent();
            }
        });

        // Stays null when no item carries the default flag. If several items carry it, the last
        // one in item order wins.
        String defaultGroupName = null;

        for (PinGroupItem item : importFile.getItems()) {
            if (item.getGroup().defaultGroup) {
                defaultGroupName = item.getGroup().name;
            }
        }

        TextView defaultGroupText = (TextView)defaultSwitch.findViewById(R.id.customPinViewDefaultSwitchGroupName);
        defaultGroupText.setText(defaultGroupName);

        // On phones the screen is locked to portrait. Other devices keep their orientation.
        if (getHostActivity().getApp().isPhone()) {
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Strips the host's menu actions from this screen. Removing an id that is absent from the
        // menu does nothing.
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
        MenuEntry entry = new MenuEntry(this.getHostActivity(), getHostActivity().getApp().getString(R.string.app_name));
        entry.setLabel(getHostActivity().getApp().getString(R.string.import_custom_pin));
        NavigationHelper.getBus(getHostActivity().getApplication()).post(entry);
    }

    @Override
    public void pauseContent() {

    }

    @Override
    public void resumeContent() {
        // Exactly one of the accept and decline icons is visible, matching the tree's default
        // flag.
        if (importFile.isDefaultGroupAccepted()) {
            defaultSwitch.findViewById(R.id.customPinViewDefaultSwitchAccept).setVisibility(View.VISIBLE);
            defaultSwitch.findViewById(R.id.customPinViewDefaultSwitchDecline).setVisibility(View.GONE);
        } else {
            defaultSwitch.findViewById(R.id.customPinViewDefaultSwitchAccept).setVisibility(View.GONE);
            defaultSwitch.findViewById(R.id.customPinViewDefaultSwitchDecline).setVisibility(View.VISIBLE);
        }

        boolean defaultGroupSelected = false;

        List<PinGroupItem> notUniqueItems = new ArrayList<>();

        boolean groupSelected = false;

        // One pass collects three facts: whether a selected group is the default group, which
        // selected groups are hidden, and whether anything is selected at all.
        for (PinGroupItem item : importFile.getItems()) {
            if (item.getGroup().defaultGroup && item.isSelected()) {
                defaultGroupSelected = true;
            }

            // Selected hidden items are the ones the hint names as not unique.
            if (item.isHidden() && item.isSelected()) {
                notUniqueItems.add(item);
            }

            if (item.isSelected()) {
                groupSelected = true;
            }
        }

        if (notUniqueItems.isEmpty()) {
            hintText.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.VISIBLE);

            String hint;

            // Several names are joined with ", " and no trailing separator, so items A, B and C
            // give "A, B, C".
            if (notUniqueItems.size() > 1) {
                String groupNames = "";

                Iterator iterator = notUniqueItems.iterator();

                while (iterator.hasNext()) {
                    PinGroupItem item = (PinGroupItem)iterator.next();
                    groupNames += item.getGroup().name;

                    if (iterator.hasNext()) {
                        groupNames += ", ";
                    }
                }

                // The multi variant gets the joined names and the single variant gets the one
                // group's name, each as the format argument.
                hint = getHostActivity().getApp().getString(R.string.import_group_view_not_unique_text_multi, groupNames);
            } else {
                hint = getHostActivity().getApp().getString(R.string.import_group_view_not_unique_text_single, notUniqueItems.get(0).getGroup().name);
            }

            hintText.setText(hint);
        }

        // The default switch appears only while the default group itself is selected.
        if (defaultGroupSelected) {
            defaultSwitch.setVisibility(View.VISIBLE);
        } else {
            defaultSwitch.setVisibility(View.GONE);
        }

        if (groupSelected) {
            importButton.setText(getHostActivity().getApp().getString(R.string.import_verb));

            // A new listener replaces the previous one on each redraw, so the button acts on the
            // selection state of the latest redraw.
            importButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // importFile is handed over with its current selections and default flag. On
                    // finish, the totals are stored under the same key that
                    // CustomPinReportController reads in onCreate.
                    DataImporter.importCustomFile(getHostActivity().getApp(), importFile, new DataImporter.ImportCallback() {
                        @Override
                        public void onImportFinished(ScoreTotals totals) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(BundleKey.IMPORT_CUSTOM_PIN_GROUP_REPORT.getKey(), totals);
                            ScreenRequest request = new ScreenRequest(getHostActivity(), CustomPinReportController.class, Placement.CONTENT, bundle);
                            NavigationHelper.getBus(getHostActivity().getApplication()).post(request);
                        }
                    });
                }
            });
        } else {
            // With no group selected, the button becomes a way out: it returns to the cards screen
            // and shows the navigation again without importing.
            importButton.setText(getHostActivity().getApp().getString(R.string.do_not_import));

            importButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationHelper.showCardsFragment(getHostActivity());
                    NavigationHelper.showNavigation(getHostActivity());
                }
            });
        }

        // Lets the rows redraw their accept icons from the items' new selection state.
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the tree, with its selections and default group flag, so a recreated fragment gets the
        // user's choices back.
        outState.putSerializable(BundleKey.CUSTOM_PIN_IMPORT_FILE.getKey(), importFile);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: setupList attaches the adapter that resumeContent then notifies. The
        // navigation stays hidden while this screen is resumed, and the button shows it again.
        setupList();
        resumeContent();
        NavigationHelper.hideNavigation(getHostActivity());
    }

    public void setupList() {
        groupList.setAdapter(groupAdapter);
        // Runs after setAdapter because the height is computed from the rows the adapter supplies.
        ListViewUtils.setListViewHeightBasedOnChildren(groupList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is posted on each start, so returning to this screen restores it.
        updateTitle();
    }

}
