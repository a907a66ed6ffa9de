package com.gartelor.platform.task;

import com.gartelor.model.SelectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 团购任务类
 */
public class Groupon {
	
	//团购排序
	public static List<SelectItem> getOrderbyMenus() {
		// Each call builds a fresh list with nothing selected. The ids are 0, 1 and 3, so the last
		// entry's id differs from its position. The capacity of 3 is only the starting size.
		List<SelectItem> menu_datas = new ArrayList<SelectItem>(3);
		menu_datas.add(new SelectItem(0, "智能排序", false));
		menu_datas.add(new SelectItem(1, "离我最近", false));
		menu_datas.add(new SelectItem(3, "好评优先", false));
		
		return menu_datas;
	}

	//团购筛选
	public static List<SelectItem> getShaixuan() {
		// Six filter options with ids 0 to 5; the list grows past its starting capacity of 3.
		List<SelectItem> menu_shaixuan = new ArrayList<SelectItem>(3);
		menu_shaixuan.add(new SelectItem(0, "全部", false));
		menu_shaixuan.add(new SelectItem(1, "点购", false));
		menu_shaixuan.add(new SelectItem(2, "团购", false));		
		menu_shaixuan.add(new SelectItem(3, "会员卡", false));
		menu_shaixuan.add(new SelectItem(4, "百惠龙卡", false));
		menu_shaixuan.add(new SelectItem(5, "通用券", false));
		
		return menu_shaixuan;
	}
	//点购筛选
	public static List<SelectItem> getDianShaixuan() {
		List<SelectItem> menu_dian = new ArrayList<SelectItem>(3);
		menu_dian.add(new SelectItem(0, "全部", false));
		menu_dian.add(new SelectItem(1, "会员卡", false));
		return menu_dian;
	}
	//团购筛选
	public static List<SelectItem> getGroupShaixuan() {
		List<SelectItem> menu_group = new ArrayList<SelectItem>(3);
		menu_group.add(new SelectItem(0, "全部", false));		
		menu_group.add(new SelectItem(1, "会员日", false));
		menu_group.add(new SelectItem(2, "百惠龙卡", false));
		return menu_group;
	}
	//星期筛选
	public static List<SelectItem> getWeekShaixuan() {
		// Id 0 is "all", ids 1 to 7 are Monday to Sunday, and id 8 is "all day".
		List<SelectItem> menu_week = new ArrayList<SelectItem>(3);
		menu_week.add(new SelectItem(0, "全部", false));
		menu_week.add(new SelectItem(1, "周一", false));
		menu_week.add(new SelectItem(2, "周二", false));
		menu_week.add(new SelectItem(3, "周三", false));
		menu_week.add(new SelectItem(4, "周四", false));
		menu_week.add(new SelectItem(5, "周五", false));
		menu_week.add(new SelectItem(6, "周六", false));
		menu_week.add(new SelectItem(7, "周日", false));
		menu_week.add(new SelectItem(8, "全天", false));
		return menu_week;
	}
}
