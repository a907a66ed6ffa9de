/*
 * Holds an entry's index, text and checked flag, all set once by the constructor; only index and
 * text have getters.
 */
package com.gartelor.model;

public class SelectItem {

	private int index;
	private String text;
	private boolean checked;

	public SelectItem(int index, String text, boolean checked) {
		this.index = index;
		this.text = text;
		this.checked = checked;
	}

	public int getIndex() {
		return index;
	}

	public String getText() {
		return text;
	}
}
