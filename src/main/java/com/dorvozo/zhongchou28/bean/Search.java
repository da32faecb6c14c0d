/*
 * Holds one page of project search results: page p, the total page count and the matching
 * projects. Each SearchResult carries a cover image link, name, funding figures, remaining time,
 * status, user_type and area, all as strings ready to display, plus the link that opens the
 * project.
 */
package com.dorvozo.zhongchou28.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目搜索结果（分页）。
 */
public class Search {

	private String p;
	private String total_page;
	private List<SearchResult> data;

	public Search() {
		// Starts empty, so an empty search reads as zero results rather than null.
		data = new ArrayList<SearchResult>();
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

	public List<SearchResult> getData() {
		return data;
	}

	public void setData(List<SearchResult> data) {
		this.data = data;
	}

	/**
	 * tiaourl为项目详情链接。
	 */
	public static class SearchResult {

		private String tiaourl;
		private String cover;
		private String name;
		/**
		 * scale, fund and amount are kept as server text; any percentage or progress bar must
		 * parse them first and handle null.
		 */
		private String scale;
		private String fund;
		private String amount;
		/**
		 * The remaining time is text; no countdown is computed from it here.
		 */
		private String rest_time;
		private String status;
		private String user_type;
		private String area;

		public String getTiaourl() {
			return tiaourl;
		}

		public void setTiaourl(String tiaourl) {
			this.tiaourl = tiaourl;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getScale() {
			return scale;
		}

		public void setScale(String scale) {
			this.scale = scale;
		}

		public String getFund() {
			return fund;
		}

		public void setFund(String fund) {
			this.fund = fund;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getRest_time() {
			return rest_time;
		}

		public void setRest_time(String rest_time) {
			this.rest_time = rest_time;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getUser_type() {
			return user_type;
		}

		public void setUser_type(String user_type) {
			this.user_type = user_type;
		}

		public String getArea() {
			return area;
		}

		public void setArea(String area) {
			this.area = area;
		}
	}
}
