/*
 * Lists a fixed set of three card categories on top of the shared standard list adapter. Each row
 * gets its icon and label from the category entry, plus a card count for some categories. The
 * row's tag holds the category's filter type.
 */
package com.dalsabex.prometheus.core.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.CardActionItem;
import com.dalsabex.prometheus.core.model.CardFilterType;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;

public class CardCategoryAdapter extends StandardListAdapter {

    /**
     * Filled once in the constructor, so positions 0 to 2 are all, index and bookmarked, in that
     * order.
     */
    private final ArrayList<CardActionItem> entries = new ArrayList<CardActionItem>();

    public CardCategoryAdapter(PrometheusApp context) {
        super();
        this.context = context;
        // Add the different categories that are supported at the moment and can be displayed
        this.entries.add(new CardActionItem(R.drawable.alle_karten, R.string.alle_lernkarten, CardFilterType.ALL));
        this.entries.add(new CardActionItem(R.drawable.index, R.string.index, CardFilterType.INDEX));
        this.entries.add(new CardActionItem(R.drawable.auswahl, R.string.meine_kartenauswahl, CardFilterType.BOOKMARKED));
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Since the entries never change, the position itself serves as a stable id.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter supplies the row view that holds the icon, label and value ids.
        View view = super.getView(position, convertView, parent);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView label = (TextView) view.findViewById(R.id.label);
        TextView value = (TextView) view.findViewById(R.id.value);

        CardActionItem item = this.entries.get(position);

        icon.setImageResource(item.iconId);
        label.setText(context.getString(item.textId));
        // Only the all and bookmarked categories show a card count
        switch (item.type) {
            case ALL:
                value.setText(String.valueOf(context.database.cards.loadAll().size()));
                break;
            case BOOKMARKED:
                // Both counts are read from the database each time a row is bound.
                value.setText(String.valueOf(context.database.cards.loadAllAsList().size()));
                break;
            case INDEX:
            default:
                // The index row hides the value field entirely, so the label takes its space.
                value.setVisibility(View.GONE);
                break;
        }

        // The filter type is stored in the tag, so the category can be read back from the clicked
        // row.
        view.setTag(item.type);

        return view;
    }
}
