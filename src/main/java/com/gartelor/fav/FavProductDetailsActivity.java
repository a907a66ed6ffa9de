/*
 * Shows one product of a shop, with its price, spec choices, shop details and reviews, and lets
 * the user add it to the cart or go to checkout. onCreate signs a request with an MD5 token built
 * from sorted KEY=value pairs plus HomeActivity.key, then fetches the product. render fills the
 * shop and product views, and the success callback adds spec chips and review rows. Cart state is
 * static and shared by all instances: ctx, tv_car and carNum are set by onResume and carno,
 * changed by addToCar, and cleared in onDestroy only by the instance that last set them. Both
 * adding to the cart and buying need attr_flag, which is set either by the price type or by
 * tapping a spec chip.
 */
package com.gartelor.fav;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.gartelor.controller.BaseActivity;
import com.gartelor.controller.FavCarActivity;
import com.gartelor.controller.GrouponReviewActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.LocationActivity;
import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.photoview.XCFlowLayout;
import com.gartelor.platform.R;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.AddCarAnimotion;
import com.gartelor.platform.widget.FavReviewListItem;
import com.gartelor.platform.widget.QDialog;

import java.util.ArrayList;

@LayoutInjector(id = R.layout.davproductdetails)
public class FavProductDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static so the static addToCar and the login dialogs can reach a Context; onCreate and
	 * onResume point it at this instance, and onDestroy nulls it only when it still refers to this
	 * instance.
	 */
	private static Context ctx;
	public static final String EXTRA_SHOP_ID = "shopid";
	public static final String EXTRA_AID = "aid";
	public static final String EXTRA_FAV_ID = "favid";

	/**
	 * Filled from the launching Intent under EXTRA_AID; onCreate replaces a missing value with
	 * "0", because it is later parsed with Integer.valueOf when adding to the cart.
	 */
	@IntentInjector(key = EXTRA_AID)
	private String aid;
	@IntentInjector(key = EXTRA_SHOP_ID)
	private String shopid;
	@IntentInjector(key = EXTRA_FAV_ID)
	private String favid;

	@ViewInjector(click = true, id = R.id.ib_back)
	private ImageButton ib_back;
	/**
	 * Static so addToCar can update the badge; onResume looks it up again with findViewById,
	 * because another instance may have overwritten it.
	 */
	@ViewInjector(id = R.id.tv_car)
	private static TextView tv_car;
	@ViewInjector(click = true, id = R.id.shop_car)
	private RelativeLayout shop_car;
	@ViewInjector(id = R.id.title)
	private TextView title_txt;
	@ViewInjector(id = R.id.fav_product_top_img)
	private ImageView img;
	@ViewInjector(id = R.id.sem_title)
	private TextView sem_title;
	@ViewInjector(id = R.id.price)
	private TextView price;
	@ViewInjector(id = R.id.tv_title)
	private TextView tv_title;// 店名
	@ViewInjector(id = R.id.tv_guige)
	private TextView tv_guige;

	@ViewInjector(id = R.id.bar_fav)
	private RatingBar bar_fav; // 评价bar
	@ViewInjector(id = R.id.tv_bar)
	private TextView tv_bar; // 评分
	@ViewInjector(id = R.id.tv_bai)
	private TextView tv_bai;
	@ViewInjector(id = R.id.tv_vipcard)
	private TextView tv_vipcard; // VIP卡
	@ViewInjector(id = R.id.tv_renjun)
	private TextView tv_renjun;// 人均多少钱

	/**token**/
	private String token;

	@ViewInjector(click = true, id = R.id.fav_address)
	private LinearLayout fav_address;
	@ViewInjector(id = R.id.tv_address)
	private TextView tv_address; // 地址
	@ViewInjector(id = R.id.tv_time)
	private TextView tv_time;   //时间
	@ViewInjector(click = true, id = R.id.lay_tel)
	private LinearLayout lay_tel;    //电话
	@ViewInjector(click = true, id = R.id.lay_wifi)
	private LinearLayout lay_wifi;    //wifi
	@ViewInjector(click = true, id = R.id.lay_cards)
	private LinearLayout lay_cards;   //卡券
	@ViewInjector(click = true, id = R.id.lay_shopshow)
	private LinearLayout lay_shopshow; // 商家秀
	@ViewInjector(click = true, id = R.id.iv_share)
	private ImageView share; // 分享
	@ViewInjector(id = R.id.tv_juli)
	private TextView tv_juli;

	@ViewInjector(click = true, id = R.id.car_lessen)
	private ImageView car_lessen;
	@ViewInjector(click = true, id = R.id.car_adds)
	private ImageView car_adds;

	@ViewInjector(click = true, id = R.id.btn_buy)
	private Button btn_buy;
	@ViewInjector(click = true, id = R.id.fav_product_submit)
	private Button fav_product_submit;

	@ViewInjector(id = R.id.specification)
	private LinearLayout specification;
	@ViewInjector(id = R.id.sum)
	private TextView sum_tv;

	// 评论
	@ViewInjector(id = R.id.lay_favcommentlist)
	private LinearLayout lay_favcommentlist;
	@ViewInjector(click = true, id = R.id.lay_favcommentmore)
	private LinearLayout lay_favcommentmore;
	@ViewInjector(id = R.id.tv_favcomment)
	private TextView tv_favcomment;
	@ViewInjector(id = R.id.tv_nocomet)
	private TextView tv_nocomet;
	@ViewInjector(id = R.id.tv_tese)
	private TextView tv_tese;

	/**
	 * The spec array ("attr") of a price-type-2 product; each entry supplies the id, content and
	 * price of one chip.
	 */
	JSONArray typedata;

	/**
	 * Every spec chip created, kept so a tap can clear the selected state and colour of all the
	 * others.
	 */
	ArrayList<View> views = new ArrayList<View>();
	@ViewInjector(id = R.id.flowlayout)
	private XCFlowLayout mFlowLayout;
	/**
	 * Shared layout params for each chip in mFlowLayout, with a margin of 5 px on every side.
	 */
	private ViewGroup.MarginLayoutParams lp;

	/**标示是否选择类型**/
	private boolean attr_flag = false;
	/**
	 * Id of the tapped spec chip; it stays "0" for price type 1 or until a chip is tapped, and
	 * goes into the add-to-cart token, the OrderApi.add call and the checkout extras.
	 */
	private String attrid = "0";
	@ViewInjector(id = R.id.details_tv)
	private WebView details_tv;

	@ViewInjector(id = R.id.sl)
	private ScrollView sl;	
	
	SharedPreferences.Editor editor;
	private String mid;
	private String picurl;
	private String shopcarddiscount;
	private String shopcarduser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// Reset so onFinish can tell whether render ever stored favInfo; a null here after the
		// request means failure, and the screen closes.
		info=null;
		if (aid == null) {
			aid = "0";
		}
		// Records the current shop id under "carshopid" in the "data" preferences before anything
		// is loaded.
		editor = getSharedPreferences("data", MODE_PRIVATE).edit();
		editor.putString("carshopid", shopid);
		editor.commit();
		
		lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	    lp.leftMargin = 5;
	    lp.rightMargin = 5;
	    lp.topMargin = 5;
	    lp.bottomMargin = 5;

		// The keys appear in alphabetical order, and the values must match the arguments passed to
		// favinfo below; for example aid "0" and favid "12" give
		// "AID=0&CITY_ID=...&CLIENT_TYPE=android&FAVID=12&...".
		token = MD5Util.getMD5String("AID=" + aid + "&CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&FAVID=" + favid + "&LAT="
				+ AreaManager.lat + "&LONG=" + AreaManager.lon + "&SHOPID="
				+ shopid + "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		ShopNewApi api = new ShopNewApi();
		api.favinfo(aid, token,favid,shopid,((GartelorApplication) getApplication()).getUserid(), new GartelorJsonHttpResponseHandler() {

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				hideProgress();
				// info stays null when the code is not 100, when the request fails, or when
				// favInfo is missing, so any of these closes the screen after the message.
				if(info==null){
					showMsg("网络繁忙，请稍后重试！");
					finish();
				}
			}
			@Override
			public void onSuccess(JSONObject data) {
				// 100 is the only code treated as success; any other code only shows the server's
				// msg.
				if(data.getIntValue("code")!=100){
					showMsg(data.getString("msg"));
				}else{
					// 数据渲染
					final JSONObject data2 = data.getJSONObject("data");
					render(data2);	
					try {
						final JSONObject attarr = data2;
						JSONObject favInfo=attarr.getJSONObject("favInfo");
						final JSONObject favInfo1=attarr.getJSONObject("favInfo");
						// Type "1" is a single-price product, so the spec area is hidden and no
						// choice is needed; type "2" builds chips; with any other value attr_flag
						// stays false, and add and buy are refused.
						if(favInfo.getString("pricetype").equals("1")){
							specification.setVisibility(View.GONE);
							tv_guige.setVisibility(View.GONE);
							attr_flag=true;
						}else if(favInfo.getString("pricetype").equals("2")){
							// -------------------------------解析规格信息---------------------------
							 
							JSONArray attarr1 = favInfo1.getJSONArray("attr");
							// This return leaves onSuccess completely, so the review list below is
							// never filled when the product has no attr array.
							if(attarr1==null){
								return;
							}else{
								Gson mgson=new Gson();
								final FavProductDetailBean favProductDetailBean =mgson.fromJson(favInfo1.toString(), FavProductDetailBean.class);
								tv_guige.setVisibility(View.VISIBLE);
								if(null!=favProductDetailBean.getAttr()){
									typedata = favProductDetailBean.getAttr();
									for (int i = 0; i < typedata.size(); i++) {
										TextView attrView = new TextView(FavProductDetailsActivity.this);
										// The tag carries the spec id that the tap handler reads
										// back into attrid.
										attrView.setTag(typedata.getJSONObject(i).getString("id"));
										attrView.setText(typedata.getJSONObject(i).getString("content"));
										// Captured per chip so that a tap shows that spec's own
										// price.
										final String prices = typedata.getJSONObject(i).getString("price");
										attrView.setTextColor(FavProductDetailsActivity.this.getResources().getColor(R.color.gray6));
										attrView.setTextSize(16);
										attrView.setOnClickListener(FavProductDetailsActivity.this);
										attrView.setBackgroundResource(R.drawable.config_textview_flow);
										views.add(attrView);
										mFlowLayout.addView(attrView, lp);
										specification.setVisibility(View.VISIBLE);
										// This listener replaces the activity listener set just
										// above, so chip taps never reach the activity's onClick.
										attrView.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Deselects and greys every chip, then highlights
												// the tapped one and shows its price, so exactly one
												// chip is selected at a time.
												attrid = (String) v.getTag();
												for(int i=0;i<views.size();i++){
													views.get(i).setSelected(false);
													((TextView)views.get(i)).setTextColor(FavProductDetailsActivity.this.getResources().getColor(R.color.gray6));
												}
												price.setText("￥"+prices);
												((TextView)v).setSelected(true);
												((TextView)v).setTextColor(FavProductDetailsActivity.this.getResources().getColor(R.color.orange));
												attr_flag=true;
											}
										});
									}
								}
							}
						}
					} catch (Exception e) {

					}	
					// A separate try, so a failure while parsing specs does not stop the reviews
					// from being shown.
					try{
					JSONObject commentlist=data2.getJSONObject("commentlist");	
					// Fewer than 4 reviews hides the "see all" link; for example, a total of 7
					// shows the link with the count 7.
					if(commentlist.getIntValue("total")<4){
						lay_favcommentmore.setVisibility(View.GONE);
					}else{
						tv_favcomment.setText("查看全部"+commentlist.getIntValue("total")+"条评价");
					}
				    JSONArray list = commentlist.getJSONArray("list");
				    // A missing list shows the no-comment text instead of rows.
				    if(list==null){
				    	tv_nocomet.setVisibility(View.VISIBLE);
				    }else{
				    	// Cleared first so the rows are not duplicated if this runs again.
				    	lay_favcommentlist.removeAllViews();
						int l = list.size();
						for (int i = 0; i < l; i++) {
							FavReviewListItem holder = new FavReviewListItem();
							holder.create(FavProductDetailsActivity.this);
							holder.setViews(list.getJSONObject(i));
							// A TextView 1 px high serves as the divider after each review row.
							TextView line = new TextView(FavProductDetailsActivity.this);
							line.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
							line.setHeight(1);

							lay_favcommentlist.addView(holder.getConvertView());
							lay_favcommentlist.addView(line);
						}
				    }
					}catch(Exception e){					
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// Points the shared statics back at this instance and refreshes the cart count, since
		// another instance may have taken them while this one was in the background.
		ctx = this;
		tv_car = (TextView) findViewById(R.id.tv_car);
		carno();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded so that destroying an older instance does not null the references held by a
		// newer one.
		if (ctx == this) {
			ctx = null;
			tv_car = null;
		}
	}
	
	/**
	 * Fetches the cart count for this shop; shopid must be a decimal integer string, or
	 * Integer.valueOf throws before the request is sent.
	 */
	private void carno(){
		token = MD5Util.getMD5String("CITY_ID="+ AreaManager.getInstance().getCityId()
				+"&CLIENT_TYPE=android&SHOPID="+ shopid +"&USERID=" 
				+ ((GartelorApplication) getApplication()).getUserid()
				+ "&" + HomeActivity.key);
		new OrderApi().cartlist(token, Integer.valueOf(shopid),new GartelorJsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				// The activity may be destroyed before the response arrives, leaving tv_car null.
				if (tv_car == null) {
					return;
				}
				// An empty user id means no one is logged in, so the badge is hidden rather than
				// filled.
				if(((GartelorApplication) getApplication()).getUserid().equals("")){
					tv_car.setVisibility(View.GONE);
				}else{
					JSONObject jsonObject=response.getJSONObject("data");
					try {
						// A missing data object makes this throw and falls back to 0, which hides
						// the badge.
						carNum=jsonObject.getIntValue("totalSum");
					} catch (Exception e) {
						carNum=0;
					}
					if(carNum==0){
						tv_car.setVisibility(View.GONE);
					}else{
						tv_car.setVisibility(View.VISIBLE);
						tv_car.setText(String.valueOf(carNum));
					}					
				}
			}			
		});		
	}
	
	private JSONObject info;
	/**
	 * Everything runs in one try, so the first missing field stops the remaining views from being
	 * filled; the scroll view is still shown afterwards.
	 */
	private void render(final JSONObject data) {
		try {
			JSONObject info2 = data.getJSONObject("favInfo");//商品信息
			// Assigned before any field is read, so onFinish treats the load as successful even if
			// later parsing fails.
			info=info2;
			ImageRender.renderMain(info2.getString("pic"), img);
			picurl=info2.getString("pic");
			// The CSS stretches every image in the HTML description to the full width of the
			// WebView.
			String mhtml ="<style>img{width:100%};</style>"+info2.getString("content");
			details_tv.loadDataWithBaseURL(null, mhtml, "text/html", "UTF-8", null);	
			price.setText(info2.getString("price")+"元");
			shareurl=info2.getString("shareurl");
			// An empty title hides the subtitle; a missing title makes equals throw and ends
			// render at this point.
			if(info2.getString("title").equals("")){
				sem_title.setVisibility(View.GONE);
			}else{
				sem_title.setText(info2.getString("title"));
			}
		
		JSONObject info3 = data.getJSONObject("shop");//商家信息
		this.tv_title.setText(info3.getString("subject"));
		this.title=info3.getString("subject");
		this.title_txt.setText(title);
		mid=info3.getString("mid");
		try {
			// A score of "0" hides the numeric label, while the rating bar below still gets 0.
			if(info3.getString("avgscore").equals("0")){
				tv_bar.setVisibility(View.GONE);
			}else{
				tv_bar.setText(info3.getString("avgscore") +"分");
			}
		} catch (Exception e) {
			
		}
		bar_fav.setRating(info3.getFloatValue("avgscore"));
		address =info3.getString("address");
		// map_column is kept as longitude and map_row as latitude; countDistance below takes the
		// row first.
		lng = info3.getString("map_column");
		lat=info3.getString("map_row");
		this.tv_renjun.setText("人均"+info3.getString("avgprice")+"元");
		this.tv_address.setText(info3.getString("address"));
		tv_time.setText(info3.getString("hours"));
		tel=info3.getString("tel");
		// Normalises the number for dialing, so that " 0571-8888 1234 " becomes "057188881234".
		tel= tel.trim();
		tel=tel.replace("-", "");
		tel=tel.replace(" ", "");
		this.tv_juli.setText(AreaManager.getInstance().countDistance(info3.getDoubleValue("map_row"), info3.getDoubleValue("map_column")));
		try {
			// This inner try means a failure here only skips the two badges and does not end the
			// rest of render.
			if(info3.getIntValue("card")>0){
				tv_bai.setVisibility(View.VISIBLE);
			}else{
				tv_bai.setVisibility(View.GONE);
			}
			
			if(data.getJSONObject("discount").getIntValue("shopcarddiscount")>0){
				tv_vipcard.setVisibility(View.VISIBLE);
			}else{
				tv_vipcard.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
		}
		
		JSONObject wifi = data.getJSONObject("shopwifi");
		// Only the first network in the list is kept; wifitag tells the wifi dialog which message
		// to show.
		if(wifi.getIntValue("total")>0){
			JSONObject wifi1 = wifi.getJSONArray("list").getJSONObject(0);
			wifi_name=wifi1.getString("name");//wifi用户名
			wifi_paw=wifi1.getString("password");//密码
			wifitag=1;
		}else{
			wifitag=0;
		}
		JSONObject dicount = data.getJSONObject("discount");//用户优惠信息
		//vip卡折扣
		shopcarddiscount=dicount.getString("shopcarddiscount");
		//是否拥有优惠卡
		shopcarduser=dicount.getString("shopcarduser");
		Log.i("linky", "点购详情="+dicount);
		
		} catch (Exception e) {
		}		
		// Outside the try, so the content becomes visible even when render stopped early.
		sl.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Quantity to add, mirrored into sum_tv; it starts at 1 and the minus button never takes it
	 * below 1.
	 */
	int sum=1;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.ib_back:
			finish();
			break;
		case R.id.car_lessen:
			// At 1 only a toast is shown; the button is enabled again straight after, so it stays
			// usable.
			if(sum==1){
				car_lessen.setEnabled(false);
				Toast.makeText(FavProductDetailsActivity.this, "商品数量不能少于一个",Toast.LENGTH_SHORT).show();
			}else{
				sum--;
				sum_tv.setText(String.valueOf(sum));
			}
			car_lessen.setEnabled(true);
			break;
			
		case R.id.car_adds:
			sum++;
			sum_tv.setText(String.valueOf(sum));
			break;
		case R.id.shop_car:
			// Guests get a login prompt instead of the cart screen.
			if(((GartelorApplication) getApplication()).getUserid().equals("")){
				QDialog dialog = new QDialog(ctx);
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

					@Override
					public void onConfirm(DialogInterface dialog) {
						ctx.startActivity(new Intent(ctx, LoginActivity.class));
						dialog.dismiss();
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				dialog.show("登录提示", "您还没有登录，是否现在去登录？");
				return;
			}
			
			Intent intent1 = new Intent();
			intent1.setClass(this, CarActivity.class);
			intent1.putExtra("shopid", String.valueOf(shopid));
			startActivity(intent1);
			break;
		case R.id.iv_share:			
			showShare();
			break;
			//地址
		case R.id.fav_address:
			Intent mInt = new Intent(this, LocationActivity.class);
			mInt.putExtra("shopid", String.valueOf(shopid));
			mInt.putExtra("lat", lat);
			mInt.putExtra("lng", lng);
			mInt.putExtra("shopname", title);
			mInt.putExtra("address", address);
			mInt.putExtra("tel", tel);
			startActivity(mInt);
			break;
			
		case R.id.lay_tel:
			try {
				
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
				startActivity(intent);
			} catch (Exception ex) {
			
				ex.printStackTrace();
			}
			break;
		case R.id.lay_wifi:

			QDialog dialog1 = new QDialog(ctx);
			dialog1.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

				@Override
				public void onConfirm(DialogInterface dialog) {
					dialog.dismiss();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			if(wifitag>0){
				dialog1.show("本店wifi", "账号："+wifi_name+"\n密码："+wifi_paw);
			}else{
				dialog1.show("本店wifi", "本店还没有WiFi！");
			}
			
			break;
		case R.id.lay_favcommentmore:
			Intent t = new Intent(FavProductDetailsActivity.this,GrouponReviewActivity.class);
			t.putExtra("productid", favid);
			t.putExtra("ptype", "3");
			startActivity(t);		
			break;
		case R.id.lay_cards:
			// Checked in order: the shop has no card, then the user is not logged in, then the
			// user is sent to their card or to the card's detail page.
			if(shopcarddiscount == null || shopcarddiscount.equals("false")){
				showMsg("本店还没有会员卡！");
				return;
			}
			if (((GartelorApplication) getApplication()).getUserid().equals("")) {
				showMsg("请先登录！");
				Intent intent_ = new Intent();
				intent_.setClass(FavProductDetailsActivity.this,LoginActivity.class);
				startActivity(intent_);
				return;
			}
			if(shopcarduser.equals("true")){					
				Intent i =new Intent();
				i.setClass(FavProductDetailsActivity.this,UserCardActivity.class);
				i.putExtra("mid", String.valueOf(mid));
				startActivity(i);
			}else{
				Intent i =new Intent();
				i.setClass(FavProductDetailsActivity.this,VIPdetailActivity.class);
				i.putExtra("mid", String.valueOf(mid));
				startActivity(i);
			}			
			break;
		//查看商家秀
		case R.id.lay_shopshow:
			Intent mIntent =new Intent(FavProductDetailsActivity.this,FavHomeActivity.class);
			mIntent.putExtra("shopId", String.valueOf(shopid));
			mIntent.putExtra("mid", mid);
			mIntent.putExtra("subject", title);
			startActivity(mIntent);	
			break;	
			//加入购物车
		case R.id.fav_product_submit:
			// Needs a selected spec (or price type 1) and a logged-in user; the token adds ATTRID
			// and SUM in alphabetical order, and every id must parse as an integer.
			if(attr_flag){
				if (((GartelorApplication) getApplication()).getUserid().equals("")) {
					QDialog dialog = new QDialog(ctx);
					dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
						@Override
						public void onConfirm(DialogInterface dialog) {
							ctx.startActivity(new Intent(ctx,
									LoginActivity.class));
							dialog.dismiss();
						}
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
					dialog.show("登录提示", "您还没有登录，是否现在去登录？");
					return;
				}
				token = MD5Util.getMD5String("AID=" + aid + "&ATTRID=" + attrid + "&CITY_ID="
						+ AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=android&FAVID=" + favid
						+ "&SHOPID=" + shopid + "&SUM="
						+ sum_tv.getText().toString() + "&USERID="
						+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid()
						+ "&" + HomeActivity.key);
				new OrderApi().add(token, Integer.valueOf(favid), Integer.valueOf(shopid), Integer.valueOf(sum_tv.getText().toString()), Integer.valueOf(aid), Integer.valueOf(attrid),handler);	
				// The fly-to-cart animation starts at once, without waiting for the server, so the
				// badge count rises before the add is confirmed.
				addToCar(v);		
			}else{
				Toast.makeText(FavProductDetailsActivity.this, "请先选择商品规格", Toast.LENGTH_SHORT).show();
			}	
			break;
			//去结算
		case R.id.btn_buy:
			// Checkout calls no API here; it passes the ids, spec and quantity text to
			// FavCarActivity.
			if(attr_flag){
				if (((GartelorApplication) getApplication()).getUserid().equals("")) {
					QDialog dialog = new QDialog(ctx);
					dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
						@Override
						public void onConfirm(DialogInterface dialog) {
							ctx.startActivity(new Intent(ctx,
									LoginActivity.class));
							dialog.dismiss();
						}
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
					dialog.show("登录提示", "您还没有登录，是否现在去登录？");
					return;
				}
				Intent intent =new Intent();
				intent.setClass(this, FavCarActivity.class);
				intent.putExtra("shopid", shopid);
				intent.putExtra("aid", aid);
				intent.putExtra("favid", favid);
				intent.putExtra("attrid", attrid);
				intent.putExtra("sum", sum_tv.getText().toString());
				startActivity(intent);
			}else{
				Toast.makeText(FavProductDetailsActivity.this, "请先选择商品规格", Toast.LENGTH_SHORT).show();
			}			
			break;
		}		
	}	
	
	JSONObject info2=null; 
	/**
	 * Response handler for OrderApi.add; onStart disables the button while the request runs, and
	 * onFinish enables it again.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject response) {
			// Set on any success and never cleared, so the close-on-failure branch in onFinish
			// runs only if no add has succeeded since the activity was created.
			info2=response;
			showMsg(response.getString("msg"));
		}
		@Override
		public void onStart() {
			fav_product_submit.setEnabled(false);
			fav_product_submit.setText("加入中..");
		}
		@Override
		public void onFinish() {
			fav_product_submit.setEnabled(true);
			fav_product_submit.setText("加入购物车");
			if(info2==null){
				showMsg("网络繁忙，请稍后重试！");
				finish();
			}
		}
	};
	
	/**
	 * Static, so it is shared by every instance; carno sets it from the server, and addToCar
	 * increments it locally.
	 */
	private static int carNum;
	/**
	 * This is static, so it uses the ctx and tv_car of the most recently resumed instance.
	 */
	public static void addToCar(View v) {
		// tv_car is captured now, so the end callback updates this view even if onResume of
		// another instance reassigns the static later.
		final TextView car = tv_car;
		AddCarAnimotion.show(ctx, v, car, new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				// A count of 0 means the badge is hidden, so it is shown before the increment; for
				// example 0 becomes visible with the text "1".
				if (carNum == 0) {
					car.setVisibility(View.VISIBLE);
				}
				carNum++;
				car.setText(String.valueOf(carNum));
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}
	
	private String address;
	private String lng;    //经度
	private String lat;      //纬度
	private String tel;     //电话
	private String title;
	private String shareurl;
	private String wifi_name;
	private String wifi_paw;
	/**
	 * 1 when render found at least one shop wifi entry, otherwise 0.
	 */
	int wifitag;
	
	private void showShare() {
		// Initialises ShareSDK before the share panel is built; picurl serves as both the image
		// path and the image URL, and shareurl goes into every link field.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(shareurl);
		oks.setText("[奇龙网]  "+shareurl);		
		oks.setImagePath(picurl);
		oks.setImageUrl(picurl);		
		oks.setUrl(shareurl);
		oks.setComment("[奇龙网]  "+shareurl);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareurl);
		oks.show(this);
	}
}
