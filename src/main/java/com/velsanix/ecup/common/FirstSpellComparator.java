/*
 * Orders friend items by firstSpell using String.compareTo, which is case-sensitive and compares
 * UTF-16 code units.
 */
package com.velsanix.ecup.common;

import com.velsanix.ecup.bean.FriendListItemVo;

import java.util.Comparator;

public class FirstSpellComparator
  implements Comparator<FriendListItemVo>
{
  public int compare(FriendListItemVo lhs, FriendListItemVo rhs)
  {
    return lhs.getFirstSpell().compareTo(rhs.getFirstSpell());
  }
}
