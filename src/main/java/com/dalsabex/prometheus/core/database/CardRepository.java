/*
 * Gives screens one entry point to cards, delegating most calls to the CardDao singleton and
 * combining it with PinDao to find cards through their pins. Multi-card results come back as maps
 * keyed by ordinal, except the filtered list from loadAllAsList.
 */
package com.dalsabex.prometheus.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalsabex.prometheus.core.model.AccessPolicy;
import com.dalsabex.prometheus.core.model.BodyRegion;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.ui.ListFilters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CardRepository {

    private final CardDao cardDao;

    private final PinDao pinDao;

    public CardRepository(Context ctx) {
        // Both DAOs reach the one database kept by DatabaseHelper.
        this.cardDao = CardDao.getInstance(ctx);
        this.pinDao = PinDao.getInstance(ctx);
    }

    public void saveAll(Collection<Card> cards) {
        cardDao.insertAll(cards);
    }

    public Map<Integer,Card> loadAll() {
        return cardDao.loadAll();
    }

    /**
     * Unlike loadAll, returns only the cards that filterBookmarkedCards keeps, in HashMap iteration
     * order.
     */
    public ArrayList<Card> loadAllAsList() {
        Map<Integer,Card> internalMap = cardDao.loadAll();
        ArrayList<Card> cards = new ArrayList(internalMap.values());
        return ListFilters.filterBookmarkedCards(cards);
    }

    public long count() {
        return cardDao.count();
    }

    public long countByBodyRegionAndFlags(BodyRegion bodyRegion, Integer flags) {
        return cardDao.countByBodyRegionAndFlags(bodyRegion, flags);
    }

    public long countByBodyRegionFlagsAndBookmark(BodyRegion bodyRegion, Integer flags, Integer bookmark) {
        // A null bookmark means the bookmark is not tested, so only region and flags are counted;
        // the DAO's bookmark query would match nothing for null.
        if (bookmark == null) {
            return countByBodyRegionAndFlags(bodyRegion, flags);
        }
        else {
            return cardDao.countByBodyRegionFlagsAndBookmark(bodyRegion, flags, bookmark);
        }
    }

    public void clear() {
        // The where clause "1" matches every row, so the whole LKACARD table is emptied; no other
        // table is touched.
        SQLiteDatabase db = cardDao.getDatabase();
        db.delete("LKACARD", "1", null);
    }

    public Card findByLink(ImportBuffer importBuffer) {
        return cardDao.findByLink(importBuffer);
    }

    public Card findByOrdinal(Integer ordinal) {
        return cardDao.findByOrdinal(ordinal);
    }

    public Map<Integer,Card> findByBodyRegion(BodyRegion bodyRegion) {
        return cardDao.findByBodyRegion(bodyRegion);
    }

    public Map<Integer,Card> loadFiltered(PinTitle pinTitle, AccessPolicy accessPolicy) {
        // One card lookup per pin: several pins on one card collapse into one map entry, and pins
        // whose card ordinal has no stored row are skipped. E.g. pins on cards 4, 4 and 9 with
        // only card 4 stored give a map holding card 4.
        Map<Integer, Pin> pins = pinDao.getByTitleAndType(pinTitle, accessPolicy);
        Map<Integer, Card> resultMap = new HashMap<Integer,Card>();
        for (Pin pin : pins.values()) {
            Card card = cardDao.findByOrdinal(pin.card);
            if (card != null) {
                resultMap.put(card.ordinal, card);
            }
        }
        return resultMap;
    }

    public Map<Integer,Card> loadBookmarkedOrFlagged() {
        return cardDao.loadBookmarkedOrFlagged();
    }

    public int update(Card card) {
        return cardDao.update(card);
    }

    public int updateAll(Collection<Card> cards) {
        return cardDao.updateAll(cards);
    }

}
