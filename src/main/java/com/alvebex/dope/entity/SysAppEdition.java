package com.alvebex.dope.entity;

/**
 * 服务端的最新版本
 */
public class SysAppEdition {

	private String number;

	private String content;

	public String getNumber() {
		return number;
	}

	public String getContent() {
		return content;
	}
}
