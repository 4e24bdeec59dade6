package com.alvebex.dope.entity;

import java.util.List;

/**
 * 文件分页的数据：帖子详情的当前页，或者会员主页的作品和关系
 */
public class TempFiles {

	/**
	 * 当前文件在帖子里的页码（从0开始）
	 */
	private String pageNo;

	private List<Files> filesList;

	/**
	 * 和我的关系："1"好友，"2"已关注，其他未关注
	 */
	private String relation;

	/**
	 * 我给的备注，没有备注时为昵称
	 */
	private String username;

	/**
	 * 昵称
	 */
	private String formerlyName;

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public List<Files> getFilesList() {
		return filesList;
	}

	public void setFilesList(List<Files> filesList) {
		this.filesList = filesList;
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

	public String getFormerlyName() {
		return formerlyName;
	}
}
