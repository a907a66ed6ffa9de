/*
 * Stateless static validators; String.matches must match the whole string, so no anchors are
 * needed.
 */
package com.gartelor.platform.task;

/**
 * 输入校验
 */
public class InputChecker {

	/**
	 * 手机号:1开头的11位数字
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}
}
