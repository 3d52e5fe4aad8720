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
  /**
   * Each field holds the type shown, not what its name suggests. cards is a BodyRegionRepository,
   * pinGroups a CardRepository, regions a PinGroupManager and quizzes an ImportBufferManager.
   */
  public BodyRegionRepository cards;
  public CardRepository pinGroups;
  public MuscleInfoManager muscles;
  public PinTitleManager pinTitles;
  public PinGroupManager regions;
  public PinManager pins;
  public ImportBufferManager quizzes;

  public DataManagers(PrometheusApp myApp)
  {
    this.cards = new BodyRegionRepository(myApp);
    this.pinGroups = new CardRepository(myApp);
    this.muscles = new MuscleInfoManager(myApp);
    this.pinTitles = new PinTitleManager(myApp);
    this.regions = new PinGroupManager(myApp);
    this.pins = new PinManager(myApp);
    this.quizzes = new ImportBufferManager(myApp);
  }

  /**
   * Resets the managers one after another. An exception in one call leaves the later managers
   * uncleared.
   */
  public void refreshAll()
  {
    this.cards.deleteAll();
    this.pinGroups.clear();
    this.muscles.clear();
    this.pinTitles.clear();
    this.regions.clear();
    this.pins.clear();
    this.quizzes.clear();
  }
}
