/*
 * Shows a share screen with three buttons, each of which starts another app through an Intent: an
 * email draft, a Facebook link and an app-store link. onCreateView finds the buttons and attaches
 * their click handlers. onStart posts a title entry carrying the app name and the tell-a-friend
 * label. The remaining lifecycle overrides only call super or do nothing.
 */
package com.dalsabex.prometheus.core.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import de.thieme.prometheus.LernKarten.R;

public class TellAFriendController extends BaseFragment {

	private LinearLayout facebookButton;
	private LinearLayout emailButton;
	private LinearLayout playStoreButton;

	@Override
	public void updateTitle() {
		MenuEntry titleEntry = new MenuEntry(getHostActivity(), getHostActivity().getApp().getString(R.string.app_name));
		titleEntry.setLabel(getHostActivity().getApp().getString(R.string.tell_a_friend));
		NavigationHelper.getBus(getHostActivity().getApplication()).post(titleEntry);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void pauseContent() {
	}

	@Override
	public void onStart() {
		super.onStart();
		updateTitle();
	}

	@Override
	public void resumeContent() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.lka_tell_a_friend_controller, container, false);
		emailButton = (LinearLayout) rootView.findViewById(R.id.email);
		facebookButton = (LinearLayout) rootView.findViewById(R.id.facebook);
		playStoreButton = (LinearLayout) rootView.findViewById(R.id.playstore);
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_SENDTO with a mailto URI and an empty address lets only email apps answer
				// and leaves the recipient for the user to fill in.
				Intent i = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", "", null));
				i.putExtra(Intent.EXTRA_SUBJECT, getHostActivity().getText(R.string.share_email_subject));
				// The body resource is a format string whose placeholder receives the package
				// name. The result is then parsed as HTML and sent as styled text.
				i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(getHostActivity().getText(R.string.share_email_body).toString(), getHostActivity().getPackageName())));
				getHostActivity().startActivity(i);
			}
		});
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the Facebook link from resources in whatever app handles ACTION_VIEW for
				// it.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getHostActivity().getString(R.string.share_to_facebook_link)));
				getHostActivity().startActivity(i);
			}
		});
		playStoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The link resource is a format string completed with this app's package name, so
				// the link points at this package's own store listing.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(getHostActivity().getString(R.string.share_to_app_link), getHostActivity().getPackageName())));
				getHostActivity().startActivity(i);
			}
		});
		return rootView;
	}
}
