/*
 * Carries a text and an integer type from a handler to a screen. The type values are not defined
 * here, so sender and receiver must agree on them.
 */
package com.alvebex.dope.entity;

/**
 * handler传给界面的提示消息
 */
public class MessageCustom {

	private String messageContent;

	private int messageType;

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
}
