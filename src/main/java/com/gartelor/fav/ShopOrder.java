/*
 * Serializable summary of a shop's order: the city, discount id and amount, savings, total price
 * and count, and the detail lines, with all amounts held as strings.
 */
package com.gartelor.fav;

import java.io.Serializable;
import java.util.List;

/**
 * 商家的 交易类别
 * 
 */
public class ShopOrder implements Serializable {
	/**
	 * A fixed value keeps Java from computing one from the class shape, so stored copies still
	 * load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String cityId;// 城市id
	private String discountId;// 优惠id
	private String discountPrice;// 优惠金额
	/**
	 * Serializing the order also writes this list, so every element must itself be Serializable.
	 */
	private List<ShopOrderDetail> list;// 交易详情列表
	private String priceSaved;// 优惠
	private String totalPrice;// 总价
	private String totalSum;// 总数量

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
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

	public List<ShopOrderDetail> getList() {
		return list;
	}

	public void setList(List<ShopOrderDetail> list) {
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

	public String getTotalSum() {
		return totalSum;
	}

	public void setTotalSum(String totalSum) {
		this.totalSum = totalSum;
	}

}
