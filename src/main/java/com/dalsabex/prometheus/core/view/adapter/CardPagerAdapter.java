/*
 * Builds ViewPager pages, one per card id in the given list. Each page inflates the page layout,
 * looks up the card by its ordinal and places a new pinned card view in it. That view is cached in
 * a map keyed by card ordinal, and the shown-listener is told each time a page is created.
 * Destroying a page removes its layout from the pager but keeps the map entry.
 */
package com.dalsabex.prometheus.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.view.PinnedCardView;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardPagerAdapter extends PagerAdapter {

    MainActivity activity;
    private ArrayList<Integer> cardIds;
    /**
     * Keyed by card ordinal, not by page position; a page created again replaces the earlier
     * entry.
     */
    private Map<Integer, PinnedCardView> cardViews;
    private LayoutInflater inflater;
    /**
     * Hold the card and view of the page created most recently.
     */
    private Card card;
    private PinnedCardView cardView;

    private CardShownListener listener;

    /**
     * Creates a new instance of this class.
     *
     * @param activity The current 'Activity'.
     */
    public CardPagerAdapter(MainActivity activity, ArrayList<Integer> cardIds, CardShownListener listener) {
        super();
        this.activity = activity;
        // The caller's list is used directly, not copied, so the page count follows changes to it.
        this.cardIds = cardIds;
        this.cardViews = new HashMap<Integer, PinnedCardView>();
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page root returned by instantiateItem must be a RelativeLayout for this cast.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return cardIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = this.inflater.inflate(R.layout.card_viewpager_item, container, false);

        RelativeLayout imageViewParent = (RelativeLayout) viewLayout.findViewById(R.id.rl_imaveView);
        card = activity.getApp().database.cards.findByOrdinal(cardIds.get(position));
        cardView = new PinnedCardView(activity, card, null);
        // -1 fills the parent in both directions
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cardView.setLayoutParams(layoutParams);
        // Card views are stored by the card's ordinal
        cardViews.put(card.ordinal, cardView);

        imageViewParent.addView(cardView);
        // The page must be added to the container here; the returned root is what isViewFromObject
        // compares against.
        container.addView(viewLayout);

        // Called for every page created, including neighbouring pages the pager builds ahead of
        // time.
        this.listener.onCardShown();

        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==((RelativeLayout) object);
    }

    public PinnedCardView getCardView(int cardOrdinal){
        // Null until a page for that card has been created.
        return cardViews.get(cardOrdinal);
    }

    public interface CardShownListener{
        public void onCardShown();
    }
}
