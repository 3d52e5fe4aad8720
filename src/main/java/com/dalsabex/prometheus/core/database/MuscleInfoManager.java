/*
 * Exposes muscle info storage to callers through the MuscleInfoDao singleton. Each call is passed
 * straight through, except clear, which deletes directly via the DAO's database.
 */
package com.dalsabex.prometheus.core.database;

import android.content.Context;

import com.dalsabex.prometheus.core.model.MuscleInfo;

import java.util.Collection;
import java.util.Map;

public class MuscleInfoManager {
	
	private final MuscleInfoDao dao;
	
    public MuscleInfoManager(Context context) {
    	dao = MuscleInfoDao.getInstance(context);
    }
    
    public void insertAll(final Collection<MuscleInfo> muscleInfos) {
    	dao.insertAll(muscleInfos);
    }
    
    public Map<Integer, MuscleInfo> getAll() {
    	return dao.getAll();
    }
    
    public long count() {
    	return dao.count();
    }
    
    // Removes every row of the muscle info table.
    public void clear() {
    	// The where clause "1" matches each row, which empties the table; the count of deleted
    	// rows is discarded.
    	dao.getDatabase().delete("LKAMUSCLEINFO", "1", null);
    }
    
    public MuscleInfo getByOrdinal(Integer ordinal) {
    	return dao.getByOrdinal(ordinal);
    }
    
    public int updateAll(final Collection<MuscleInfo> muscleInfos) {
    	return dao.updateAll(muscleInfos);
    }
}
