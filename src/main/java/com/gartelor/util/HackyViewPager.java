/*
 * A ViewFlow subclass that adds only a constructor taking a context.
 */
package com.gartelor.util;

import android.content.Context;

import com.gartelor.viewpapager.ViewFlow;

/**
 * 图片详情的横向翻页视图
 */
public class HackyViewPager extends ViewFlow {

	public HackyViewPager(Context context) {
		super(context);
	}
}
