/*
 * Provides pin group operations to callers by passing each call to the shared PinGroupDao
 * instance, which the constructor fetches once. Only clear goes to the database directly.
 */
package com.dalsabex.prometheus.core.database;

import android.content.Context;

import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;

import java.util.Collection;
import java.util.Map;

public class PinGroupManager {

	private final PinGroupDao dao;

	public PinGroupManager(Context ctx){
        dao = PinGroupDao.getInstance(ctx);
	}

	//inserts an LKAPinGroup into the database
	public void add(PinGroup item){
		dao.insert(item);
	}

	public void addAll(Collection<PinGroup> buffer){
		dao.insertAll(buffer);
	}

	public Map<Integer,PinGroup> getAll(){
		return dao.getAll();
	}

	public long count(){
		return dao.count();
	}
	
	public void delete(PinGroup item){
		dao.delete(item);
	}
	
	public void clear(){
		// The WHERE clause 1 is true for every row, so this empties the whole table.
		this.dao.getDatabase().delete("LKAPINGROUP","1",null);
	}
	
	public PinGroup getFirst(){
		return dao.getFirst();
	}
	
	public PinGroup getByLink(ImportBuffer link){
		return dao.getByLink(link);
	}

	//returns the group of given pin
	public PinGroup getByPin(Pin pin){
		// Looks up the group by the ordinal held in the pin's pinGroup field.
		return dao.getByOrdinal(pin.pinGroup);
	}

	public PinGroup getByOrdinal(Integer id){
		return dao.getByOrdinal(id);
	}

	public PinGroup getByUuid(String uuid){
		return dao.getByUuid(uuid);
	}

	//returns the highest ordinal by table +1
	public Integer nextOrdinal(){
		return dao.nextOrdinal();
	}

	public int update(PinGroup item){
		return dao.update(item);
	}

	public int updateAll(Collection<PinGroup> items){
		return dao.updateAll(items);
	}
}
