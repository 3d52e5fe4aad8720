/*
 * Shows a muscle's details as two-line rows on the muscle info row layout, pairing each given
 * string with a fixed label taken by position from labelResIds.
 */
package com.dalsabex.prometheus.core.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;

public class MuscleInfoAdapter extends StandardListAdapter {

	/**
	 * Labels are chosen by position, so the given list must follow this order and can hold at most
	 * four strings for the array lookup to succeed.
	 */
	private static final int[] labelResIds = { R.string.ursprung, R.string.ansatz, R.string.funktion, R.string.innervation };

	public MuscleInfoAdapter(PrometheusApp context, ArrayList<String> muscles) {
		this.context = context;
		this.items = muscles;
		layoutResId = R.layout.view_muscle_info_item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = super.getView(position, convertView, parent);
		String itemText = (String) items.get(position);

		TextView topLabel = (TextView) resultView.findViewById(R.id.top_label);
		TextView subLabel = (TextView) resultView.findViewById(R.id.sub_label);

		topLabel.setText(context.getString(labelResIds[position]));
		subLabel.setText(itemText);

		return resultView;
	}
}
