/*
 * Tells the list screen which post's comment count to change and whether to add or remove one; an
 * unset type is 0, the remove value.
 */
package com.alvebex.dope.entity;

/**
 * 通知列表界面评论数变化：type为1加一条，0删一条
 */
public class MessageSendType {

	/**
	 * 帖子在列表里的位置
	 */
	private int position;

	private int type;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
