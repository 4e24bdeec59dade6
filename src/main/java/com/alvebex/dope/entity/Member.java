/*
 * Member data from the server together with a contact-book name, a sort letter and notification
 * switches. It is Serializable, and PinyinComparator orders members by sortLetters.
 */
package com.alvebex.dope.entity;

import java.io.Serializable;

/**
 * 会员，服务端member接口的数据
 */
public class Member implements Serializable {

	/**
	 * Changing this value makes previously serialized Member objects unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String username;

	private String headImg;

	/**
	 * 逗号
	 */
	private String number;

	/**
	 * 手机号
	 */
	private String phone;

	/**
	 * 和我的关系："1"好友，"0"、"2"是会员（"2"已关注），"3"不是会员
	 */
	private String relation;

	/**
	 * 手机通讯录里的名字
	 */
	private String usernameMobile;

	/**
	 * 按拼音分组的首字母
	 */
	private String sortLetters;

	/**
	 * integralValue and integralLevel have getters only, so they are null on an object built with
	 * new Member(); phone and relation are the same.
	 */
	private String integralValue;

	private String integralLevel;

	/**
	 * 评论通知开关："0"关，"1"开
	 */
	private String isOpenPl;

	/**
	 * 帖子通知开关："0"关，"1"开
	 */
	private String isOpenDp;

	/**
	 * 朋友消息开关："0"关，"1"开
	 */
	private String pushStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPhone() {
		return phone;
	}

	public String getRelation() {
		return relation;
	}

	public String getUsernameMobile() {
		return usernameMobile;
	}

	public void setUsernameMobile(String usernameMobile) {
		this.usernameMobile = usernameMobile;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getIntegralValue() {
		return integralValue;
	}

	public String getIntegralLevel() {
		return integralLevel;
	}

	/**
	 * The switches are "0"/"1" strings; test them as "1".equals(getIsOpenPl()), which also gives
	 * false when the value is null.
	 */
	public String getIsOpenPl() {
		return isOpenPl;
	}

	public void setIsOpenPl(String isOpenPl) {
		this.isOpenPl = isOpenPl;
	}

	public String getIsOpenDp() {
		return isOpenDp;
	}

	public void setIsOpenDp(String isOpenDp) {
		this.isOpenDp = isOpenDp;
	}

	public String getPushStatus() {
		return pushStatus;
	}

	public void setPushStatus(String pushStatus) {
		this.pushStatus = pushStatus;
	}
}
