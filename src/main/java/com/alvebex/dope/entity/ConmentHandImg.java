/*
 * Tag object attached to a comment's avatar view, carrying the image address and the row it
 * belongs to, so code reading the tag gets both at once.
 */
package com.alvebex.dope.entity;

/**
 * 评论头像控件的tag：头像地址和所在行
 */
public class ConmentHandImg {

	private String headImg;

	private int position;

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
