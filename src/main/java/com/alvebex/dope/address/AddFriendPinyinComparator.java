package com.alvebex.dope.address;

import java.util.Comparator;

import com.alvebex.dope.entity.Friend;

/**
 * 好友申请按首字母排序，"#"（不是字母开头的）排在最后
 */
public class AddFriendPinyinComparator implements Comparator<Friend> {

	@Override
	public int compare(Friend o1, Friend o2) {
		String s1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String s2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (s1.equals(s2)) {
			return 0;
		} else if (s1.equals("#")) {
			return 1;
		} else if (s2.equals("#")) {
			return -1;
		}
		return s1.compareTo(s2);
	}
}
