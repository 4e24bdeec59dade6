package com.alvebex.dope.entity;

import java.io.Serializable;

/**
 * 会员，服务端member接口的数据
 */
public class Member implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String username;

	private String headImg;

	/**
	 * 逗号
	 */
	private String number;

	/**
	 * 积分，每100分升一级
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

	public String getIntegralValue() {
		return integralValue;
	}

	public String getIntegralLevel() {
		return integralLevel;
	}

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
