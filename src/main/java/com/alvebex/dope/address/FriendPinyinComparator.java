/*
 * Sorts the friend list by sort letters through PinyinComparator.compareLetters, placing "#" and
 * missing letters after all letter groups.
 */
package com.alvebex.dope.address;

import java.util.Comparator;

import com.alvebex.dope.entity.FriendChildren;

/**
 * 好友按首字母排序，"#"（不是字母开头的）排在最后
 */
public class FriendPinyinComparator implements Comparator<FriendChildren> {

	@Override
	public int compare(FriendChildren o1, FriendChildren o2) {
		return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
