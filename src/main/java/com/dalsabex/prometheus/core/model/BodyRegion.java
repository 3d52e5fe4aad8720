/*
 * Serializable record of a body region: an RGB colour split into three Integer channels, an
 * ordinal, Integer bought and complete values, and a title. BodyRegionAdapter uses the ordinal as
 * item id, view tag and icon key.
 */
package com.dalsabex.prometheus.core.model;

import java.io.Serializable;

public class BodyRegion implements Serializable
{
  public Integer colorG;

  public Integer colorB;

  public Integer colorR;

  public Integer ordinal;
  
  public Integer bought;
  
  public Integer complete;

  public String title;

  @Override
  public String toString()
  {
    return "LKABodyRegion [colorG=" + colorG + ", colorB=" + colorB + ", colorR=" + colorR + ", ordinal=" + ordinal + ", bought=" + bought + ", complete=" + complete + ", title="
        + title + "]";
  }
}
