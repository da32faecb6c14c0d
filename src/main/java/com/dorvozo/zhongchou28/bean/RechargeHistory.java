/*
 * Holds one page of recharge records: p, total_page and the entries, each with status, amount,
 * g_name and creation time kept as strings.
 */
package com.dorvozo.zhongchou28.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录（分页）。
 */
public class RechargeHistory {

	private String p;
	private String total_page;
	private List<RechargeHistoryResult> data;

	public RechargeHistory() {
		// Starts empty, so a list view can be bound before the first page is loaded.
		data = new ArrayList<RechargeHistoryResult>();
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

	public List<RechargeHistoryResult> getData() {
		return data;
	}

	public void setData(List<RechargeHistoryResult> data) {
		this.data = data;
	}

	/**
	 * status "1"处理中，"2"成功，其他为失败。
	 */
	public static class RechargeHistoryResult {

		private String status;
		/**
		 * The amount is display text; parse it before adding or comparing values.
		 */
		private String amount;
		private String g_name;
		private String create_time;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getG_name() {
			return g_name;
		}

		public void setG_name(String g_name) {
			this.g_name = g_name;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
	}
}
