/*
 * Serializable holder for a whole activity order: order-level totals kept as Strings plus a list
 * of ActivityDetail entries, each of which carries its own list of ActivityOrderDetail rows.
 * Values are only stored and returned; nothing is computed.
 */
package com.gartelor.fav;

import java.io.Serializable;
import java.util.List;

public class ActivityOrder implements Serializable {

	/**
	 * Fixed stream version id; altering it breaks reading objects serialized with the old id.
	 */
	private static final long serialVersionUID = 1L;

	private String discountPrice;
	private String priceSaved;
	/**
	 * Second level of the nesting ActivityOrder → ActivityDetail → ActivityOrderDetail, stored by
	 * reference without copying.
	 */
	private List<ActivityDetail> productlist;
	private String totalPrice; // 原价
	private String totalReturnPrice;
	private String totalSum;

	public String getDiscountPrice() {

		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getPriceSaved() {
		return priceSaved;
	}

	public void setPriceSaved(String priceSaved) {
		this.priceSaved = priceSaved;
	}

	public List<ActivityDetail> getProductlist() {

		return productlist;
	}

	public void setProductlist(List<ActivityDetail> productlist) {
		this.productlist = productlist;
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
