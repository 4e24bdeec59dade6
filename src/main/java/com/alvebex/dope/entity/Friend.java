package com.alvebex.dope.entity;

/**
 * 好友申请：memberId向friendId申请，remark为备注
 */
public class Friend {

	private String memberId;

	private String friendId;

	private String remark;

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
}
