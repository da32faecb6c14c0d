/*
 * Holds the result of a version check: a status, the upgrade level in upate, a message to show and
 * the package link.
 */
package com.dorvozo.zhongchou28.bean;

/**
 * 版本检查结果：upate（原文如此）"1"无需升级，"2"提示升级，"3"强制升级；url为安装包地址。
 */
public class Upgrade {

	/**
	 * Separate from upate: status is the reply's own status string.
	 */
	private String status;
	private String upate;
	private String message;
	private String url;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpate() {
		return upate;
	}

	public void setUpate(String upate) {
		this.upate = upate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
