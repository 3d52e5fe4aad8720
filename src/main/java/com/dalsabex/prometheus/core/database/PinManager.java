/*
 * Gives callers a Context-based entry point to pin storage, handing each request to the PinDao
 * obtained from PinDao.getInstance. Most methods forward unchanged, and a few call a DAO method
 * under a different name. getFiltered chooses between two DAO queries based on the quiz state,
 * getNextOrdinal supplies the static base ordinal, and clear deletes directly through the DAO's
 * database.
 */
package com.dalsabex.prometheus.core.database;

import android.content.Context;

import com.dalsabex.prometheus.core.model.AccessPolicy;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.PinTitle;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PinManager {
	/**
	 * The field is public, static and non-final, so any assignment changes the base that every
	 * PinManager passes to nextOrdinal.
	 */
	public static Integer baseOrdinal = 100000;
	
	private final PinDao dao;
	
    public PinManager(Context context) {
    	dao = PinDao.getInstance(context);
    }
    
    public void insert(final Pin pin) {
    	dao.insert(pin);     	
    }
    
    public void insertAll(final Collection<Pin> pins) {
    	dao.insertAll(pins);
    }
    
    public Map<Integer, Pin> getAll() {
    	return dao.getAll();
    }
    
    public Map<Integer, Pin> getAllByDataFormat() {
    	return dao.getAllByDataFormat();
    }
    
    public List<Integer> getOrdinals(Integer titleOrdinal) {
    	return dao.getOrdinalsByTitle(titleOrdinal);
    }
    
    public long count() {
    	return dao.count();
    }
    
    public long countMatching(Card card, AccessPolicy accessPolicy) {
    	// The DAO result is narrowed with intValue() and then widened back to long.
    	return dao.countByCardAndType(card, accessPolicy).intValue();
    }
    
    public void delete(Pin pin) {
    	dao.delete(pin);
    }
    
    // Removes every row of the pin table.
    public void clear() {
    	// The where clause "1" holds for each row, so the whole pin table is emptied.
    	dao.getDatabase().delete("LKAPIN", "1", null);
    }
    
    public Pin getByOrdinal(Integer ordinal) {
    	return dao.getByOrdinal(ordinal);
    }
    
    public Map<Integer, Pin> getByCard(Card card) {
    	return dao.getByCard(card);
    }
    
    public Map<Integer, Pin> getByPinGroup(PinGroup pinGroup) {
    	return dao.getByGroup(pinGroup);
    }
    
    public Map<Integer, Pin> getByTitle(PinTitle title) {
    	return dao.getByTitle(title);
    }
    
    public Map<Integer, Pin> getByPosition(Double x, Double y, Integer card) {
    	return dao.getInRegion(x, y, card);
    }
    
    public Map<Integer, Pin> getByCardAndType(Card card, AccessPolicy accessPolicy) {
    	return dao.getByCardAndType(card, accessPolicy);
    }
    
    // A value of -1 means no filtering on the quiz state.
    public Map<Integer, Pin> getFiltered(Card card, AccessPolicy accessPolicy, final int quizState) {
    	// Example: quizState 2 selects by card, access policy and quiz state 2, while -1 falls
    	// back to filtering by card and policy only.
    	if(quizState == -1)
    		return dao.getByCardAndType(card, accessPolicy);
    	return dao.getByCardTypeAndQuizState(card, accessPolicy, quizState);
    }
    
    public Map<Integer, Pin> getByTitleAndType(PinTitle title, AccessPolicy accessPolicy) {
    	return dao.getByTitleAndType(title, accessPolicy);
    }
    
    public Integer getNextOrdinal() {
    	// Passes baseOrdinal, which is 100000 unless reassigned, to the DAO's nextOrdinal.
    	return dao.nextOrdinal(baseOrdinal);
    }
    
    public int update(final Pin pin) {
    	return dao.update(pin);
    }
    
    public int updateAll(final Collection<Pin> pins) {
    	return dao.updateAll(pins);
    }

}
