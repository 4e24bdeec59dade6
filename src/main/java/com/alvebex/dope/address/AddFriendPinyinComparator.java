/*
 * Orders friend requests by their sort letters through PinyinComparator.compareLetters, so the "#"
 * group and entries without letters come last.
 */
package com.alvebex.dope.address;

import java.util.Comparator;

import com.alvebex.dope.entity.Friend;

/**
 * 好友申请按首字母排序，"#"（不是字母开头的）排在最后
 */
public class AddFriendPinyinComparator implements Comparator<Friend> {

	@Override
	public int compare(Friend o1, Friend o2) {
		return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
