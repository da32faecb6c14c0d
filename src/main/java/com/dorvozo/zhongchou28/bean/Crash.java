/*
 * Gathers what a withdrawal form needs in one object: the holder's real name, the wallet balance
 * string, the bound card, and the lists of banks and provinces to pick from. Card, Bank and
 * District are the nested element types; the outer class only stores and returns them.
 */
package com.dorvozo.zhongchou28.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现页面数据（Crash即提现）。
 */
public class Crash {

	private String url;
	private String real_name;
	private String userWallet;
	/**
	 * One Card object, not a list; it is null until setCards is called.
	 */
	private Card cards;
	private List<Bank> banks;
	private List<District> districts;

	public Crash() {
		// Both lists start empty, so screens can iterate them without null checks when the reply
		// lacks them; the setters may still replace them with null.
		banks = new ArrayList<Bank>();
		districts = new ArrayList<District>();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getUserWallet() {
		return userWallet;
	}

	public void setUserWallet(String userWallet) {
		this.userWallet = userWallet;
	}

	public Card getCards() {
		return cards;
	}

	public void setCards(Card cards) {
		this.cards = cards;
	}

	public List<Bank> getBanks() {
		return banks;
	}

	public void setBanks(List<Bank> banks) {
		this.banks = banks;
	}

	public List<District> getDistricts() {
		return districts;
	}

	public void setDistricts(List<District> districts) {
		this.districts = districts;
	}

	/**
	 * 已绑定的银行卡：status "1"已认证，"-1"认证失败，"-2"正在认证。
	 */
	public static class Card {

		private String id;
		/**
		 * The card number is kept as text, so leading zeros and long digit runs survive.
		 */
		private String card_no;
		private String status;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCard_no() {
			return card_no;
		}

		public void setCard_no(String card_no) {
			this.card_no = card_no;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	/**
	 * 可选银行。
	 */
	public static class Bank {

		private String id;
		private String bank_name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getBank_name() {
			return bank_name;
		}

		public void setBank_name(String bank_name) {
			this.bank_name = bank_name;
		}
	}

	/**
	 * 开户省份。
	 */
	public static class District {

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
