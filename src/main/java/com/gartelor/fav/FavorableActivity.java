/*
 * Runs a shop screen with two alternate lists, goods and promotional activities, plus a
 * membership-card bar and a cart badge. Shop id, member id, title and card flag come from the
 * "data" preferences. onCreate loads the goods list and card state, and onResume rereads the login
 * flag and refreshes the card bar and cart count. The header tabs swap which list is visible, and
 * both lists report refresh and paging to this one listener. The badge, its count and the context
 * are static, so the static addToCar can animate an item into the badge and raise the count.
 */
package com.gartelor.fav;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.platform.R;
import com.nineoldandroids.animation.Animator;
import com.gartelor.controller.BaseActivity;
import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.HomeActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.api.AuthJsonHandler;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.widget.AddCarAnimotion;
import com.gartelor.platform.widget.FavActivityListItem;
import com.gartelor.platform.widget.FavShoppingListItem;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.widget.JSONArrayAdapter;

public class FavorableActivity  extends BaseActivity implements ReflashPagerListView.ReflashPagerListener,View.OnClickListener{
	@ViewInjector(id=R.id.favdetails_list)private ReflashPagerListView $list; // 商品
	@ViewInjector(id=R.id.favactivity_list)private ReflashPagerListView list2; //活动
	@ViewInjector(id = R.id.head_back, click = true)private ImageButton ib_back; // 返回
	@ViewInjector(id = R.id.tv_goods, click = false)private TextView tv_goods; // 精品商品
	@ViewInjector(id = R.id.head_title, click = false)private TextView title_txt;
	@ViewInjector(id = R.id.lay_activity, click = true)private LinearLayout lay_activity;
	@ViewInjector(id = R.id.tv_activity, click = false)private TextView tv_activity;	
	@ViewInjector(id = R.id.lay_goods, click = true)private LinearLayout lay_goods;
	/**
	 * Static so the static addToCar can reach it; it is cleared in onDestroy by the instance that
	 * owns it.
	 */
	@ViewInjector(id = R.id.tv_favcar, click = false)private static TextView tv_car;	
	@ViewInjector(id = R.id.shop_car, click = true)private RelativeLayout shop_car;
	@ViewInjector(id = R.id.w_card, click =true)private LinearLayout w_card;
	@ViewInjector(id = com.gartelor.platform.R.id.card_tv, click = false)private TextView card_tv;//显示会员卡信息
    @ViewInjector(id = com.gartelor.platform.R.id.image_nocard, click = false)private ImageView image_nocard;
	@ViewInjector(id=R.id.left_orange,click = false)private View left_orange;
	@ViewInjector(id=R.id.right_orange,click = false)private View right_orange;
	private JSONArrayAdapter adapter;
	private JSONArrayAdapter adapter2;
	SharedPreferences preferences;
	private String subject,logion,shopcard;
	private int shopId,mid,status;
	/**
	 * Cart item count shown on the badge; carno sets it from the server and addToCar raises it
	 * locally.
	 */
	static int carNum;
	private static Context ctx;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		//设置网络加载失败时显示的图片
		setNetworkErrorView(findViewById(R.id.network_error));
		//初始化
		ctx=this;
		preferences =getSharedPreferences("data", MODE_PRIVATE);
		// Both values must be stored as decimal strings before this screen opens; Integer.valueOf
		// throws on a missing or non-numeric value.
		shopId=Integer.valueOf(preferences.getString("shopId", null));
		mid=Integer.valueOf(preferences.getString("mid", null));
		subject=preferences.getString("subject", null);
		title_txt.setText(subject);
		//设置刷新监听
		$list.setOnReflashPagerListener(this, this);
		// 增加适配器
		adapter = new JSONArrayAdapter(this, FavShoppingListItem.class);
		$list.setAdapter(adapter);
		// 另一个活动
		list2.setOnReflashPagerListener(this, this);
		// 增加适配器
		adapter2 = new JSONArrayAdapter(this, FavActivityListItem.class);
		list2.setAdapter(adapter2);		
		//商品　加载数据
		loadData(1);
		userCard();
	}
	@Override
	protected void onDestroy() {
		// Only the instance that last set ctx clears the statics, so a newer instance created
		// before this one is destroyed keeps its badge.
		if (ctx == this) {
			ctx = null;
			tv_car = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// logion is read here rather than in onCreate, so returning from LoginActivity picks up a
		// fresh login; onClick and carno compare it against "yes".
		logion=preferences.getString("logion", "no");
		userCard();
		carno();
	}
	private void carno() {
		OrderApi shoppingCarApi = new OrderApi();
		// The digest covers the parameters in alphabetical key order plus HomeActivity.key,
		// including the user id taken from the application object.
		shoppingCarApi.cartlist(MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&SHOPID=" + shopId + "&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key), shopId, new AuthJsonHandler(this) {
			
			@Override
			public void onSuccess(JSONObject json) {
				// The badge is gone once the screen is destroyed.
				if (tv_car == null) {
					return;
				}
				// Without a login the badge is hidden whatever the server returned; with one, a
				// cartotal of 0 hides it and a cartotal of 3 shows "3".
				if (!logion.equals("yes")) {
					Log.i("linky", "没登录");
					tv_car.setVisibility(View.GONE);
				}else {
					carNum = json.getIntValue("cartotal");
					
					if (carNum==0) {
						tv_car.setVisibility(View.GONE);
					}else {
						tv_car.setVisibility(View.VISIBLE);
						tv_car.setText(String.valueOf(carNum));
					}
					Log.i("linky", "登录");
					Log.i("linky", "carNum="+carNum);
				}	
			}
		});
	}
	
	
	// 加载数据
	private void loadData(int page) {
		new ShopNewApi().favlist(MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&SHOPID=" + shopId + "&" + HomeActivity.key), shopId, new GartelorJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject json) {
				// The whole goods response becomes one page for $list, whereas loadData2 first
				// unwraps its favactivitylist object.
				$list.postBack(new GartelorPage(json));
			}

		});
	}
	/*
	 * 商品，活动加载数据
	 */
	@Override
	public void onReload() {
		// Because both lists share this listener, a reload on either one fetches goods and
		// activities together.
		loadData(1);
		loadData2(1);
	}
	@Override
	public void onRefresh() {
		loadData(1);
		loadData2(1);
	}
	@Override
	public void onPageing(int pageIndex) {
		loadData(pageIndex);
		loadData2(pageIndex);
	}
	
	public void onClick(View v) {
		 switch (v.getId()) { 
		 //回退
		 case R.id.head_back:
			 	finish();
		  break;
		 //购物车
		case R.id.shop_car:

			// This branch relies on onResume having set logion; a user who is not logged in gets a
			// confirm dialog whose confirm button opens LoginActivity instead of the cart.
			if (!logion.equals("yes")) {
				final QDialog qDialog = new QDialog(ctx);

				qDialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
					public void onConfirm(DialogInterface dialog) {
						ctx.startActivity(new Intent(ctx, LoginActivity.class));
						dialog.dismiss();
					}
					public void onCancel(android.content.DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				qDialog.show("登录提示", "您还没有登录，是否现在去登录？");
			}else {
				
				Intent intent = new Intent();
				intent.setClass(this, CarActivity.class);
				intent.putExtra("shopid",String.valueOf(shopId));
				startActivity(intent);
			}
		
			 
			 break;
		  /*
		   * 商品跟活动切换
		   */   
		  case R.id.lay_goods:
			  $list.setVisibility(View.VISIBLE);
			  list2.setVisibility(View.GONE);
			   left_orange.setVisibility(View.VISIBLE);
			   right_orange.setVisibility(View.INVISIBLE);
			   tv_goods.setTextColor(getResources().getColor(R.color.orange));
			   tv_activity.setTextColor(getResources().getColor(com.gartelor.platform.R.color.black));
			    // Returning to goods re-runs userCard, so the card bar hidden by the activity tab
			    // reappears when the shop offers cards.
			    userCard();
			    break;
		  case R.id.lay_activity:
			  list2.setVisibility(View.VISIBLE);
			  $list.setVisibility(View.GONE);
			   left_orange.setVisibility(View.INVISIBLE);
			   right_orange.setVisibility(View.VISIBLE);
			   tv_goods.setTextColor(getResources().getColor(com.gartelor.platform.R.color.black));
			   tv_activity.setTextColor(getResources().getColor(R.color.orange));
			   w_card.setVisibility(View.GONE);
			   // Activities are fetched when their tab is chosen, not in onCreate.
			   loadData2(1);
			   break;
		}
	}
	
	/*
	 * 活动加载数据
	 */
	private void loadData2(int page) {
		new ShopNewApi().activitylist(MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&LIMIT=100&PAGE=1&SHOPID=" + shopId + "&" + HomeActivity.key), shopId, new  GartelorJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject json) {
				json=json.getJSONObject("favactivitylist");
				list2.postBack(new GartelorPage(json));
			}

		});
	}
	/*
	 * 用户会员卡信息
	 */
	private void userCard() {
		// The stored flag decides the card bar: "0" hides it, "1" shows it and asks the server for
		// the user's card state, and any other value leaves the bar as it was.
		shopcard=preferences.getString("shopcard", "0");
		if (shopcard.equals("0")) {
			w_card.setVisibility(View.GONE);
		}else if (shopcard.equals("1")) {
			w_card.setVisibility(View.VISIBLE);
		new ShopNewApi().getcard(MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&SHOPID=" + shopId + "&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key), shopId, new GartelorJsonHttpResponseHandler() {

			public void onSuccess(JSONObject json) {

				// status must be numeric text or Integer.valueOf throws; -1 and 0 make the bar
				// open login or card claiming, 1 and 2 disable it, and 3 hides it.
				status=Integer.valueOf(json.getString("status"));
				String discount=json.getString("discount");
				if (status==-1) {
					card_tv.setText("请点击登录查看会员卡信息与折扣！");
					w_card.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 如果用户没有登录跳转登陆界面。
							Intent intent = new Intent();
							intent.setClass(FavorableActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					});
					} else if (status==0) {
						card_tv.setText("您还没有领取本店会员卡，请点击领取!");
						w_card.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// 跳转领取会员卡页面
								intent.setClass(FavorableActivity.this,UserCardActivity.class);
								intent.putExtra("shopid",
										String.valueOf(shopId));
								startActivity(intent);
							}
						});
					}else if (status==1) {
						image_nocard.setBackgroundResource(R.drawable.gartelor_vipcard);
						// The discount string is inserted unchanged, so a value of "9" yields a
						// message ending in 9折优惠！.
						card_tv.setText("已拥有会员卡，可享受全部商品"+discount+"折优惠！");
						card_tv.setTextColor(Color.parseColor("#13992f"));
						w_card.setBackgroundColor(Color.parseColor("#f3fff6"));
						w_card.setEnabled(false);
					
					}else if (status==2) {
						w_card.setEnabled(false);
						card_tv.setText("暂无领取会员卡权限!");
					}
					else if (status==3) {
						w_card.setVisibility(View.GONE);
					}
			}

		});
	}
	}

	
	public static void addToCar(View paramView)
	  {
		  // Animates the given view toward the cart badge of the current screen, using the static
		  // ctx and tv_car.
		  AddCarAnimotion.show(ctx, paramView, tv_car, new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator paramAnimator) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator paramAnimator) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator paramAnimator) {
				// Counting here is local: the badge turns visible when the count was 0, and the
				// text goes from 0 to "1", 1 to "2" and so on without asking the server.
				if (carNum==0) {
					tv_car.setVisibility(View.VISIBLE);
				}
				carNum++;
				
				tv_car.setText(String.valueOf(carNum));
				
			}
			
			@Override
			public void onAnimationCancel(Animator paramAnimator) {
				
			}
		});
		  
		  
	  }
}
