/*
 * Carries the title, image link, description and link used to share a project.
 */
package com.dorvozo.zhongchou28.bean;

/**
 * 项目分享内容。
 */
public class Share {

	private String title;
	/**
	 * Defaults to an empty string, so getImgurl returns non-null until setImgurl is given null.
	 */
	private String imgurl = "";
	private String desc;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
