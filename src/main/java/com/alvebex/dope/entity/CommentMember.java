/*
 * Read-only pair of member id and username for someone mentioned in a comment.
 */
package com.alvebex.dope.entity;

/**
 * 评论里@到的会员
 */
public class CommentMember {

	private String memberId;

	private String username;

	public String getMemberId() {
		return memberId;
	}

	public String getUsername() {
		return username;
	}
}
