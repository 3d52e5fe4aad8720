/*
 * One row of a region list: type and title are fixed at construction, while the subtitle and
 * resource id can be set later and start as null and 0.
 */
package com.dalsabex.prometheus.core.model;

public class RegionListItem
{
  private String subTitle;
  private int resourceId;
  private final RegionListItemType type;
  private final String title;

  /**
   * Four row kinds; getType returns the one passed to the constructor.
   */
  public enum RegionListItemType
  {
    CARD,
    QUIZ_TYPE_ACTION,
    QUIZ_START,
    IN_APP_PURCHASE;
  }

  public RegionListItem(RegionListItemType type, String title)
  {
    this.type = type;
    this.title = title;
  }

  public int getResourceId()
  {
    return resourceId;
  }

  public String getSubTitle()
  {
    return subTitle;
  }

  public String getTitle()
  {
    return title;
  }

  public RegionListItemType getType()
  {
    return type;
  }

  public void setResourceId(int resourceId)
  {
    this.resourceId = resourceId;
  }

  public void setSubTitle(String subTitle)
  {
    this.subTitle = subTitle;
  }

  @Override
  public String toString()
  {
    return "RegionListItem [type=" + type + ", title=" + title + ", subTitle=" + subTitle + ", resourceId=" + resourceId + "]";
  }
}
