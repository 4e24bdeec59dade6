/*
 * One file of a post as returned by the server, plus fields the list screen fills in itself: the
 * owner id, the post's position and the file's position. Like state, like count, like list and
 * post type also have setters, so they can be changed in place on a loaded object.
 */
package com.alvebex.dope.entity;

import java.util.List;

/**
 * 帖子里的一个文件（图片、动图或视频），服务端post接口的数据
 */
public class Files {

	/**
	 * 文件id
	 */
	private String id;

	/**
	 * 所属帖子
	 */
	private String postId;

	/**
	 * 上传文件的会员
	 */
	private String memberId;

	private String username;

	private String headImg;

	/**
	 * 逗号
	 */
	private String number;

	/**
	 * 帖子标题
	 */
	private String title;

	/**
	 * 文件的描述
	 */
	private String content;

	/**
	 * "1"图片（含gif），"2"视频
	 */
	private String type;

	/**
	 * 服务端的文件路径
	 */
	private String resource;

	/**
	 * 视频的封面
	 */
	private String screenshot;

	/**
	 * Width and height stay strings, so any size calculation has to parse them first and handle
	 * null.
	 */
	private String fileWidth;

	private String fileHeight;

	/**
	 * "1"我赞过，"0"没有
	 */
	private String like;

	/**
	 * A count kept as a string; it is set separately from like and likeList.
	 */
	private String likeNumber;

	/**
	 * 赞过的人，最新的在前
	 */
	private List<Like> likeList;

	/**
	 * 帖子主人的id（列表界面设置）
	 */
	private String memberIds;

	/**
	 * 帖子在列表里的位置（列表界面设置）
	 */
	private int mianPosition;

	/**
	 * 文件在帖子文件列表里的位置（列表界面设置）
	 */
	private int position;

	/**
	 * "2"为侃啥（匿名帖）
	 */
	private String postType;

	/**
	 * 上传时间（yyyy-MM-dd HH:mm:ss）
	 */
	private String createDate;

	/**
	 * "1"列表里的横条要滚到这个文件
	 */
	private String isShow;

	public String getId() {
		return id;
	}

	public String getPostId() {
		return postId;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getUsername() {
		return username;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getNumber() {
		return number;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getResource() {
		return resource;
	}

	public String getScreenshot() {
		return screenshot;
	}

	public String getFileWidth() {
		return fileWidth;
	}

	public String getFileHeight() {
		return fileHeight;
	}

	public String getLike() {
		return like;
	}

	/**
	 * Nothing here keeps like, likeNumber and likeList in step; each is changed only through its
	 * own setter.
	 */
	public void setLike(String like) {
		this.like = like;
	}

	public String getLikeNumber() {
		return likeNumber;
	}

	public void setLikeNumber(String likeNumber) {
		this.likeNumber = likeNumber;
	}

	public List<Like> getLikeList() {
		return likeList;
	}

	public void setLikeList(List<Like> likeList) {
		this.likeList = likeList;
	}

	public String getMemberIds() {
		return memberIds;
	}

	public void setMemberIds(String memberIds) {
		this.memberIds = memberIds;
	}

	public int getMianPosition() {
		return mianPosition;
	}

	public void setMianPosition(int mianPosition) {
		this.mianPosition = mianPosition;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	/**
	 * Returned as text; with the fixed-width year-to-second pattern, comparing two such strings
	 * orders them by time.
	 */
	public String getCreateDate() {
		return createDate;
	}

	public String getIsShow() {
		return isShow;
	}
}
