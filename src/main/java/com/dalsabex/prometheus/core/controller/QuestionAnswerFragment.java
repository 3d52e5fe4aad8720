/*
 * Shows one card's question and answer in a popup layout and lets the user reveal the answer once.
 * onCreate calls restoreState, which loads the card and resets to the question side, before
 * onCreateView reads the card's texts into the two text views. Pressing the toggle button flips
 * showingQuestion. On the way to the answer it also starts the slide-in animation, whose start
 * callback hides the button and shows the answer. updateTitle posts a title entry for the current
 * side on the navigation bus, both when the view is built and after each press.
 */
package com.dalsabex.prometheus.core.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.ui.FontSize;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import de.thieme.prometheus.LernKarten.R;

public class QuestionAnswerFragment extends BaseFragment {

    /**
     * Set in restoreState during onCreate; onCreateView and onSaveInstanceState both dereference
     * it.
     */
    private Card card;
    /**
     * True while the question side is current; updateTitle picks the title text and icon from it.
     */
    private boolean showingQuestion;
    private Button toggleButton;
    private TextView questionView;
    private TextView answerView;

    private Animation slideInAnimation;

    @Override
    public void pauseContent() {

    }

    @Override
    public void restoreState(Bundle savedState) {
        // The card is read from the bundle written by onSaveInstanceState, or from the fragment
        // arguments.
        this.card = BundleReader.getSelectedCard(savedState, this);
        // The side is not saved, so a recreated fragment always starts on the question again.
        this.showingQuestion = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the card's ordinal is stored, under the key restoreState reads back.
        outState.putInt(BundleKey.SELECTED_CARD.getKey(), this.card.ordinal);
    }

    @Override
    public void resumeContent() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Must run before onCreateView, which reads the card's question and answer text.
        restoreState(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {

        this.rootView = inflater.inflate(R.layout.view_text_popup, parent, false);

        questionView = (TextView) rootView.findViewById(R.id.question);
        questionView.setText(this.card.textQuestion);
        answerView = (TextView) rootView.findViewById(R.id.answer);
        answerView.setText(this.card.textAnswer);

        this.slideInAnimation =
                AnimationUtils.loadAnimation(
                        this.getHostActivity(),
                        R.anim.slide_in_top);

        this.slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

            // Runs when the slide starts, so the answer is visible while it slides in; hiding the
            // button means the toggle can fire only once per created view.
            public void onAnimationStart(Animation animation) {
                toggleButton.setVisibility(View.GONE);
                answerView.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {

            }
        });

        toggleButton = (Button) rootView.findViewById(R.id.button_toggle);
        toggleButton.setText(R.string.antwort);
        toggleButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                showingQuestion = !showingQuestion;

                // Only the switch to the answer animates; showingQuestion is true before the first
                // press, so the first press takes this branch.
                if (!showingQuestion) {
                    answerView.startAnimation(slideInAnimation);
                    answerView.setAnimation(slideInAnimation);
                }

                updateTitle();
            }

        });

        // Gives the freshly built view the question title.
        updateTitle();

        return rootView;
    }

    @Override
    public void updateTitle() {

        MenuEntry titleEntry;

        if (!showingQuestion) {
            final String strAnswer = getHostActivity().getApp().getString(R.string.antwort);
            titleEntry = new MenuEntry(this.getHostActivity(), strAnswer);
            titleEntry.setIconResId(R.drawable.antwort_white);

            // The entry is shown here only on extra-large screens, but it is posted on the bus in
            // both cases.
            if (getHostActivity().getApp().screenSize == FontSize.X_LARGE)
                titleEntry.show();
        } else {
            final String strQuestion = getHostActivity().getApp().getString(R.string.frage);
            titleEntry = new MenuEntry(this.getHostActivity(), strQuestion);
            titleEntry.setIconResId(R.drawable.frage_white);

            if (getHostActivity().getApp().screenSize == FontSize.X_LARGE)
                titleEntry.show();
        }

        NavigationHelper.getBus(getHostActivity().getApplication()).post(titleEntry);
    }
}
