/*
 * Holds the account summary amounts as display strings. Extending LitePal's DataSupport lets it be
 * stored in the local database, and Serializable lets it be passed in an Intent or Bundle.
 */
package com.dorvozo.zhongchou28.bean;

import java.io.Serializable;
import org.litepal.crud.DataSupport;

/**
 * 我的财富汇总（LitePal保存），金额为带货币符号的显示串，如"￥0.00"。
 */
public class AccountBean extends DataSupport implements Serializable {

	/**
	 * A fixed serialization id, so Java serialization does not derive one from the class shape and
	 * reject older copies after a compatible change.
	 */
	private static final long serialVersionUID = 1L;

	private String url;
	private String total_amount;
	private String available_amount;
	private String income;
	private String frozen_amount;
	private String amount;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}

	public String getAvailable_amount() {
		return available_amount;
	}

	public void setAvailable_amount(String available_amount) {
		this.available_amount = available_amount;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getFrozen_amount() {
		return frozen_amount;
	}

	public void setFrozen_amount(String frozen_amount) {
		this.frozen_amount = frozen_amount;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
