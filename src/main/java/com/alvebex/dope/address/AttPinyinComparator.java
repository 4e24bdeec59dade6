/*
 * Orders followed people by their sort letters using PinyinComparator.compareLetters, so the "#"
 * group and entries without letters come after every letter group.
 */
package com.alvebex.dope.address;

import java.util.Comparator;

import com.alvebex.dope.entity.Attention;

/**
 * 关注的人按首字母排序，"#"（不是字母开头的）排在最后
 */
public class AttPinyinComparator implements Comparator<Attention> {

	@Override
	public int compare(Attention o1, Attention o2) {
		return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
