/*
 * Stores Card objects in the LKACARD table of the database shared through DatabaseAccessor, served
 * by one lazily created instance. Row loads go through query, which sorts by ORDINAL, and readRow
 * maps each cursor row to a Card; the multi-row loaders collect cards into maps keyed by ordinal.
 * Count methods build where clauses by concatenating the given values, and batch insert and update
 * run the single-row methods in one transaction.
 */
package com.dalsabex.prometheus.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dalsabex.prometheus.core.model.BodyRegion;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.ImportBuffer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CardDao extends DatabaseAccessor {

    /**
     * Projection for every row load; readRow finds columns by name, so each column it reads must
     * be listed here, in any order.
     */
    private final String[] columns = {"AUTHOR", "BODYREGION", "BOOKMARKED", "FLAGS", "ORDINAL", "SUBTITLE",
            "TEXTANSWER", "TEXTCOMMENT", "TEXTHINT", "TEXTQUESTION", "TITLE", "UNIQUEPINSPERCARD"};

    /**
     * Only the Context of the first getInstance call is kept.
     */
    private static CardDao instance;

    private Card readRow(Cursor cursor) {
        Card card = new Card();

        card.author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
        card.bodyRegion = cursor.getInt(cursor.getColumnIndex("BODYREGION"));
        card.bookmarked = cursor.getInt(cursor.getColumnIndex("BOOKMARKED"));
        // The FLAGS column holds the card's quizGroup; insert and update write it back to the same
        // column.
        card.quizGroup = cursor.getInt(cursor.getColumnIndex("FLAGS"));
        card.ordinal = cursor.getInt(cursor.getColumnIndex("ORDINAL"));
        card.subtitle = cursor.getString(cursor.getColumnIndex("SUBTITLE"));
        card.textAnswer = cursor.getString(cursor.getColumnIndex("TEXTANSWER"));
        card.textComment = cursor.getString(cursor.getColumnIndex("TEXTCOMMENT"));
        card.textHint = cursor.getString(cursor.getColumnIndex("TEXTHINT"));
        card.textQuestion = cursor.getString(cursor.getColumnIndex("TEXTQUESTION"));
        card.title = cursor.getString(cursor.getColumnIndex("TITLE"));
        card.uniquePinsPerCard = cursor.getInt(cursor.getColumnIndex("UNIQUEPINSPERCARD"));

        return card;
    }

    private CardDao(Context ctx) {
        super(ctx);
    }

    public static CardDao getInstance(Context ctx) {
        if (instance == null) {
            instance = new CardDao(ctx);
        }
        return instance;
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(super.getDatabase(), "LKACARD");
    }

    /**
     * A null bodyRegion counts over all regions. E.g. region ordinal 3 and flags 1 give
     * "BODYREGION == 3 AND FLAGS == 1"; a null flags value yields "FLAGS == null", which matches
     * nothing, so 0.
     */
    public long countByBodyRegionAndFlags(BodyRegion bodyRegion, Integer flags) {
        if (bodyRegion != null) {
            return DatabaseUtils.queryNumEntries(super.getDatabase(), "LKACARD",
                    "BODYREGION == " + bodyRegion.ordinal + " AND FLAGS == " + flags);
        } else {
            return DatabaseUtils.queryNumEntries(super.getDatabase(), "LKACARD",
                    "FLAGS == " + flags);
        }

    }

    /**
     * Same as countByBodyRegionAndFlags with an extra BOOKMARKED test; a null bookmark makes the
     * clause match nothing, so CardRepository handles that case itself.
     */
    public long countByBodyRegionFlagsAndBookmark(BodyRegion bodyRegion, Integer flags, Integer bookmark) {
        if (bodyRegion != null) {
            return DatabaseUtils.queryNumEntries(super.getDatabase(), "LKACARD",
                    "BODYREGION == " + bodyRegion.ordinal + " AND FLAGS == " + flags + " AND BOOKMARKED == " + bookmark);
        } else {
            return DatabaseUtils.queryNumEntries(super.getDatabase(), "LKACARD",
                    "FLAGS == " + flags + " AND BOOKMARKED == " + bookmark);
        }

    }

    public void insert(Card card) {
        ContentValues values = new ContentValues();
        // ORDINAL comes from the caller and is the primary key; a duplicate makes insert write
        // nothing and return -1, which is ignored.
        values.put("ORDINAL", card.ordinal);
        values.put("AUTHOR", card.author);
        values.put("BODYREGION", card.bodyRegion);
        values.put("BOOKMARKED", card.bookmarked);
        values.put("FLAGS", card.quizGroup);
        values.put("SUBTITLE", card.subtitle);
        values.put("TEXTANSWER", card.textAnswer);
        values.put("TEXTCOMMENT", card.textComment);
        values.put("TEXTHINT", card.textHint);
        values.put("TEXTQUESTION", card.textQuestion);
        values.put("TITLE", card.title);
        values.put("UNIQUEPINSPERCARD", card.uniquePinsPerCard);
        super.getDatabase().insert("LKACARD", null, values);
    }

    public void insertAll(Collection<Card> cards) {
        // The batch commits as a whole at endTransaction once setTransactionSuccessful has run.
        super.getDatabase().beginTransaction();
        for (Card card : cards) {
            insert(card);
        }
        super.getDatabase().setTransactionSuccessful();
        super.getDatabase().endTransaction();
    }

    public Map<Integer, Card> loadAll() {
        Map<Integer, Card> resultMap = new HashMap<Integer, Card>();
        Cursor cursor = query(columns, null, null, null, null,
                "ORDINAL", null);
        // With no rows the cursor starts after the last one, so the map stays empty; the HashMap
        // drops the ORDINAL order.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Card card = readRow(cursor);
            resultMap.put(card.ordinal, card);
            cursor.moveToNext();
        }
        cursor.close();
        return resultMap;
    }

    public Card findByLink(ImportBuffer importBuffer) {
        // Uses the buffer's card field as the card ordinal.
        Integer ordinal = importBuffer.card;
        return findByOrdinal(ordinal);
    }

    public Card findByOrdinal(Integer ordinal) {
        Cursor cursor = query(columns, "ORDINAL == " + ordinal, null, null, null,
                null, null);
        cursor.moveToFirst();
        Card res = null;
        while (!cursor.isAfterLast()) {
            res = readRow(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return res;
    }

    public Map<Integer, Card> loadBookmarkedOrFlagged() {
        Map<Integer, Card> resultMap = new HashMap<Integer, Card>();
        // Keeps a card if either test holds, e.g. BOOKMARKED 0 with FLAGS 2, or BOOKMARKED 1 with
        // FLAGS 0; a card with BOOKMARKED 0 and FLAGS 0 is left out.
        Cursor cursor3 = query(columns, "BOOKMARKED == 1 OR FLAGS > 0", null, null, null,
                "ORDINAL", null);
        cursor3.moveToFirst();
        while (!cursor3.isAfterLast()) {
            Card card = readRow(cursor3);
            resultMap.put(card.ordinal, card);
            cursor3.moveToNext();
        }
        cursor3.close();
        return resultMap;
    }

    // Rows are always ordered by ORDINAL; the orderBy argument is not used.
    public Cursor query(String[] columns, String where, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return super.getDatabase().query("LKACARD", columns, where, selectionArgs, groupBy,
                having, "ORDINAL", limit);
    }

    public Map<Integer, Card> findByBodyRegion(BodyRegion bodyRegion) {
        Map<Integer, Card> resultMap = new HashMap<Integer, Card>();
        // bodyRegion must not be null, since its ordinal is read to build the clause.
        Cursor cursor3 = query(columns, "BODYREGION == " + bodyRegion.ordinal, null, null, null,
                "ORDINAL", null);
        cursor3.moveToFirst();
        while (!cursor3.isAfterLast()) {
            Card card = readRow(cursor3);
            resultMap.put(card.ordinal, card);
            cursor3.moveToNext();
        }
        cursor3.close();
        return resultMap;
    }

    public int update(Card card) {
        ContentValues values = new ContentValues();
        // ORDINAL is not written, as it selects the row; the result is 1 when that card is stored
        // and 0 otherwise, with no insert.
        values.put("AUTHOR", card.author);
        values.put("BODYREGION", card.bodyRegion);
        values.put("BOOKMARKED", card.bookmarked);
        values.put("FLAGS", card.quizGroup);
        values.put("SUBTITLE", card.subtitle);
        values.put("TEXTANSWER", card.textAnswer);
        values.put("TEXTCOMMENT", card.textComment);
        values.put("TEXTHINT", card.textHint);
        values.put("TEXTQUESTION", card.textQuestion);
        values.put("TITLE", card.title);
        values.put("UNIQUEPINSPERCARD", card.uniquePinsPerCard);
        return super.getDatabase().update("LKACARD", values,
                "ORDINAL == " + card.ordinal, null);
    }

    public int updateAll(Collection<Card> cards) {
        super.getDatabase().beginTransaction();
        int res = 0;
        for (Card card : cards) {
            // Total of rows changed; cards without a stored row add 0.
            res += update(card);
        }
        super.getDatabase().setTransactionSuccessful();
        super.getDatabase().endTransaction();
        return res;
    }
}
