/*
 * Holds one page of income records with the same p / total_page / data shape as the other history
 * beans. Each entry carries gid, a name, total_amount, income and a status code.
 */
package com.dorvozo.zhongchou28.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益记录（分页）。
 */
public class IncomeHistory {

	private String p;
	private String total_page;
	private List<IncomeHistoryResult> data;

	public IncomeHistory() {
		// Initialised empty, so an unfilled page reads as zero rows instead of null.
		data = new ArrayList<IncomeHistoryResult>();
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

	public List<IncomeHistoryResult> getData() {
		return data;
	}

	public void setData(List<IncomeHistoryResult> data) {
		this.data = data;
	}

	/**
	 * status "11"/"13"为活动赠送。
	 */
	public static class IncomeHistoryResult {

		private String gid;
		private String name;
		private String total_amount;
		private String income;
		/**
		 * Status is compared as a string, so "11" and "011" are different codes.
		 */
		private String status;

		public String getGid() {
			return gid;
		}

		public void setGid(String gid) {
			this.gid = gid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTotal_amount() {
			return total_amount;
		}

		public void setTotal_amount(String total_amount) {
			this.total_amount = total_amount;
		}

		public String getIncome() {
			return income;
		}

		public void setIncome(String income) {
			this.income = income;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
