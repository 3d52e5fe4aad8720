/*
 * A vertical LinearLayout that shows all adapter items at once, without view recycling: populate
 * rebuilds the children from the stored adapter, and setOnItemClickListener wires up the children
 * that exist at that time.
 */
package com.dalsabex.prometheus.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class ItemListView extends LinearLayout {

    private ListAdapter adapter=null;

    public ItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Does nothing until an adapter is set; otherwise it clears the old children and asks the
     * adapter for a fresh view for each position, passing no convertView or parent.
     */
    public void populate() {
        if (adapter==null)
            return;

        removeAllViews();
        for(int i=0;i<adapter.getCount();i++) {
            addView( adapter.getView(i, null, null));
        }
    }

    @Override
    public void addView(View child) {
        // Appends at the end by passing the current child count as the index.
        super.addView(child, super.getChildCount());
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, super.getChildCount(), params);
    }

    @Override
    public View getChildAt(int index) {
        return super.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return super.getChildCount();
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Only affects children that already exist, so call it after populate; a later populate
     * creates new views without the listener.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        for (int i=0;i<getChildCount();i++) {
            View child = getChildAt(i);
            child.setClickable(true);
            child.setOnClickListener(listener);
        }
    }

}
