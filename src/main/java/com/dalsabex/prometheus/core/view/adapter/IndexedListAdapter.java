/*
 * Sorts index items and records where each initial letter first appears, so a fast-scroll list can
 * jump between letters and a letter heading can be shown where a new letter starts. buildIndex,
 * run from the constructor and from updateItems, copies and sorts the entries, maps each
 * uppercased initial to its first position in sectionPositions, and stores the sorted initials in
 * sections. The SectionIndexer methods and getView all read these three fields. Each row shows
 * either a loaded thumbnail or a drawable whose name is built from the item's state flags and two
 * preferences.
 */
package com.dalsabex.prometheus.core.view.adapter;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.CardState;
import com.dalsabex.prometheus.core.model.IndexItem;
import com.dalsabex.prometheus.core.screens.arguments.CaseInsensitiveComparator;
import com.dalsabex.prometheus.core.ui.ImageLoader;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Alphabetically sorted indexed list adapter class.
 * The adapter sorts the given IndexItems and builds the section index from
 * the first characters of their titles.
 */
public class IndexedListAdapter extends BaseAdapter implements SectionIndexer {
    private final PrometheusApp context;
    private List<IndexItem> entries;
    /**
     * Maps each uppercased initial to the position of the first sorted entry that starts with it.
     */
    private Map<String, Integer> sectionPositions;
    /**
     * Holds the keys of sectionPositions, sorted case-insensitively; index i here is section i for
     * the SectionIndexer methods.
     */
    private String[] sections;
    /**
     * Both flags are reread from the default shared preferences in every getView call for an item
     * with a set type.
     */
    private boolean expertPinsEnabled;
    private boolean customPinsEnabled;

    /**
     * Constructor initializing the data structure (sorts the data).
     *
     * @param context
     * @param entries A list of IndexItems.
     */
    public IndexedListAdapter(PrometheusApp context, ArrayList<IndexItem> entries) {
        this.context = context;
        buildIndex(entries);
    }

    /**
     * Calls the build index function with a new list and calls notifyDataSetChanged().
     *
     * @param entries
     */
    public void updateItems(ArrayList<IndexItem> entries) {
        buildIndex(entries);
        notifyDataSetChanged();
    }

    private void buildIndex(ArrayList<IndexItem> entries) {
        // Works on a copy, so sorting does not reorder the caller's list. Every title must be
        // non-empty, because charAt(0) below reads its first character.
        this.entries = new ArrayList<IndexItem>(entries);

        // Sort the item list
        Collections.sort(this.entries);

        // Calculate Section positions
        sectionPositions = new HashMap<String, Integer>();

        // Get amount of items and iterate over them
        for (int i = 0; i < this.entries.size(); i++) {
            // Get the first character of the current title in the list
            String firstChar = String.valueOf(this.entries.get(i).title.charAt(0)).toUpperCase();

            // Only the first position seen for each initial is kept; for example, sorted titles
            // Arm, auge, Bein give A→0 and B→2, since the lowercase a is uppercased to A.
            if (!sectionPositions.containsKey(firstChar)) {
                sectionPositions.put(firstChar, i);
            }
        }

        sections = sectionPositions.keySet().toArray(new String[sectionPositions.keySet().size()]);

        // Sorting puts the sections in alphabetical order regardless of the HashMap's key order.
        Arrays.sort(sections, new CaseInsensitiveComparator());
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's sort value rather than its position.
        return entries.get(position).getSortValue();
    }

    @Override
    public int getPositionForSection(int index) {
        // Indexes at or past the end map to the last section's position; for example, with
        // sections A and B at positions 0 and 2, index 5 returns 2.
        if (index < sections.length) {
            return sectionPositions.get(sections[index]);
        } else if (index >= sections.length) {
            return sectionPositions.get(sections[sections.length - 1]);
        } else if (index < 0) {
            return sectionPositions.get(sections[0]);
        } else {
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // The first character is uppercased like the section keys; when nothing matches, section 0
        // is returned.
        String searchCharacter = String.valueOf(entries.get(position).title.charAt(0)).toUpperCase();

        for (int i = 0; i < sections.length; i++) {
            if (searchCharacter.equals(sections[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item;

        String imageName;

        // A new row is inflated each time, so the headline starts in the layout's default state
        // and is made visible only at section starts.
        item = LayoutInflater.from(context).inflate(R.layout.index_list_item, parent, false);

        TextView indexListItemHeadline = (TextView) item.findViewById(R.id.index_list_item_headline);
        ImageView icon = (ImageView) item.findViewById(R.id.index_item_thumbnail);
        TextView title = (TextView) item.findViewById(R.id.index_item_title);

        IndexItem currentItem = entries.get(position);

        // A row starts a section when its position is one of the stored first positions, and it
        // then shows its initial as written, not uppercased.
        if (sectionPositions.containsValue(position)) {
            indexListItemHeadline.setText(String.valueOf(entries.get(position).title.charAt(0)));
            indexListItemHeadline.setVisibility(TextView.VISIBLE);
        }

        // if the type is unset, a thumbnail bitmap is loaded for this item
        if (currentItem.type == CardState.UNSET) {
            Bitmap thumb = ImageLoader.loadThumbnail(currentItem.ordinal, context);
            icon.setImageBitmap(thumb);
        } else {
            // The drawable name is built from four one-character slots, each a letter when the
            // flag applies and an underscore otherwise; for example, an ordinary muscle item with
            // no expert or custom display gives index_image_rm__.
            imageName = "index_image_";

            if ((currentItem.type.getValue() & CardState.ORDINARY.getValue()) != 0) {
                // is ordinary
                imageName += "r";
            } else {
                // is not ordinary
                imageName += "_";
            }

            if ((currentItem.type.getValue() & CardState.MUSCLE.getValue()) != 0) {
                // is muscle
                imageName += "m";
            } else {
                imageName += "_";
            }

            customPinsEnabled =
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.einstellungen_key_custom_pin), false);

            expertPinsEnabled =
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.einstellungen_key_experten_pin), false);

            // The expert and custom letters also require their preference to be switched on; when
            // it is off, the flag is ignored.
            if (expertPinsEnabled && ((currentItem.type.getValue() & CardState.EXPERT.getValue()) != 0)) {
                // is expert
                imageName += "x";
            } else {
                imageName += "_";
            }

            if (customPinsEnabled && ((currentItem.type.getValue() & CardState.CUSTOM.getValue()) != 0)) {
                // is custom
                imageName += "c";
            } else {
                imageName += "_";
            }

            // getIdentifier returns 0 when no drawable has the built name.
            int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());

            icon.setImageResource(resId);
        }

        title.setText(currentItem.title);

        return item;
    }
}
