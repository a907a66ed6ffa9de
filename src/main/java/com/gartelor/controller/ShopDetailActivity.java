/*
 * Shows one shop's details screen, fed by a single signed request for the shop id that came in the
 * launching intent. onCreate sends the request, and render fills the header, intro, rating, branch
 * link, discount cards, coupon lists, group-buy list and comments from the JSON reply. The field
 * type holds the reply's "data" object. It marks whether a load succeeded, and the collect action
 * later reads the shop data from it. onClick sends taps to other screens, the dialer, the share
 * sheet or the favourites store, passing values through intent extras or the shared "data"
 * preferences.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.IntentInjector;
import com.gartelor.io.SerializeHelper;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.task.User;
import com.gartelor.platform.widget.CardListItem;
import com.gartelor.platform.widget.FavReviewListItem;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.platform.widget.TuanListItem;
import com.gartelor.platform.widget.TyqListItem;

/**
 * Implements View.OnClickListener so that every view injected with click=true reports its taps to
 * onClick.
 */
public class ShopDetailActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInjector( id = R.id.shop_intro_content)private WebView content;
	@ViewInjector(id = R.id.rating_bar_text)private TextView rating_bar_text;//平均评分
	@ViewInjector(id = R.id.tv_time)private TextView tv_time;//营业时间
	@ViewInjector(id = R.id.tv_tese)private TextView tv_tese;//特色
	@ViewInjector(id = R.id.tv_renjun)private TextView tv_renjun;//人均
	@ViewInjector(id = R.id.bar_shop)private RatingBar bar_shop;//星级
	@ViewInjector(id = R.id.shop_detail_top_img)private ImageView $top_img;
	@ViewInjector(id = R.id.shop_name)private TextView $shop_name;
	@ViewInjector(id = R.id.shop_address_txt)private TextView $address_txt;
	
	@ViewInjector(id = R.id.lay_dui)private LinearLayout lay_dui;//兑换券
	@ViewInjector(id = R.id.lay_quan)private LinearLayout lay_quan;//抵用券
	@ViewInjector(id = R.id.lay_tuan)private LinearLayout lay_tuan;//团购券
	@ViewInjector(id = R.id.lay_q)private LinearLayout lay_q;//抵用券的上面
	@ViewInjector(id = R.id.lay_d)private LinearLayout lay_d;//兑换券的上面
	@ViewInjector(id = R.id.lay_t)private LinearLayout lay_t;//团购券的上面
	@ViewInjector(id = R.id.lay_car)private LinearLayout lay_car;//折扣卡
	@ViewInjector(id = R.id.lay_cards)private LinearLayout lay_cards;//折扣卡
	@ViewInjector(id = R.id.lay_groupon)private LinearLayout lay_groupon;
	@ViewInjector(id = R.id.lay_zhekou)private LinearLayout lay_zhekou;
	@ViewInjector(click=true,id =R.id.title_collect)private ImageView $collect;
	@ViewInjector(click=true,id =R.id.title_share)private ImageView $share;
	@ViewInjector(click=true,id =R.id.lay_fendian)private LinearLayout lay_fendian;
	@ViewInjector(click=true,id =R.id.lay_shopdetails)private LinearLayout lay_shopdetails;
	@ViewInjector(id =R.id.view)private View view;//商户详情箭头
	
	@ViewInjector(id =R.id.tv_fendian)private TextView tv_fendian;//分店
	@ViewInjector(id =R.id.tv_bai)private TextView tv_bai;
	@ViewInjector(id =R.id.tv_nocomet)private TextView tv_nocomet;
	@ViewInjector(id = R.id.list_comment)private LinearLayout lay_commentlist;//评论
	@ViewInjector(click=true,id = R.id.lay_comment)private LinearLayout lay_comment;//写评论的布局
	
	@ViewInjector(click=true,id =R.id.shop_address)private View $address;
	@ViewInjector(click=true,id =R.id.shop_tel)private ImageView $tel;
	private String address,lng,lat,tel,title,url,picurl;
	private String token;
	private SharedPreferences.Editor editor ;
	private boolean is_data_load;
	/**
	 * Both mid and shopId are injected from the same intent key, but render overwrites mid with
	 * the shop's own "mid" value, which is then used for the branch list.
	 */
	@IntentInjector(key = EXTRA_SHOP_ID)
	private int mid;
	@IntentInjector(key = EXTRA_SHOP_ID)
	private int shopId;
	public static final String EXTRA_SHOP_ID = "shopId";
	private Context ctx;
	
	@ViewInjector( id =R.id.tv_morecomment)private TextView tv_morecomment;//查看更多
	/**
	 * Stays null until render receives a reply; onFinish and the collect action both check it for
	 * null to tell whether data has loaded.
	 */
	JSONObject type;
	@ViewInjector( click=true,id =R.id.lay_commentmore)private LinearLayout lay_commentmore;//评论少于4条时隐藏
	@ViewInjector( id =R.id.shop_detail_scroll)private ScrollView $sroll;
	
	@ViewInjector( click=true,id =R.id.head_back)private ImageButton $back;
	/**
	 * True while the intro WebView is collapsed; each tap on lay_shopdetails flips it.
	 */
	boolean Flag = true;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		ctx = this;
		// Stores the current shop id under "quan_shop_id" in the "data" preferences before any
		// network call, so the value is there even if the load fails.
		editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		editor.putString("quan_shop_id", String.valueOf(shopId));
		editor.commit();
		// The signature is the MD5 of CITY_ID, CLIENT_TYPE, LAT, LONG, NO and SHOPID joined in
		// this fixed order with a trailing key, e.g.
		// "CITY_ID=1&CLIENT_TYPE=android&LAT=..&LONG=..&NO=..&SHOPID=42&<key>". Reordering or
		// reformatting any part changes the token.
		token = MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&"+
				"LAT="+AreaManager.lat+"&LONG="+AreaManager.lon+"&NO="+getString(R.string.ver_no)+"&SHOPID="+shopId+"&"+HomeActivity.key);
		new ShopNewApi().shopshowapi(token,shopId, getString(R.string.ver_no), new GartelorJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				render(response);
			}
			@Override
			public void onStart() {
				showProgress();
			}
			@Override
			public void onFinish() {
				hideProgress();
				// If no successful response has set type by the time the request finishes, the
				// screen shows "no data" and closes itself rather than stay empty.
				if(type==null){
					showMsg("暂无数据");
					finish();
				}
			}
		});
		// The favourite icon's selected state is taken from the local favourites store,
		// independent of the network reply.
		if (User.hasCollect(1,shopId)) {
			$collect.setSelected(true);
		}
	}
	
	
	/**
	 * Fills the screen from the reply, handling each section inside its own try so that a missing
	 * or malformed section is skipped without blocking the later ones. A failure while reading the
	 * core "shop" fields, however, skips everything after it. The scroll view is made visible at
	 * the end in every case.
	 */
	private void render(JSONObject data) {
		JSONObject response = data.getJSONObject("data");
		// type is assigned before any parsing, so a reply with bad shop data still counts as
		// loaded and onFinish will not close the screen.
		type = response;
		is_data_load = true;
		try {
			JSONObject shop = response.getJSONObject("shop");
			title = shop.getString("subject");
			address = shop.getString("address");
			url = shop.getString("shareurl");
			lng = shop.getString("map_column");
			lat = shop.getString("map_row");
			tel = shop.getString("tel");
			picurl = shop.getString("logo");
			mid = Integer.valueOf(shop.getString("mid"));
			// Average price is shown only when it is positive. A value of 0, or a missing one
			// (read as 0), hides the label.
			if (shop.getIntValue("avgprice") > 0) {
				tv_renjun.setText("人均："+shop.getString("avgprice")+"元");
			} else {
				tv_renjun.setVisibility(View.GONE);
			}
			
			content.loadData(shop.getString("introduce"), "text/html; charset=UTF-8", null);
			ImageRender.renderMain(shop.getString("logo"), $top_img);
			$shop_name.setText(shop.getString("subject"));
			$address_txt.setText(shop.getString("address"));
			
			// An average score of "0" hides the numeric label, but the rating bar is still set, so
			// it shows zero stars.
			if(shop.getString("avgscore").equals("0")){
				rating_bar_text.setVisibility(View.GONE);
			}else{
				rating_bar_text.setText(shop.getString("avgscore"));
			}
			bar_shop.setRating(shop.getFloatValue("avgscore"));
			tv_time.setText("营业时间：" + shop.getString("hours"));
			// The branch link is shown only when shopcount is above zero, e.g. shopcount 3 shows
			// "view all 3 branches".
			if (response.getIntValue("shopcount") > 0) {
				lay_fendian.setVisibility(View.VISIBLE);
				tv_fendian.setText("查看全部" + response.getIntValue("shopcount") + "家分店");
			} else {
				lay_fendian.setVisibility(View.GONE);
			}
			try {
				if(!shop.getString("characteristic").equals("")){
					tv_tese.setText("特色："+shop.getString("characteristic"));
				}else{
					tv_tese.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				
			}
			
			try {
				// Replaces the shop-level phone with the reply's top-level "tel" after stripping
				// spaces and dashes, e.g. " 010-1234 5678" becomes "01012345678". On failure the
				// shop-level value is kept.
				tel = response.getString("tel").trim().replace("-", "").replace(" ", "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				JSONObject discount = response.getJSONObject("discount");
				try {
					// The flag is compared as the string "true", not read as a boolean.
					if (discount.getString("isdiscount").equals("true")) {
						lay_car.setVisibility(View.VISIBLE);
						// Each list section clears its container before adding rows, so a repeated
						// render does not duplicate entries. After each row it adds a one-pixel
						// TextView as a divider.
						lay_cards.removeAllViews();
						
						JSONArray discountlist = discount.getJSONArray("discount");
						int l = discountlist.size();
						for (int i = 0; i < l; i++) {
							CardListItem holder = new CardListItem();
							holder.create(this);
							holder.setViews(discountlist.getJSONObject(i));
							TextView line = new TextView(this);
							line.setWidth(LayoutParams.MATCH_PARENT);
							line.setHeight(1);
							lay_cards.addView(holder.getConvertView());
							lay_cards.addView(line);
						}
					} 
				} catch (Exception e) {
				}

				JSONObject couponlist = response.getJSONObject("couponlist");
				try {
					JSONObject cost = couponlist.getJSONObject("cost");
					// Cost coupons are shown only when total is non-zero and a list exists.
					// Otherwise the section keeps its layout-defined visibility.
					if (cost.getIntValue("total") != 0 && cost.getJSONArray("list") != null) {
						JSONArray dailist = cost.getJSONArray("list");
						lay_q.setVisibility(View.VISIBLE);
						lay_quan.removeAllViews();
						int l = dailist.size();
						for (int i = 0; i < l; i++) {
							TyqListItem holder = new TyqListItem();
							holder.create(this);
							holder.setViews(dailist.getJSONObject(i));
							TextView line = new TextView(this);
							line.setWidth(LayoutParams.MATCH_PARENT);
							line.setHeight(1);
							lay_quan.addView(holder.getConvertView());
							lay_quan.addView(line);
						}
					}
					
				} catch (Exception e) {
				}
				try {
					JSONObject convert = couponlist.getJSONObject("convert");
					if (convert.getIntValue("total") != 0 && convert.getJSONArray("list") != null) {
						JSONArray duilist = convert.getJSONArray("list");
						lay_d.setVisibility(View.VISIBLE);
						lay_dui.removeAllViews();
						int l = duilist.size();
						for (int i = 0; i < l; i++) {
							TyqListItem holder = new TyqListItem();
							holder.create(this);
							holder.setViews(duilist.getJSONObject(i));
							TextView line = new TextView(this);
							line.setWidth(LayoutParams.MATCH_PARENT);
							line.setHeight(1);
							lay_dui.addView(holder.getConvertView());
							lay_dui.addView(line);
						}
					}
				} catch (Exception e) {
				}

				try {
					// The group-buy list is read from the reply's top level, not from couponlist.
					// It sits in the same outer try as the discount and coupon sections.
					JSONObject group = response.getJSONObject("grouplist");
					JSONArray grouplist = group.getJSONArray("list");
					if (grouplist != null && group.getIntValue("total") != 0) {
						lay_t.setVisibility(View.VISIBLE);
						lay_tuan.removeAllViews();
						int l = grouplist.size();
						for (int i = 0; i < l; i++) {
							TuanListItem holder = new TuanListItem();
							holder.create(this);
							holder.setViews(grouplist.getJSONObject(i));
							TextView line = new TextView(this);
							line.setWidth(LayoutParams.MATCH_PARENT);
							line.setHeight(1);
							lay_tuan.addView(holder.getConvertView());
							lay_tuan.addView(line);
						}
					}
				} catch (Exception e) {
				}
			} catch (Exception e) {
			}
			// 评论
			try {
				JSONObject commentlist = response.getJSONObject("commentlist");
				// Fewer than four comments hides the "more" row, e.g. total 3 hides it and total 4
				// keeps it. The "view all" text still uses the raw total string.
				if (commentlist.getIntValue("total") < 4) {
					lay_commentmore.setVisibility(View.GONE);
				}
				tv_morecomment.setText("查看全部" + commentlist.getString("total") + "条评价");
				JSONArray comment = commentlist.getJSONArray("list");
				// A missing comment list shows the "no comments" label. An empty list adds no rows
				// and leaves that label as it is.
				if (comment == null) {
					tv_nocomet.setVisibility(View.VISIBLE);
				} else {
					lay_commentlist.removeAllViews();
					int l = comment.size();
					FavReviewListItem holder;
					TextView line;
					for (int i = 0; i < l; i++) {
						holder = new FavReviewListItem();
						holder.create(this);
						holder.setViews(comment.getJSONObject(i));
						line = new TextView(this);
						line.setWidth(LayoutParams.MATCH_PARENT);
						line.setHeight(1);
						lay_commentlist.addView(holder.getConvertView());
						lay_commentlist.addView(line);
					}
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		$sroll.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		case R.id.lay_fendian://分店
			Intent ite = new Intent(this, ShopfendianActivity.class);
			// mid is sent as a string with an empty grouponid. Before render runs, mid still holds
			// the id from the intent.
			ite.putExtra("mid", String.valueOf(mid));
			ite.putExtra("grouponid", "");
			startActivity(ite);
			break;
			
			
		case R.id.lay_shopdetails://商户详情
			// First tap expands the intro with an up arrow, the next collapses it with a down
			// arrow.
			if(Flag){
				view.setBackgroundResource(R.drawable.gartelor_arrow_up);
				content.setVisibility(View.VISIBLE);
				Flag=false;
			}else{
				view.setBackgroundResource(R.drawable.gartelor_arrow_down);
				content.setVisibility(View.GONE);
				Flag=true;
			}
			
			break;
			
		case R.id.lay_comment://写评论
			// An empty user id counts as logged out, and the user is offered the login screen
			// instead of the review form.
			if (((GartelorApplication)this.getApplication()).getUserid().equals("")) {
				QDialog d = new QDialog(ctx);
				d.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
					public void onConfirm(DialogInterface d) {
						ctx.startActivity(new Intent(ctx, LoginActivity.class));
						d.dismiss();
					}

					public void onCancel(DialogInterface d) {
						d.dismiss();
					}
				});
				d.show("登录提示", "您还没有登录，是否现在去登录？");
			} else {
				// 跳转至发表评论界面
				Intent it = new Intent(this, UserReviewActivity.class);
				editor = getSharedPreferences("data",
						Context.MODE_PRIVATE).edit();
				// Review details go to the review screen through the "data" preferences, not
				// intent extras. The empty strings overwrite values left by any earlier review.
				editor.putString("review_shopid", String.valueOf(shopId));
				editor.putString("review_title", title);
				editor.putString("review_type", "1");
				editor.putString("review_logid", "");
				editor.putString("review_orderid", "");
				editor.putString("review_xiugai", "");
				editor.commit();
				startActivity(it);
			}
			break;
		case R.id.lay_commentmore://评论更多
			Intent i = new Intent();
			i.setClass(this, FavReviewActivity.class);
			Bundle bundle = new Bundle();
			// Shop id is passed as a serializable String extra, while the shop title travels
			// through preferences under "subject".
			bundle.putSerializable("shopid", String.valueOf(shopId));
			i.putExtras(bundle);
			editor = getSharedPreferences("data",
					Context.MODE_PRIVATE).edit();
			editor.putString("subject", title);
			editor.commit();
			startActivity(i);
			break;
		case R.id.title_share:
			showShare();// 分享
			break;
		case R.id.title_collect://收藏
			try {
				// Toggles the favourite. Adding one requires loaded data, because the serialized
				// "shop" object is stored with it. Before load, a tap on an uncollected shop does
				// nothing. Any failure is shown to the user as its message text.
				if (User.hasCollect(1, shopId)) {
					User.unCollect(1, shopId);
					$collect.setSelected(false);
				} else if (type != null) {
					// 序列化商家数据，收藏列表按它显示
					User.collect(1, shopId, SerializeHelper.serialize(type.getJSONObject("shop"), "UTF-8"));
					$collect.setSelected(true);
				}
			} catch (Exception e) {
				showMsg(e.getMessage());
			}
			break;
		case R.id.shop_address:
			Intent mIntent = new Intent(this,LocationActivity.class);
			// Coordinates are passed as the strings read from map_row and map_column. They stay
			// null if render never set them.
			mIntent.putExtra("shopid", shopId);
			mIntent.putExtra("lat", lat);
			mIntent.putExtra("lng", lng);
			mIntent.putExtra("shopname", title);
			mIntent.putExtra("address", address);
			mIntent.putExtra("tel", tel);
			startActivity(mIntent);
			break;
		case R.id.shop_tel:
			try {
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call. Failures, such as no dialer being available, are ignored.
				Intent itn = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
				startActivity(itn);
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a one-key share with the shop's title, link and logo. It initializes ShareSDK on each
	 * call and uses the shop's share URL for the title link, page and site link. The fields it
	 * reads are null until render has run.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// Disables single sign-on when a share platform asks for authorization.
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);// 分享标题
		oks.setTitleUrl(url);// 标题的超链接
		oks.setText("[示例商城]" + url);
		oks.setImageUrl(picurl);
		oks.setUrl(url);
		oks.setComment("[示例商城]" + url);
		oks.setSite(getString(com.gartelor.libs.R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(this);
	}
}
