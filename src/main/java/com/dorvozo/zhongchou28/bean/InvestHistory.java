/*
 * Holds one page of the user's investment records: page p, the total page count and the entries,
 * each with a project name, amount, creation time and status string.
 */
package com.dorvozo.zhongchou28.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 投资记录（分页）。
 */
public class InvestHistory {

	private String p;
	private String total_page;
	private List<InvestHistoryResult> data;

	public InvestHistory() {
		// Starts empty, so callers see zero records rather than null before setData.
		data = new ArrayList<InvestHistoryResult>();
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

	public List<InvestHistoryResult> getData() {
		return data;
	}

	public void setData(List<InvestHistoryResult> data) {
		this.data = data;
	}

	/**
	 * status "2"成功，"4"退款。
	 */
	public static class InvestHistoryResult {

		private String name;
		private String amount;
		/**
		 * The creation time is kept as the text received, so sorting it as a string only orders
		 * correctly if the format is fixed-width.
		 */
		private String create_time;
		private String status;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
