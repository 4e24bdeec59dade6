/*
 * A post row in the home and search lists. Most server fields are read-only, while comment count,
 * file list, loaded page number and strip position have setters, so the list screen can change
 * them in place.
 */
package com.alvebex.dope.entity;

import java.util.List;

/**
 * 首页和搜索页列表里的一篇逗噗：发布人、标题、内容、评论数和它的第一页文件
 */
public class PostOrFollow {

	private String id;

	/**
	 * 发布人
	 */
	private String memberId;

	private String username;

	private String headImg;

	/**
	 * 逗号
	 */
	private String number;

	private String title;

	private String content;

	/**
	 * "1"逗噗，"2"匿名（侃啥）
	 */
	private String type;

	/**
	 * Stored as a string, so adding a comment means parsing it, changing it and setting it back
	 * through setCommentNumber, e.g. "3" to "4".
	 */
	private String commentNumber;

	/**
	 * 文件，一页一页加载
	 */
	private List<Files> filesList;

	/**
	 * 已加载到的文件页码（列表界面设置，从0开始）
	 */
	private int filesPageNo;

	/**
	 * 横条要滚到的文件位置（列表界面设置）
	 */
	private int isShowPosition;

	public String getId() {
		return id;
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

	public String getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(String commentNumber) {
		this.commentNumber = commentNumber;
	}

	/**
	 * Returns the list object itself, so appending the next page of files to it changes this post
	 * directly.
	 */
	public List<Files> getFilesList() {
		return filesList;
	}

	public void setFilesList(List<Files> filesList) {
		this.filesList = filesList;
	}

	/**
	 * Starts at 0, the first page, on a new object.
	 */
	public int getFilesPageNo() {
		return filesPageNo;
	}

	public void setFilesPageNo(int filesPageNo) {
		this.filesPageNo = filesPageNo;
	}

	public int getIsShowPosition() {
		return isShowPosition;
	}

	public void setIsShowPosition(int isShowPosition) {
		this.isShowPosition = isShowPosition;
	}
}
