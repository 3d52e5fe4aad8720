package com.dalsabex.prometheus.core.screens.arguments;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch listener that reports whether a touch hit the right compound drawable of a text view.
 */
public abstract class DrawableTouchListener implements View.OnTouchListener{

	private Drawable rightDrawable;

	public DrawableTouchListener(TextView tview){
		Drawable[] drawables = tview.getCompoundDrawables();
		//DrawableLeft, DrawableTop, DrawableRight, DrawableBottom
		if(drawables != null && drawables.length == 4)
			rightDrawable = drawables[2];
	}
	
	/**
	 * 
	 * @return <code>True</code> if one wants to consume the event.
	 */
	public abstract boolean onDrawableTouch(final MotionEvent event, boolean onDrawable);
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN is tested. Every other action returns false without calling
		// onDrawableTouch.
		if(event.getAction() == MotionEvent.ACTION_DOWN 
			&& rightDrawable != null){
			Rect bounds = rightDrawable.getBounds();
			// Hit box is the drawable strip with 10 px slack. For example, width 300, drawable 40
			// and right padding 8 accept x from 250 to 302.
			if(
				(int) event.getX() >= (v.getWidth() - bounds.width() - 10) && 
				(int) event.getX() <= (v.getWidth() - v.getPaddingRight() + 10) && 
				(int) event.getY() >= v.getPaddingTop() - 10  && 
				(int) event.getY() <= (v.getHeight()-v.getPaddingBottom()+10)
			){
				return onDrawableTouch(event, true);
			} else {
				return onDrawableTouch(event, false);
			}

		}

		// false leaves the event unconsumed for the view's own handling.
		return false;
	}
}
