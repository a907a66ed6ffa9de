/*
 * Wraps the attr JSON array of a product's detail, exposed only through a getter.
 */
package com.gartelor.fav;

import com.alibaba.fastjson.JSONArray;

/**
 * 商品详情 favInfo：规格列表 attr（id、content、price）
 */
public class FavProductDetailBean {

	private JSONArray attr;

	public JSONArray getAttr() {
		return attr;
	}
}
