/*
 * Holds one page of the user's contacts: the page number p, the total friend count, and the
 * friends on that page, each with an avatar link, a nickname and a score.
 */
package com.dorvozo.zhongchou28.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的人脉（分页）。
 */
public class Contact {

	private String p;
	/**
	 * The count is kept as the server's string, not parsed.
	 */
	private String total_friends;
	private List<ContactResult> friends;

	public Contact() {
		// Starts with an empty list, so getFriends returns non-null unless setFriends is given
		// null.
		friends = new ArrayList<ContactResult>();
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getTotal_friends() {
		return total_friends;
	}

	public void setTotal_friends(String total_friends) {
		this.total_friends = total_friends;
	}

	public List<ContactResult> getFriends() {
		return friends;
	}

	public void setFriends(List<ContactResult> friends) {
		this.friends = friends;
	}

	public static class ContactResult {

		private String headimgurl;
		private String nickname;
		private int score;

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

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}
	}
}
