/*
 * Holds the category list, stored in favlist but returned by getArray.
 */
package com.gartelor.fav;

import java.util.ArrayList;

/**
 * 点购菜单：favlist 接口 data 中的分类列表
 */
public class FavShopingBeen {

	private ArrayList<FavShopingList> favlist;

	public ArrayList<FavShopingList> getArray() {
		return favlist;
	}
}
