package com.alvebex.dope.entity;

import java.io.Serializable;

/**
 * 会员，服务端member接口的数据
 */
public class Member implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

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
