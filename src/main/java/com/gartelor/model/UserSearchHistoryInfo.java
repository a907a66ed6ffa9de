/*
 * TASQLiteDatabasePool lists this class as a model, so each of its four fields becomes a column,
 * and the int field id becomes the autoincrement primary key.
 */
package com.gartelor.model;

/**
 * A saved search keyword of a user.
 */
public class UserSearchHistoryInfo {

	private int id;
	private int userId;
	private String keywords;
	private long time;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
