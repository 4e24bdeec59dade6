/*
 * Serializable holder for one launch-ad picture's resource string, readable only through its
 * getter.
 */
package com.alvebex.dope.entity;

import java.io.Serializable;

/**
 * 启动广告的图片
 */
public class AdFiles implements Serializable {

	/**
	 * Kept fixed so that serialized copies stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	private String resource;

	public String getResource() {
		return resource;
	}
}
