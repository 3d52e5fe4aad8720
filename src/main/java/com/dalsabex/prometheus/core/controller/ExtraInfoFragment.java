/*
 * Shows a text taken from its arguments in an inflated layout and posts a titled menu entry, with
 * an optional icon, on the navigation bus. onCreate reads the text, title resource and image
 * resource from saved state or, on first creation, from the fragment's initial arguments, and
 * onSaveInstanceState writes them back under the same keys. onCreateView and later onStart both
 * fill the view and post a fresh menu entry.
 */
package com.dalsabex.prometheus.core.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.ui.FontSize;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import de.thieme.prometheus.LernKarten.R;

public class ExtraInfoFragment extends BaseFragment {
	/**
	 * Writes the same keys that restoreState reads, so restoring gives back the same values. The
	 * image key is left out when null, so getIntArgument yields null again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BundleKey.SIMPLE_TEXT.getKey(), simpleText);
		
		outState.putInt(BundleKey.TITLE_RESOURCE_ID.getKey(), titleResourceId);
		
		if(imageResourceId != null)
			outState.putInt(BundleKey.IMAGE_RESOURCE_ID.getKey(), imageResourceId);
	}

	public String simpleText;
	/**
	 * Null means no icon is set on the menu entry; it stays null when IMAGE_RESOURCE_ID is absent
	 * from the bundle that was read.
	 */
	private Integer imageResourceId;
	private int titleResourceId;
	
	
	public ExtraInfoFragment() {

	}

	
	/**
	 * Assigned in onCreateView; updateViews dereferences it, so updateViews must only run after
	 * the view is inflated.
	 */
	private TextView descriptionView;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     
	     // A null savedInstanceState makes each BundleReader call fall back to getInitialArgs().
	     restoreState(savedInstanceState);
	 }
	
	@Override
	public void restoreState(Bundle arguments) {
		simpleText = BundleReader.getSimpleText(arguments, this);
		// getIntArgument returns null for a missing key, and unboxing null into this int field
		// throws, so TITLE_RESOURCE_ID must be present in whichever bundle is read.
		titleResourceId = BundleReader.getIntArgument(arguments, this, BundleKey.TITLE_RESOURCE_ID);
		imageResourceId = BundleReader.getIntArgument(arguments, this, BundleKey.IMAGE_RESOURCE_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_extra_info_on_card, container, false);
		
		descriptionView = (TextView)rootView.findViewById(R.id.description);
		
		updateViews();
		
		return rootView;
	}

	/**
	 * Runs from onCreateView and again from onStart through resumeContent, so the menu entry is
	 * navigated to on each of those calls.
	 */
	public void updateViews() {
		descriptionView.setText(simpleText);
		updateTitle();
	}

	@Override
	public void pauseContent() {
		
	}

	@Override
	public void updateTitle() {
		PrometheusApp p = getHostActivity().getApp();
		String title = p.getString(titleResourceId);
		MenuEntry menuEntry = new MenuEntry(getHostActivity(), title);
		if(imageResourceId != null) {
			menuEntry.setIconResId(imageResourceId);
		}
		
		if(getHostActivity().getApp().screenSize == FontSize.X_LARGE){
			// Show immediate if fontsize is x-Large
			menuEntry.show();
		}
		
		NavigationHelper.getBus(getHostActivity().getApplication()).post(menuEntry);
		
		
	}

	@Override
	public void onStart() {
		super.onStart();
		resumeContent();
	}

	@Override
	public void resumeContent() {
		updateViews();
	}
	
	
}
