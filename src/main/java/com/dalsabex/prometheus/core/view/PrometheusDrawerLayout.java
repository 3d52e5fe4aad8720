/*
 * A DrawerLayout that takes over touch gestures only while the hosting MainActivity's navigator is
 * unlocked and the touch lands on a child of the content view found through the parent; otherwise
 * touches pass through to the children.
 */
package com.dalsabex.prometheus.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalsabex.prometheus.core.MainActivity;

import de.thieme.prometheus.LernKarten.R;

public class PrometheusDrawerLayout extends DrawerLayout {

    public PrometheusDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrometheusDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View findChildAt(int x, int y) {
        // Scans the content view's children from last to first, so the topmost drawn child wins;
        // bounds are half-open, so an x equal to child.getRight() misses.
        ViewGroup content = (ViewGroup) ((ViewGroup) getParent()).findViewById(R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            final View child = content.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The context must be a MainActivity, or this cast throws.
        final MainActivity prometheusActivity = (MainActivity)this.getContext();
        if (!prometheusActivity.navigator.isLocked()) {
            //only allow touch what really is under the content
            final int x = (int) e.getX();
            final int y = (int) e.getY();
            final View childAt = findChildAt(x, y);
            return childAt != null && super.onInterceptTouchEvent(e);
        }
        return false;
    }
}
