/*
 * Read-only view of one notification, holding the post kind, the sender's avatar and the source
 * type, all as strings.
 */
package com.alvebex.dope.entity;

/**
 * 一条消息：谁（头像）对哪种逗噗做了什么
 */
public class MessageDetails {

	/**
	 * "2"匿名逗噗
	 */
	private String postType;

	private String sendHeadImg;

	/**
	 * "1"加入逗噗，"2"评论，"3"回复，其他为@
	 */
	private String sourceType;

	public String getPostType() {
		return postType;
	}

	public String getSendHeadImg() {
		return sendHeadImg;
	}

	public String getSourceType() {
		return sourceType;
	}
}
