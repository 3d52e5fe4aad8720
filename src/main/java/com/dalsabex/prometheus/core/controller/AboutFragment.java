/*
 * Shows a static about screen whose text and link come from app resources. onCreateView inflates
 * the layout, keeps the text view and the link button, then bindContent fills the text through
 * BaseFragment.readRawResource and wires the button to open a browser. updateTitle builds a
 * MenuEntry from the app name, relabels it with the about string and posts it on the navigation
 * bus. pauseContent and resumeContent do nothing.
 */
package com.dalsabex.prometheus.core.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import de.thieme.prometheus.LernKarten.R;

public class AboutFragment extends BaseFragment{
	private Button onlineLinkButton;
	private TextView aboutText;

	@Override
	public void updateTitle(){
		MenuEntry titleEntry = new MenuEntry(getHostActivity(),getHostActivity().getApp().getString(R.string.app_name));
		titleEntry.setLabel(getHostActivity().getApp().getString(R.string.ueber_prometheus));
		NavigationHelper.getBus(getHostActivity().getApplication()).post(titleEntry);
	}

	@Override
	public void pauseContent(){
	}

	@Override
	public void onStart(){
		super.onStart();
		// The title entry is published here only on non-phone devices.
		if(!getHostActivity().getApp().isPhone())
			updateTitle();
	}

	@Override
	public void resumeContent(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View root = inflater.inflate(R.layout.lka_about_us_view_controller,container,false);
		aboutText = (TextView)root.findViewById(R.id.about_us_main_text);
		onlineLinkButton = (Button)root.findViewById(R.id.about_us_online_link);
		// Runs after both lookups, because it dereferences aboutText and onlineLinkButton.
		bindContent();
		return root;
	}

	public void bindContent(){
		aboutText.setText(super.readRawResource(R.raw.prometheus));
		onlineLinkButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The address comes from a string resource, and ACTION_VIEW lets the system choose
				// the app that opens it.
				Intent browser = new Intent(Intent.ACTION_VIEW,Uri.parse(getHostActivity().getApp().getString(R.string.link_to_thieme)));
				startActivity(browser);
			}
		});
	}
}
