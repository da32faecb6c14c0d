/*
 * Holds one page of withdrawal records: the current page p, the total page count and that page's
 * entries. Both counters are strings as received, so a caller comparing p with total_page to
 * decide whether more pages exist must parse them first.
 */
package com.dorvozo.zhongchou28.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录（分页）。
 */
public class CrashHistory {

	private String p;
	private String total_page;
	private List<CrashHistoryResult> data;

	public CrashHistory() {
		// Empty by default, so an adapter can read getData().size() before any reply arrives.
		data = new ArrayList<CrashHistoryResult>();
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

	public List<CrashHistoryResult> getData() {
		return data;
	}

	public void setData(List<CrashHistoryResult> data) {
		this.data = data;
	}

	/**
	 * status "1"处理中，"2"成功，其他为失败。
	 */
	public static class CrashHistoryResult {

		private String status;
		/**
		 * The amount stays a display string; no arithmetic is done on it here.
		 */
		private String amount;
		private String create_time;
		private String bank;
		private String bankcode;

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

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getBank() {
			return bank;
		}

		public void setBank(String bank) {
			this.bank = bank;
		}

		public String getBankcode() {
			return bankcode;
		}

		public void setBankcode(String bankcode) {
			this.bankcode = bankcode;
		}
	}
}
