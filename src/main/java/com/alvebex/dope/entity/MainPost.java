/*
 * Locates one cell of a post's file strip by two indexes, the post's position in the list and the
 * file's position in the strip, and also stores an avatar and a file address.
 */
package com.alvebex.dope.entity;

/**
 * 文件横条里的一格：帖子在列表里的位置和文件在横条里的位置（点赞、打开详情时带给列表界面）
 */
public class MainPost {

	/**
	 * 帖子在列表里的位置
	 */
	private int mainPosition;

	/**
	 * 文件在帖子文件列表里的位置
	 */
	private int position;

	private String headImg;

	private String filesUrl;

	/**
	 * Defaults to 0 when never set, which is the same value as the first row.
	 */
	public int getMainPosition() {
		return mainPosition;
	}

	public void setMainPosition(int mainPosition) {
		this.mainPosition = mainPosition;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setFilesUrl(String filesUrl) {
		this.filesUrl = filesUrl;
	}
}
