/*
 * Feeds an ExpandableListView with one group per category and one child per product, both read
 * straight from the list passed in. A product row tap opens FavProductDetailsActivity, and the add
 * button branches three ways: a user with an empty id is asked to log in, a product whose
 * pricetype is 2 opens FavDialogActivity to pick a spec, and any other product is added once
 * through OrderApi.addgoods with a signed token. On code 100 FavHomeActivity.addToCar is called
 * with the tapped button; any other code toasts the server's msg.
 */
package com.gartelor.fav;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.LoginActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.QDialog;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 点购菜单右侧：分类为组，商品为子项；点击商品看详情，加号加入购物车（多规格的先选规格）
 */
public class ShopOrderDishesExpandListViewAdapter extends BaseExpandableListAdapter {

	private List<FavShopingList> list;
	private Context context;
	/**
	 * #.## keeps up to two decimals and drops trailing zeros, so 12.50 shows as 12.5 and 8.0 as 8.
	 */
	private DecimalFormat df = new DecimalFormat("#.##");

	public ShopOrderDishesExpandListViewAdapter(List<FavShopingList> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A category whose product list is null counts as having no children, so only its header
		// shows.
		List<FavShopListDetail> l = list.get(groupPosition).getfavlist();
		return l == null ? 0 : l.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getfavlist().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and hasStableIds is false, so an id follows the position, not the
		// item.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_order_dishes_father_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_category_name)).setText(list.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_order_dishes_son_item, null);
		}
		final FavShopListDetail fav = list.get(groupPosition).getfavlist().get(childPosition);
		ImageRender.renderThumbNail(fav.getpic(), (ImageView) convertView.findViewById(R.id.fav_item_img));
		((TextView) convertView.findViewById(R.id.fav_item_title)).setText(fav.gettitle());
		((TextView) convertView.findViewById(R.id.fav_item_price)).setText(df.format(fav.getprice() == null ? 0 : fav.getprice()) + "元");
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, FavProductDetailsActivity.class);
				// Both ids are sent as string extras.
				i.putExtra("favid", String.valueOf(fav.getFavid()));
				i.putExtra("shopid", String.valueOf(fav.getShopid()));
				context.startActivity(i);
			}
		});
		convertView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String userid = ((GartelorApplication) GartelorApplication.getAppContext()).getUserid();
				// An empty user id leads to the login prompt; confirming opens LoginActivity and
				// nothing is added in this tap.
				if (userid.equals("")) {
					QDialog d = new QDialog(context);
					d.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

						@Override
						public void onConfirm(DialogInterface dialog) {
							context.startActivity(new Intent(context, LoginActivity.class));
							dialog.dismiss();
						}

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
					d.show("登录提示", "您还没有登录，是否现在去登录？");
				} else if ("2".equals(fav.getpricetype())) {
					// 多规格商品先选规格
					Intent i = new Intent(context, FavDialogActivity.class);
					i.putExtra(FavDialogActivity.EXTRA_FAV_ID, String.valueOf(fav.getFavid()));
					i.putExtra(FavDialogActivity.EXTRA_SHOP_ID, String.valueOf(fav.getShopid()));
					context.startActivity(i);
				} else {
					// The token signs the fields as key=value pairs joined by &, with AID and
					// ATTRID fixed at 0 and SUM at 1, followed by HomeActivity.key.
					String token = MD5Util.getMD5String("AID=0&ATTRID=0&CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&FAVID=" + fav.getFavid() + "&SHOPID=" + fav.getShopid() + "&SUM=1&USERID=" + userid + "&" + HomeActivity.key);
					new OrderApi().addgoods(token, fav.getFavid(), fav.getShopid(), 0, "0", new GartelorJsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject response) {
							if (response.getIntValue("code") == 100) {
								// The tapped button is handed to addToCar, which is why onClick
								// takes v as final.
								FavHomeActivity.addToCar(v);
							} else {
								Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
