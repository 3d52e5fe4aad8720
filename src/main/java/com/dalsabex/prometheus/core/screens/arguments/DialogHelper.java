/*
 * Builds and shows an AlertDialog through a wrapped builder, with button labels taken from string
 * resources of the app object. The constructor adds a cancel button first; a later
 * setNegativeButton replaces it, since the builder keeps a single negative button.
 */
package com.dalsabex.prometheus.core.screens.arguments;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.PrometheusApp;

import de.thieme.prometheus.LernKarten.R;

public class DialogHelper {

	private AlertDialog.Builder builder;
	private PrometheusApp owner;
	
	public DialogHelper(MainActivity rootActivity, PrometheusApp owner){
		builder = new AlertDialog.Builder(rootActivity);
		this.owner = owner;
		// Runs after owner is assigned because it reads the button label through owner.getString.
		addCancelButton();
	}
	
	public void setCancelable(boolean cancelable){
		builder.setCancelable(cancelable);
	}
	
	public void setMessage(String message){
		builder.setMessage(message);
	}
	
	public void setNegativeButton(int buttonTextResource,
			DialogInterface.OnClickListener onClickListener) {
		builder.setNegativeButton(owner.getString(buttonTextResource), onClickListener);
	}

	public void setPositiveButton(int buttonTextResource,
			DialogInterface.OnClickListener onClickListener) {
		builder.setPositiveButton(owner.getString(buttonTextResource), onClickListener);
	}
	
	public void addCancelButton(){
		builder.setNegativeButton(owner.getString(R.string.abbrechen), new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	    });
	}
	
	public void setTitle(String title){
		builder.setTitle(title);
	}
	
	/**
	 * Each call creates a new dialog from the builder's current settings and shows it.
	 */
	public void show2(){
		AlertDialog alert = builder.create();
		alert.show();
	}

}
