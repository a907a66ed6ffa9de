/*
 * Shows one shop's home page with four tabs: home, ordering, reviews and activities. onCreate
 * reads the shop id from the intent, signs a request with an MD5 token and passes the answer to
 * render, which fills the home tab; onFinish closes the screen if render never stored the answer
 * in type. onResume refreshes the member-card banner, writes the shop id into the "data"
 * preferences for the screens opened from here, and reloads the cart count. onClick swaps which of
 * lay_one, lay_two, lv_tuangou and lv_huodong is visible and starts that tab's request
 * (dg/diangou, groupon, huodong). On the ordering tab the left category list and the right
 * pinned-header list stay in step through selectPosition and oldPositiion, while the static ctx,
 * tv_car and carNum let addToCar animate items into the cart badge from outside the activity.
 */
package com.gartelor.fav;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.gartelor.controller.BaseActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.LocationActivity;
import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.ShopfendianActivity;
import com.gartelor.controller.UserReviewActivity;
import com.gartelor.core.QApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.AddCarAnimotion;
import com.gartelor.platform.widget.CardListItem;
import com.gartelor.platform.widget.FavActivityListItem;
import com.gartelor.platform.widget.FavListItem;
import com.gartelor.platform.widget.FavReviewListItem;
import com.gartelor.platform.widget.PicListItem;
import com.gartelor.platform.widget.PinnedHeaderExpandableListView;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.TuanListItem;
import com.gartelor.platform.widget.TyqListItem;
import com.gartelor.util.NewListView;
import com.gartelor.version.AppDownloadListener;
import com.gartelor.version.AppDownloader;
import com.gartelor.widget.JSONArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺首页
 */
public class FavHomeActivity extends BaseActivity implements ReflashPagerListView.ReflashPagerListener, View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener {

	/**
	 * Intent key for the shop id; both mid and shopId are injected from it, and onCreate reads the
	 * same key again as a string extra.
	 */
	public static final String EXTRA_SHOP_ID = "shopId";
	/**
	 * The private "data" preferences; editor writes to the same file.
	 */
	SharedPreferences preferences; 
	private String title = "";
	private String address;
	/**
	 * The whole shop answer once render has run; onCreate sets it to null so onFinish can tell
	 * that no answer was rendered and close the page with a message.
	 */
	private JSONObject type;
	private String shopcard;
	/**
	 * Share link from the shop's "shareurl"; showShare uses it as title link, text, page and site
	 * link.
	 */
	private String url = "";
	private boolean is_data_load;
	/*** 返回button ****/
	@ViewInjector(click = true, id = R.id.head_back)
	private ImageButton back;

	/*** 标题 ***/
	@ViewInjector(id = R.id.tv_title)
	private TextView tv_title;

	/*** 背景图 ***/
	@ViewInjector(id = R.id.shop_detail_top_img)
	private ImageView topImg;

	/**
	 * Shop name shown over the top image; render sets it from "subject", as it does tv_name and
	 * tv_title.
	 */
	@ViewInjector(id = R.id.shop_name)
	private TextView shopNametext;
	//分享
	@ViewInjector(click = true, id = R.id.iv_share)
	private ImageView share;
	/*** 电话 */
	@ViewInjector(click = true, id = R.id.lay_tel)
	private LinearLayout lay_tel;

	/*** wifi ***/
	@ViewInjector(click = true, id = R.id.lay_wifi)
	private LinearLayout lay_wifi;
	/*** 卡券 ***/
	@ViewInjector(id = R.id.lay_cards)
	private LinearLayout lay_cards;
	
	/*** 特色 ***/
	@ViewInjector(id = R.id.lay_tese)
	private LinearLayout lay_tese;

	/*** 店铺信息 ****/
	@ViewInjector(click = true, id = R.id.lay_shopdetails)
	private LinearLayout lay_shopdetails;
	/******************************************************************************
	 * 店铺信息中的view
	 ***************************************************************************/
	@ViewInjector(id = R.id.shop_intro_content)
	private WebView content;

	/*** 查看全部评论 ****/
	@ViewInjector(click = true, id = R.id.lay_commentmore)
	private LinearLayout lay_commentmore;

	/*** 查看全部评论 ***/
	@ViewInjector(id = R.id.tv_numcomment)
	private TextView tv_numcomment;
	
	/*** 折扣列表 ***/
	@ViewInjector(id = R.id.lay_car)
	private LinearLayout lay_car;
	

	/*** 推荐fav ***/
	@ViewInjector(id = R.id.lay_tuijian)
	private LinearLayout lay_tuijian;
	// 会员卡
	@ViewInjector(id = R.id.lay_vip)
	private LinearLayout lay_vip;
	// 团购
	@ViewInjector(id = R.id.lay_tuan)
	private LinearLayout lay_tuan;
	/**
	 * Header of the group-buy block; it is made visible only when the "grouplist" answer has a
	 * non-zero total and a list.
	 */
	@ViewInjector(id = R.id.lay_t)
	private LinearLayout lay_t;
	/*** 评论 ****/
	@ViewInjector(id = R.id.list_comment)
	private LinearLayout lay_commentlist;
	/*** 推荐fav ***/
	@ViewInjector(id = R.id.gv_fav)
	private GridView gv_fav;
	/*** 更多图片 ****/
	@ViewInjector(click = true, id = R.id.lay_picmore)
	private LinearLayout lay_picmore;
	/*** 无评论 ***/
	@ViewInjector(id = R.id.tv_nocomet)
	private TextView tv_nocomet;

	/**
	 * Page adapter of lv_tuangou, whose rows are drawn by FavReviewListItem; groupon feeds it
	 * through lv_tuangou.postBack.
	 */
	private JSONArrayAdapter adapter;
	/*** 更多点购 ****/
	@ViewInjector(click = true, id = R.id.lay_favmore)
	private LinearLayout lay_favmore;

	/*** 优惠券 ****/
	@ViewInjector(id = R.id.lay_quan)
	private LinearLayout lay_quan;
	/******************************************************************************
	 * 评论上的
	 ***************************************************************************/
	/*** 评论 ****/
	@ViewInjector(click = true, id = R.id.lay_comment)
	private LinearLayout lay_comment;
	/*** 兑换券 ***/
	@ViewInjector(id = R.id.lay_d)
	private LinearLayout lay_d;

	/*** 兑换券列表 ***/
	@ViewInjector(id = R.id.lay_dui)
	private LinearLayout lay_dui;
	/*** 主页 ****/
	@ViewInjector(click = true, id = R.id.lay_home)
	private LinearLayout lay_home;

	/*** 点菜 ****/
	@ViewInjector(click = true, id = R.id.lay_diangou)
	private LinearLayout lay_diangou;

	/*** 团购 ****/
	@ViewInjector(click = true, id = R.id.lay_groupon)
	private LinearLayout lay_groupon;

	/*** 活动 ****/
	@ViewInjector(click = true, id = R.id.lay_huodong)
	private LinearLayout lay_huodong;

	/******************************************************************************
	 * tab上的
	 ***************************************************************************/

	/*** 主页布局 *****/
	@ViewInjector(id = R.id.lay_one)
	private LinearLayout lay_one;

	/*** 点购布局 *****/
	@ViewInjector(id = R.id.lay_two)
	private LinearLayout lay_two;
	/*** 包含团购ListView布局 *****/
	@ViewInjector(id = R.id.lv_tuangou)
	private ReflashPagerListView lv_tuangou;

	/*** 活动列表 ****/
	@ViewInjector(id = R.id.lv_huodong)
	private NewListView lv_huodong;

	/*******************************************************************************
	 * 头部的控件
	 ************************************************************************/

	/*** 店铺tittle ***/
	@ViewInjector(id = R.id.tv_name)
	private TextView tv_name;
	// 购物车
	@ViewInjector(click = true, id = R.id.fav_car)
	private RelativeLayout shop_car;
	/*** 星 ***/
	@ViewInjector(id = R.id.bar_shop)
	private RatingBar bar_shop;

	/*** 评论分数 ****/
	@ViewInjector(id = R.id.rating_bar_text)
	private TextView rating_bar_text;

	/*** 店铺地址布局 ****/
	@ViewInjector(click = true, id = R.id.fav_address)
	private LinearLayout fav_address;

	/*** 店铺地址 ****/
	@ViewInjector(id = R.id.tv_address)
	private TextView tv_address;

	/*** 图片列表 ****/
	@ViewInjector(id = R.id.gv_pic)
	private GridView gv_pic;

	/*** 相册 ****/
	@ViewInjector(id = R.id.lay_xiangce)
	private LinearLayout lay_xiangce;

	/*** 查看评论 ****/
	@ViewInjector(id = R.id.shop_reviewnum)
	private TextView reviewNum;

	/*** 滚动布局 ****/
	@ViewInjector(id = R.id.shop_detail_scroll)
	private ScrollView scroll;
	/*** 无数据 ***/
	@ViewInjector(id = R.id.view_hint)
	private TextView hint;
	/**** 距离 ***/
	@ViewInjector(id = R.id.tv_juli)
	private TextView tv_juli;

	/**** 营业时间 ***/
	@ViewInjector(id = R.id.tv_time)
	private TextView tv_time;

	/******************************************************
	 * tab图标和文字
	 *  *******************************************************/

	// 首页图片
	@ViewInjector(id = R.id.iv_home)
	private ImageView iv_home;
	/**
	 * Label of the home tab; each tab switch paints the chosen label in the selected color and the
	 * other three in the unselected color.
	 */
	@ViewInjector(id = R.id.tv_home)
	private TextView tv_home;

	// 点菜
	@ViewInjector(id = R.id.iv_diangou)
	private ImageView iv_diangou;
	/**
	 * Label of the ordering tab, recolored by dg.
	 */
	@ViewInjector(id = R.id.tv_diangou)
	private TextView tv_diangou;

	// 团购
	@ViewInjector(id = R.id.iv_groupon)
	private ImageView iv_groupon;
	/**
	 * Label of the tab that shows the paged review list in lv_tuangou.
	 */
	@ViewInjector(id = R.id.tv_groupon)
	private TextView tv_groupon;

	// 活动
	@ViewInjector(id = R.id.iv_huodong)
	private ImageView iv_huodong;
	/**
	 * Label of the activities tab, recolored when huodong is shown.
	 */
	@ViewInjector(id = R.id.tv_huodong)
	private TextView tv_huodong;

	/**
	 * Arrow beside the shop details row; lay_shopdetails flips it between up and down as content
	 * is shown or hidden.
	 */
	@ViewInjector(id = R.id.view)
	private View view;
	/**
	 * view1 to view4 are the tab markers: each tab switch makes its own marker VISIBLE and the
	 * other three INVISIBLE, so they keep their space.
	 */
	@ViewInjector(id = R.id.view1)
	private View view1;
	@ViewInjector(id = R.id.view2)
	private View view2;
	@ViewInjector(id = R.id.view3)
	private View view3;
	@ViewInjector(id = R.id.view4)
	private View view4;

	// 折扣
	@ViewInjector(id = R.id.lay_zhekou)
	private LinearLayout lay_zhekou;

	// 下载商户APP
	@ViewInjector(click = true, id = R.id.tv_download)
	private TextView tv_download;

	/********************* 各种数据 ********************************/

	private String wifi_name;
	/**
	 * Password of the first wifi entry in the answer; shown with wifi_name in the wifi dialog when
	 * wifitag is above 0.
	 */
	private String wifi_paw;
	/**
	 * Phone number; render strips dashes and spaces before lay_tel dials it, and LocationActivity
	 * also receives it.
	 */
	private String tel;
	/**
	 * Signature of the last request made through shopshowapi, getcard, shopcomment or cartlist;
	 * each of those callers overwrites it before sending.
	 */
	String token;
	/**
	 * Latitude as text from "map_row"; lng comes from "map_column". Both go to LocationActivity
	 * unchanged.
	 */
	private String lat;
	private String lng;
	/**
	 * After injection, render replaces it with the "mid" of the shop answer; the branch, member
	 * card and share screens receive it as a string.
	 */
	@IntentInjector(key = EXTRA_SHOP_ID)
	private int mid;
	/**
	 * Logo URL from the answer, used as the share image.
	 */
	private String picurl = "";
	/**
	 * Not assigned by any method of this class.
	 */
	private int status;
	/**
	 * onCreate sets it again by parsing the "shopId" string extra, and every request signs and
	 * sends it.
	 */
	@IntentInjector(key = EXTRA_SHOP_ID)
	private int shopId;

	/**
	 * 1 when the answer lists at least one wifi, 0 when its total is 0 or when no "shopwifi" was
	 * parsed (the int default).
	 */
	int wifitag;

	/**
	 * true while the intro is collapsed, so the next tap on lay_shopdetails shows it and flips
	 * this to false.
	 */
	boolean Flag = true;
	/**
	 * Package name compared by isShopIntalled, used for the explicit launch and given to the
	 * downloader; it starts empty.
	 */
	private String merchantPackage = "";
	/**
	 * Download address from "merchantapp.url"; it stays empty when the answer has no merchantapp.
	 */
	private String merchantapp_url = "";
	LinearLayout ll_favshoppig_list;
	/**
	 * Left column of the ordering tab, one row per category; a tap scrolls right_listview to that
	 * group.
	 */
	private ListView left_listview;
	/**
	 * Right column of the ordering tab: categories as groups with their items, and a pinned header
	 * naming the topmost group.
	 */
	private PinnedHeaderExpandableListView right_listview;
	private ShopOrderDishesListViewAdapter listViewAdapter;
	private ShopOrderDishesExpandListViewAdapter expandListViewAdapter;

	/**
	 * Category index tapped on the left; updatePinnedHeader uses it once as a lower bound for the
	 * highlighted row, then sets it to -1.
	 */
	private int selectPosition = 0;	
	/**
	 * Left row that is highlighted now, so the next change can clear it.
	 */
	private int oldPositiion = 0;
	/**
	 * Items of the first category after diangou has parsed the list.
	 */
	private List<FavShopListDetail> ShopListDetail=new ArrayList<FavShopListDetail>();
	/**
	 * Count shown on the cart badge: carno sets it from the server, addToCar adds 1 per finished
	 * animation. It is static, so all instances share it.
	 */
	static int carNum;
	/**
	 * Last instance to run onCreate or onResume; static addToCar and the login dialogs start
	 * screens and animate through it.
	 */
	private static Context ctx;
	/**
	 * Static, so onResume looks it up again in the current layout before carno or addToCar touch
	 * it.
	 */
	@ViewInjector(id = R.id.tv_favcar)
	private static TextView tv_car;// 购物车数字
	@ViewInjector(id = R.id.image_nocard)
	private ImageView image_nocard;
	@ViewInjector(id = R.id.lay_q)
	private LinearLayout lay_q;
	@ViewInjector(id = R.id.card_tv)
	private TextView card_tv;
	@ViewInjector(click = true, id = R.id.w_card)
	private LinearLayout w_card;
	@ViewInjector(id = R.id.tv_vipqu)
	private TextView tv_vipqu;
	/**** 会员卡折扣 ***/
	@ViewInjector(id = R.id.tv_vip)
	private TextView tv_vip;

	/*** 人均 ***/
	@ViewInjector(id = R.id.tv_renjun)
	private TextView tv_renjun;
	// 查看其它分店

	@ViewInjector(id = R.id.tv_fendian)
	private TextView tv_fendian;
	@ViewInjector(click = true, id = R.id.lay_fendian)
	private LinearLayout lay_fendian;
	String token2;
	/**
	 * Signature of the activity-list request built in huodong.
	 */
	String token3;
	/**
	 * Editor of the "data" preferences; onResume, render and the review tap each commit through
	 * it.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Signature of the ordering-list request built in diangou.
	 */
	String token4;

	/**
	 * Set at the end of render's main try, so the address and phone taps do nothing until the shop
	 * fields have loaded without error.
	 */
	private boolean is_more_content_show;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		// Calls super first; the error view and the shared context below come after it.
		super.onCreate(saveInstanceState);
		/********** 初始化一些信息 **************/
		setNetworkErrorView(findViewById(R.id.network_error));
		// Publishes this instance for the static addToCar and the login dialogs.
		ctx = this;

	preferences = getSharedPreferences("data", Context.MODE_PRIVATE); 
		Intent intent = getIntent();
		// Integer.valueOf throws when the "shopId" extra is missing or not a number, so every
		// caller must send it as a decimal string.
		shopId = Integer.valueOf(intent.getStringExtra("shopId"));
		editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
	// A missing "tag" extra gives null and equals throws; the empty catch turns that into "stay on
	// the home tab", and only "1" opens the ordering tab.
	try
	{
		if (intent.getStringExtra("tag").equals("1"))//点购跳转
		{
			dg();
		}
	}catch(Exception e){}

		
		/*********** 请求数据 *************/
		type = null;
		// Keys are joined in alphabetical order with the app key last, e.g.
		// "CITY_ID=5&CLIENT_TYPE=android&LAT=…&LONG=…&NO=…&SHOPID=12&<key>", then hashed; any
		// change to the names or order changes the hash.
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&" + "CLIENT_TYPE=android&" + "LAT=" + AreaManager.lat + "&" + "LONG=" + AreaManager.lon + "&" + "NO=" + getString(R.string.ver_no) + "&" + "SHOPID=" + shopId + "&" + HomeActivity.key);

		// Asynchronous; progress shows on start and render runs on success, so the fields below
		// may still be empty when the user first taps.
		new ShopNewApi().shopshowapi(token, shopId, getString(R.string.ver_no), new GartelorJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject data) {
				// Only the "data" object is rendered; the rest of the envelope is ignored.
				JSONObject response = data.getJSONObject("data");
				render(response);
			}

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				hideProgress();
				// type is still null if the request failed or render got no answer object, so the
				// page reports no data and closes rather than staying empty.
				if (type == null) {
					showMsg("暂无数据");
					finish();
				}
			}

		});
		// Must run before the listener below, which needs left_listview.
		initView();
		// A tap on the left list records the category and scrolls the right list to that group;
		// updatePinnedHeader then uses selectPosition to highlight that exact row.
		left_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectPosition = position;
					right_listview.setSelectedGroup(position);

				}

			});
		// 团购listview
		adapter = new JSONArrayAdapter(FavHomeActivity.this, FavReviewListItem.class);
		// Bound once here; groupon only posts pages into the list, and this adapter holds them.
		lv_tuangou.setAdapter(adapter);

		// 下拉listview支持
		lv_tuangou.setOnReflashPagerListener(this, this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on each resume, so the card banner changes after the user logs in or takes a card
		// on another screen.
		userCard();//会员卡

		ctx = this;
		// The badge is looked up again because tv_car is static and may still point to another
		// instance's view.
		tv_car = (TextView) findViewById(R.id.tv_favcar);
		// Stored on each resume, as a branch opened from here stores its own: the cart, vouchers,
		// photos and reviews opened next read this shop.
		editor.putString("quan_shop_id", String.valueOf(shopId));
		editor.putString("shopId", String.valueOf(shopId));
		editor.putString("carshopid", String.valueOf(shopId));
		// commit writes synchronously, so the values are on disk before any later screen reads
		// them.
		editor.commit();
		/***** 购物车数量 **************/
		carno();
	}

	/** 店铺首页信息显示页面 **/
	private void render(JSONObject response) {
		// Logs the whole answer under the tag "FavHome".
		Log.i("FavHome", response.toString());
		// Stored before anything else, so onFinish no longer closes the page even if a later step
		// throws.
		type = response;
		// The shop fields below all come from this object; the discount, coupon, review and album
		// blocks come from the answer itself.
		JSONObject shop = response.getJSONObject("shop");
		// Read before the try, so a missing "shop" object fails here, outside the catch below.
		shopcard = response.getString("shopcard");
		is_data_load = true;
		// A failure anywhere in this try skips the rest of the home tab; the nested tries keep one
		// broken block from hiding the others.
		try {

			// 标题
			title = shop.getString("subject");
			tv_name.setText(title);

			// 地址
			address = shop.getString("address");
			url = shop.getString("shareurl");
	
			lng = shop.getString("map_column");
			lat = shop.getString("map_row");
			tel = shop.getString("tel");
			// Integer.valueOf throws on a missing or non-numeric mid, which ends the main try
			// here.
			mid=Integer.valueOf(shop.getString("mid"));
			// 标题
			tv_title.setText(shop.getString("subject"));
			// 营业时间打
			tv_time.setText("营业时间：" + shop.getString("hours"));
			// 距离
			tv_juli.setText(AreaManager.getInstance().countDistance(shop.getDoubleValue("map_row"), shop.getDoubleValue("map_column")));
			// 店铺logo
			picurl = shop.getString("logo");
			// Saved for screens opened later that read "mid" and "subject" from the same file.
			editor.putString("mid", String.valueOf(mid));
			editor.putString("subject", String.valueOf(title));
			editor.commit();
			
			  
			
			//判断分店显示
			if(response.getIntValue("shopcount")>1){
				lay_fendian.setVisibility(View.VISIBLE);
				tv_fendian.setText("查看其它"+response.getIntValue("shopcount")+"家分店");
			}else{
				lay_fendian.setVisibility(View.GONE);
			}
			
			//人均
			if(shop.getIntValue("avgprice")>0){
				tv_renjun.setText("人均："+shop.getString("avgprice")+"元");
			}else{
				
				tv_renjun.setVisibility(View.GONE);
			}
	
			try{
			//获取商户app的下载地址
			JSONObject pagObject = response.getJSONObject("merchantapp");
			// Throws when "merchantapp" is missing, because getJSONObject gives null there.
			merchantapp_url = pagObject.getString("url");
			}catch(Exception e){
				// A shop without its own app offers no download.
				tv_download.setVisibility(View.GONE);
			}
			/********** 店铺信息 *********/
			content.loadData(shop.getString("introduce"), "text/html; charset=UTF-8", null);

			ImageRender.renderThumbNail(shop.getString("logo"), topImg);
			shopNametext.setText(shop.getString("subject"));

			//评论人数
			if (shop.getIntValue("reviewcount") < 4) {
				lay_commentmore.setVisibility(View.GONE);
			} else {
				tv_numcomment.setText("查看全部" + shop.getString("reviewcount") + "条评价");
			}
		
			// 店铺评分
			if (shop.getString("avgscore").equals("0")) {
				rating_bar_text.setVisibility(View.GONE);
			} else {
				rating_bar_text.setText(shop.getString("avgscore"));
			}
			// getFloatValue turns "4.5" into 4.5 stars on the bar.
			bar_shop.setRating(shop.getFloatValue("avgscore"));
			/** 地址显示 ***/
			tv_address.setText(shop.getString("address"));
			/******************* 店铺信息中特色显示 ********************/
			try {
				// The per-topic scores come from the answer's own "avgscore" array, not the shop's
				// average score.
				JSONArray avgscore = response.getJSONArray("avgscore");
				// 分值不在0到5之间时沿用上一项的评价
				String tag = "好";

				for (int i = 0; i < avgscore.size(); i++) {
					JSONObject info1 = avgscore.getJSONObject(i);
					TextView text = new TextView(FavHomeActivity.this);
					text.setTextColor(getResources().getColor(R.color.gray6));
					// Each score is rounded down, e.g. 3.7 gives 3 and "一般", 4.9 gives 4 and "好",
					// 5 gives "很好"; 0 and 1 both give "很差".
					int j = (int) Math.floor(info1.getDoubleValue("numbervalue"));
					switch (j) {
					case 0:
						tag = "很差";
						break;
					case 1:
						tag = "很差";
						break;
					case 2:
						tag = "差";
						break;
					case 3:
						tag = "一般";
						break;
					case 4:
						tag = "好";
						break;
					case 5:
						tag = "很好";
						break;

					default:
						break;
					}
					// Each topic becomes one gray text line, "reviewname:tag" with trailing
					// spaces, added in answer order.
					text.setText(info1.getString("reviewname") + ":" + tag + "   ");
					lay_tese.addView(text);

				}
			} catch (Exception e) {

			}

			/*** 拨打电话 ***/
			try {
				// Dashes and spaces are removed before dialing, e.g. "010-1234 5678" becomes
				// "01012345678"; if "tel" is missing the earlier value stays.
				tel = shop.getString("tel").trim().replace("-", "").replace(" ", "");
			} catch (Exception e) {
				e.printStackTrace();
			}

				// A missing "discount" or "couponlist" only skips these blocks; reviews,
				// recommendations, album and wifi below still render.
				try {
					JSONObject discount = response.getJSONObject("discount");
					/** 卡劵的显示 **/

					try {// 折扣
						// Compared as the text "true"; the discount list is rebuilt from empty
						// with a 1-pixel-high line after every card.
						if (discount.getString("isdiscount").equals("true")) {
							lay_car.setVisibility(View.VISIBLE);
							// Cleared first so that a second render does not show each card twice;
							// the coupon, voucher, group-buy and review blocks below do the same.
							lay_cards.removeAllViews();
							JSONArray discountlist = discount.getJSONArray("discount");
							for (int i = 0, l = discountlist.size(); i < l; i++) {
								CardListItem holder = new CardListItem();
								holder.create(FavHomeActivity.this);
								holder.setViews(discountlist.getJSONObject(i));
								/*** 添加分割线 ***/
								TextView line = new TextView(FavHomeActivity.this);
								line.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
								line.setHeight(1);
								lay_cards.addView(holder.getConvertView());
								lay_cards.addView(line);
							}
						}
					} catch (Exception e) {

					}

					// Any value except "false" is shown as the member rate, e.g. "8.5" gives
					// "会员卡专享8.5折优惠".
					if (discount != null && !(discount.getString("shopcarddiscount").equals("false"))) {
						// 会员卡
						lay_vip.setVisibility(View.VISIBLE);
						tv_vip.setText("会员卡专享" + discount.getString("shopcarddiscount") + "折优惠");

					}

					/*** 卡劵的显示 **/
					JSONObject couponlist = response.getJSONObject("couponlist");

					JSONObject newCost;
					try {// 代金券和折扣券
						newCost = couponlist.getJSONObject("cost");
						// Shown only when the total is non-zero and a list is present, so a total
						// of 0 hides the block even if the list has rows.
						if (newCost.getIntValue("total") != 0 && newCost.getJSONArray("list") != null) {
							JSONArray dailist = newCost.getJSONArray("list");

							lay_q.setVisibility(View.VISIBLE);
							lay_quan.removeAllViews();
							for (int i = 0, l = dailist.size(); i < l; i++) {
								TyqListItem holder = new TyqListItem();
								holder.create(FavHomeActivity.this);
								holder.setViews(dailist.getJSONObject(i));
								/*** 添加分割线 ***/
								TextView line = new TextView(FavHomeActivity.this);
								line.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
								line.setHeight(1);
								lay_quan.addView(holder.getConvertView());
								lay_quan.addView(line);
							}

						}
					} catch (Exception e) {

					}

					JSONObject newDui;
					try {// 兑换券
						// Exchange coupons use the same total-and-list rule and the same row class
						// as the cash coupons above.
						newDui = couponlist.getJSONObject("convert");
						if (newDui.getIntValue("total") != 0 && newDui.getJSONArray("list") != null) {
							JSONArray duilist = newDui.getJSONArray("list");

							lay_d.setVisibility(View.VISIBLE);
							lay_dui.removeAllViews();
							for (int i = 0, l = duilist.size(); i < l; i++) {
								TyqListItem holder = new TyqListItem();
								holder.create(FavHomeActivity.this);
								holder.setViews(duilist.getJSONObject(i));
								/*** 添加分割线 ***/
								TextView line = new TextView(FavHomeActivity.this);
								line.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
								line.setHeight(1);
								lay_dui.addView(holder.getConvertView());
								lay_dui.addView(line);
							}

						}
					} catch (Exception e) {

					}

					/*** 团购 ***/
					try {

						// The group-buy list is shown only when it exists and "total" is non-zero.
						JSONObject group = response.getJSONObject("grouplist");
						JSONArray grouplist = group.getJSONArray("list");
						if (grouplist != null && group.getIntValue("total") != 0) {
							lay_t.setVisibility(View.VISIBLE);
							lay_tuan.removeAllViews();
							for (int i = 0, l = grouplist.size(); i < l; i++) {
								TuanListItem holder = new TuanListItem();
								holder.create(FavHomeActivity.this);
								holder.setViews(grouplist.getJSONObject(i));
								/*** 添加分割线 ***/
								TextView line = new TextView(FavHomeActivity.this);
								line.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
								line.setHeight(1);
								lay_tuan.addView(holder.getConvertView());
								lay_tuan.addView(line);
							}

						}
					} catch (Exception e) {

					}

				} catch (Exception e6) {
				}

			/*** 评论 ***/
			try {
				// A null list shows the "no reviews" text; an empty list adds no rows and leaves
				// that text as it was.
				JSONObject commentlist = response.getJSONObject("commentlist");
				JSONArray comment = commentlist.getJSONArray("list");

				if (comment == null) {
					// 设置没有评论
					tv_nocomet.setVisibility(View.VISIBLE);// 没有数据
				} else {
					lay_commentlist.removeAllViews();
					for (int i = 0, l = comment.size(); i < l; i++) {
						FavReviewListItem holder = new FavReviewListItem();
						holder.create(FavHomeActivity.this);
						holder.setViews(comment.getJSONObject(i));
						/*** 添加分割线 ***/
						TextView line = new TextView(FavHomeActivity.this);
						line.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
						line.setHeight(1);
						// 评论布局过程

						lay_commentlist.addView(holder.getConvertView());
						lay_commentlist.addView(line);
					}
				}
			} catch (Exception e) {

			}

			/*** 推荐fav ***/
			try {

				// A total of 0 hides the recommendations; otherwise a new adapter fills the grid
				// with the whole list, each render replacing the last.
				JSONObject fav = response.getJSONObject("fav");
				JSONArray favlist = fav.getJSONArray("list");
				if (fav.getIntValue("total") == 0) {
					lay_tuijian.setVisibility(View.GONE);
				} else {
					JSONArrayAdapter adapter = new JSONArrayAdapter(FavHomeActivity.this, FavListItem.class);
					gv_fav.setAdapter(adapter);
					adapter.addAll(favlist);

				}

			} catch (Exception e) {

			}

			// Fewer than 3 album photos hides the "more photos" link, e.g. 2 hides it and 3 shows
			// it.
			if (response.getIntValue("albumcount") < 3) {
				// 查看更多图片
				lay_picmore.setVisibility(View.GONE);
			}
			/** 相册 **/
			JSONArray albumlist = response.getJSONArray("albumlist");
			if (albumlist == null) {
				lay_xiangce.setVisibility(View.GONE);
			} else {
				JSONArrayAdapter adapter = new JSONArrayAdapter(FavHomeActivity.this, PicListItem.class);
				gv_pic.setAdapter(adapter);
				adapter.addAll(albumlist);
			}
			
			
			//wifi
			try {
				// Only the first wifi entry is kept; a total above 0 with no list throws and
				// leaves wifitag unchanged.
				JSONObject shopwifi = response.getJSONObject("shopwifi");
				
				if (shopwifi.getIntValue("total") > 0) {
					
					JSONArray list = shopwifi.getJSONArray("list");
					JSONObject wifi = list.getJSONObject(0);
					 wifi_name = wifi.getString("name");
					 wifi_paw = wifi.getString("password");
					wifitag =1;
				} else {
					wifitag = 0;
				}
			} catch (Exception e) {

			}
	        
			// Reached only if every step above succeeded, which makes the address and phone taps
			// work.
			is_more_content_show = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the page appears even after a partial render.
		scroll.setVisibility(View.VISIBLE);
	}

	// 点击响应
	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		// Each case is one of the views injected with click = true; the tab cases all set the same
		// visibility, colors, markers and icons in their own order.
		switch (v.getId()) {
		case R.id.head_back:
			finish();

			break;
		case R.id.iv_share:
			showShare();
			break;
		case R.id.fav_address:
			// Before render has finished there is nothing to show on the map page, so the tap is
			// ignored.
			if(is_more_content_show){
				Intent mIntent = new Intent(this, LocationActivity.class);
				mIntent.putExtra("shopid", shopId);
				mIntent.putExtra("lat", lat);
				mIntent.putExtra("lng", lng);
				mIntent.putExtra("shopname", title);
				mIntent.putExtra("address", address);
				mIntent.putExtra("tel", tel);
				startActivity(mIntent);
			}
			break;
		case R.id.lay_tel:
			if(is_more_content_show){
				try {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
					startActivity(it);
				} catch (Exception e) {
	
				}
			}
	
			break;
		case R.id.lay_wifi:
			//使用wifi判断跳转
			QDialog d = new QDialog(this);
			d.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

				@Override
				public void onConfirm(DialogInterface dialog) {

					dialog.dismiss();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			// wifitag decides between showing the account and password, and the "no wifi" text.
			if (wifitag > 0) {
				d.show("本店wifi", "账号：" + wifi_name + "\n" + "密码：" + wifi_paw);
			} else {
				d.show("本店wifi", "本店还没有WiFi！");
			}

			break;
		// The home tab needs no request, since render filled it at load time.
		case R.id.lay_home:
			lay_one.setVisibility(View.VISIBLE);
			lay_two.setVisibility(View.GONE);
			lv_tuangou.setVisibility(View.GONE);
			lv_huodong.setVisibility(View.GONE);// 关闭活动
			hint.setVisibility(View.GONE);

			tv_home.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_selected));
			// 电购
			tv_diangou.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
			tv_groupon.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
			tv_huodong.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			view4.setVisibility(View.INVISIBLE);

			iv_home.setBackgroundResource(R.drawable.favhome_on);
			iv_diangou.setBackgroundResource(R.drawable.fav_off);
			iv_groupon.setBackgroundResource(R.drawable.favcomment_off);
			iv_huodong.setBackgroundResource(R.drawable.favgroupon_off);
		

			break;
		case R.id.lay_favmore:// 点菜

			dg();

			break;
		case R.id.lay_groupon:// 团购
			// a reload: the list takes the answer in place of what it shows
			lv_tuangou.action_status = ReflashPagerListView.ACTION_STATUS_RELOAD;
			// Page 1, since the status set above makes the list replace what it shows.
			groupon(1);// 需要重新加载数据
			lay_one.setVisibility(View.GONE);
			lay_two.setVisibility(View.GONE);
			lv_tuangou.setVisibility(View.VISIBLE);
			lv_huodong.setVisibility(View.GONE);// 关闭活动

			// 首页 - 对应图片更换为x，文字变成灰色
			tv_groupon.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_selected));
			// 电购
			tv_diangou.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
			tv_home.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
			tv_huodong.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
			// 团购 view3
			view3.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view1.setVisibility(View.INVISIBLE);
			view4.setVisibility(View.INVISIBLE);

			iv_home.setBackgroundResource(R.drawable.favhome_off);
			iv_diangou.setBackgroundResource(R.drawable.fav_off);
			iv_groupon.setBackgroundResource(R.drawable.favcomment_on);
			iv_huodong.setBackgroundResource(R.drawable.favgroupon_off);

			break;
		case R.id.lay_diangou:

		dg();

			break;
		case R.id.lay_huodong:
			// 活动
			huodong();
			// 隐藏不可见的布局组件
			lay_one.setVisibility(View.GONE);
			lay_two.setVisibility(View.GONE);
			lv_tuangou.setVisibility(View.GONE);
			lv_huodong.setVisibility(View.VISIBLE);// 显示活动
			// 首页 - 对应图片更换为x，文字变成灰色
			tv_huodong.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_selected));
			// 电购
			tv_diangou.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
			tv_groupon.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
			tv_home.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
			// 活动 view4
			view4.setVisibility(View.VISIBLE);
			view1.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.INVISIBLE);
			// 其余布局微变背景
			iv_home.setBackgroundResource(R.drawable.favhome_off);
			iv_diangou.setBackgroundResource(R.drawable.fav_off);
			iv_groupon.setBackgroundResource(R.drawable.favcomment_off);
			iv_huodong.setBackgroundResource(R.drawable.favgroupon_on);
			break;
		case R.id.lay_fendian:

			// The branch list is looked up by mid as a string, with an empty grouponid.
			Intent ite = new Intent(this, ShopfendianActivity.class);
			ite.putExtra("mid", String.valueOf(mid));
			ite.putExtra("grouponid", "");
			startActivity(ite);
			break;
		case R.id.tv_download:
		
			/*** 跳转商户APP ***/
			final QDialog dialog = new QDialog(this);

			// Opens the installed merchant app if its package is found, otherwise offers a
			// download of the package from merchantapp_url.
			if (isShopIntalled()) {

				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
					@Override
					public void onConfirm(DialogInterface dialog) {
						dialog.dismiss();
						Intent i = new Intent();
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Explicit component launch; it works only if that package has this splash
						// class, and NEW_TASK starts it in its own task.
						i.setComponent(new ComponentName(merchantPackage, "com.gartelor.merchant.SplashActivity"));
						startActivity(i);
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				dialog.show("下载提示", "您已经安装该店铺的应用，点击确定打开该店铺的APP！");

			} else {
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
					@Override
					public void onConfirm(DialogInterface dialog) {
						dialog.dismiss();
						// Built on the application context, so the download does not depend on
						// this activity.
						AppDownloader downloader = new AppDownloader(QApplication.getInstance());

						downloader.setAppDownloadListener(new AppDownloadListener() {

							@Override
							public void onSuccess(Uri fileUri) {
								// 下载成功
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The downloaded file is handed to the package installer by its
								// archive MIME type.
								i.setDataAndType(fileUri, "application/vnd.android.package-archive");
								startActivity(i);
							}

							@Override
							public void onFail(Throwable e) {
								// 下载失败
								showMsg("下载失败！");
							}
						});
						downloader.download("download", merchantPackage, merchantapp_url);
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				dialog.show("下载商户APP", "您确定下载该店铺APP吗？");

			}

			break;
		case R.id.lay_shopdetails:// 店铺详情
			// Flag alternates the intro between visible and gone and flips the arrow to match.
			if (Flag) {
				view.setBackgroundResource(R.drawable.gartelor_arrow_up);
				content.setVisibility(View.VISIBLE);
				Flag = false;
			} else {
				view.setBackgroundResource(R.drawable.gartelor_arrow_down);
				content.setVisibility(View.GONE);
				Flag = true;
			}

			break;
		case R.id.lay_picmore:// 更多图片
			startActivity(new Intent(this, ShopPhotoActivity.class));
			break;
		case R.id.fav_car:// 进入购物车
			// An empty user id means not logged in: a dialog offers the login screen instead of
			// the cart.
			if (((GartelorApplication) getApplication()).getUserid().equals("")) {
				/*** 去登陆 ***/
				QDialog d1 = new QDialog(ctx);
				d1.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

					@Override
					public void onConfirm(DialogInterface d) {
						// Uses the static ctx, so the login screen starts from the last instance
						// that ran onCreate or onResume.
						ctx.startActivity(new Intent(ctx, LoginActivity.class));
						d.dismiss();

					}

					@Override
					public void onCancel(DialogInterface d) {
						d.dismiss();
					}
				});

				d1.show("登录提示", "您还没有登录，是否现在去登录？");
			} else {
				Intent intent2 = new Intent();
				intent2.setClass(FavHomeActivity.this, CarActivity.class);
				// The cart receives the shop id as a string extra.
				intent2.putExtra("shopid", String.valueOf(shopId));
				startActivity(intent2);
			}
			break;
		case R.id.lay_comment:// 写评论
			if (((GartelorApplication) getApplication()).getUserid().equals("")) {
				// 验证登录
				QDialog d1 = new QDialog(ctx);
				d1.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

					@Override
					public void onConfirm(DialogInterface d) {
						ctx.startActivity(new Intent(ctx, LoginActivity.class));
						d.dismiss();

					}

					@Override
					public void onCancel(DialogInterface d) {
						d.dismiss();
					}
				});

				d1.show("登录提示", "您还没有登录，是否现在去登录？");
			} else {
				Intent i = new Intent(this, UserReviewActivity.class);
				// The review screen reads its input from preferences: this shop, its title, type
				// "1", and empty log, order and edit ids, meaning a new shop review.
				editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
				editor.putString("review_shopid", String.valueOf(shopId));
				editor.putString("review_title",title);
				editor.putString("review_type", "1");
				editor.putString("review_logid", "");
				editor.putString("review_orderid", "");
				editor.putString("review_xiugai", "");
				editor.commit();
				startActivity(i);
			}
			break;
		case R.id.lay_commentmore:// 全部评论
			// The "see all reviews" link opens the same tab as lay_groupon, with the same reload
			// of page 1.
			lv_tuangou.action_status = ReflashPagerListView.ACTION_STATUS_RELOAD;
			groupon(1);// 需要重新加载数据
			lay_one.setVisibility(View.GONE);
			lay_two.setVisibility(View.GONE);
			lv_tuangou.setVisibility(View.VISIBLE);
			lv_huodong.setVisibility(View.GONE);// 关闭活动

			// 首页 - 对应图片更换为x，文字变成灰色
			tv_groupon.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_selected));
			// 电购
			tv_diangou.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
			tv_home.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
			tv_huodong.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
			// 团购 view3
			view3.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view1.setVisibility(View.INVISIBLE);
			view4.setVisibility(View.INVISIBLE);

			iv_home.setBackgroundResource(R.drawable.favhome_off);
			iv_diangou.setBackgroundResource(R.drawable.fav_off);
			iv_groupon.setBackgroundResource(R.drawable.favcomment_on);
			iv_huodong.setBackgroundResource(R.drawable.favgroupon_off);
			break;
		}

	}

	// 切换到点购tab
	void dg()
	{
		// Starts the ordering-list request; the tab switch below runs at once, so lay_two shows
		// before the lists are filled.
		diangou();
        // 隐藏不可见的布局组件
        lay_one.setVisibility(View.GONE);
        lay_two.setVisibility(View.VISIBLE);
        lv_tuangou.setVisibility(View.GONE);
        lv_huodong.setVisibility(View.GONE);// 关闭活动


        // 首页 - 对应图片更换为x，文字变成灰色
        tv_diangou.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_selected));
        tv_home.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
        tv_groupon.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
        tv_huodong.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_unselect));
        // 点购
        view2.setVisibility(View.VISIBLE);
        view1.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        view4.setVisibility(View.INVISIBLE);

        iv_home.setBackgroundResource(R.drawable.favhome_off);
        iv_diangou.setBackgroundResource(R.drawable.fav_on);
        iv_groupon.setBackgroundResource(R.drawable.favcomment_off);
        iv_huodong.setBackgroundResource(R.drawable.favgroupon_off);
	}

	private void userCard() {
		// Signed like the other requests, but with USERID; an empty id is still signed and sent.
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&SHOPID=" + shopId + "&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
		new ShopNewApi().getcard(token, shopId, new GartelorJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject data) {
				// Only code 100 is handled; any other code leaves the banner as it was.
				if (data.getIntValue("code") == 100) {
					try {

						JSONObject json = data.getJSONObject("data");
						// 判断是否有会员卡#false，没有显示，有显示字段
						if (json.getString("shopcarddiscount").equals("false")) {
							w_card.setVisibility(View.GONE);
							// 判断是否领取shopcarduser:true 尚未领取，false已经领取
						} else {
							if (((GartelorApplication) getApplication()).getUserid().equals("")) {
								w_card.setVisibility(View.VISIBLE);
								card_tv.setText("请点击登录查看会员卡信息与折扣！");
								w_card.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// 登录页面
										Intent intent = new Intent();
										intent.setClass(FavHomeActivity.this, LoginActivity.class);
										startActivity(intent);
									}
								});

							} else {
								// "true" means the card is not yet taken, so both the banner and
								// its button open UserCardActivity.
								if (json.getString("shopcarduser").equals("true")) {
									w_card.setVisibility(View.VISIBLE);
									card_tv.setText("您还没有领取本店会员卡，请点击领取!");
									tv_vipqu.setText("免费领取");

									tv_vipqu.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.setClass(FavHomeActivity.this, UserCardActivity.class);
											intent.putExtra("mid", String.valueOf(mid));
											startActivity(intent);
										}
									});

									w_card.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// 跳转申请会员卡页面
											Intent intent = new Intent();
											intent.setClass(FavHomeActivity.this, UserCardActivity.class);
											intent.putExtra("mid", String.valueOf(mid));
											startActivity(intent);
										}
									});

								} else {

									// 已领取会员卡
									w_card.setVisibility(View.VISIBLE);
									image_nocard.setBackgroundResource(R.drawable.gartelor_vipcard);
									card_tv.setText("已拥有会员卡，可享受全部点购商品" + json.getString("shopcarddiscount") + "折优惠！");
									card_tv.setTextColor(Color.parseColor("#13992f"));
									w_card.setBackgroundColor(Color.parseColor("#f3fff6"));
									// Disabled so the banner takes no taps; only the share button
									// below acts.
									w_card.setEnabled(false);

									tv_vipqu.setText("我要分享");
									tv_vipqu.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// 跳转分享页面
											Intent intent = new Intent();
											intent.setClass(FavHomeActivity.this, VIPdetailActivity.class);
											intent.putExtra("mid", String.valueOf(mid));
											startActivity(intent);
										}
									});
								}
							}

						}

					} catch (Exception e) {
					}

				}

			}
		});

	}

	@Override
	public void onReload() {
		// A pull to reload restarts from page 1.
		groupon(1);

	}

	@Override
	public void onRefresh() {
		// Refresh also fetches page 1; how the list merges it is up to ReflashPagerListView.
		groupon(1);

	}

	@Override
	public void onPageing(int pageIndex) {
		// The list asks for the page number it needs next, and groupon fetches exactly that page.
		groupon(pageIndex);

	}

	// 分享
	private void showShare() {

		// The share SDK is set up on each share before the dialog is built.
		ShareSDK.initSDK(FavHomeActivity.this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(title);
		oks.setTitleUrl(url);
		// The text and the comment both carry a label and the shop link.
		oks.setText("[示例网]  " + url);
		oks.setImageUrl(picurl);
		oks.setUrl(url);
		oks.setComment("[示例网]  " + url);
		// Site name comes from the string resources of the libs module.
		oks.setSite(getString(com.gartelor.libs.R.string.app_name));
		oks.setSiteUrl(url);

		oks.show(FavHomeActivity.this);
	}

	private boolean isShopIntalled() {
		PackageManager packageManager = getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(merchantPackage))
				return true;
		}
		return false;
	}

	private void groupon(int index) {
		// LIMIT=15 and PAGE must match what shopcomment sends, since both are part of the signed
		// text, e.g. "…&LIMIT=15&PAGE=2&SHOPID=12&<key>".
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&LIMIT=15&PAGE=" + index + "&SHOPID=" + shopId + "&" + HomeActivity.key);
		// 显示评论信息
		new ShopNewApi().shopcomment(token, shopId, index, new GartelorJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {

				JSONObject data = response.getJSONObject("data");

				JSONArray list = data.getJSONArray("list");
				// The hint replaces the list when there is no list, or when page 1 comes back
				// empty; an empty later page still goes to postBack.
				if (list == null || (list.isEmpty() && index == 1)) {
					// 没有数据进行提示
					lv_tuangou.setVisibility(View.GONE);
					hint.setVisibility(View.VISIBLE);
				} else {
					// Names the fields that give page size, page number, rows and total, so the
					// list can tell whether more pages exist.
					GartelorJsonHttpResponseHandler.GartelorPage page = new GartelorJsonHttpResponseHandler.GartelorPage(data, "pagesize", "page", "list", "total");
					lv_tuangou.postBack(page);
				}

			}

		});

	}

	private void huodong() {
		// One signed request for page 1 with up to 100 rows; this list has no paging.
		token3 = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&LIMIT=100&PAGE=1&SHOPID=" + shopId + "&" + HomeActivity.key);
		new ShopNewApi().activitylist(token3, shopId, new GartelorJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				JSONObject repobject = response.getJSONObject("data");
				JSONArray list = repobject.getJSONArray("list");
				// A missing list shows the hint; otherwise a new adapter replaces the old one, so
				// opening the tab twice does not duplicate rows.
				if (list == null) {
					// 没有数据隐藏listview 显示文字
					hint.setVisibility(View.VISIBLE);
					lv_huodong.setVisibility(View.GONE);
				} else {
					hint.setVisibility(View.GONE);
					JSONArrayAdapter adapter = new JSONArrayAdapter(FavHomeActivity.this, FavActivityListItem.class);
					lv_huodong.setAdapter(adapter);
					adapter.addAll(list);
				}

			}
		});

	}

	private void diangou() {
		// 点菜
		token4 = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&SHOPID=" + shopId + "&" + HomeActivity.key);
		new ShopNewApi().favlist(token4, shopId, new GartelorJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject data) {
				JSONObject json = data.getJSONObject("data");
				try {
					/* 获取商品列表 */
					JSONArray favlist = json.getJSONArray("favlist");
					// An empty list shows the hint and hides the ordering tab; a missing list
					// throws, is ignored, and parsing goes on.
					if (favlist.size() < 1) {
						hint.setVisibility(View.VISIBLE);
						lay_two.setVisibility(View.GONE);
						return;
					}
				} catch (Exception e) {

				}

				hint.setVisibility(View.GONE);

				Gson mgson = new Gson();
				// Gson maps the whole "data" object onto FavShopingBeen; its getArray gives the
				// categories with their items.
				FavShopingBeen favShopingBeen = mgson.fromJson(json.toString(), FavShopingBeen.class);
				ArrayList<FavShopingList> favShopingList = favShopingBeen.getArray();
			
				try {
					// Takes the items of the first category; an empty list throws here and leaves
					// ShopListDetail as it was.
					ShopListDetail = favShopingList.get(0).getfavlist();

				} catch (Exception e) {

				}
				if (ShopListDetail != null) {
					favShopingList = favShopingBeen.getArray();
				}

				// 判断favShopingList有数值
				if (favShopingList != null && favShopingList.size() > 0) {
					// 首先加载ShopOrderDishesListViewAdapter
					listViewAdapter = new ShopOrderDishesListViewAdapter(favShopingList, FavHomeActivity.this);
					left_listview.setAdapter(listViewAdapter);

					// 初始化ShopOrderDishesExpandListViewAdapter
					expandListViewAdapter = new ShopOrderDishesExpandListViewAdapter(favShopingList, FavHomeActivity.this);
					right_listview.setAdapter(expandListViewAdapter);

					// Called once per load, with the number of groups to expand.
					deployExpandableListView(favShopingList.size());
				}

			}
		});
	}

	private void deployExpandableListView(int expandableListSize) {
		// 绑定我们自定义的 PinnedHeaderExpandableListView
		right_listview.setOnHeaderUpdateListener(this);
		right_listview.setOnChildClickListener(this);
		right_listview.setOnGroupClickListener(this);

		// null removes the built-in group arrow.
		right_listview.setGroupIndicator(null);// 去掉系统自带的默认的箭头
	
		// 默认展开
		for (int i = 0; i < expandableListSize; ++i) {
			// Every group starts expanded, so scrolling the right list passes all items and the
			// pinned header follows category by category.
			right_listview.expandGroup(i);
		}
	}

	private void initView() {
		
		// The left and right columns are looked up by hand here, outside field injection.
		ll_favshoppig_list = (LinearLayout) findViewById(R.id.ll_favshoppig_list);
		
		left_listview = (ListView) findViewById(R.id.left_listview);

		right_listview = (PinnedHeaderExpandableListView) findViewById(R.id.right_listview);

		
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// false keeps the default click handling, so a group can still be collapsed and expanded.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
	
		// false: a tap on an item adds nothing here.
		return false;
	}

	@Override
	public View getPinnedHeader() {
		// Inflated from the category row layout with no parent, and given full width, so it looks
		// like a group header.
		View headerView = getLayoutInflater().inflate(R.layout.shop_order_dishes_father_item, null);
		headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return headerView;

	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		// Called when the topmost group changes: the header gets that group's name, then the left
		// column is highlighted to match.
		TextView textView = (TextView) headerView.findViewById(R.id.tv_category_name);
		FavShopingList productType = (FavShopingList) expandListViewAdapter.getGroup(firstVisibleGroupPos);
		textView.setText(productType.getName());
		// ：如果滑动到达分类栏firstVisibleGroupPos大于等于当前栏要显示的分类position或者小于等于当前栏的上一个分类position让右边的分类和左边的分类联动
		if (firstVisibleGroupPos < selectPosition) {
			firstVisibleGroupPos = selectPosition;
		}
		changeItemBackground(oldPositiion, firstVisibleGroupPos);
		oldPositiion = firstVisibleGroupPos;
		selectPosition = -1;

	}

	private void changeItemBackground(int oldPosition, int newPosition) {

		// 拿到前一个分类的实体类
		View oldCateView = getViewByPosition(oldPositiion, left_listview);
		// 新点打开的分类实体类
		View cateView = getViewByPosition(newPosition, left_listview);
		// The old row comes from the field oldPositiion, which holds the same value as the
		// oldPosition argument at this call.
		oldCateView.setBackgroundColor(getResources().getColor(R.color.whitesmoke));
		oldCateView.setSelected(false);
		cateView.setBackgroundResource(R.drawable.selector_choose_eara_ite);
		cateView.setSelected(true);
		// 如果当前位置大于等于最后一个可见的位置 或小于等于第一个可见位置
		// ：将当前位置置于顶部（实现左侧联动效果，使当前左侧菜单栏效果可见）
		int lastVisibalePosition = left_listview.getLastVisiblePosition();
		int firstVisibalePosition = left_listview.getFirstVisiblePosition();
		// If the new row is at or past the last visible row, or at or before the first,
		// setSelection moves it to the top, e.g. with rows 0–5 visible, both 6 and 0 are moved.
		if (newPosition >= lastVisibalePosition) {
			left_listview.setSelection(newPosition);

		} else if (firstVisibalePosition >= newPosition) {
			left_listview.setSelection(newPosition);
		}

		// The adapter is told about the new row too, since a row found through getViewByPosition
		// may be off screen.
		listViewAdapter.setSelected(newPosition);

	}

	/**
	 * Visible rows are taken from the list's children; any other position gets a new view from the
	 * adapter, which is not in the list, so changing it shows nothing.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		// First plus child count minus one, e.g. first 3 with 5 children gives positions 3 to 7.
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	/**
	 * Static, so item rows can call it without a reference: it animates from v to the static badge
	 * through the static ctx, so it acts on the last instance that set them.
	 */
	public static void addToCar(View v) {
		AddCarAnimotion.show(ctx, v, tv_car, new Animator.AnimatorListener() {

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			@SuppressWarnings("deprecation")
			public void onAnimationEnd(Animator animation) {
				// The badge is shown when the count goes from 0 to 1 and then shows the new count;
				// the server is not asked again.
				if (carNum == 0) {
					tv_car.setVisibility(View.VISIBLE);
				}
				carNum++;
				tv_car.setText(String.valueOf(carNum));
			}
		});
	}

	
	private void carno() {
		// Signs SHOPID and USERID the same way as userCard; the answer sets carNum.
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&SHOPID=" + shopId + "&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
		OrderApi orderapi = new OrderApi();
		orderapi.cartlist(token, shopId, new GartelorJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				// A logged-out user never sees the badge, whatever the answer holds.
				if (((GartelorApplication) getApplication()).getUserid().equals("")) {
					/*** 登录才开始update购物车 ***/
					tv_car.setVisibility(View.GONE);
				} else {
					JSONObject jsonObject = response.getJSONObject("data");
					try {
						// getIntValue gives 0 for a missing "totalSum"; a value that can't be read
						// as a number is caught and also counts as 0.
						carNum = jsonObject.getIntValue("totalSum");
					} catch (Exception e) {
						carNum = 0;
					}
					// A count of 0 hides the badge, any other count shows it, e.g. 3 shows "3".
					if (carNum == 0) {
						tv_car.setVisibility(View.GONE);
					} else {
						tv_car.setVisibility(View.VISIBLE);
						tv_car.setText(String.valueOf(carNum));
					}
				}
			}

		});

	}
}
