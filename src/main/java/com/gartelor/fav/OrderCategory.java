/*
 * Serializable pair of a shop order and an activity order, both null until their setters are
 * called.
 */
package com.gartelor.fav;

import java.io.Serializable;

/**
 * 页面传递的交易类别对象
 *
 */
public class OrderCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	private ShopOrder shopOrder;
	private ActivityOrder activityOrder;

	public ShopOrder getShopOrder() {
		return shopOrder;
	}

	public void setShopOrder(ShopOrder shopOrder) {
		this.shopOrder = shopOrder;
	}

	public ActivityOrder getActivityOrder() {
		return activityOrder;
	}

	public void setActivityOrder(ActivityOrder activityOrder) {
		this.activityOrder = activityOrder;
	}

}
