/*
 * Resolves display data for a chat partner from the session: each lookup scans the SessionVo
 * friend list for an entry whose phone equals the given id, returns the first match, and otherwise
 * falls back to a default.
 */
package com.velsanix.ecup.common;

import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.bean.UserInfoVo;
import com.velsanix.ecup.util.StringUtil;

import java.util.ArrayList;

public class FindValueById
{
  /**
   * With no friend match, falls back to the cached stranger's nick, then to the fixed "会话" label
   * when neither source knows the id.
   */
  public static String FriendName(String id)
  {
    String name = "会话";
    ArrayList<FriendListItemVo> mOldFriend = SessionVo.getDefault().getOldFriend();
    if (!StringUtil.isEmpty(mOldFriend))
    {
      for (FriendListItemVo temp : mOldFriend) {
        if (temp.getPhone().equals(id)) {
          return temp.getNick();
        }
      }
    }

    // not a friend: fall back to the cached stranger info
    UserInfoVo stranger = SessionVo.getDefault().getStranger(id);
    if (stranger != null) {
      name = stranger.getData().getInfo().getNick();
    }

    return name;
  }

  /**
   * Returns "" when no friend matches.
   */
  public static String FriendId(String id) {
    String mId = "";
    ArrayList<FriendListItemVo> mOldFriend = SessionVo.getDefault().getOldFriend();
    if (!StringUtil.isEmpty(mOldFriend))
    {
      for (FriendListItemVo temp : mOldFriend) {
        if (temp.getPhone().equals(id)) {
          return temp.getId();
        }
      }
    }

    return mId;
  }

  /**
   * When no friend matches, returns the id itself rather than an avatar.
   */
  public static String FriendHead(String id) {
    String head = id;
    ArrayList<FriendListItemVo> mOldFriend = SessionVo.getDefault().getOldFriend();
    if (!StringUtil.isEmpty(mOldFriend))
    {
      for (FriendListItemVo temp : mOldFriend) {
        if (temp.getPhone().equals(id)) {
          return temp.getAvatar();
        }
      } }
    return head;
  }

  public static String CreateChatName()
  {
    String name = "";

    return name;
  }
}
