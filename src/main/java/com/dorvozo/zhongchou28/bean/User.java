/*
 * Holds the logged-in user: the session cookie, app_code, nickname, phone, and three flags for the
 * real-name check, the trade password and status. Extending DataSupport lets LitePal store it
 * locally.
 */
package com.dorvozo.zhongchou28.bean;

import org.litepal.crud.DataSupport;

/**
 * 登录用户（LitePal保存）。cookie为PHPSESSID，不在服务器返回的JSON中。
 */
public class User extends DataSupport {

	/**
	 * Empty by default, so getCookie returns "" rather than null until it is set.
	 */
	private String cookie = "";
	private String app_code;
	private String nickname;
	private String telephone = "";
	/**
	 * The boolean flags default to false, so a freshly created User counts as unverified, with no
	 * trade password, until they are set.
	 */
	private boolean realNameVerifyStatus;
	private boolean tradePasswordStatus;
	private boolean status;

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getApp_code() {
		return app_code;
	}

	public void setApp_code(String app_code) {
		this.app_code = app_code;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public boolean isRealNameVerifyStatus() {
		return realNameVerifyStatus;
	}

	public void setRealNameVerifyStatus(boolean realNameVerifyStatus) {
		this.realNameVerifyStatus = realNameVerifyStatus;
	}

	public boolean isTradePasswordStatus() {
		return tradePasswordStatus;
	}

	public void setTradePasswordStatus(boolean tradePasswordStatus) {
		this.tradePasswordStatus = tradePasswordStatus;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
