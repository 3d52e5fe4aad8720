/*
 * Thin layer over the BodyRegionDao singleton that callers use to save, load, count, look up and
 * update body regions, and to clear the table.
 */
package com.dalsabex.prometheus.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalsabex.prometheus.core.model.BodyRegion;

import java.util.Collection;
import java.util.Map;

public class BodyRegionRepository {

    private final BodyRegionDao dao;

    public BodyRegionRepository(Context ctx) {
        this.dao = BodyRegionDao.getInstance(ctx);
    }

    public void saveAll(Collection<BodyRegion> bodyRegions) {
        dao.insertAll(bodyRegions);
    }

    public Map<Integer, BodyRegion> loadAll() {
        return dao.loadAll();
    }

    public long count() {
        return dao.count();
    }

    public void deleteAll() {
        // getDatabase is protected in DatabaseAccessor but reachable here within the same package;
        // the where clause "1" matches every row.
        SQLiteDatabase db = dao.getDatabase();
        db.delete("LKABODYREGION", "1", null);
    }

    public BodyRegion findByOrdinal(Integer ordinal) {
        return dao.findByOrdinal(ordinal);
    }

    public int updateAll(Collection<BodyRegion> bodyRegions) {
       return dao.updateAll(bodyRegions);
    }
}
