/*
 * Shows body regions in a two-line list, one row per region. Each row gets an icon chosen by the
 * region's ordinal, the region title on top, and a subtitle built from the number of cards the
 * card repository returns for that region. The constructor fills the items list and layout id that
 * StandardListAdapter uses to build the base row. getView then binds the region's data into that
 * row and tags it with the ordinal, which is also the item id.
 */
package com.dalsabex.prometheus.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.database.CardRepository;
import com.dalsabex.prometheus.core.model.BodyRegion;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.ui.ConstantLookup;
import com.dalsabex.prometheus.core.view.adapter.StandardListAdapter;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class BodyRegionAdapter extends StandardListAdapter {

    public BodyRegionAdapter(PrometheusApp app, Collection<BodyRegion> regions) {
        this.context = app;

        // An ArrayList is kept as the same object, so later changes to the caller's list show up
        // in the adapter; any other collection is copied in its iteration order.
        if (regions instanceof ArrayList) {
            items = (ArrayList<BodyRegion>) regions;
        } else {
            items = new ArrayList<>(regions);
        }

        this.layoutResId = R.layout.view_doubleline_standard_list_item;
    }

    @Override
    public long getItemId(int position) {
        // The region ordinal, not the position, is the id, so a region keeps its id if the list is
        // reordered.
        return ((BodyRegion) items.get(position)).ordinal;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // For a region with ordinal 3 the icon below is looked up under the key body_region_3.
        BodyRegion bodyRegion = (BodyRegion) this.items.get(position);

        // The icon resource is looked up by the region's ordinal
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(ConstantLookup.lookupIntConstant("body_region_" + bodyRegion.ordinal));

        TextView boldText = view.findViewById(R.id.top_label);
        TextView smallText = view.findViewById(R.id.sub_label);

        boldText.setText(bodyRegion.title);

        CardRepository cardRepository = this.context.database.cards;
        Map<Integer, Card> cards = cardRepository.findByBodyRegion(bodyRegion);
        // The subtitle is the number of cards found for this region. The lookup runs again on
        // every getView call.
        smallText.setText(this.context.getString(R.string.upgrade_imported_package_detail, String.valueOf(cards.size())));
        // The tag lets a row be mapped back to its region by ordinal without knowing its position.
        view.setTag(bodyRegion.ordinal);
        return view;
    }
}
