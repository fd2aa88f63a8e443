/*
 * Sorts ExplorerMineBean or MyFriendsBean items by sortLetters, with "@" placed before all other
 * letters and "#" after them; the rest compare as plain strings.
 */
package com.velsanix.ecup.common;

import com.velsanix.ecup.bean.ExplorerMineBean;
import com.velsanix.ecup.bean.MyFriendsBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Object> {

	/**
	 * Both objects must be the same one of the two bean types; a mixed or other pair returns 0,
	 * i.e. counts as equal. Example: "#" vs "A" returns 1, "A" vs "#" returns -1, and "@" vs "#"
	 * returns -1.
	 */
	public int compare(Object o1, Object o2) {
		int result = 0;

		if (o1 instanceof ExplorerMineBean && o2 instanceof ExplorerMineBean) {
			ExplorerMineBean emb1 = (ExplorerMineBean) o1;
			ExplorerMineBean emb2 = (ExplorerMineBean) o2;

			if (emb1.getSortLetters().equals(emb2.getSortLetters())) {
				return 0;
			} else if (emb1.getSortLetters().equals("@") || emb2.getSortLetters().equals("#")) {
				return -1;
			} else if (emb1.getSortLetters().equals("#") || emb2.getSortLetters().equals("@")) {
				return 1;
			} else {
				result = emb1.getSortLetters().compareTo(emb2.getSortLetters());
			}

		} else if (o1 instanceof MyFriendsBean && o2 instanceof MyFriendsBean) {
			MyFriendsBean mfb1 = (MyFriendsBean) o1;
			MyFriendsBean mfb2 = (MyFriendsBean) o2;

			if (mfb1.getSortLetters().equals(mfb2.getSortLetters())) {
				return 0;
			} else if (mfb1.getSortLetters().equals("@") || mfb2.getSortLetters().equals("#")) {
				return -1;
			} else if (mfb1.getSortLetters().equals("#") || mfb2.getSortLetters().equals("@")) {
				return 1;
			} else {
				result = mfb1.getSortLetters().compareTo(mfb2.getSortLetters());
			}
		}
		return result;
	}
}
