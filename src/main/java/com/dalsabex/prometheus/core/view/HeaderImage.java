/*
 * Shows the header drawable as its background and sizes itself to the full offered width, with the
 * height chosen to keep the drawable's aspect ratio.
 */
package com.dalsabex.prometheus.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import de.thieme.prometheus.LernKarten.R;

public class HeaderImage extends View {

    private final Drawable headerDrawable;

    public HeaderImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = context.getResources();
        headerDrawable = res.getDrawable(R.drawable.header, null);
        setBackground(headerDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplies before dividing to keep integer precision: width 1080 with a 540x120 drawable
        // gives 1080*120/540 = 240. The height spec is ignored.
        int height = width * headerDrawable.getIntrinsicHeight() / headerDrawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
