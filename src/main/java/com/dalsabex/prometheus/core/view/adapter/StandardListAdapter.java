/*
 * Base for list adapters backed by the items field: it answers count and item from items and
 * inflates layoutResId for new rows, reusing convertView when one is given. Subclasses set
 * context, items and optionally layoutResId in their constructors, then call super.getView and
 * fill in the returned row.
 */
package com.dalsabex.prometheus.core.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalsabex.prometheus.core.PrometheusApp;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;

public abstract class StandardListAdapter extends BaseAdapter {

    protected PrometheusApp context;
    /**
     * Must be assigned before the list is shown, because getCount and getItem read it directly.
     */
    protected ArrayList<? extends Object> items;
    /**
     * Resource ID of the layout for the list's elements, by default the standard list item layout.
     */
    protected int layoutResId = R.layout.view_standard_list_item;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView;

        if (convertView == null) {
            resultView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            
            // The middle background is applied only when a row is first inflated; recycled rows
            // keep the background they already have.
            resultView.findViewById(R.id.standard_list_item).setBackgroundResource(R.drawable.list_item_background_middle);
        } else {
            resultView = convertView;
        }

        return resultView;
    }

}
