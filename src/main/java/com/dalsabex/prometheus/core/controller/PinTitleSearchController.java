/*
 * Lets the user choose a new title for one pin from a sorted list of every pin title, with a
 * search box that scrolls the list to the first title beginning with the typed text. onCreate
 * reads the pin from the bundle it receives, onCreateView finds the search box and list, and
 * onStart calls resumeContent, which loads and sorts the titles and then binds them to the list
 * and the watcher. Tapping a row reads the PinTitle kept in the row's tag, hides the keyboard and
 * hands it to savePinTitle. savePinTitle stores the change, refreshes the navigator and posts
 * navigation events on the bus.
 */
package com.dalsabex.prometheus.core.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.model.CardState;
import com.dalsabex.prometheus.core.navigation.ScreenLink;
import com.dalsabex.prometheus.core.navigation.SelectCardEvent;
import com.dalsabex.prometheus.core.ui.ListFilters;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.ui.PinHelper;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.Collections;

public class PinTitleSearchController extends BaseFragment {

	private EditText searchBox;
	private ListView resultList;
	/**
	 * Pin whose title is replaced when a row is tapped; set only by restoreState, and savePinTitle
	 * writes to its fields.
	 */
	private Pin selectedPin = null;
	/**
	 * Sorted titles shared by the adapter and the search watcher; replaced with a new list on
	 * every resumeContent.
	 */
	private ArrayList<PinTitle> pinTitles = null;

	private final TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// A negative result means no title starts with the typed text, and the list then stays
			// where it is. pinTitles is filled by loadPinTitles before this watcher is attached.
			int position = ListFilters.indexOfNameStartingWith(pinTitles, s.toString());
			if (position >= 0) {
				scrollToPosition(position);
			}
		}
	};

	private void hideKeyboard() {
		// Waits 200 ms, then clears focus and hides the soft keyboard using the search box's
		// window token.
		searchBox.postDelayed(new Runnable() {
			@Override
			public void run() {
				searchBox.clearFocus();
				InputMethodManager imm = (InputMethodManager) getHostActivity().getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
			}
		}, 200);
	}

	private void onPinTitleClicked(View view) {
		// The tag is set by PinTitleAdapter.getView, so each row view carries the PinTitle it
		// shows.
		PinTitle pinTitle = (PinTitle) view.getTag();
		String key = pinTitle.title;
		hideKeyboard();
		savePinTitle(key, selectedPin, pinTitle);
	}

	@Override
	public void updateTitle() {
	}

	@Override
	public void pauseContent() {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start reloads the titles and rebinds the list, so changes made elsewhere appear
		// when the screen is shown again.
		resumeContent();
	}

	@Override
	public void restoreState(Bundle args) {
		selectedPin = BundleReader.getSelectedPin(args, this);
	}


	@Override
	public void resumeContent() {
		// loadPinTitles must run first because setupList hands the loaded list to the adapter.
		loadPinTitles();
		setupList();
	}

	public void loadPinTitles() {
		System.out.println("getData before");
		// Copies the values of the title map into a new list and sorts them by PinTitle's own
		// natural ordering.
		pinTitles = new ArrayList<>(getHostActivity().getApp().database.pinTitles.getAll().values());
		Collections.sort(pinTitles);
		System.out.println("getData after");
	}

	public void savePinTitle(String key, Pin pin, PinTitle pinTitle) {
		// Called while pin.pinTitle still holds the old ordinal, before the next line overwrites
		// it.
		PinHelper.removeFromPinTitle(getHostActivity().getApp(), pin);

		pin.pinTitle = pinTitle.ordinal;
		PrometheusApp app = getHostActivity().getApp();
		app.database.pins.update(pin);
		// Adds CUSTOM to the title's existing type through CardState.merge rather than
		// overwriting titleType.
		pinTitle.titleType = CardState.merge(pinTitle.titleType, CardState.CUSTOM);
		app.database.pinTitles.update(pinTitle);

		// Refreshed only after both database updates, so the navigator sees the new title.
		getHostActivity().navigator.refresh();

		// Looks up the card by the pin's card ordinal and posts a select event for it before the
		// two screen links.
		SelectCardEvent settingsRoute = new SelectCardEvent(getHostActivity(), app.database.cards.findByOrdinal(pin.card));
		NavigationHelper.getBus(getHostActivity().getApplication()).post(settingsRoute);

		ScreenLink screenLink = new ScreenLink(getHostActivity(), PinGroupScreen.class);
		// Two screen links follow the card event in a fixed order: PinGroupScreen first, then
		// IndexController.
		NavigationHelper.getBus(getHostActivity().getApplication()).post(screenLink);

		screenLink = new ScreenLink(getHostActivity(), IndexController.class);
		NavigationHelper.getBus(getHostActivity().getApplication()).post(screenLink);
	}

	public void scrollToPosition(int position) {
		// Moves the list so that the row at this position is selected.
		resultList.setSelection(position);
	}

	public void setupList() {
		hideKeyboard();
		// Runs on every start, so the watcher is taken off before it is attached again.
		searchBox.removeTextChangedListener(searchWatcher);
		searchBox.addTextChangedListener(searchWatcher);
		// The adapter gets the same pinTitles list, so a position returned by the search watcher
		// matches a row in the list.
		resultList.setAdapter(new PinTitleAdapter(getHostActivity().getApp(), R.layout.view_single_text_list_item, pinTitles));
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				onPinTitleClicked(v);
			}
		});
	}

	/**
	 * Reads rows straight from the list it is given, and getItemId returns a title's ordinal
	 * rather than its position.
	 */
	private class PinTitleAdapter extends ArrayAdapter<PinTitle> {

		private final ArrayList<PinTitle> items;
		private final Context context;
		private final int layoutId;

		public PinTitleAdapter(Context context, int textViewResourceId, ArrayList<PinTitle> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.layoutId = textViewResourceId;
			this.items = objects;
		}

		@Override
		public PinTitle getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public long getItemId(int position) {
			return this.items.get(position).ordinal;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// A new row is inflated and given its background only when there is no recycled view.
			// The text and tag are set on every call because a recycled row may have shown another
			// title.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layoutId, parent, false);
				convertView.setBackgroundResource(R.drawable.list_item_background_middle);
			}
			PinTitle pinTitle = items.get(position);
			TextView titleLabel = (TextView) convertView.findViewById(R.id.label);
			titleLabel.setText(pinTitle.title);
			convertView.setTag(pinTitle);
			return convertView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is null on first creation and is passed to BundleReader as it is.
		restoreState(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_pin_title_list, container, false);
		searchBox = (EditText) rootView.findViewById(R.id.search_box);
		resultList = (ListView) rootView.findViewById(R.id.list);
		return rootView;
	}
}
