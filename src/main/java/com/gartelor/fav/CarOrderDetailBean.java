/*
 * Serializable holder for cart totals, kept as Strings, together with a single OrderCategory. The
 * getters and setters only store and return values, with no parsing or checks.
 */
package com.gartelor.fav;

import java.io.Serializable;

public class CarOrderDetailBean implements Serializable {

	/**
	 * Explicit version id; a different value makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String discountPrice;
	/**
	 * Holds one OrderCategory object, not a java.util.List, despite the field and accessor names.
	 */
	private OrderCategory list;
	private String priceSaved;
	private String totalPrice; // 原价
	private String totalReturnPrice;
	private String totalSum;

	public String getDiscountPrice() {

		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public OrderCategory getList() {
		return list;
	}

	public void setList(OrderCategory list) {
		this.list = list;
	}

	public String getPriceSaved() {
		return priceSaved;
	}

	public void setPriceSaved(String priceSaved) {
		this.priceSaved = priceSaved;
	}

	public String getTotalPrice() {

		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getTotalReturnPrice() {
		return totalReturnPrice;
	}

	public void setTotalReturnPrice(String totalReturnPrice) {
		this.totalReturnPrice = totalReturnPrice;
	}

	public String getTotalSum() {
		return totalSum;
	}

	public void setTotalSum(String totalSum) {
		this.totalSum = totalSum;
	}

}
