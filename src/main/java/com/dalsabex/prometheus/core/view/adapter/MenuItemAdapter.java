package com.dalsabex.prometheus.core.view.adapter;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;

/**
 * A list adapter for representing a {@link Menu} with dynamic contents as simple list.
 * <p>The created list omits the first entry of the underlying {@link Menu}.
 */
public class MenuItemAdapter extends StandardListAdapter {

	/**
	 * A snapshot taken in the constructor; later changes to the menu are not seen.
	 */
	private final ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

	
	/**
	 * A null menu, or one with a single item, yields an empty list.
	 */
	public MenuItemAdapter(PrometheusApp context, Menu menu) {
		this.context = context;

		if (menu != null) {
			// omit first entry
			for (int i = 1; i < menu.size(); i++) {
				menuItems.add(menu.getItem(i));
			}
		}
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This uses the base class's default layout, since layoutResId is not changed.
		View result = super.getView(position, convertView, parent);

		ImageView icon = (ImageView) result.findViewById(R.id.icon);
		TextView label = (TextView) result.findViewById(R.id.label);
		TextView value = (TextView) result.findViewById(R.id.value);

		MenuItem menuItem = menuItems.get(position);

		label.setText(menuItem.getTitle());

		// The tag holds the MenuItem itself, so a click can be mapped back to it.
		result.setTag(menuItem);
		return result;
	}

}
