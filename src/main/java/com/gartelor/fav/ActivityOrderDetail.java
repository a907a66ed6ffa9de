/*
 * Carries one cart line's pid, title, price, pic and sum as strings, read only through getters,
 * and is Serializable so instances can be placed in Intent extras or bundles.
 */
package com.gartelor.fav;

import java.io.Serializable;

/**
 * 购物车中某活动下的一件商品
 */
public class ActivityOrderDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pid;
	private String title;
	private String price;
	private String pic;
	private String sum;

	public String getPid() {
		return pid;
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
