/*
 * Pin types whose int values come from the matching CardState constants, with UNSET fixed at 0.
 * The default set is ORDINARY, EXPERT, CUSTOM and MUSCLE, with EXPORT left out. It is offered two
 * ways: the shared static list defaultTypes, and createDefaultTypes, which builds a new list on
 * each call.
 */
package com.dalsabex.prometheus.core.model;

import java.util.ArrayList;
import java.util.List;

public enum PinTypeFlag
{
  UNSET(0),
  ORDINARY(CardState.ORDINARY.getValue()),
  EXPERT(CardState.EXPERT.getValue()),
  CUSTOM(CardState.CUSTOM.getValue()),
  MUSCLE(CardState.MUSCLE.getValue()),
  EXPORT(CardState.EXPORT.getValue());

  /**
   * One list shared by all callers; it is public and can be changed, so a change made through it
   * is seen by every later reader.
   */
  public static List<PinTypeFlag> defaultTypes;

  static
  {
    defaultTypes = new ArrayList<PinTypeFlag>();

    defaultTypes.add(ORDINARY);
    defaultTypes.add(EXPERT);
    defaultTypes.add(CUSTOM);
    defaultTypes.add(MUSCLE);
  }

  public static List<PinTypeFlag> createDefaultTypes()
  {
    // The double-brace form makes an anonymous ArrayList subclass; the list is still new on each
    // call, so changing it affects no other caller.
    List<PinTypeFlag> result = new ArrayList<PinTypeFlag>()
    {
      {
        add(PinTypeFlag.ORDINARY);
        add(PinTypeFlag.EXPERT);
        add(PinTypeFlag.CUSTOM);
        add(PinTypeFlag.MUSCLE);
      }
    };

    return result;
  }

  public static PinTypeFlag fromValue(int value)
  {
    // Returns the first constant in declaration order with that value, or null when none matches;
    // a value of 0 gives UNSET.
    for( PinTypeFlag item : PinTypeFlag.values() )
    {
      if( item.getValue() == value )
      {
        return item;
      }
    }

    return null;
  }

  public static boolean hasFlag(AccessPolicy policy, PinTypeFlag flag)
  {
    // True when the two values share any bit; UNSET is 0, so hasFlag with UNSET is always false.
    return (policy.getValue() & flag.getValue()) != 0;
  }

  private int value;

  PinTypeFlag(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return this.value;
  }
}
