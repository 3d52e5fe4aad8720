/*
 * Mutable menu entry bound to the main activity and identified by a fixed string key. Its label
 * and icon id can be changed later through the setters.
 */
package com.dalsabex.prometheus.core.navigation;

import android.view.View;

import com.dalsabex.prometheus.core.MainActivity;

/**
 * An entry starts hidden, with a null label, icon id 0 and no click listener. show() only ever
 * sets it visible.
 */
public class MenuEntry
{
	private String label = null;
	private int iconResId = 0;
	private boolean visible = false;

	private View.OnClickListener clickListener = null;

	private final MainActivity activity;
	/**
	 * Set once in the constructor and never changed, unlike the label, the icon id and visibility.
	 */
	private final String key;

	/**
	 * Only the activity and key are set here, so label, icon id, visibility and listener keep
	 * their defaults until a setter or show is called.
	 */
	public MenuEntry(MainActivity context, String key)
	{
		activity = context;
		this.key = key;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public int getIconResId()
	{
		return iconResId;
	}

	public String getLabel()
	{
		return label;
	}

	public String getKey()
	{
		return key;
	}

	public View.OnClickListener getClickListener()
	{
		return this.clickListener;
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	public void show()
	{
		this.visible = true;
	}

	public void setIconResId(int iconResId)
	{
		this.iconResId = iconResId;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}
}
