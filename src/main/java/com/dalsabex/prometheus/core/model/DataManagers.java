/*
 * Gathers seven data stores into one object, so code can reach bodies, cards, muscle infos, pin
 * titles, pin groups, pins and buffered import pins through a single reference. Each store is
 * created with the same PrometheusApp instance. clearAll empties them one after another in field
 * order.
 */
package com.dalsabex.prometheus.core.model;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.database.BodyRegionRepository;
import com.dalsabex.prometheus.core.database.CardRepository;
import com.dalsabex.prometheus.core.database.ImportBufferManager;
import com.dalsabex.prometheus.core.database.MuscleInfoManager;
import com.dalsabex.prometheus.core.database.PinGroupManager;
import com.dalsabex.prometheus.core.database.PinManager;
import com.dalsabex.prometheus.core.database.PinTitleManager;

public class DataManagers
{
  public BodyRegionRepository bodyRegions;
  public CardRepository cards;
  public MuscleInfoManager muscleInfos;
  public PinTitleManager pinTitles;
  public PinGroupManager pinGroups;
  public PinManager pins;
  public ImportBufferManager waitingPins;

  public DataManagers(PrometheusApp myApp)
  {
    this.bodyRegions = new BodyRegionRepository(myApp);
    this.cards = new CardRepository(myApp);
    this.muscleInfos = new MuscleInfoManager(myApp);
    this.pinTitles = new PinTitleManager(myApp);
    this.pinGroups = new PinGroupManager(myApp);
    this.pins = new PinManager(myApp);
    this.waitingPins = new ImportBufferManager(myApp);
  }

  public void clearAll()
  {
    // Body regions are emptied with deleteAll, while every other store uses clear; an exception
    // thrown by any call stops the stores after it from being emptied.
    this.bodyRegions.deleteAll();
    this.cards.clear();
    this.muscleInfos.clear();
    this.pinTitles.clear();
    this.pinGroups.clear();
    this.pins.clear();
    this.waitingPins.clear();
  }
}
