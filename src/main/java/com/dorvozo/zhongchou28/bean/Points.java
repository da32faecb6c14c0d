/*
 * Serves only as an outer holder for PointsResult; it has no fields or methods of its own.
 */
package com.dorvozo.zhongchou28.bean;

/**
 * 积分记录（只有PointsAdapter用到其中的PointsResult）。
 */
public class Points {

	public static class PointsResult {

		private String detail;
		/**
		 * Score is an int while the other fields are strings, so it is 0 when unset.
		 */
		private int score;
		private String type_msg;
		private String create_time;

		public String getDetail() {
			return detail;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public String getType_msg() {
			return type_msg;
		}

		public void setType_msg(String type_msg) {
			this.type_msg = type_msg;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
	}
}
