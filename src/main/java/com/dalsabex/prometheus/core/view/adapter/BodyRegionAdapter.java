package com.dalsabex.prometheus.core.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.BodyRegion;
import com.dalsabex.prometheus.core.ui.ConstantLookup;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows body regions sorted by ordinal, each with an icon, its title and the number of cards in
 * that region.
 */
public class BodyRegionAdapter extends StandardListAdapter {

    /**
     * Creates a new instance of this class.
     *
     * @param context The application context
     * @param bodyRegions The body regions to display
     */
    public BodyRegionAdapter(PrometheusApp context, Collection<BodyRegion> bodyRegions) {
        super();
        this.context = context;

        // Ensure that our regions are always available in a list
        if (bodyRegions instanceof ArrayList) {
            // An ArrayList passed in is used directly, so the sort below reorders the caller's own
            // list. Any other collection is copied first.
            items = (ArrayList) bodyRegions;
        } else {
            items = new ArrayList<Object>(bodyRegions);
        }

        // Ensure that we always have the same ordering for our regions
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                BodyRegion left = (BodyRegion) lhs;
                BodyRegion right = (BodyRegion) rhs;
                return left.ordinal.compareTo(right.ordinal);
            }
        });
    }

    /**
     * Returns the item id based on the specified position.
     *
     * @param position Absolute position in the list of entries that should be displayed,
     *                 will always start from zero.
     * @return The ordinal of the region at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The id is the region ordinal, so it stays the same whatever the row's position.
        return ((BodyRegion) items.get(position)).ordinal.intValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        BodyRegion region = (BodyRegion) items.get(position);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView label = (TextView) view.findViewById(R.id.label);
        TextView value = (TextView) view.findViewById(R.id.value);

        // The icon is looked up by name built from the ordinal. Example: ordinal 3 looks up
        // "body_region_3".
        icon.setImageResource(ConstantLookup.lookupIntConstant("body_region_" + region.ordinal));
        label.setText(region.title);
        // The count is queried again on every bind, so it follows changes in the card store.
        value.setText(String.valueOf(context.database.cards.findByBodyRegion(region).size()));

        // Store the id of the region in the view tag
        view.setTag(region.ordinal);

        return view;
    }
}
