/*
 * Provides pin title operations by passing each call to the shared TitleDao instance, under
 * different method names such as loadAll, loadByTitle and loadByFilter. The constructor also
 * obtains the PinDao instance, so PinDao's stored application context is set before its methods
 * need it.
 */
package com.dalsabex.prometheus.core.database;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dalsabex.prometheus.core.model.AccessPolicy;
import com.dalsabex.prometheus.core.model.PinTitle;

import java.util.Collection;
import java.util.Map;

//acts as contact for db imports inserting pintitles
@SuppressLint("UseSparseArrays")
public class PinTitleManager {

	private final TitleDao titleDao;
	public static Integer titleOffset = 100000;

	public PinTitleManager(Context ctx){
        titleDao = TitleDao.getInstance(ctx);
		// Called only for its side effect: the first call creates PinDao and records the
		// application context it later uses to read preferences. That context must be a
		// PrometheusApp.
		PinDao.getInstance(ctx);
	}

	//inserts a single pintitle-object into db
	public void add(PinTitle item){
		titleDao.insert(item);
	}
	
	public void addAll(Collection<PinTitle> buffer){
		titleDao.insertAll(buffer);
	}

	//queries all entries in db
	public Map<Integer,PinTitle> getAll(){
		return titleDao.loadAll();
	}

	public boolean hasTitle(String name){
		return titleDao.hasTitle(name);
	}

	public long count(){
		return titleDao.getCount();
	}

	public void clear(){
        // Deletes every row of LKAPINTITLE, since the clause 1 is always true.
        this.titleDao.getDatabase().delete("LKAPINTITLE","1",null);
	}
	
	public void delete(PinTitle item){		
		titleDao.delete(item);
	}

	public PinTitle getByOrdinal(Integer id){
		return titleDao.loadByOrdinal(id);
	}

	public PinTitle getByName(String name){
		return titleDao.loadByTitle(name);
	}

	public Map<Integer,PinTitle> getByType(AccessPolicy accessPolicy){
		return titleDao.loadByFilter(accessPolicy);
	}
	
	public Integer nextOrdinal(){
		return titleDao.nextOrdinal();
	}

	public int update(PinTitle item){
		return titleDao.update(item);
	}

	public int updateAll(Collection<PinTitle> items){
		return titleDao.updateAll(items);
	}
}
