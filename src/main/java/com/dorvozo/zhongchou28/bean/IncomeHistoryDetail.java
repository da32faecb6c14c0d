/*
 * Holds one page of the payouts that make up a single income record, each entry being an amount
 * with its time, both as strings.
 */
package com.dorvozo.zhongchou28.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条收益记录的分红明细（分页）。
 */
public class IncomeHistoryDetail {

	private String p;
	private String total_page;
	private List<IncomeHistoryDetailResult> data;

	public IncomeHistoryDetail() {
		// Empty list by default, so a detail screen can render zero rows before data is set.
		data = new ArrayList<IncomeHistoryDetailResult>();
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

	public List<IncomeHistoryDetailResult> getData() {
		return data;
	}

	public void setData(List<IncomeHistoryDetailResult> data) {
		this.data = data;
	}

	public static class IncomeHistoryDetailResult {

		private String amount;
		/**
		 * The time is kept as text as given; there is no parsing or time zone handling here.
		 */
		private String time;

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
