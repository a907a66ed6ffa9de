/*
 * Shows the shopping cart for one shop, given as the string extra "shopid", and turns it into an
 * order. Load fetches the cart on every resume and after each change, fills the shop-order list
 * and the nested activity lists, and shows the amount to pay and the amount saved. Its voucher
 * state (dyq, dyq_id, diyingquan_price) is set by the "diyongquan" broadcast receiver, cleared by
 * the iv_del click, and read by Load and by submit. Every request is signed with an MD5 token over
 * a key=value string ending in HomeActivity.key, and the token field is rebuilt before each call.
 */
package com.gartelor.fav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.gartelor.controller.BaseActivity;
import com.gartelor.controller.BindingPhoneActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.OrderPayFavActivity;
import com.gartelor.controller.PayDiyongquanActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.UserYanzhengActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.ListViewForScrollView;
import com.gartelor.platform.widget.QDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CarActivity extends BaseActivity implements View.OnClickListener{
	@ViewInjector(id = R.id.head_title)
	private TextView head_title;
	@ViewInjector(click = true, id = R.id.head_back)
	private ImageButton head_back;
	@ViewInjector(id = R.id.shopOrder_list)
	private ListViewForScrollView shopOrder_list;
	@ViewInjector(id = R.id.activity_list)
	private ListViewForScrollView activity_list;
	private LayoutInflater inflater;
	@ViewInjector(id = R.id.slview)
	private LinearLayout slview;
	@ViewInjector(click = true, id = R.id.title_del)
	private TextView title_del;
	/**
	 * Clicks on this button reach the car_submit case in onClick, which creates the order.
	 */
	@ViewInjector(click = true, id = R.id.car_submit)
	private Button $submit;
	private OrderListAdapter orderlistadapter;
	/**
	 * One adapter for the activity groups; each group row builds its own nested
	 * ActivityDetailAdapter, stored in activitydetailadapter.
	 */
	private ActivityOrderAdapter activityorderadapter;
	private ActivityDetailAdapter activitydetailadapter;
	private Gson gson;
	private String token;
	private int shopid;
	private List<ShopOrderDetail> shoporder = new ArrayList<ShopOrderDetail>();
	private List<ActivityDetail> productlist = new ArrayList<ActivityDetail>();
	private List<ActivityOrderDetail> activitydetaillist = new ArrayList<ActivityOrderDetail>();
	/**
	 * Keeps at most two decimals and drops trailing zeros, so 12.50 shows as "12.5" and 3.0 as
	 * "3". A saved amount of 0 or 0.004 formats to "0", which is why the savings line is hidden by
	 * comparing the formatted text with "0".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	/**
	 * Quantity parsed by the last ActivityDetailAdapter.getView call; each call overwrites it.
	 */
	private int asum;
	@ViewInjector(id=R.id.iv_del,click=true)
	private ImageView iv_del;
	@ViewInjector(id = R.id.car_buttom)
	private LinearLayout car_buttom;
	@ViewInjector(id = R.id.car_discount_loading)
	private View $loading;
	@ViewInjector(id = R.id.car_discount_container)
	private View $container;
	@ViewInjector(id = R.id.car_discount_container_text)
	private TextView $discount;
	@ViewInjector(id = R.id.car_discount_container_price)
	private TextView $price;
	/**
	 * Activity id written by ActivityOrderAdapter.getView, so it holds the id of the group row
	 * bound last.
	 */
	private int aid;
	/**
	 * Voucher id, empty while no voucher is applied; sent to savefavorder and placed in the
	 * token's VOUCHERSID field.
	 */
	private String dyq_id = "";
	
	SharedPreferences preferences;
	@ViewInjector(id = R.id.lay_quan)
	private LinearLayout lay_quan;
	@ViewInjector(id = R.id.tv_quan)
	private TextView tv_quan;
	@ViewInjector(id = R.id.lay_tell,click=true)
	private LinearLayout lay_tell;
	@ViewInjector(id = R.id.tv_tell)
	private TextView tv_tell;
	
	@ViewInjector(id = R.id.hint)
	private View hint;
	/**
	 * Bound phone number from the last cart response; empty means no phone is bound, which makes
	 * submit and the phone row open phone binding instead.
	 */
	private String mobile="";
	@ViewInjector(id = R.id.tv_bangding)
	private TextView tv_bangding;
	@ViewInjector(id = R.id.shoporder_title)
	private View shoporder_title;
	@ViewInjector(click=true,id=R.id.lay_diyong)
	private LinearLayout lay_diyong;
	Context context;
	private Context ctx;
	/**
	 * True from the voucher broadcast until iv_del is tapped; Load uses it to choose between plain
	 * and voucher pricing.
	 */
	boolean dyq=false;
	double diyingquan_price;
	/**
	 * The cart "data" object from the latest non-empty Load response; the iv_del click and the
	 * broadcast receiver compute prices from it, so they need one such response first.
	 */
	JSONObject json;
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		context=this;
		setNetworkErrorView(findViewById(R.id.network_error));
		head_title.setText("购物车");
		registerBoradcastReceiver();
		ctx=this;
		// Integer.valueOf throws NumberFormatException when the extra is missing or not numeric.
		shopid=Integer.valueOf(getIntent().getStringExtra("shopid"));
		inflater = LayoutInflater.from(this);
		gson=new Gson();
		orderlistadapter = new OrderListAdapter();
		shopOrder_list.setAdapter(orderlistadapter);
		Drawable dr = getResources().getDrawable(
				R.drawable.selector_press_bg);
		shopOrder_list.setSelector(dr);
		activityorderadapter=new ActivityOrderAdapter();
		activity_list.setAdapter(activityorderadapter);
		activity_list.setSelector(dr);
	}
	/**
	 * Fetches the cart and redraws the whole screen from it. The token is the MD5 of CITY_ID,
	 * CLIENT_TYPE, SHOPID and USERID joined as key=value pairs, with HomeActivity.key appended. It
	 * is called from onResume, after clearing the cart, and after every delete, add or reduce in
	 * either adapter, so the totals come from the server rather than from local arithmetic.
	 */
	private void Load() {
		shopid=Integer.valueOf(getIntent().getStringExtra("shopid"));
		token = MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&SHOPID="+shopid+"&USERID="+((GartelorApplication)getApplication()).getUserid()+"&"+HomeActivity.key);
		new OrderApi().cartlist(token,shopid , new GartelorJsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showProgress2("");
			}

			@Override
			public void onFinish() {
				hideProgress2();
			}
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// A response under 100 characters counts as an empty cart: the hint is shown,
					// the content is hidden and the clear-cart action is disabled.
					if(response.toString().length()<100){
						hint.setVisibility(View.VISIBLE);
						slview.setVisibility(View.GONE);
						title_del.setEnabled(false);
					}else{
						hint.setVisibility(View.GONE);
						title_del.setEnabled(true);
						json=response.getJSONObject("data");
						if(json.getString("mobile").equals("")){
							tv_tell.setText("未绑定手机号");
						}else{
							tv_tell.setText(json.getString("mobile"));
						}
						// Kept for the later checks in submit and lay_tell.
						mobile=json.getString("mobile");
						// Without a voucher the server values are shown as they are; for example,
						// discountPrice 50 and priceSaved 8.5 give "应付金额:￥50" and "已省￥8.5".
						if(!dyq){
							$price.setText("应付金额:￥" + decimalFormat.format(json.getDoubleValue("discountPrice")));
							$discount.setText("已省￥" + decimalFormat.format(json.getDoubleValue("priceSaved")));
							$discount.setVisibility(View.VISIBLE);
							// The prices are compared as strings.
							if(json.getString("discountPrice").equals(json.getString("totalPrice"))){
								$discount.setVisibility(View.GONE);
							}
							if(decimalFormat.format(json.getDoubleValue("priceSaved")).equals("0")){
								$discount.setVisibility(View.GONE);
							}
						}else{
							// With a voucher, discountPrice 50 and voucher 20 give a payable
							// amount of 30 and a saving of priceSaved + 20. A voucher of 60 does
							// not go below zero: the payable amount is 0 and the saving shown is
							// the full discountPrice, 50.
							$discount.setVisibility(View.VISIBLE);
							if(json.getDouble("discountPrice")>diyingquan_price){
								$price.setText("应付金额:￥"+decimalFormat.format(json.getDoubleValue("discountPrice")-diyingquan_price));
								$discount.setText("已省￥" + decimalFormat.format(json.getDoubleValue("priceSaved")+diyingquan_price));
							}else{
								$price.setText("应付金额：￥0");
								$discount.setText("已省￥"+decimalFormat.format(json.getDoubleValue("discountPrice")));
							}
						}
						// The same "data" object is parsed again with Gson to get the typed
						// shop-order and activity lists.
						CarOrderDetailBean carorderdetail=gson.fromJson(json.toString(), CarOrderDetailBean.class);
						// A missing section empties its list, so a reload without shop or activity
						// orders drops the earlier items.
						if(carorderdetail.getList().getShopOrder()!=null){
						shoporder=carorderdetail.getList().getShopOrder().getList();
						}else{
							shoporder=new ArrayList<ShopOrderDetail>();
						}
						if(carorderdetail.getList().getActivityOrder()!=null){
							productlist=carorderdetail.getList().getActivityOrder().getProductlist();
						}else{
							productlist=new ArrayList<ActivityDetail>();
						}
						// Only the title is hidden for an empty shop list; the list itself stays
						// but has zero rows. The activity list is hidden as a whole.
						if(shoporder.size()==0){
							shoporder_title.setVisibility(View.GONE);
						}else{
							shoporder_title.setVisibility(View.VISIBLE);
						}
						if(productlist.size()==0){
							activity_list.setVisibility(View.GONE);
						}else{
							activity_list.setVisibility(View.VISIBLE);
						}
						// setDate keeps the list reference, so each adapter shows exactly the
						// lists held in shoporder and productlist.
						orderlistadapter.setDate(shoporder);
						orderlistadapter.notifyDataSetChanged();
						activityorderadapter.setDate(productlist);
						activityorderadapter.notifyDataSetChanged();
						slview.setVisibility(View.VISIBLE);
					}	
				} catch (Exception e) {
				}	
			}
		});
	}
	/**
	 * Reloading on every resume also picks up a phone number bound on another screen and the cart
	 * state after returning from any screen opened here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Load();
	}
/**
 * 监听点击事件
 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		// Removes the voucher: it hides the voucher row, empties dyq_id and restores the
		// no-voucher prices from json with the same rules as Load.
		case R.id.iv_del:
		    lay_quan.setVisibility(View.GONE);
		    dyq_id="";
		    $price.setText("应付金额:￥" + decimalFormat.format(json.getDoubleValue("discountPrice")));
			$discount.setText("已省￥" + decimalFormat.format(json.getDoubleValue("priceSaved")));
			if(json.getString("discountPrice").equals(json.getString("totalPrice"))){
				$discount.setVisibility(View.GONE);
			}
			if(decimalFormat.format(json.getDoubleValue("priceSaved")).equals("0")){
				$discount.setVisibility(View.GONE);
			}
		    dyq=false;
			break;
		// Asks for confirmation first; on confirm it calls delcart with a token over CITY_ID,
		// CLIENT_TYPE and SHOPID, then reloads after showing the server message.
		case R.id.title_del:
			QDialog dialog = new QDialog(ctx);
			dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
				@Override
				public void onConfirm(DialogInterface dialog) {
					token = MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&SHOPID="+shopid+"&"+HomeActivity.key);
					new OrderApi().delcart(token,shopid , new GartelorJsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject response) {
							showMsg(response.getString("msg"));
							Load();
						}
					});
					dialog.dismiss();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog.show("清空购物车", "您确定要清空购物车吗？");
			break;
		// Opens the voucher screen with ptype "2", pid "0", the shop id and paychannel "0". The
		// voucher itself is applied by mBroadcastReceiver when a "diyongquan" broadcast arrives.
		case R.id.lay_diyong:
			Intent intent = new Intent();
			intent.setClass(this,
					PayDiyongquanActivity.class);
			intent.putExtra("ptype", "2");
			intent.putExtra("pid","0");
			intent.putExtra("shopid",String.valueOf(shopid));
			intent.putExtra("paychannel","0");
			startActivity(intent);
			break;
		// With a bound phone it fetches user info and opens verification; without one it opens
		// phone binding with tag "1".
		case R.id.lay_tell:
			try {
				if(!mobile.equals("")){
					data();
				}else{
					Intent intent3 = new Intent();
					intent3.setClass(this, BindingPhoneActivity.class);
					intent3.putExtra("tag", "1");
					startActivity(intent3);
				}
			} catch (Exception e) {
			}
			
			break;	
		// An order needs a bound phone, so an empty mobile only offers the binding dialog.
		case R.id.car_submit:
			if (mobile.equals("")){
				QDialog dialog3 = new QDialog(ctx);
				dialog3.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
					@Override
					public void onConfirm(DialogInterface dialog1) {
						Intent intent3 = new Intent();
						intent3.setClass(ctx, BindingPhoneActivity.class);
						intent3.putExtra("tag", "1");
						startActivity(intent3);
						dialog1.dismiss();
					}

					@Override
					public void onCancel(DialogInterface dialog1) {
						dialog1.dismiss();
					}
				});
				dialog3.show("提示",
						"您还没绑定手机，不能购买商品，要绑定手机吗？");
			}else{
			// The signed string adds latitude, longitude, platform, user token and the voucher id,
			// which is empty when no voucher is applied, to the usual fields.
			token = MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&LAT="+
					AreaManager.lat+"&LONG="+AreaManager.lon+"&PLAT=android&SHOPID="+shopid+"&USER_TOKEN="+
					((GartelorApplication)GartelorApplication.getAppContext()).getUser_token()+"&USERID="+
					((GartelorApplication)GartelorApplication.getAppContext()).getUserid()+"&VOUCHERSID="+dyq_id+"&"+HomeActivity.key);
			new OrderApi().savefavorder(token,shopid,dyq_id,new GartelorJsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject data) {	
					Log.i("linky", data.toString());
					// Code 100 means success; any other code only shows the server message and the
					// cart stays open.
					if(data.getIntValue("code")!=100){
						showMsg(data.getString("msg"));
					}else{
						// The new order id is passed to the payment screen, and the cart finishes
						// so it is not left behind on the back stack.
						final int orderId = data.getJSONObject("data").getIntValue("orderid");
						Intent i1 = new Intent(CarActivity.this,OrderPayFavActivity.class);
						i1.putExtra("orderid", orderId);
						startActivity(i1);
						finish();
					}
				}
			});
			}
			break;
		}
	}
	
	/**
	 * Requests user info, sending the version number from the ver_no string resource. On code 100
	 * it hands the "data" object as a JSON string to UserYanzhengActivity with mtype "mobile"; an
	 * exception while opening it is ignored.
	 */
	void data(){
		token = MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&NO="+getString(R.string.ver_no)+"&USER_TOKEN="+
				((GartelorApplication)getApplication()).getUser_token()+"&USERID="+((GartelorApplication)getApplication()).getUserid()+"&"+HomeActivity.key);
		new NewUserApi().getinfo(token, getString(R.string.ver_no), new GartelorJsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showProgress2("");
			}
			@Override
			public void onFinish() {
				hideProgress2();
			}
			@Override
			public void onSuccess(JSONObject data) {
				Log.i("linky", data.toString());
				if (data.getIntValue("code") != 100) {
					showMsg(data.getString("msg"));
				} else {
					try {
						JSONObject response = data.getJSONObject("data");
						Intent i1 = new Intent();
						i1.setClass(context, UserYanzhengActivity.class);
						i1.putExtra("data", response.toString());
						i1.putExtra("mtype", "mobile");
						startActivity(i1);
					} catch (Exception e) {	
					}
				}
			}
		});
	}
/**
 * 购物车商品信息列表适配器
 *
 */
	public class OrderListAdapter extends BaseAdapter {
		/**
		 * Overwritten by every getView call; it only passes the parsed quantity to the row's text.
		 */
		private int sum;								
		private List<ShopOrderDetail> listItems = new ArrayList<ShopOrderDetail>();
		class ViewHolder {
			TextView details; 
			ImageView delete; 
			TextView price; 
			ImageView img; 
			ImageView car_lessen;
			ImageView car_adds;
			TextView sum;
		}
		public List<ShopOrderDetail> getDate() {
			return listItems;
		}

		public void setDate(List<ShopOrderDetail> listItems) {
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int arg) {
			return null;
		}

		public long getItemId(int arg) {
			return 0;
		}

		/**
		 * Reuses the ViewHolder stored in the view's tag. Listeners are set again on every bind,
		 * so a recycled row acts on the favid of the item it currently shows.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;		
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.w_car_list_item, null);
				holder.details = (TextView) convertView.findViewById(R.id.details);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.car_lessen = (ImageView) convertView.findViewById(R.id.car_lessen);
				holder.car_adds = (ImageView) convertView.findViewById(R.id.car_adds);
				holder.sum = (TextView) convertView.findViewById(R.id.sum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ShopOrderDetail items = listItems.get(position);
			if (items != null) {
				holder.details.setText(items.getTitle());
				holder.price.setText("￥" + items.getPrice());
				ImageRender.renderThumbNail(items.getPic(), holder.img);
				// Both ids arrive as strings; parseInt throws NumberFormatException on text that
				// is not a number.
				final int favid=Integer.parseInt(items.getFavid());
				sum=Integer.parseInt(items.getSum());
				holder.sum.setText(String.valueOf(sum));
				holder.delete.setOnClickListener(new View.OnClickListener() {							//删除
							@Override
							public void onClick(View v) {
								token = MD5Util.getMD5String("AID=0&ATTRID=0&CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&FAVID="+favid+"&SHOPID="+shopid+"&USERID="+((GartelorApplication)getApplication()).getUserid()+"&"+HomeActivity.key);
								new OrderApi().delgoods(token,favid,shopid,0,"0",new GartelorJsonHttpResponseHandler() {
									@Override
									public void onSuccess(JSONObject response) {
										Load();
									}
								});
							}
						});
				holder.car_adds.setOnClickListener(new View.OnClickListener() {							//增加数量
							@Override
							public void onClick(View v) {
								// The signed string holds SUM=1, but addgoods itself is not given
								// a quantity.
								token = MD5Util.getMD5String("AID=0&ATTRID=0&CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&FAVID="+favid+"&SHOPID="+shopid+"&SUM=1&USERID="+
												((GartelorApplication)GartelorApplication.getAppContext()).getUserid()+"&"+HomeActivity.key);
								new OrderApi().addgoods(token,favid,shopid,0,"0",new GartelorJsonHttpResponseHandler() {
									@Override
									public void onSuccess(JSONObject response) {
										Load();
									}
								});
							}
						});
				// Final copy of the holder so the anonymous listener can read the displayed
				// quantity.
				final ViewHolder holder1 = holder;
				holder.car_lessen.setOnClickListener(new View.OnClickListener() {							//减少数量
							@Override
							public void onClick(View v) {
								// The lower bound is checked on the displayed text: a quantity of
								// "1" only shows the message, while "2" sends a reduction request.
								if(holder1.sum.getText().toString().equals("1")){
									showMsg("商品不能少于1");
								}else{
									token = MD5Util.getMD5String("AID=0&ATTRID=0&CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&FAVID="+favid+"&SHOPID="+shopid+"&SUM=1&USERID="+
											((GartelorApplication)GartelorApplication.getAppContext()).getUserid()+"&"+HomeActivity.key);
									new OrderApi().reduction(token,favid,shopid,0,"0",new GartelorJsonHttpResponseHandler() {
										@Override
										public void onSuccess(JSONObject response) {
											Load();
										}
									});
								}
							}
						});
			}
			return convertView;
		}
	}
	/**
	 * 购物车活动和商品属性活动信息适配器
	 */
	public class  ActivityOrderAdapter extends BaseAdapter{
		private List<ActivityDetail> listItems = new ArrayList<ActivityDetail>();
		class ViewHolder {
			TextView  tv_activity_name; 
			ListViewForScrollView activityOrder_list;
		}
		public List<ActivityDetail> getDate() {
			return listItems;
		}

		public void setDate(List<ActivityDetail> listItems) {
			this.listItems = listItems;
		}
		
		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;;
			if(convertView==null){
				holder = new ViewHolder(); 
				convertView = inflater.inflate(R.layout.activityorder, null);
				holder.tv_activity_name = (TextView)convertView.findViewById(R.id.tv_activity_name);
				holder.activityOrder_list=(ListViewForScrollView) convertView.findViewById(R.id.activityOrder_list);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			final ActivityDetail items = listItems.get(position);
			if(items!=null){
				holder.tv_activity_name.setText(items.getName());
				// These fields are shared by the whole activity, so after binding they hold the
				// products, aid and adapter of the row bound last.
				activitydetaillist=items.getProductlist();
				aid=Integer.parseInt(items.getAid());
				activitydetailadapter=new ActivityDetailAdapter();
				holder.activityOrder_list.setAdapter(activitydetailadapter);
				// The nested adapter keeps its own copy of aid, so its buttons use the aid of this
				// row and not the shared field.
				activitydetailadapter.setDate(activitydetaillist,aid);
			}
			return convertView;
		}
	}
	/**
	 * 购物车活动商品信息
	 */
	public class ActivityDetailAdapter extends BaseAdapter{
		private List<ActivityOrderDetail> listItems = new ArrayList<ActivityOrderDetail>();
		private int aid;
		class ViewHolder {
			TextView details; 
			ImageView delete; 
			TextView price; 
			ImageView img;
			ImageView car_lessen;
			ImageView car_adds;
			TextView sum;
		}
		public List<ActivityOrderDetail> getDate() {
			return listItems;
		}

		public void setDate(List<ActivityOrderDetail> listItems,int aid) {
			this.listItems = listItems;
			this.aid=aid;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;;
			if(convertView==null){
				holder = new ViewHolder(); 
				convertView = inflater.inflate(R.layout.w_car_list_item, null);
				holder.details = (TextView) convertView.findViewById(R.id.details);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.car_lessen = (ImageView) convertView.findViewById(R.id.car_lessen);
				holder.car_adds = (ImageView) convertView.findViewById(R.id.car_adds);
				holder.sum = (TextView) convertView.findViewById(R.id.sum);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// A null item leaves the recycled row showing its previous content.
			final ActivityOrderDetail items = listItems.get(position);
			if(items!=null){
				holder.details.setText(items.getTitle());
				holder.price.setText("￥"+items.getPrice());
				ImageRender.renderThumbNail(items.getPic(), holder.img);
				final int	favid=Integer.parseInt(items.getPid());
				asum=Integer.parseInt(items.getSum());
				holder.sum.setText(String.valueOf(asum));
				holder.delete.setOnClickListener(new View.OnClickListener() {							//删除
							@Override
							public void onClick(View v) {
								// The aid here is the adapter's own field, given in setDate, and
								// it appears in both the token and the delgoods call.
								token = MD5Util.getMD5String("AID="+aid+"&ATTRID=0&CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&FAVID="+favid+"&SHOPID="+shopid+"&USERID="+((GartelorApplication)getApplication()).getUserid()+"&"+HomeActivity.key);
								new OrderApi().delgoods(token,favid,shopid,aid,"0",new GartelorJsonHttpResponseHandler() {
									@Override
									public void onSuccess(JSONObject response) {
										Log.i("linky", "删除="+response);
										Load();
									}
								});
							}
						});
				holder.car_adds.setOnClickListener(new View.OnClickListener() {							//增加数量
							@Override
							public void onClick(View v) {
								token = MD5Util.getMD5String("AID="+aid+"&ATTRID=0&CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&FAVID="+favid+"&SHOPID="+shopid+"&SUM=1&USERID="+
										((GartelorApplication)GartelorApplication.getAppContext()).getUserid()+"&"+HomeActivity.key);
								new OrderApi().addgoods(token,favid,shopid,aid,"0",new GartelorJsonHttpResponseHandler() {
									@Override
									public void onSuccess(JSONObject response) {
										Load();
									}
								});
							}
						});
				final ViewHolder holder1 = holder;
				holder.car_lessen.setOnClickListener(new View.OnClickListener() {							//减少数量
							@Override
							public void onClick(View v) {
								if(holder1.sum.getText().toString().equals("1")){
									showMsg("商品不能少于1");
								}else{
									token = MD5Util.getMD5String("AID="+aid+"&ATTRID=0&CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&FAVID="+favid+"&SHOPID="+shopid+"&SUM=1&USERID="+
											((GartelorApplication)GartelorApplication.getAppContext()).getUserid()+"&"+HomeActivity.key);
									new OrderApi().reduction(token,favid,shopid,aid,"0",new GartelorJsonHttpResponseHandler() {
										@Override
										public void onSuccess(JSONObject response) {
											Load();
										}
									});
								}
							}
						});
			}
			return convertView;
		}
	}
	
	/**
	 * Writes the same shared fields that ActivityOrderAdapter.getView sets for each group row.
	 */
	public void setData(List<ActivityOrderDetail> listItem,int aid) {
		activitydetaillist = listItem;
		this.aid=aid;
	}
	/**
	 * Listens for the action "diyongquan"; the receiver applies the chosen voucher.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter("diyongquan");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	/**
	 * Reads the voucher id and amount from the "data" preferences and reprices with the same rules
	 * as Load's voucher branch. Double.valueOf throws NumberFormatException when the stored amount
	 * is missing, because the default is an empty string. The prices are computed from json, so a
	 * cart response must have been loaded first.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
				dyq=true;
				preferences=getSharedPreferences("data", MODE_PRIVATE);
				lay_quan.setVisibility(View.VISIBLE);
				tv_quan.setText("抵用券抵扣"+preferences.getString("diyingquan_price", "")+"元");
				dyq_id=preferences.getString("diyingquan_id", "");
				diyingquan_price=Double.valueOf(preferences.getString("diyingquan_price",""));
				$discount.setVisibility(View.VISIBLE);
				if(json.getDouble("discountPrice")>diyingquan_price){
					$price.setText("应付金额:￥" + decimalFormat.format(json.getDoubleValue("discountPrice")-diyingquan_price));
					$discount.setText("已省￥" + decimalFormat.format(json.getDoubleValue("priceSaved")+diyingquan_price));	
				}else{
					$price.setText("应付金额：￥0");
					$discount.setText("已省￥"+decimalFormat.format(json.getDoubleValue("discountPrice")));
				}		
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; Android reports a receiver that stays
		// registered past onDestroy as leaked.
		unregisterReceiver(mBroadcastReceiver);
	}
}
