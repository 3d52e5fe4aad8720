/*
 * Lists pins by ordinal. Each row resolves the pin, then its title record and its card from
 * context.database. It shows the pin title above the card title, starts an ImageLoadTask for the
 * card image, and tags the row with the pin's ordinal.
 */
package com.dalsabex.prometheus.core.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.screens.arguments.ImageLoadTask;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;

public class PinListAdapter extends StandardListAdapter {

	public PinListAdapter(PrometheusApp context, ArrayList<Integer> ordinals) {
		this.context = context;
		this.items = ordinals;
		layoutResId = R.layout.view_doubleline_standard_list_item;
	}

	@Override
	public long getItemId(int position) {
		return ((Integer) items.get(position)).longValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = super.getView(position, convertView, parent);
		// Each ordinal must resolve to a pin, and its card must resolve too, because
		// item.pinTitle, item.card and card.ordinal are read directly.
		Pin item = context.database.pins.getByOrdinal((Integer) items.get(position));
		PinTitle itemTitle = context.database.pinTitles.getByOrdinal(item.pinTitle);
		Card card = context.database.cards.findByOrdinal(item.card);
		
		ImageView icon = (ImageView) resultView.findViewById(R.id.icon);
		TextView mainLabel = (TextView) resultView.findViewById(R.id.top_label);
		TextView subLabel = (TextView) resultView.findViewById(R.id.sub_label);
		
		new ImageLoadTask(icon, context).execute(card.ordinal);
		// A missing title leaves the label unchanged, which on a recycled row means the text from
		// its earlier use.
		if (itemTitle != null && itemTitle.title != null) {
			mainLabel.setText(itemTitle.title);
		}
		if (card != null && card.title != null) {
			subLabel.setText(card.title);
		}
		// The tag is set only when the pin has an ordinal.
		if (item != null && item.ordinal != null) {
			resultView.setTag(item.ordinal);
		}
		return resultView;
	}

}
