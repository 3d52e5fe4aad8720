package com.dalsabex.prometheus.core.model;

import java.io.Serializable;

public class ScoreTotals implements Serializable
{
  private int correct;
  private int wrong;
  private int skipped;

  /**
   * Adds another total into this one, field by field, and leaves the argument unchanged. The sums
   * can overflow int without warning.
   */
  public void add(ScoreTotals sum)
  {
    this.correct += sum.correct;
    this.wrong += sum.wrong;
    this.skipped += sum.skipped;
  }

  public int getSkipped()
  {
    return this.skipped;
  }

  public int getCorrect()
  {
    return this.correct;
  }

  public int getWrong()
  {
    return this.wrong;
  }

  public void setSkipped(int skipped)
  {
    this.skipped = skipped;
  }

  public void setCorrect(int correct)
  {
    this.correct = correct;
  }

  public void setWrong(int wrong)
  {
    this.wrong = wrong;
  }
}
