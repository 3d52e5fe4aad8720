/*
 * Static helpers that filter or reshape lists of cards, card keys, index items, import buffers and
 * pin titles. The methods that return lists build a new list and leave the input unchanged. None
 * of them keeps state.
 */
package com.dalsabex.prometheus.core.ui;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.IndexItem;
import com.dalsabex.prometheus.core.model.PinTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListFilters {

    /**
     * Keeps, in input order, cards whose bookmarked value equals the integer 1. A null bookmarked
     * value throws NullPointerException.
     */
    public static ArrayList<Card> filterBookmarkedCards(ArrayList<Card> cards) {
        ArrayList<Card> enabledCards = new ArrayList<Card>();
        for (Card card: cards) {
            if(card.bookmarked.equals(1)) {
                enabledCards.add(card);
            }
        }
        return enabledCards;
    }

    /**
     * A cardFlags of -1 keeps every key; any other value keeps only keys whose card has an equal
     * quizGroup. For example, flags 2 drops a card whose quizGroup is 0. Every key is looked up
     * through findByOrdinal, even when flags is -1.
     */
    public static ArrayList<Integer> filterCardsByGroup(PrometheusApp application, List<Integer> cardKeys, Integer cardFlags) {
        ArrayList<Integer> enabledCardKeys = new ArrayList<Integer>();
        for (Integer cardKey : cardKeys) {
            Card card = application.database.cards.findByOrdinal(cardKey);
            if (!cardFlags.equals(-1) && !card.quizGroup.equals(cardFlags)) {
                continue;
            }
            enabledCardKeys.add(cardKey);
        }
        return enabledCardKeys;
    }

    /**
     * Keeps, in order, the ordinals of items whose descending flag is true.
     */
    public static ArrayList<Integer> getCardOrdinals(ArrayList<IndexItem> index_items) {
        ArrayList<Integer> index_ordinals = new ArrayList<Integer>();
        for (IndexItem item : index_items) {
            if(item.descending)
                index_ordinals.add(item.ordinal);
        }
        return index_ordinals;
    }

    public static List<ImportBuffer> filterByPinGroup(List<ImportBuffer> list, Integer pinGroup) {
        List<ImportBuffer> filteredList = new ArrayList<>();
        for(ImportBuffer ib: list) {
            // Entries with a null pinGroup never match, even when the given pinGroup is null.
            if(ib.pinGroup != null && ib.pinGroup.equals(pinGroup)) {
                filteredList.add(ib);
            }
        }
        return filteredList;
    }

    /**
     * Matches a case-insensitive prefix and returns the first hit. An empty prefix matches the
     * first title, so a non-empty list yields 0. The index comes from indexOf, so it is that of
     * the first element equal to the match. The result is -1 when nothing matches.
     */
    public static int indexOfNameStartingWith(List<PinTitle> pinTitles, String pinTitle) {
        for (PinTitle title: pinTitles) {
            if(title.title.toLowerCase().startsWith(pinTitle.toLowerCase())) {
                return pinTitles.indexOf(title);
            }
        }
        return -1;
    }

    /**
     * Collects every card ordinal and sorts them ascending; duplicates are kept.
     */
    public static ArrayList<Integer> getSortedCardIds(List<Card> cards) {
        ArrayList<Integer> all_cards = new ArrayList<Integer>();
        for (Card card : cards) {
            all_cards.add(card.ordinal);
        }
        Collections.sort(all_cards);
        return all_cards;
    }

}
