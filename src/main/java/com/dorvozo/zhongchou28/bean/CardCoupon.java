/*
 * Holds a list of CardCouponResult items that starts empty, so getData returns a list until
 * setData replaces it; CardCouponResult has no members.
 */
package com.dorvozo.zhongchou28.bean;

import java.util.ArrayList;
import java.util.List;

public class CardCoupon {
	
	private List<CardCouponResult> data;
	
	public CardCoupon() {
		data = new ArrayList<CardCouponResult>();
	}

	public List<CardCouponResult> getData() {
		return data;
	}

	public void setData(List<CardCouponResult> data) {
		this.data = data;
	}

	public class CardCouponResult {
		
	}

}
