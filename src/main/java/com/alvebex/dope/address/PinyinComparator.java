/*
 * Sorts members by their sort letters and holds compareLetters, the shared rule that the other
 * comparators in this package call.
 */
package com.alvebex.dope.address;

import java.util.Comparator;

import com.alvebex.dope.entity.Member;

/**
 * 会员按首字母排序，"#"（不是字母开头的）排在最后
 */
public class PinyinComparator implements Comparator<Member> {

	@Override
	public int compare(Member o1, Member o2) {
		return compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}

	/**
	 * 首字母的顺序，没有首字母的当作"#"排在最后
	 */
	static int compareLetters(String s1, String s2) {
		s1 = s1 == null ? "#" : s1;
		s2 = s2 == null ? "#" : s2;
		if (s1.equals(s2)) {
			return 0;
		} else if (s1.equals("#")) {
			return 1;
		} else if (s2.equals("#")) {
			return -1;
		}
		// Neither side is "#", so plain string order applies, e.g. "A" before "B"; it is
		// case-sensitive, so "Z" sorts before "a".
		return s1.compareTo(s2);
	}
}
