/*
 * Shows the user's stored favourites in two tabs, each a paged refreshable list with its own item
 * view. The type field picks the visible list and the stored category that loadData reads.
 * loadData turns each stored item's content into JSON and posts a page back to the active list.
 * The list's reload, refresh and paging callbacks all call loadData. The two load flags make each
 * tab fetch its first page only once, either at startup or on its first tab click.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.platform.R;
import com.gartelor.injector.ViewInjector;
import com.gartelor.io.SerializeHelper;
import com.gartelor.model.CollectInfo;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.User;
import com.gartelor.platform.widget.BaihuiListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.ShopListItem;
import com.gartelor.widget.JSONArrayAdapter;

import java.util.List;

public class UserCollectActivity extends TitleActivity implements
		ReflashPagerListView.ReflashPagerListener, View.OnClickListener {
	/**
	 * 1 selects the goods list ($container_g) and 2 the other list; any other intent value is
	 * reset to 1.
	 */
	int type = 1;
	@ViewInjector(id = com.gartelor.platform.R.id.ListView_collect_g)
	private ReflashPagerListView $container_g;

	@ViewInjector(id = com.gartelor.platform.R.id.ListView_collect_s)
	private ReflashPagerListView $container_s;

	@ViewInjector(id = R.id.head_back)
	ImageView $back;
	
	@ViewInjector(id = com.gartelor.platform.R.id.tv_goods)
	private TextView tv_goods;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_activity)
	private TextView tv_activity;
	@ViewInjector(id = com.gartelor.platform.R.id.left_orange)
	private View left_orange;
	@ViewInjector(id = com.gartelor.platform.R.id.right_orange)
	private View right_orange;
	@ViewInjector(click=true,id = com.gartelor.platform.R.id.lay_activity)
	private LinearLayout lay_activity;
	@ViewInjector(click=true,id = com.gartelor.platform.R.id.lay_goods)
	private LinearLayout lay_goods;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("我的收藏");
		$back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		type = getIntent().getIntExtra("type", 1);
		if (type < 1 || type > 2)
			type = 1;
		$container_g
				.setAdapter(new JSONArrayAdapter(this, BaihuiListItem.class));
		$container_g.setOnReflashPagerListener(this, this);
		$container_s.setAdapter(new JSONArrayAdapter(this, ShopListItem.class));
		$container_s.setOnReflashPagerListener(this, this);
		// Only the starting list is made visible, and its flag is set so a later click on its own
		// tab does not load it a second time.
		if(type==1){
			$container_g.setVisibility(View.VISIBLE);
			is_g_load = true;
		}else{
			$container_s.setVisibility(View.VISIBLE);
			is_s_load = true;
		}
		loadData(1);

	}
	boolean is_g_load,is_s_load;
	@Override
	public void onReload() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(1);
	}

	@Override
	public void onPageing(int pageIndex) {
		loadData(pageIndex);
	}

	void loadData(int index) {
		// The mapping is swapped: type 1 reads category 2 and type 2 reads category 1, 15 items
		// per page.
		List<CollectInfo> infos = User.getCollects(type == 1 ? 2 : 1, index,
				15);
		if (infos != null && infos.size() != 0) {
			JSONArray arr = new JSONArray();
			Object t = null;
			for (CollectInfo item : infos) {
				try {
					// Items whose content fails to deserialize or yields null are skipped, so arr
					// can be shorter than infos.
					t = SerializeHelper.deserialize(item.getContent(), "UTF-8");
					if (t != null)
						arr.add((JSONObject) t);
				} catch (Exception e) {
				}
			}

			// For example, on page 2 a full page of 15 reports a total of 45, so paging goes on;
			// 14 items report 30, which ends paging.
			if (arr.size() == 0)
				(type == 1 ? $container_g : $container_s)
						.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(null));
			else
				// A full page reports one more page of items so paging continues
				(type == 1 ? $container_g : $container_s)
						.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(arr, index, 15,
								infos.size() == 15 ? index * 15 + 15 : index
										* 15));

		} else
			(type == 1 ? $container_g : $container_s)
					.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(null));

	}
	/**
	 * Back closes the screen directly, without any other handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.gartelor.platform.R.id.lay_goods:
			left_orange.setVisibility(View.VISIBLE);
			right_orange.setVisibility(View.INVISIBLE);
			tv_goods.setTextColor(getResources().getColor(
					R.color.orange));
			tv_activity.setTextColor(getResources().getColor(
					R.color.gray7));
			$container_s.setVisibility(View.GONE);
			$container_g.setVisibility(View.VISIBLE);
			// type must change before loadData runs, because loadData reads it to choose both the
			// category and the list that receives the page.
			type=1;
			if(!is_g_load){
				loadData(1);
				is_g_load = true;
			}
			break;
		case com.gartelor.platform.R.id.lay_activity:
			left_orange.setVisibility(View.INVISIBLE);
			right_orange.setVisibility(View.VISIBLE);
			tv_goods.setTextColor(getResources().getColor(
					R.color.gray7));
			tv_activity.setTextColor(getResources().getColor(
					R.color.orange));
			$container_g.setVisibility(View.GONE);
			$container_s.setVisibility(View.VISIBLE);
			type=2;
			if(!is_s_load){
				loadData(1);
				is_s_load = true;
			}
			break;
		default:
			break;
		}
	}

}
