/*
 * Followed-person entry that holds the followed member plus a sort letter, which
 * AttPinyinComparator uses to order the list.
 */
package com.alvebex.dope.entity;

/**
 * 我关注的一个人
 */
public class Attention {

	/**
	 * 被关注的会员信息
	 */
	private Member attention;

	/**
	 * 按拼音分组的首字母
	 */
	private String sortLetters;

	public Member getAttention() {
		return attention;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
