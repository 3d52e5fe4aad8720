/*
 * Feeds a list of pin groups into a list view. Each row shows the group's name, a text with its
 * pin count, and either an accept or a decline icon depending on whether the group is selected.
 * The adapter keeps a reference to the caller's list rather than a copy, so getCount and getItem
 * always read its current contents. Item ids are simply positions.
 */
package com.dalsabex.prometheus.core.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.PinGroupItem;

import de.thieme.prometheus.LernKarten.R;

import java.util.List;

public class CustomPinGroupAdapter extends BaseAdapter {

	private final PrometheusApp context;
	private final List<PinGroupItem> groups;

	public CustomPinGroupAdapter(PrometheusApp context, List<PinGroupItem> groups) {
		this.context = context;
		this.groups = groups;
	}
	
	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rv;

		// A new row is inflated on every call and convertView is never reused, so no visibility or
		// tag state carries over between rows.
		rv = LayoutInflater.from(context).inflate(R.layout.view_import_custom_pin_group_list_item, parent, false);

		TextView nameText = (TextView) rv.findViewById(R.id.customPinViewGroupItemGroupname);
		TextView descriptionText = (TextView) rv.findViewById(R.id.customPinViewGroupItemDescription);
		ImageView acceptImage = (ImageView) rv.findViewById(R.id.customPinViewGroupItemAccept);
		ImageView declineImage = (ImageView) rv.findViewById(R.id.customPinViewGroupItemDecline);

		PinGroupItem group = (PinGroupItem) getItem(position);
		
		// Rows whose group or group name is null stay as inflated, with no text, icon state or tag
		// set.
		if(group != null && group.getGroup() != null && group.getGroup().name != null) {
			nameText.setText(group.getGroup().name);
			
			int numberOfPins = group.getPins().size();
			// Counts above one pick the plural string, while zero and one both use the singular
			// one; for example, 3 pins gives the multi text with 3 and 1 pin gives the single text
			// with 1.
			descriptionText.setText(numberOfPins > 1 ? context.getString(R.string.import_group_view_group_description_multi, numberOfPins) : context.getString(R.string.import_group_view_group_description_single, numberOfPins));

			if(group.isSelected()) {
				acceptImage.setVisibility(View.VISIBLE);
				declineImage.setVisibility(View.GONE);
			} else {
				acceptImage.setVisibility(View.GONE);
				declineImage.setVisibility(View.VISIBLE);
			}
			
			// The group's ordinal is stored as the row tag, to be read back from the view.
			rv.setTag(group.getGroup().ordinal);
		}		
	
		return rv;
	}

}
