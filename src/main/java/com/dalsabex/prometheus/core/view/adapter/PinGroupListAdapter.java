/*
 * Lists pin groups by ordinal on the two-line row layout. Each row looks its group up in
 * context.database.pinGroups and shows the group's name and description. The icon is hidden, and
 * both labels' left padding is set to the list padding dimension.
 */
package com.dalsabex.prometheus.core.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.PinGroup;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;

public class PinGroupListAdapter extends StandardListAdapter {

	public PinGroupListAdapter(PrometheusApp context, ArrayList<Integer> list) {
		this.context = context;
		this.items = list;
		layoutResId = R.layout.view_doubleline_standard_list_item;
	}

	@Override
	public long getItemId(int position) {
		return ((Integer) items.get(position)).longValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = super.getView(position, convertView, parent);
		// An ordinal with no group leaves the labels and tag unset, but the icon and padding
		// changes below still apply.
		PinGroup item = context.database.pinGroups.getByOrdinal((Integer) items.get(position));

		ImageView icon = (ImageView) resultView.findViewById(R.id.icon);
		TextView mainLabel = (TextView) resultView.findViewById(R.id.top_label);
		TextView subLabel = (TextView) resultView.findViewById(R.id.sub_label);

		// The icon is hidden on every call, including for recycled rows.
		icon.setVisibility(ImageView.GONE);

		if (item != null) {
			mainLabel.setText(item.name);
			subLabel.setText(item.description);

			resultView.setTag(item.ordinal);
		}
		
		// Resolves the dimension to whole pixels for the current display density.
		int padding = context.getResources().getDimensionPixelSize(R.dimen.item_list_padding);
		
		mainLabel.setPadding(padding, mainLabel.getPaddingTop(), mainLabel.getPaddingRight(), mainLabel.getPaddingBottom());
		// The sub label's top, right and bottom padding are copied from the main label instead of
		// being kept from its own values.
		subLabel.setPadding(padding, mainLabel.getPaddingTop(), mainLabel.getPaddingRight(), mainLabel.getPaddingBottom());

		return resultView;
	}

}
