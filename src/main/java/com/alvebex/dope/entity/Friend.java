/*
 * Friend request record holding both member ids, a remark, a status string and the requesting
 * member. sortLetters is filled through setSortLetters, so that AddFriendPinyinComparator can
 * group the requests.
 */
package com.alvebex.dope.entity;

/**
 * 好友申请：memberId向friendId申请，remark为备注；friend是申请人
 */
public class Friend {

	private String memberId;

	private String friendId;

	private String remark;

	/**
	 * "1"申请中，"2"同意，"0"拒绝
	 */
	private String status;

	private Member friend;

	/**
	 * 按拼音分组的首字母
	 */
	private String sortLetters;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * There is no setter, so this is null on an object built with new Friend().
	 */
	public Member getFriend() {
		return friend;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
