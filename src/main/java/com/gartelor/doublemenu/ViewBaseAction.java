/*
 * Contract for views that can be shown and hidden.
 */
package com.gartelor.doublemenu;

public interface ViewBaseAction {
	
	/**
	 * 显示当前View
	 */
	void show();
	
	/**
	 * 隐藏当前View
	 */
	void hide();
	

}
