/*
 * Drives the control bar of a card screen and talks to other screens mostly by posting on the
 * navigation bus. The fast-settings button is the exception and starts FastSettingsActivity
 * directly. onCreate restores the selected card and the pin visibility through BundleReader,
 * onCreateView inflates the bar and hands it to setRootView, and bindViews wires the buttons to
 * the card's texts and to pinVisible. Pin toggling, next-pin and the info popups post ScreenState
 * actions for CardViewController. Starting a quiz posts a quiz-menu request, START_QUIZ, SHOW_PINS
 * and a StartQuizEvent; a fully solved card first passes through two confirmation dialogs. When
 * the arguments carry both a selected pin and screenshots, the controls are hidden and only the
 * pin title's text is shown.
 */
package com.dalsabex.prometheus.core.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalsabex.prometheus.core.FastSettingsActivity;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.navigation.AlertDialogEvent;
import com.dalsabex.prometheus.core.navigation.StartQuizEvent;
import com.dalsabex.prometheus.core.navigation.ResetQuizEvent;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.navigation.ScreenState;
import com.dalsabex.prometheus.core.quiz.QuizAction;
import com.dalsabex.prometheus.core.quiz.QuizType;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import de.thieme.prometheus.LernKarten.R;

public class QuizCardFragment extends BaseFragment{

	private Button quizStartButton;
	private ImageButton infoButton;
	private ImageButton nextCardButton;
	private ImageButton prevCardButton;
	private ImageButton fastPrefsButton;
	private ImageButton togglePinsButton;
	private ImageButton nextPinButton;
	/**
	 * Set in onCreate; bindViews, startQuiz, the reset listener and onSaveInstanceState all
	 * dereference it.
	 */
	private Card card;
	/**
	 * A boxed Boolean compared with equals, so onCreate must set it before bindViews or togglePins run.
	 */
	private Boolean pinVisible;

	@Override
	public void updateTitle(){
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// PIN_VISIBILITY is the key onCreate reads back. card must be non-null here.
		outState.putInt(BundleKey.SELECTED_CARD.getKey(),this.card.ordinal);
		outState.putBoolean(BundleKey.PIN_VISIBILITY.getKey(),this.pinVisible);
	}

	@Override
	public void pauseContent(){
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void resumeContent(){
	}

	public void nextPin(){
		// Only the action is sent, with no bundle; this fragment keeps no pin index of its own.
		ScreenState action = new ScreenState(getHostActivity(),CardViewController.class,null,QuizAction.NEXT_PIN);
		NavigationHelper.getBus(getHostActivity().getApplication()).post(action);
	}

	private void startQuiz(){
		Bundle bundle = new Bundle();
		// The card ordinal is the only argument, and the same bundle goes to both the quiz menu
		// request and the StartQuizEvent.
		bundle.putInt(BundleKey.SELECTED_CARD.getKey(),this.card.ordinal);
		ScreenRequest request = new ScreenRequest(getHostActivity(),QuizMenuController.class,Placement.SUBMENU,bundle);
		NavigationHelper.getBus(getHostActivity().getApplication()).post(request);
		ScreenState action = new ScreenState(getHostActivity(),CardViewController.class,null,QuizAction.START_QUIZ);
		NavigationHelper.getBus(getHostActivity().getApplication()).post(action);
		// Pins are forced visible whatever togglePins left, so SHOW_PINS is posted after
		// START_QUIZ and before the quiz is loaded.
		showPins();
		StartQuizEvent loadQuiz = new StartQuizEvent(getHostActivity(),bundle,QuizType.QUIZ_TYPE_SINGLE_CARD);
		NavigationHelper.getBus(getHostActivity().getApplication()).post(loadQuiz);
	}

	public void onQuizStart(){
		// Progress counts as 0 when the host has no quizController. Only exactly 100 leads to the
		// dialogs; for example, 99 starts the quiz at once.
		int pct = getHostActivity().quizController != null ? getHostActivity().quizController.getCardProgress() : 0;
		// A fully solved card asks twice before its quiz is reset and restarted
		if(pct == 100){
			String title = getHostActivity().getString(R.string.quiz_auf_karte_geloest);
			String msg = getHostActivity().getApp().getString(R.string.quiz_auf_karte_geloest_msg);
			DialogInterface.OnClickListener onYesListener = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					String title = getHostActivity().getString(R.string.quiz_zuruecksetzen);
					String msg = getHostActivity().getApp().getString(R.string.das_quiz_fuer_diese_karte_wird_zurueckgesetzt);
					DialogInterface.OnClickListener onYesListener = new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which){
							// The card is reloaded through ResetQuizEvent only after the second
							// confirmation, then the quiz starts.
							ResetQuizEvent loadCard = new ResetQuizEvent(getHostActivity(),QuizType.QUIZ_TYPE_SINGLE_CARD,card);
							NavigationHelper.getBus(getHostActivity().getApplication()).post(loadCard);
							startQuiz();
						}
					};
					// The second dialog's OK is the only path that posts ResetQuizEvent and starts
					// the quiz on a solved card.
					AlertDialogEvent resetDialog = new AlertDialogEvent(getHostActivity(),title,msg,onYesListener,null,R.string.ok,0,true);
					NavigationHelper.getBus(getHostActivity().getApplication()).post(resetDialog);
				}
			};
			// The first dialog's positive button, labelled with the reset-quiz string, only posts
			// the second dialog, so the quiz starts on this path only if both positive listeners
			// run.
			AlertDialogEvent dialog = new AlertDialogEvent(getHostActivity(),title,msg,onYesListener,null,R.string.quiz_fuer_diese_karte_zuruecksetzen,0,true);
			NavigationHelper.getBus(getHostActivity().getApplication()).post(dialog);
		}else
			startQuiz();
	}

	public void togglePins(){
		// Branches on the state before the flip. Example: true switches to the show_pin icon with
		// next-pin disabled, pinVisible becomes false, and TOGGLE_PINS tells the card view to
		// follow.
		if(pinVisible.equals(Boolean.valueOf(true))){
			togglePinsButton.setImageResource(R.drawable.show_pin);
			nextPinButton.setImageResource(R.drawable.next_pin_inaktiv);
			nextPinButton.setEnabled(false);
		}else{
			togglePinsButton.setImageResource(R.drawable.hide_pin);
			nextPinButton.setImageResource(R.drawable.next_pin);
			nextPinButton.setEnabled(true);
		}
		pinVisible = Boolean.valueOf(!pinVisible.booleanValue());
		ScreenState action = new ScreenState(getHostActivity(),CardViewController.class,null,QuizAction.TOGGLE_PINS);
		NavigationHelper.getBus(getHostActivity().getApplication()).post(action);
	}

	public void openQuestionPopup(){
		ScreenState state = new ScreenState(getHostActivity(),CardViewController.class,null,QuizAction.OPEN_QUESTION_POPUP);
		NavigationHelper.getBus(getHostActivity().getApplication()).post(state);
	}

	public void openTextPopup(int title,int icon,String text){
		Bundle textBundle = new Bundle();
		// The text and the two resource ids go in the action's bundle under these literal keys;
		// title and icon are resource ids, not text.
		textBundle.putString("content",text);
		textBundle.putInt("titleResource",title);
		textBundle.putInt("imageResource",icon);
		ScreenState action = new ScreenState(getHostActivity(),CardViewController.class,textBundle,QuizAction.OPEN_TEXT_POPUP);
		NavigationHelper.getBus(getHostActivity().getApplication()).post(action);
	}

	public void bindViews(){
		// getView returns the view passed to setRootView in onCreateView, so bindViews must run
		// after that call.
		prevCardButton = (ImageButton)getView().findViewById(R.id.button_prev_card);
		nextCardButton = (ImageButton)getView().findViewById(R.id.button_next_card);

		fastPrefsButton = (ImageButton)getView().findViewById(R.id.quiz_button_fast_prefrences);
		infoButton = (ImageButton)getView().findViewById(R.id.quiz_button_information);
		togglePinsButton = (ImageButton)getView().findViewById(R.id.quiz_button_toggle_pins);
		nextPinButton = (ImageButton)getView().findViewById(R.id.quiz_button_next_pin);
		quizStartButton = (Button)getView().findViewById(R.id.quiz_button_quiz_start);

		quizStartButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				onQuizStart();
			}
		});

		// Same mapping as the state togglePins leaves after its flip: false gets the show_pin icon
		// and a disabled next-pin button, true the hide_pin icon and an enabled one.
		if(pinVisible.equals(Boolean.valueOf(false))){
			togglePinsButton.setImageResource(R.drawable.show_pin);
			nextPinButton.setImageResource(R.drawable.next_pin_inaktiv);
			nextPinButton.setEnabled(false);
		}else{
			togglePinsButton.setImageResource(R.drawable.hide_pin);
			nextPinButton.setImageResource(R.drawable.next_pin);
			nextPinButton.setEnabled(true);
		}

		togglePinsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				togglePins();
			}
		});
		nextPinButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				nextPin();
			}
		});
		// The info button shows the first available of hint, question and comment
		if(card.textHint != null){
			infoButton.setVisibility(View.VISIBLE);
			infoButton.setImageResource(R.drawable.klinischer_hinweis_white);
			infoButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					openTextPopup(R.string.klinischer_hinweis,R.drawable.klinischer_hinweis_white,card.textHint);
				}
			});
		}else if(card.textQuestion != null){
			infoButton.setVisibility(View.VISIBLE);
			infoButton.setImageResource(R.drawable.frage_white);
			infoButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					openQuestionPopup();
				}
			});
		}else if(card.textComment != null){
			infoButton.setVisibility(View.VISIBLE);
			infoButton.setImageResource(R.drawable.kommentar_white);
			infoButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					openTextPopup(R.string.kommentar,R.drawable.kommentar_white,card.textComment);
				}
			});
		}else
			infoButton.setVisibility(View.INVISIBLE);
		fastPrefsButton.setImageResource(R.drawable.navigation_fast_pref);
		fastPrefsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Settings open as a separate activity instead of a bus post, with getActivity as
				// the context.
				Intent fastSettingsIntent = new Intent(getActivity(),FastSettingsActivity.class);
				startActivity(fastSettingsIntent);
			}
		});
	}

	public void showPins(){
		// Unlike togglePins this sets the visible state unconditionally, so it still posts
		// SHOW_PINS when pins already show.
		togglePinsButton.setImageResource(R.drawable.hide_pin);
		nextPinButton.setImageResource(R.drawable.next_pin);
		nextPinButton.setEnabled(true);
		pinVisible = Boolean.valueOf(true);
		ScreenState action = new ScreenState(getHostActivity(),CardViewController.class,null,QuizAction.SHOW_PINS);
		NavigationHelper.getBus(getHostActivity().getApplication()).post(action);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Both values come from BundleReader, given the saved state and this fragment, and true is
		// passed as the default for pin visibility.
		card = BundleReader.getSelectedCard(savedInstanceState,this);
		pinVisible = BundleReader.getBooleanArgument(savedInstanceState,this,BundleKey.PIN_VISIBILITY,Boolean.valueOf(true));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// Passing the inflated view to setRootView lets BaseFragment.getView return it before this
		// method has returned, which bindViews relies on.
		setRootView(inflater.inflate(R.layout.view_lka_card_submenu,container,false));
		bindViews();
		// With a selected pin and screenshots only the card text is shown
		if(getInitialArgs() != null)
			if(getInitialArgs().containsKey(BundleKey.SELECTED_PIN.getKey()) && getInitialArgs().containsKey(BundleKey.SCREENSHOTS.getKey())){
				// The pin is looked up in the app database by the ordinal stored under
				// SELECTED_PIN.
				Pin pin = getHostActivity().getApp().database.pins.getByOrdinal(getInitialArgs().getInt(BundleKey.SELECTED_PIN.getKey()));
				// The pin's pinTitle is the key used to find the title whose text is shown.
				String cardText = getHostActivity().getApp().database.pinTitles.getByOrdinal(pin.pinTitle).title;
				quizStartButton.setVisibility(View.GONE);
				togglePinsButton.setVisibility(View.GONE);
				nextPinButton.setVisibility(View.GONE);
				infoButton.setVisibility(View.GONE);
				nextCardButton.setVisibility(View.GONE);
				prevCardButton.setVisibility(View.GONE);

				// The text view fills the root, which is cast to ViewGroup, and is added after the
				// controls are hidden.
				TextView textView = new TextView(getHostActivity());
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				textView.setText(cardText);
				((ViewGroup)getView()).addView(textView);
			}
		// Returns rootView through BaseFragment.getView.
		return getView();
	}
}
