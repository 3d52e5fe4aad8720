/*
 * Serializable counts of imported, waiting and skipped items, each starting at 0.
 */
package com.dalsabex.prometheus.core.model;

import java.io.Serializable;

public class ScoreTotals implements Serializable
{
  private int imported;
  private int waiting;
  private int skipped;

  /**
   * Adds each count of the given totals into this one and leaves the argument unchanged: imported
   * 2 plus 3 gives 5. The sums use plain int addition, so they wrap past Integer.MAX_VALUE.
   */
  public void add(ScoreTotals sum)
  {
    this.imported += sum.imported;
    this.waiting += sum.waiting;
    this.skipped += sum.skipped;
  }

  public int getSkipped()
  {
    return this.skipped;
  }

  public int getImported()
  {
    return this.imported;
  }

  public int getWaiting()
  {
    return this.waiting;
  }

  public void setSkipped(int skipped)
  {
    this.skipped = skipped;
  }

  public void setImported(int imported)
  {
    this.imported = imported;
  }

  public void setWaiting(int waiting)
  {
    this.waiting = waiting;
  }
}
