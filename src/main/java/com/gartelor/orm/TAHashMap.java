package com.gartelor.orm;

import java.util.HashMap;

/**
 * A result row by column name.
 */
public class TAHashMap<T> extends HashMap<String, T> {
	private static final long serialVersionUID = 1L;

	public String getString(String key) {
		T value = get(key);
		return value == null ? null : value.toString();
	}
}
