/*
 * Serializable holder for one activity entry, as the rows inside ActivityOrder's list. It carries
 * identifiers, name, type and rule count, the price figures, a nested list of ActivityOrderDetail
 * rows, and a display flag. Every amount is kept as a String, so nothing here parses, validates or
 * computes prices, and an unset field reads as null.
 */
package com.gartelor.fav;

import java.io.Serializable;
import java.util.List;

public class ActivityDetail implements Serializable {

	/**
	 * Explicit stream version id; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String aid;
	private String discountId;
	private String discountPrice;
	private String name;
	private String priceSaved;
	/**
	 * The setter keeps the exact list reference it is given and the getter hands that same
	 * reference back, so changes made through either side show up in the other.
	 */
	private List<ActivityOrderDetail> productlist;
	private String returnPrice;
	private String rulesnum;
	private String totalPrice; // 原价
	private String totalSum;
	private String type;
	// 是否显示搭配商品
	private boolean markShow = false;

	/**
	 * Starts false and changes only through setMarkShow.
	 */
	public boolean isMarkShow() {
		return markShow;
	}

	public void setMarkShow(boolean markShow) {
		this.markShow = markShow;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getDiscountId() {
		return discountId;
	}

	public void setDiscountId(String discountId) {
		this.discountId = discountId;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPriceSaved() {
		return priceSaved;
	}

	public void setPriceSaved(String priceSaved) {
		this.priceSaved = priceSaved;
	}

	public List<ActivityOrderDetail> getProductlist() {
		return productlist;
	}

	public void setProductlist(List<ActivityOrderDetail> productlist) {
		this.productlist = productlist;
	}

	public String getReturnPrice() {
		return returnPrice;
	}

	public void setReturnPrice(String returnPrice) {
		this.returnPrice = returnPrice;
	}

	public String getRulesnum() {
		return rulesnum;
	}

	public void setRulesnum(String rulesnum) {
		this.rulesnum = rulesnum;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getTotalSum() {
		return totalSum;
	}

	public void setTotalSum(String totalSum) {
		this.totalSum = totalSum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
