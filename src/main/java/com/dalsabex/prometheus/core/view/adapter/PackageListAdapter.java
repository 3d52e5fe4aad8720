/*
 * Lists waiting pins by ordinal, showing each with its card image, its title and a line naming the
 * body region package that contains it. Each row looks up the buffered entry in
 * context.database.waitingPins and then its body region, and starts an ImageLoadTask for the card.
 */
package com.dalsabex.prometheus.core.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.BodyRegion;
import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.screens.arguments.ImageLoadTask;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;

/**
 * Adapter listing entries together with the package that contains them.
 */
public class PackageListAdapter extends StandardListAdapter {

	public PackageListAdapter(PrometheusApp context, ArrayList<Integer> pins) {
		this.context = context;
		this.items = pins;
		layoutResId = R.layout.view_doubleline_standard_list_item;
	}

	@Override
	public long getItemId(int position) {
		// Items are Integer ordinals, so the id is the ordinal itself.
		return ((Integer) items.get(position)).longValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = super.getView(position, convertView, parent);
		
		// The ordinal goes through the long id and back to int to look up the buffer entry. Every
		// item needs a matching buffer entry and body region.
		ImportBuffer buffer = context.database.waitingPins.getByOrdinal(Long.valueOf(getItemId(position)).intValue());
		
		BodyRegion region = context.database.bodyRegions.findByOrdinal(buffer.bodyRegion);
		
		ImageView icon = (ImageView) resultView.findViewById(R.id.icon);
		TextView topLabel = (TextView) resultView.findViewById(R.id.top_label);
		TextView subLabel = (TextView) resultView.findViewById(R.id.sub_label);

		new ImageLoadTask(icon, context).execute(buffer.card);
		topLabel.setText(buffer.title);
		// The package line is fixed German text around the region title.
		subLabel.setText("Im Paket " + region.title + " enthalten");
		
		// The row tag is the buffer's ordinal.
		resultView.setTag(buffer.ordinal);
		
		return resultView;
	}

}
