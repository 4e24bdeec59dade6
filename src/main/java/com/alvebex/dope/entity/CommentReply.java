/*
 * Comment or reply record holding the author, content, parent comment and mentioned members.
 * compareTo orders records by id, so a sorted list reads oldest first.
 */
package com.alvebex.dope.entity;

import java.util.List;

/**
 * 一条评论或回复，按时间排序（早的在前，新发的接在后面）
 */
public class CommentReply implements Comparable<CommentReply> {

	private String id;

	private String memberId;

	private String headImg;

	private String username;

	private String number;

	private String postId;

	/**
	 * "1"评论，"4"带@好友的评论
	 */
	private String type;

	private String content;

	/**
	 * 回复的评论
	 */
	private String fatherId;

	/**
	 * "1"是回复
	 */
	private String reply;

	/**
	 * 被回复的人
	 */
	private String replyUsername;

	/**
	 * @到的会员
	 */
	private List<CommentMember> memberList;

	/**
	 * 帖子在列表里的位置
	 */
	private int position;

	public String getId() {
		return id;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getUsername() {
		return username;
	}

	public String getNumber() {
		return number;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}

	public String getReply() {
		return reply;
	}

	public String getReplyUsername() {
		return replyUsername;
	}

	public List<CommentMember> getMemberList() {
		return memberList;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * 早的在前：服务端的id按时间递增
	 */
	@Override
	public int compareTo(CommentReply another) {
		// A shorter id sorts first, so for digit-only ids this matches numeric order, e.g. "99"
		// before "100", which plain string order would reverse.
		if (id.length() != another.id.length()) {
			return id.length() - another.id.length();
		}
		// With equal lengths, string order equals numeric order for digit-only ids, e.g. "120"
		// before "205".
		return id.compareTo(another.id);
	}
}
