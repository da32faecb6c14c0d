/*
 * Holds one page of the user's red-envelope records: p, total_page and the entries. Each entry has
 * an amount, a type message, a detail text and a creation time, all as strings.
 */
package com.dorvozo.zhongchou28.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的红包（分页）。
 */
public class RedWallet {

	private String p;
	private String total_page;
	private List<RedWalletResult> data;

	public RedWallet() {
		// Empty default, so consumers can read the list without a null check unless setData is
		// given null.
		data = new ArrayList<RedWalletResult>();
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getTotal_page() {
		return total_page;
	}

	public void setTotal_page(String total_page) {
		this.total_page = total_page;
	}

	public List<RedWalletResult> getData() {
		return data;
	}

	public void setData(List<RedWalletResult> data) {
		this.data = data;
	}

	public static class RedWalletResult {

		private String amount;
		/**
		 * Display text for the entry's type, shown as given rather than mapped from a code.
		 */
		private String type_msg;
		private String detail;
		private String create_time;

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getType_msg() {
			return type_msg;
		}

		public void setType_msg(String type_msg) {
			this.type_msg = type_msg;
		}

		public String getDetail() {
			return detail;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
	}
}
