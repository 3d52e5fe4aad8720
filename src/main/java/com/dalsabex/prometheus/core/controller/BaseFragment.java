package com.dalsabex.prometheus.core.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalsabex.prometheus.core.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Subclasses hand over their view through setRootView. findView reads rootView, so it throws
 * NullPointerException until it is set.
 */
public abstract class BaseFragment extends Fragment{
	protected MainActivity host;
	protected Bundle initialArgs;
	protected View rootView;

	public MainActivity getHostActivity(){
		return host;
	}

	/** Posts this screen's title entry (a MenuEntry) for the action bar. */
	public abstract void updateTitle();

	public View findView(int id){
		return rootView.findViewById(id);
	}

	// Reads a raw resource line by line and closes it; returns null if reading fails
	public String readRawResource(int resourceId){
		final InputStream inputStream = getHostActivity().getApp().getResources().openRawResource(resourceId);
		final InputStreamReader inputreader = new InputStreamReader(inputStream);
		final BufferedReader buffreader = new BufferedReader(inputreader);
		final StringBuilder text = new StringBuilder();
		String line;
		try(buffreader){
			// Every line gets a trailing newline, including the last. For example, "a\r\nb" comes
			// back as "a\nb\n".
			while((line = buffreader.readLine()) != null){
				text.append(line);
				text.append('\n');
			}
		}catch(IOException e){
			return null;
		}
		return text.toString();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		// The subclass hook runs first, before the superclass method.
		pauseContent();
		super.onStop();
	}

	@Override
	public View getView(){
		// Subclasses that do not hand over their view have the one their onCreateView returned.
		return rootView != null ? rootView : super.getView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The result of getActivity() must be a MainActivity, or this cast throws ClassCastException.
		host = (MainActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Returns whatever setRootView stored; nothing is inflated here.
		return rootView;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	// The bundle is only kept here and read back through getInitialArgs()
	@Override
	public void setArguments(Bundle arguments){
		initialArgs = arguments;
	}

	public abstract void pauseContent();

	@Override
	public void onPause(){
		super.onPause();
	}

	public abstract void resumeContent();

	public Bundle getInitialArgs(){
		return this.initialArgs;
	}

	public void restoreState(Bundle inState){

	}

	public void setHost(MainActivity activity){
		this.host = activity;
	}

	public void setRootView(View view){
		this.rootView = view;
	}

	/**
	 * Needs host to be set, through onCreate or setHost, or this throws NullPointerException.
	 */
	public void runOnUi(Runnable task){
		getHostActivity().runOnUiThread(task);
	}
}
