/*
 * Sizes a ListView so that all its rows show without scrolling. It measures only the first row and
 * assumes every row has that height.
 */
package com.dalsabex.prometheus.core.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {
	
	public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) {
            return;
        }
        int desiredWidth = 0;
        int totalHeight = 0;

        if(listAdapter.getCount() > 0) {
            View view = listAdapter.getView(0, null, listView);
            // Both measure arguments equal 0, which is MeasureSpec.UNSPECIFIED, so the row reports
            // its natural height.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight(); //Do not add dividers
        }

        // Example: 4 rows measuring 50 px each with 2 px dividers gives 200 + 2 × 3 = 206. An
        // empty adapter gives 0 and no divider.
        int desiredHeight = totalHeight * listAdapter.getCount();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = desiredHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
