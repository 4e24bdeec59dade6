package com.alvebex.dope.entity;

import java.util.List;

/**
 * 评论列表的数据：帖子主人的信息、和我的关系和一页评论
 */
public class TempComment {

	private String headImg;

	private String memberId;

	private String number;

	/**
	 * "1"好友
	 */
	private String relation;

	private String username;

	private List<CommentReply> commentList;

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<CommentReply> getCommentList() {
		return commentList;
	}
}
