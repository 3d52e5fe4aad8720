/*
 * Gives callers a Context-based entry point to the import buffer. Each call is forwarded unchanged
 * to the ImportBufferDao singleton, except clear, which deletes directly through the DAO's
 * database.
 */
package com.dalsabex.prometheus.core.database;

import android.content.Context;

import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.PinGroup;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ImportBufferManager {
	
	/**
	 * Obtained via getInstance, so every manager shares one DAO and the Context it was first
	 * created with.
	 */
	private final ImportBufferDao dao;
	
    public ImportBufferManager(Context context) {
    	dao = ImportBufferDao.getInstance(context);
    }
    
    public void insert(final ImportBuffer importBuffer) {
    	dao.insert(importBuffer);
    }
    
    public Map<Integer, ImportBuffer> getAll() {
    	return dao.getAll();
    }
    
    public long count() {
    	return dao.count();
    }
    
    public void delete(ImportBuffer importBuffer) {
    	dao.delete(importBuffer);
    }
    
    public void deleteAll(Collection<ImportBuffer> importBuffers) {
    	dao.deleteAll(importBuffers);
    }
    
    // Removes every row of the import buffer table.
    public void clear() {
    	// The where clause "1" is true for each row; the count of deleted rows is not returned.
    	dao.getDatabase().delete("LKAIMPORTBUFFER", "1", null);
    }
    
    public ImportBuffer getByOrdinal(Integer ordinal) {
    	return dao.getByOrdinal(ordinal);
    }
    
    public Map<Integer, ImportBuffer> getByPinGroup(PinGroup pinGroup) {
    	return dao.getByPinGroup(pinGroup);
    }
    
    public Map<Integer, ImportBuffer> getByPosition(Double x, Double y, Integer card) {
    	return dao.getByPosition(x, y, card);
    }
    
    /**
     * Returns one more than the highest stored ordinal, for use as the key of a new buffer before
     * insert.
     */
    public Integer getNextOrdinal() {
    	return dao.getNextOrdinal();
    }

	public int updateAll(final List<ImportBuffer> importBuffers) {
		return dao.updateAll(importBuffers);
	}
}
