/*
 * Shows BaseFragments one at a time inside a dialog, keeping them on a stack. A caller creates it
 * with newInstance, pushes a fragment and calls showTopFragment. That shows the dialog when it is
 * not visible and puts the top fragment's view into popupFrame. The back key, a cancel and a touch
 * outside all go to dismiss, which steps back one fragment while more than one is stacked and
 * otherwise clears the stack and closes the dialog. setPosition and setTitleWithIcon use
 * getDialog(), so they only work once the dialog exists. A layout listener keeps the window
 * centred on posX.
 */
package com.dalsabex.prometheus.core.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalsabex.prometheus.core.MainActivity;

import de.thieme.prometheus.LernKarten.R;

import java.util.Stack;

/**
 * posX and posY hold the requested window position. popupFrame and layoutInflater are only set in
 * onCreateView, so showTopFragment and popFragment depend on the dialog's view having been
 * created.
 */
public class PopupFragment extends DialogFragment{
	private FrameLayout popupFrame;
	private int posX;
	private int posY;
	private View rootView;
	private Stack<BaseFragment> fragmentStack;
	private LayoutInflater layoutInflater;

	/**
	 * The stack starts empty. showTopFragment peeks, which throws EmptyStackException, so a push
	 * must come first.
	 */
	public static PopupFragment newInstance(MainActivity host){
		PopupFragment pf = new PopupFragment();
		pf.posX = 0;
		pf.posY = 0;
		pf.fragmentStack = new Stack<BaseFragment>();
		return pf;
	}

	// Steps back through the stacked fragments and closes the popup on the last one
	@Override
	public void dismiss(){
		// Example: with three fragments stacked, dismiss pops to two; with one left it calls
		// closeAll and then closes the dialog fragment itself.
		if(this.fragmentStack.size() > 1)
			popFragment();
		else{
			this.closeAll();
			super.dismiss();
		}
	}

	@Override
	public void show(androidx.fragment.app.FragmentManager manager,String tag){
		super.show(manager,tag);
		// Runs the show transaction now instead of later, so showTopFragment can use popupFrame
		// right after calling show.
		manager.executePendingTransactions();
	}

	public void popFragment(){
		// Needs at least two entries, since peek follows the pop; dismiss only calls this when the
		// size is above one.
		BaseFragment topFragment = fragmentStack.pop();
		topFragment.onPause();
		topFragment.onStop();
		topFragment = fragmentStack.peek();
		topFragment.resumeContent();
		popupFrame.removeAllViews();
		// The fragment below is not inflated again: its existing view is put back, which
		// BaseFragment.getView returns as rootView when one was set.
		popupFrame.addView(topFragment.getView());
	}

	public void closeAll(){
		// Acts while fragments are stacked, also when a cancel has already closed the dialog.
		if(getDialog() != null && !fragmentStack.isEmpty()){
			getDialog().dismiss();
			BaseFragment topFragment = fragmentStack.peek();
			topFragment.onPause();
			topFragment.onStop();
			fragmentStack.clear();
		}
	}

	public void pushFragment(BaseFragment fragment){
		fragmentStack.push(fragment);
	}

	public void setTitleWithIcon(String title,int icon,View.OnClickListener onClick){
		TextView titleView = (TextView)getDialog().getWindow().findViewById(R.id.title);
		titleView.setText(title);
		titleView.setCompoundDrawablesWithIntrinsicBounds(0,0,icon,0);
		titleView.setCompoundDrawablePadding(20);
		if(onClick != null){
			titleView.setClickable(true);
			titleView.setOnClickListener(onClick);
		}
		else
			titleView.setClickable(false);
		// The dialog's own title is set empty, and the text shown is the one placed on the custom
		// title view above.
		getDialog().setTitle("");
	}

	public void setPosition(int x,int y,int gravity){
		posX = x;
		posY = y;
		// Let touches outside reach the activity, report them and skip dimming
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams wLayoutParams = getDialog().getWindow().getAttributes();
		wLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wLayoutParams.y = posY;
		// The x set here is overwritten by the layout listener in onCreateView whenever the
		// popup's layout changes.
		wLayoutParams.x = posX;
		wLayoutParams.gravity = gravity;
		getDialog().getWindow().setAttributes(wLayoutParams);
	}

	public void configureDialog(LayoutInflater inflater){
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
				// Only the key-up of Back is consumed, so one press leads to a single dismiss call.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
					dismiss();
					return true;
				}
				return false;
			}
		});

		getDialog().setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog){
				dismiss();
			}
		});
		getDialog().getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v,MotionEvent event){
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
					dismiss();
				// Returns false so the touch is not consumed and still reaches other handlers.
				return false;
			}
		});
		// This installs the layout for the custom title that onCreateView requested.
		// setTitleWithIcon later looks up R.id.title inside it.
		getDialog().getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.view_popup_custom_title);
	}

	public void showTopFragment(androidx.fragment.app.FragmentManager manager){
		// The dialog is shown only when it is not visible yet. Either way, the top fragment's view
		// replaces the frame content.
		if(!isVisible())
			show(manager,null);
		popupFrame.removeAllViews();
		// The top fragment inflates a fresh view with the popup's inflater and popupFrame as
		// container, then is told to resume.
		popupFrame.addView(fragmentStack.peek().onCreateView(layoutInflater,popupFrame,null));
		fragmentStack.peek().resumeContent();
	}

	@Override
	public void onCreate(Bundle instance){
		super.onCreate(instance);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		layoutInflater = inflater;
		// The feature is requested before any content is added to the dialog, which Android
		// requires; configureDialog then sets the title layout.
		getDialog().requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		rootView = inflater.inflate(R.layout.view_popup,container,false);
		popupFrame = (FrameLayout)rootView.findViewById(R.id.popup_frame);
		rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
			// Keeps the popup horizontally centred on posX
			@Override
			public void onLayoutChange(View view,int left,int top,int right,int bottom,int leftWas,int topWas,int rightWas,int bottomWas){
				WindowManager.LayoutParams wLayoutParams = getDialog().getWindow().getAttributes();
				// Example: posX 500 and a width of 200 give x = 500 - 100 = 400, so the popup's
				// middle lies at posX.
				wLayoutParams.x = posX - (int)((right - left) * 0.5);
				getDialog().getWindow().setAttributes(wLayoutParams);
			}
		});

		configureDialog(inflater);
		return rootView;
	}
}
