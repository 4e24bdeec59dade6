/*
 * Mutable record of a member who liked a file: id, avatar, username and number, all strings with
 * getters and setters; Files keeps a list of these.
 */
package com.alvebex.dope.entity;

/**
 * 赞过文件的会员
 */
public class Like {

	private String memberId;

	private String headImg;

	private String username;

	private String number;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
