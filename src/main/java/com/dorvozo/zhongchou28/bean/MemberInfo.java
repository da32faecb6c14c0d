/*
 * Holds the header data of the member centre: avatar link, nickname, income, available balance and
 * a virtual amount. It extends LitePal's DataSupport so it can be saved to and reloaded from the
 * local database.
 */
package com.dorvozo.zhongchou28.bean;

import org.litepal.crud.DataSupport;

/**
 * 会员中心头部信息（LitePal保存）。
 */
public class MemberInfo extends DataSupport {

	/**
	 * There is no default, so unlike BaseData.url this is null until set.
	 */
	private String url;
	private String headimgurl;
	private String nickname;
	private String income;
	private String available_amount;
	private String virtual_amount;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getAvailable_amount() {
		return available_amount;
	}

	public void setAvailable_amount(String available_amount) {
		this.available_amount = available_amount;
	}

	public String getVirtual_amount() {
		return virtual_amount;
	}

	public void setVirtual_amount(String virtual_amount) {
		this.virtual_amount = virtual_amount;
	}
}
