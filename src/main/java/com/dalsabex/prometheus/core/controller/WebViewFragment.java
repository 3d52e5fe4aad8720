/*
 * Shows a web page in a WebView inside the host screen. onCreateView inflates the layout and keeps
 * the WebView. onViewCreated then configures it through setupWebView and loads either the default
 * address set in the constructor or a URL_TARGET argument. The title entry carries the WebView's
 * current URL and is reposted on start and after each successful back step. pauseContent asks the
 * LoadingWebViewClient to close its dialogs, so it needs setupWebView to have run.
 */
package com.dalsabex.prometheus.core.controller;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalsabex.prometheus.core.web.LoadingWebViewClient;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import de.thieme.prometheus.LernKarten.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends BaseFragment{
	private WebView webView;
	private String url;
	private LoadingWebViewClient webViewClient;

	public WebViewFragment(){
		new Handler();
		url = "http://portal.example";
	}

	// Publishes the app name with the current page URL as navigation entry
	@Override
	public void updateTitle(){
		MenuEntry titleEntry = new MenuEntry(getHostActivity(),getHostActivity().getApp().getString(R.string.app_name));
		titleEntry.setLabel(webView.getUrl());
		NavigationHelper.getBus(getHostActivity().getApplication()).post(titleEntry);
	}

	@Override
	public void pauseContent(){
		webViewClient.dismissDialogs();
	}

	@Override
	public void onStart(){
		super.onStart();
		// onStart follows onViewCreated, so webView already exists when updateTitle reads its URL.
		updateTitle();
	}

	@Override
	public void onViewCreated(View view,Bundle savedInstanceState){
		setupWebView(savedInstanceState);
	}

	@Override
	public void resumeContent(){
	}

	/**
	 * Returns true when the WebView took the back step, and false when its history is empty so the
	 * caller can handle back itself.
	 */
	public boolean goBack(){
		if(webView.canGoBack()){
			webView.goBack();
			updateTitle();
			return true;
		}
		return false;
	}

	public void setupWebView(Bundle savedInstanceState){

		int networkTimeoutInSeconds = getActivity().getResources().getInteger(R.integer.network_timeout_in_seconds);
		// The timeout is read in seconds from an integer resource and handed to the client
		// together with the activity.
		webViewClient = new LoadingWebViewClient(networkTimeoutInSeconds,getActivity());

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(webViewClient);
		webViewClient.markLoaded();

		// A target URL passed in the arguments replaces the default page
		if(getInitialArgs() != null)
			if(getInitialArgs().keySet().contains("URL_TARGET"))
				url = getInitialArgs().getString("URL_TARGET");

		webView.loadUrl(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setMenuVisibility(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// With a null parent, the layout_ attributes on the layout's root have no container to
		// apply to.
		View root = inflater.inflate(R.layout.web_view,null);
		webView = (WebView)root.findViewById(R.id.activity_main_webview);
		return root;
	}
}
