/*
 * Shows purchasable items as list rows, each with a headline, two description lines and a button
 * label. The button area switches between price text, a holding icon and a progress bar according
 * to the item's status. getView inflates a fresh row and passes it to bindItem, which fills in the
 * text and then calls bindButton; bindButton is public and takes an item and a row directly. The
 * adapter works on its own copy of the item list, and each row's tag is either the status itself
 * or the item's sku.
 */
package com.dalsabex.prometheus.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsabex.prometheus.core.model.InAppPurchaseItem;
import com.dalsabex.prometheus.core.model.InAppPurchaseStatus;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseAdapter extends BaseAdapter {
	
	private List<InAppPurchaseItem> items;
	private final Context context;
	
	public InAppPurchaseAdapter(Context context, List<InAppPurchaseItem> items) {
		this.context = context;
		// The list is copied, so later changes to the caller's list don't change what the adapter
		// shows.
		this.items = new ArrayList<InAppPurchaseItem>(items);
	}
	
	/**
	 * Replaces the items with a copy of the new list. Observers are not notified here, so a redraw
	 * needs a separate notifyDataSetChanged call.
	 */
	public void setItems(List<InAppPurchaseItem> items) {
		this.items = new ArrayList<InAppPurchaseItem>(items);
	}

	private void bindItem(int position, View root) {
	
		TextView headline = (TextView) root.findViewById(R.id.in_app_purchase_item_headline);
		TextView descriptionA = (TextView) root.findViewById(R.id.in_app_purchase_item_description_a);
		TextView descriptionB = (TextView) root.findViewById(R.id.in_app_purchase_item_description_b);
		TextView buttonDescription = (TextView) root.findViewById(R.id.in_app_purchase_item_button_description);
		
		InAppPurchaseItem item = items.get(position);
		
		// A null field hides its view instead of leaving it empty; because rows are freshly
		// inflated, a hidden view never has to be made visible again.
		if(item.headline != null) {
			headline.setText(item.headline);
		} else {
			headline.setVisibility(View.GONE);
		}
		
		if(item.description != null) {
			descriptionA.setText(item.description);
		} else {
			descriptionA.setVisibility(View.GONE);
		}
		
		if(item.additionalDescription != null) {
			descriptionB.setText(item.additionalDescription);
		} else {
			descriptionB.setVisibility(View.GONE);
		}
		
		// A null name leaves the button label as the layout defines it.
		if(item.name != null) {
			buttonDescription.setText(item.name);
		}	
		
		bindButton(item, root);
		
		// setting the tags
		if(item.status.equals(InAppPurchaseStatus.BACKUP) || item.status.equals(InAppPurchaseStatus.UNLOCK_ALL_CARDS_IN_DEBUG_MODE))
			root.setTag(item.status);
		else
			root.setTag(item.sku);
	}

	public void bindButton(InAppPurchaseItem item, View root) {
		
		TextView offer = (TextView) root.findViewById(R.id.in_app_purchase_item_button_status_offer);
		ImageView holding = (ImageView) root.findViewById(R.id.in_app_purchase_item_button_status_holding);
		ProgressBar purchasing = (ProgressBar) root.findViewById(R.id.in_app_purchase_item_button_status_purchasing);
	
		// HOLDING and BACKUP hide the price text, while OFFER fills it with item.prize and shows
		// it. These three cases then reach the line after the switch that hides the progress bar.
		// PURCHASING shows the bar and returns, and any other status returns without touching any
		// view.
		switch(item.status) {
		
			case HOLDING:
				holding.findViewById(R.id.in_app_purchase_item_button_status_holding).setVisibility(View.VISIBLE);
				offer.findViewById(R.id.in_app_purchase_item_button_status_offer).setVisibility(View.GONE);
				break;
				
			case PURCHASING:
				holding.findViewById(R.id.in_app_purchase_item_button_status_holding).setVisibility(View.GONE);
				offer.findViewById(R.id.in_app_purchase_item_button_status_offer).setVisibility(View.GONE);
				purchasing.findViewById(R.id.in_app_purchase_item_button_status_purchasing).setVisibility(View.VISIBLE);
				return;
				
			case OFFER:
				offer.setText(item.prize);
				holding.findViewById(R.id.in_app_purchase_item_button_status_holding).setVisibility(View.GONE);
				offer.findViewById(R.id.in_app_purchase_item_button_status_offer).setVisibility(View.VISIBLE);
				break;
				
			case BACKUP:
				holding.findViewById(R.id.in_app_purchase_item_button_status_holding).setVisibility(View.GONE);
				offer.findViewById(R.id.in_app_purchase_item_button_status_offer).setVisibility(View.GONE);
				break;
				
			default:
				return;
		}
		
		purchasing.findViewById(R.id.in_app_purchase_item_button_status_purchasing).setVisibility(View.GONE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's orderId narrowed to int, so orderId must be set for every item.
		return ((InAppPurchaseItem) getItem(position)).orderId.intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_in_app_purchase_item, parent, false);
		
		bindItem(position, rootView);
		
		return rootView;
	}

}
