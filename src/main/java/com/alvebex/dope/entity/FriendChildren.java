/*
 * One friend of the current user, holding the friend's member data, a selection flag for the @
 * picker and the sort letter that FriendPinyinComparator orders by.
 */
package com.alvebex.dope.entity;

/**
 * 我的一个好友
 */
public class FriendChildren {

	private String id;

	/**
	 * 好友的会员id
	 */
	private String friendId;

	/**
	 * 好友的会员信息
	 */
	private Member friend;

	/**
	 * @好友时是否选中
	 */
	private boolean checked;

	/**
	 * 按拼音分组的首字母
	 */
	private String sortLetters;

	public String getId() {
		return id;
	}

	public String getFriendId() {
		return friendId;
	}

	public Member getFriend() {
		return friend;
	}

	/**
	 * Starts false and changes only through setChecked, so a new object starts unselected.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
