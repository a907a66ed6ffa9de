/*
 * Shows the detail page of one coupon that is priced by weekday. onCreate reads the coupon id from
 * the launching intent, couponshow requests the coupon with an MD5 token, and detail fills the
 * views from the returned data object. Optional sections (pay options, weekday price, shop count,
 * buy state, nearby shop, comments) are parsed in their own try blocks, so a missing section
 * leaves its views untouched and the rest still loads. The pay option list and the plain-price row
 * share price_id, boolean_check and tv_price, and the buttons handled in onClick pass that state
 * on to the next screen.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartelor.crypt.MD5Util;
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.FavReviewListItem;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.util.NewListView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Each view flagged click=true below has a matching case in onClick.
 */
public class WeekDetailActivity extends BaseActivity implements View.OnClickListener{
	@ViewInjector(id=R.id.lay_pic,click=true)
	private LinearLayout lay_pic;
	@ViewInjector(id=R.id.btn_submit,click=true)
	private TextView btn_submit;
	@ViewInjector(id=R.id.tv_tel,click=true)
	private ImageView tv_tel;
	
	@ViewInjector(id=R.id.ib_back,click=true)
	private ImageButton ib_back;	
	@ViewInjector(id=R.id.iv_share,click=true)
	private ImageView iv_share;
	
	@ViewInjector(id=R.id.tv_title)
	private TextView tv_title;
	@ViewInjector(id=R.id.tv_subtitle)
	private TextView tv_subtitle;
	@ViewInjector(id=R.id.tv_price)
	private TextView tv_price;
	@ViewInjector(id=R.id.iv_img)
	private ImageView iv_img;
	@ViewInjector(id=R.id.tv_detail_price)
	private TextView tv_detail_price;
    @ViewInjector(id=R.id.tv_qtime)
    public TextView tv_qtime;
 
	@ViewInjector(id=R.id.tv_km)
	private TextView tv_km;
	@ViewInjector(id=R.id.tv_address)
	private TextView tv_address;
	@ViewInjector(id=R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInjector(id=R.id.tv_day)
	private TextView tv_day;
	@ViewInjector(id=R.id.tv_money)
	private TextView tv_money;
	@ViewInjector(id=R.id.tv_nocomet)
	private TextView tv_nocomet;
	@ViewInjector(id=R.id.lay_putong,click=true)
	private LinearLayout lay_pt;
	@ViewInjector(id=R.id.iv_putong)
	private ImageView iv_putong;
	@ViewInjector(id=R.id.tv_rule)
	private TextView tv_rule;
	@ViewInjector(id=R.id.lv_pay)
	NewListView lv_pay;
	@ViewInjector(id=R.id.lay_hui)
	private LinearLayout lay_hui;

    @ViewInjector(id=R.id.tv_hdtime)
    public TextView tv_hdtime;
	
    @ViewInjector(id=R.id.lay_city,click=true)
    private LinearLayout lay_city;  
    @ViewInjector(id=R.id.tv_count)
    private TextView tv_count;
	
	@ViewInjector(id=R.id.tv_putong)
	private TextView tv_putong;
	
	@ViewInjector(id=R.id.lay_shop_address,click=true)
	private LinearLayout lay_shop_address;
	@ViewInjector(id=R.id.lay_favcommentlist)
	private LinearLayout lay_favcommentlist;
    @ViewInjector(id=R.id.lay_favcommentmore,click=true)
	private LinearLayout lay_favcommentmore;	
	
	@ViewInjector(id=R.id.tv_favcomment)
	private TextView tv_favcomment;
	
	PayAdapter adapter;
	Context context;
	/**
	 * token is rebuilt for each request; price keeps the formatted sell price so choosing the
	 * plain row can restore it.
	 */
	private String token,price;
	private int couponid;
	/**
	 * Shows at most two decimals and drops trailing zeros, so 20.0 becomes "20" and 19.9 stays
	 * "19.9".
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("#.##");
	/**
	 * Stays null until onSuccess runs; onFinish relies on this to tell whether any response
	 * arrived.
	 */
	JSONObject info=null;
	private String url="";
	private String msm_title="";
	private String pic,title,ordertype;
	/**
	 * The same pattern formats both the coupon validity range and the activity range.
	 */
	private  DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private  List<Paylist> pay_list;
	/**
	 * "0" stands for the plain sell price; getView replaces it with a pay option id when that
	 * option is selected.
	 */
	String price_id="0";
	/**
	 * Defaults to 2 and is overwritten by the nearby shop's type; 2 opens FavHomeActivity and any
	 * other value opens ShopDetailActivity.
	 */
	int isauth=2;
	String shopid,tel;
	/**
	 * True while the plain-price row is selected; in that state getView unchecks every pay option
	 * row.
	 */
	boolean boolean_check=false;
	/**
	 * Set only after every nearby shop field has been read, so the shop address click never uses
	 * half-filled values.
	 */
	boolean boolean_nearshop=false;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		context=this;
		// Integer.valueOf throws if the extra is missing or not numeric, before any request is
		// sent.
		couponid=Integer.valueOf(getIntent().getStringExtra("couponid"));
		couponshow();
		ShareSDK.initSDK(this);
		lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Leaving plain mode; the new row's checkbox and price are applied by getView
				// during the redraw that notifyDataSetChanged triggers.
				boolean_check=false;
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
				iv_putong
				.setBackgroundResource(R.drawable.check_off);
			}
		});
	}

	void couponshow(){
		// MD5 of the key=value pairs joined with & in alphabetical key order, followed by
		// HomeActivity.key; changing the order or any value changes the hash.
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&COUPONID="+couponid+"&LAT=" + AreaManager.lat +"&LONG=" + AreaManager.lon+"&" + HomeActivity.key);
		new ShopNewApi().zhappyshow(token, couponid, new GartelorJsonHttpResponseHandler(){

			@Override
			public void onSuccess(JSONObject response) {
				// info is set before the code check, so an error response closes the page here and
				// onFinish does not show the no-data message a second time.
				info=response;
				if (response.getIntValue("code")!=100) {
					showMsg(response.getString("msg"));
					finish();	
				}else{
					detail(response);
				}
			}

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				hideProgress();
				// info is still null when no success callback came, so the page closes instead of
				// showing empty views.
				if(info==null){
					showMsg("暂无数据");
					finish();	
				}
			}
			
		});
	}

	/**
	 * Fills every view from response.data and, in the outer try, stores the values that onClick
	 * and showShare read later.
	 */
	private void detail(JSONObject response) {
		JSONObject data;
		try {
			data = response.getJSONObject("data");
			try {
				JSONObject favpayinfo = data.getJSONObject("favpayinfo");
				JSONArray channel = favpayinfo.getJSONArray("channel");
				// Without a channel array no adapter is created and lay_hui keeps the visibility
				// set in the layout.
				if (channel!=null) {
					lay_hui.setVisibility(View.VISIBLE);
					Gson gson = new Gson();
					// Gson maps each channel element onto Paylist by the field names name, id and
					// prices.
					pay_list = gson.fromJson(channel.toString(),new TypeToken<List<Paylist>>() {}.getType());
					adapter = new PayAdapter(pay_list, context);

					lv_pay.setAdapter(adapter);
				}
			} catch (Exception e) {
			
			}

			try {
				JSONArray week = data.getJSONArray("week");
				// Only the first week entry is shown.
				JSONObject weekobj = week.getJSONObject(0);
				String weekprice;
				// A weekprice of 0 or less falls back to sellprice: weekprice 0 with sellprice
				// 25.5 shows "25.5元".
				if (weekobj.getDouble("weekprice")>0) {
					weekprice=decimalFormat.format(weekobj.getDouble("weekprice"));
				}else {
					weekprice=decimalFormat.format(data.getDouble("sellprice"));
				}
				// Codes 1 to 7 are Monday to Sunday and 8 is all day, each with its own color and
				// background; any other code leaves both views as laid out.
				switch (weekobj.getIntValue("week")) {
				case 1:
					tv_day.setText("周一");
					tv_day.setBackgroundColor(context.getResources().getColor(R.color.week1));
					tv_money.setText(weekprice+"元");
					tv_money.setTextColor(context.getResources().getColor(R.color.week1));
					tv_money.setBackgroundResource(R.drawable.week1);
					break;
				case 2:
					tv_day.setText("周二");
					tv_day.setBackgroundColor(context.getResources().getColor(R.color.week2));
					tv_money.setText(weekprice+"元");
					tv_money.setTextColor(context.getResources().getColor(R.color.week2));
					tv_money.setBackgroundResource(R.drawable.week2);
					break;
				case 3:
					tv_day.setText("周三");
					tv_day.setBackgroundColor(context.getResources().getColor(R.color.week3));
					tv_money.setText(weekprice+"元");
					tv_money.setTextColor(context.getResources().getColor(R.color.week3));
					tv_money.setBackgroundResource(R.drawable.week3);
					break;
				case 4:
					tv_day.setText("周四");
					tv_day.setBackgroundColor(context.getResources().getColor(R.color.week4));
					tv_money.setText(weekprice+"元");
					tv_money.setTextColor(context.getResources().getColor(R.color.week4));
					tv_money.setBackgroundResource(R.drawable.week4);
					break;
				case 5:
					tv_day.setText("周五");
					tv_day.setBackgroundColor(context.getResources().getColor(R.color.week5));
					tv_money.setText(weekprice+"元");
					tv_money.setTextColor(context.getResources().getColor(R.color.week5));
					tv_money.setBackgroundResource(R.drawable.week5);
					break;
				case 6:
					tv_day.setText("周六");
					tv_day.setBackgroundColor(context.getResources().getColor(R.color.week6));
					tv_money.setText(weekprice+"元");
					tv_money.setTextColor(context.getResources().getColor(R.color.week6));
					tv_money.setBackgroundResource(R.drawable.week6);
					break;
				case 7:
					tv_day.setText("周日");
					tv_day.setBackgroundColor(context.getResources().getColor(R.color.week7));
					tv_money.setText(weekprice+"元");
					tv_money.setTextColor(context.getResources().getColor(R.color.week7));
					tv_money.setBackgroundResource(R.drawable.week7);
					break;
				case 8:
					tv_day.setText("全天");
					tv_day.setBackgroundColor(context.getResources().getColor(R.color.week8));
					tv_money.setText(weekprice+"元");
					tv_money.setTextColor(context.getResources().getColor(R.color.week8));
					tv_money.setBackgroundResource(R.drawable.week8);
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}

			
			// A failure anywhere from here to the end of the outer try returns at once, skipping
			// the nearby shop and comment sections as well.
			ordertype=data.getString("type");
			ImageRender.newrenderMain(data.getString("imgurl"), iv_img);
			tv_title.setText(data.getString("title"));
            try {
                // A shopcount of 3 shows "查看全部3家通用店铺"; 1 or less hides the whole row.
                if (data.getIntValue("shopcount")>1) {
                    tv_count.setText("查看全部"+data.getString("shopcount")+"家通用店铺");   
                }else {
                   lay_city.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
			tv_subtitle.setText(data.getString("subtitle"));
			msm_title=data.getString("subtitle");
			url=data.getString("shareurl");
			pic=data.getString("imgurl");
			title=data.getString("title");
			// This runs before the isbuy check, so an isbuy of 0 or 2 overwrites the out-of-stock
			// label.
			if(data.getString("stock").equals("0")){
				btn_submit.setEnabled(false);
				btn_submit.setText("库存不足");
			}
			try {
				Log.i("linky", "isbuy="+data.getIntValue("isbuy"));
				   // Only 0 and 2 disable the button; any other value leaves it as it was.
				   if (data.getIntValue("isbuy") == 0) {
						btn_submit.setText("商品已下架");
						btn_submit.setEnabled(false);
					}else if (data.getIntValue("isbuy") == 2) {
						btn_submit.setText("活动未开始");
						btn_submit.setEnabled(false);
					}
			} catch (Exception e) {
			}
			tv_putong.setText("￥"+decimalFormat.format(data.getDoubleValue("sellprice")));
			// The times arrive in seconds and are multiplied by 1000 for Date: 1500000000 becomes
			// 1500000000000 ms. Only the end value is tested, and an end of 0 or less shows "长期".
			long s=data.getLongValue("starttime");
			long t=data.getLongValue("endtime");
			long hdstart=data.getLongValue("uptime");
			long hdend=data.getLongValue("offtime");
			if (t>0) {
				t=t*1000;s=s*1000;
				tv_qtime.setText("券有效期:"+df.format(new Date(s))+"至"+df.format(new Date(t)));
			}else {
				tv_qtime.setText("长期");
			}
            if (hdend>0) {
                hdend=hdend*1000;hdstart=hdstart*1000;
                tv_hdtime.setText("活动时间:"+df.format(new Date(hdstart))+"至"+df.format(new Date(hdend)));
            }else {
                tv_hdtime.setText("长期");
            }
			tv_rule.setText("使用规则:\n"+data.getString("rule"));
			tv_price.setText("￥"+decimalFormat.format(data.getDoubleValue("sellprice"))+"    ");
			tv_detail_price.setText("￥"+decimalFormat.format(data.getDoubleValue("marketprice")));
			// OR-ing with the current flags adds strike-through and keeps the paint's other flags.
			tv_detail_price.getPaint().setFlags(tv_detail_price.getPaint().getFlags()
					| TextPaint.STRIKE_THRU_TEXT_FLAG);
			// Kept for the lay_putong click, which writes it back into tv_price.
			price=decimalFormat.format(data.getDoubleValue("sellprice"));
		} catch (Exception e1) {
			return;
		}
		// When nearshop is absent, boolean_nearshop stays false and tel stays null, which the shop
		// address and phone clicks check.
		try {
			JSONObject nearshop = data.getJSONObject("nearshop");
			tv_shop_name.setText(nearshop.getString("subject"));
			tv_address.setText(nearshop.getString("address"));
			tv_km.setText(AreaManager.getInstance().countDistance(nearshop.getDoubleValue("map_row"), nearshop.getDoubleValue("map_column")));
			// An empty tel falls back to the mobile number.
			if (!nearshop.getString("tel").equals("")) {
				tel=nearshop.getString("tel");
			}else {
				tel=nearshop.getString("mobile");
			}
			shopid=nearshop.getString("shopid");
			isauth=nearshop.getIntValue("type");
			boolean_nearshop=true;
		} catch (Exception e) {
		}
		
		try {
			JSONObject commentlist = data.getJSONObject("commentlist");
			// The "view all" link shows only from 4 comments up: a total of 3 hides it, and a
			// total of 12 shows "查看全部12条评价".
			if (commentlist.getIntValue("total")<4) {
				lay_favcommentmore.setVisibility(View.GONE);
			}else {
				tv_favcomment.setText("查看全部"+commentlist.getIntValue("total")+"条评价");
			}
			JSONArray list = commentlist.getJSONArray("list");
			// A missing list shows the no-comment label; an empty list adds nothing and leaves the
			// label as laid out.
			if (list==null) {
				tv_nocomet.setVisibility(View.VISIBLE);
			}else {
				// Cleared first so views from the layout are not left beside the new items.
				lay_favcommentlist.removeAllViews();
				int l=list.size();
				for (int i = 0; i < l; i++) {
					FavReviewListItem holder = new FavReviewListItem();
					holder.create(WeekDetailActivity.this);
					holder.setViews(list.getJSONObject(i));
					// A 1-pixel-high TextView after each review acts as a divider.
					TextView line = new TextView(WeekDetailActivity.this);
					line.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
					line.setHeight(1);
					lay_favcommentlist.addView(holder.getConvertView());
					lay_favcommentlist.addView(line);
				}
			}
			
		} catch (Exception e) {
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share:
			showShare();
			break;
		case R.id.lay_favcommentmore:
			Intent t=new Intent(this,GrouponReviewActivity.class);
			t.putExtra("productid", String.valueOf(couponid));
			// "4" is the product type value sent for this page's reviews.
			t.putExtra("ptype", "4");
			startActivity(t);
			break;
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_submit:
			// An empty user id means nobody is logged in, so a dialog offers the login screen
			// instead of buying.
			if (((GartelorApplication)getApplication()).getUserid().equals("")) {
				QDialog dialog = new QDialog(this);
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

					@Override
					public void onConfirm(DialogInterface dialog) {
						startActivity(new Intent(WeekDetailActivity.this,
								LoginActivity.class));
						dialog.dismiss();
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				dialog.show("登录提示", "您还没有登录，不能购买商品，现在去登录？");
			} else {
				Intent mIntent = new Intent(this, QuanCarActivity.class);
				// price_id is "0" when the plain price is selected, otherwise the id of the chosen
				// pay option.
				mIntent.putExtra("price_id", price_id);
				mIntent.putExtra("ordertype", ordertype);
				mIntent.putExtra("couponid", String.valueOf(couponid));
				startActivity(mIntent);
			}
			break;
		case R.id.lay_putong:
			boolean_check=true;
			price_id="0";
			iv_putong
			.setBackgroundResource(R.drawable.check_on);
			// -10 matches no position, so getView's plain-mode branch draws every pay option
			// unchecked.
			adapter.checkoff(-10);
			adapter.notifyDataSetChanged();
			// Needed because getView changes tv_price only in pay option mode.
			tv_price.setText("￥"+price + "    ");
			break;
		case R.id.lay_pic:
			Intent pic=new Intent();
			pic.setClass(this, WeekPicDetailActivity.class);
			pic.putExtra("couponid", String.valueOf(couponid));
			pic.putExtra("price_id", price_id);
			// Passes the price text as currently displayed, which follows the selected option.
			pic.putExtra("tv_price", tv_price.getText().toString());
			startActivity(pic);
			break;
		case R.id.lay_shop_address:
			if (!boolean_nearshop) {
				showMsg("暂无附近店铺信息");
				break;
			}
			// shopid is passed as a String to FavHomeActivity but converted to Integer for
			// ShopDetailActivity, and that conversion throws if shopid is not numeric.
			if (isauth==2) {
				Intent intent = new Intent(this,FavHomeActivity.class);
				intent.putExtra("shopId", shopid);
				startActivity(intent);
			}else {
				Intent intent = new Intent(this,ShopDetailActivity.class);
				intent.putExtra("shopId", Integer.valueOf(shopid));
				startActivity(intent);
			}
			break;
		case R.id.tv_tel:
		// tel is null when the nearby shop was never parsed.
		if (tel == null) {
			break;
		}
		try {
			// ACTION_DIAL opens the dialer with the number filled in without placing the call; if
			// no activity handles it, the exception is only printed.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		break;
			case R.id.lay_city://查看全部通用店铺
            Intent i =new Intent();
            i.setClass(this, QuanFendianActivity.class);
            i.putExtra("couponid", String.valueOf(couponid));
            startActivity(i);
				break;

		default:
			break;
		}
	}
	/**
	 * 使用第三方第平台分享
	 */
	private void showShare() {
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 oks.disableSSOWhenAuthorize();
		 // 标题的内容
		 oks.setTitle(title);
		 // 标题的超链接
		 oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		 oks.setText(msm_title);
		 // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		 oks.setImagePath(pic);
		 // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		 oks.setImageUrl(pic);
		 // url仅在微信（包括好友和朋友圈）中使用
		 oks.setUrl(url);//这里等于 titleUrl
		 // comment是我对这条分享的评论，仅在人人网和QQ空间使用
		 oks.setComment("[奇龙网]"+url);
		 // site是分享此内容的网站名称，仅在QQ空间使用
		 oks.setSite(getString(com.gartelor.libs.R.string.app_name));
		 // siteUrl是分享此内容的网站地址，仅在QQ空间使用
		 oks.setSiteUrl(url);
		 // 启动分享GUI
		 oks.show(this);
	}
	/**
	 * Lists the pay options with a check image per row. Selection lives in clickTemp and the outer
	 * boolean_check, and getView applies it: the row at clickTemp writes its id into price_id and
	 * its price into tv_price while it is drawn.
	 */
	public class PayAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<Paylist> mData;
		/**
		 * These are overwritten on every getView call and describe only the row drawn last.
		 */
		private TextView tv_payname,tv_paymoney;
		private ImageView iv_cbox;
		private Context context;
		public PayAdapter(List<Paylist> list,Context context) {
			mData = list;
			mInflater = LayoutInflater.from(context);
			this.context=context;
		}
		/**
		 * clickTemp -1 means no option is selected yet, so no row starts checked.
		 */
		int clickTemp = -1;
		int Temp=-2;
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused and only its texts and check image are reset.
			if (view == null) {
				view = mInflater.inflate(R.layout.paylist_item, null);
			}
			tv_payname = (TextView)view.findViewById(R.id.tv_payname);
			tv_paymoney = (TextView)view.findViewById(R.id.tv_paymoney);
			iv_cbox=(ImageView)view.findViewById(R.id.iv_cbox);
			Paylist list=mData.get(position);
			tv_payname.setText(list.getName()+"：");
			tv_paymoney.setText("￥"+decimalFormat.format(list.getPrices()));		
			// In plain mode rows other than Temp are unchecked and nothing else changes; otherwise
			// only the clickTemp row is checked and updates the shared price state.
			if (boolean_check) {
				if (Temp!=position) {
					iv_cbox
					.setBackgroundResource(R.drawable.check_off);
				}
			} else {
				if (clickTemp==position) {
					iv_cbox
					.setBackgroundResource(R.drawable.check_on);
					price_id=list.getId();
					tv_price.setText("￥"+decimalFormat.format(list.getPrices()));
				}else {
					iv_cbox
					.setBackgroundResource(R.drawable.check_off);
				}
			}	
			
			return view;
		}
		/**
		 * Only records the index; the caller must call notifyDataSetChanged for the check and the
		 * price to change.
		 */
		public void setSeclection(int position) {
			clickTemp = position;
		}
		public void checkoff(int position) {
			Temp = position;
		}	
	}
	/**
	 * Gson target for one pay option in favpayinfo.channel: name is the label, id is sent as
	 * price_id, and prices is the amount.
	 */
	public class Paylist{
		private String name,id;
		private double prices;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public double getPrices() {
			return prices;
		}
		public void setPrices(double prices) {
			this.prices = prices;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		
	}
}
