/*
 * Plain holder for the common fields of a server reply, filled through its setters.
 */
package com.dorvozo.zhongchou28.bean;

/**
 * 服务器通用返回：status为"1"表示成功，info为提示信息，url为"App/Loginout/secureLogin"表示需要重新登录。
 */
public class BaseData {

	private String status;
	private String info;
	/**
	 * Starts as an empty string, so a reply without url can be compared with equals without a null
	 * check.
	 */
	private String url = "";
	private String token;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
