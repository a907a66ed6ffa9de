/*
 * Pairs a category name with its list of FavShopListDetail items, as read by both order-menu
 * adapters.
 */
package com.gartelor.fav;

import java.util.List;

/**
 * 点购菜单的一个分类和它的商品
 */
public class FavShopingList {

	private String name;
	private List<FavShopListDetail> favlist;

	public String getName() {
		return name;
	}

	public List<FavShopListDetail> getfavlist() {
		return favlist;
	}
}
