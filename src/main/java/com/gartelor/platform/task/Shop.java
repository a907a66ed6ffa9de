/*
 * Builds category menu data from locally stored category rows read through CatidDao. getShopCatids
 * returns the rows under one parent id. getShopCatidMenus reads every type=1 row in one query,
 * then uses filter on that same list to pick the root rows (pid 0) and, for each root, its
 * children. Each root becomes a main menu entry, and each child becomes an entry in a submenu
 * under its root. Both the main menu and every non-empty submenu start with an entry whose id is
 * 0.
 */
package com.gartelor.platform.task;

import com.gartelor.model.CatidInfo;
import com.gartelor.model.SelectItem;
import com.gartelor.platform.dao.CatidDao;
import com.gartelor.platform.widget.SecondaryMenu;

import java.util.ArrayList;
import java.util.List;

public class Shop {
	public static List<CatidInfo> getShopCatids(int pid){
		CatidDao dao = new CatidDao();
		return  dao.query(false,"pid="+pid, null, null, null, null);
	}
	
	/**
	 * Linear scan of the already loaded rows, so building the menu needs no extra query per root;
	 * returns an empty list, never null, when nothing matches.
	 */
	static List<CatidInfo> filter(int pid,List<CatidInfo> infos){
		List<CatidInfo> rets = new ArrayList<CatidInfo>();
		for(CatidInfo item : infos){
			if(item.getPid()==pid)rets.add(item);
		}
		return rets;
	}
	public static List<SecondaryMenu.MainSelectItem> getShopCatidMenus(){
		CatidDao dao = new CatidDao();
		List<CatidInfo>  infos = dao.query(false,"type=1", null, null, null, null);
		// Null, rather than a list holding only the id-0 entry, tells the caller there are no
		// categories.
		if(infos==null || infos.size()==0)return null;
		List<SecondaryMenu.MainSelectItem> menu_datas = new ArrayList<SecondaryMenu.MainSelectItem>();
		List<CatidInfo>  rootInfos = filter(0,infos);
		menu_datas.add(new SecondaryMenu.MainSelectItem(0,"全部分类",false));
		for(CatidInfo item : rootInfos){
			SecondaryMenu.MainSelectItem main_select_item =  new SecondaryMenu.MainSelectItem(item.getId(),item.getName(),false);
			List<CatidInfo> childInfos = filter(item.getId(),infos);
			// A root with no children gets no subList at all, so a caller can tell a leaf root
			// from an expandable one.
			if(childInfos.size() == 0){
				menu_datas.add(main_select_item);
			}else{
				List<SelectItem> sub_menu_datas = new ArrayList<SelectItem>();
				sub_menu_datas.add(new SelectItem(0,"全部",false));
				for(CatidInfo sub_item : childInfos){
					SelectItem sub_select_item =  new SelectItem(sub_item.getId(),sub_item.getName(),false);
					sub_menu_datas.add(sub_select_item);
				}
				main_select_item.subList = sub_menu_datas;
				menu_datas.add(main_select_item);
			}
		}
		return menu_datas;
	}
}
