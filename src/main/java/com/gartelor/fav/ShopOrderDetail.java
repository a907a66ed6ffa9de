/*
 * Carries one cart line's favid, title, price, pic and sum as strings, read only through getters,
 * and is Serializable so instances can be placed in Intent extras or bundles.
 */
package com.gartelor.fav;

import java.io.Serializable;

/**
 * 购物车中的一件商品
 */
public class ShopOrderDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String favid;
	private String title;
	private String price;
	private String pic;
	private String sum;

	public String getFavid() {
		return favid;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getPic() {
		return pic;
	}

	public String getSum() {
		return sum;
	}
}
