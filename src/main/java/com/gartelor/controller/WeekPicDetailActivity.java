/*
 * Shows a coupon's purchase page. onCreate reads the coupon id, price id and display price from
 * the launching intent, then couponshow signs a request with an MD5 token and fetches the coupon
 * through ShopNewApi. A response with code 100 goes to detail, which fills in the validity dates,
 * rule text, HTML introduction and prices, and disables the submit button when stock or sale
 * status rule out buying. The response is also kept in info so that onFinish can close the screen
 * when nothing arrived. onClick either asks a logged-out user to log in or passes price_id,
 * ordertype and couponid on to QuanCarActivity.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.QDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WeekPicDetailActivity extends BaseActivity implements View.OnClickListener{
	 @ViewInjector(id = R.id.ib_back, click = true)
	 private ImageButton ib_back;
	 @ViewInjector(id = R.id.btn_submit,click = true)
	 private TextView btn_submit;
	 @ViewInjector(id = R.id.web_introduce)
	 private WebView web_introduce;
	 @ViewInjector(id = R.id.tv_qtime)
	 public TextView tv_qtime;
	 @ViewInjector(id = R.id.tv_hdtime)
	 public TextView tv_hdtime;
	 @ViewInjector(id = R.id.tv_rule)
	 private TextView tv_rule;
	 @ViewInjector(id = R.id.tv_price)
	 private TextView tv_price;
	 @ViewInjector(id = R.id.tv_detail_price)
	 private TextView tv_detail_price;
	 /**
	  * token is rebuilt per request; ordertype and price are only set inside detail, so before the
	  * response arrives ordertype is null and onClick would forward null.
	  */
	 private String token,price,ordertype;
     private int couponid;
     Context context;
     /**
      * Keeps at most two decimals and drops trailing zeros, e.g. 12.50 is shown as "12.5" and 8.0
      * as "8".
      */
     private DecimalFormat decimalFormat=new DecimalFormat("#.##"); 

     String shopid,tel,price_id;
     /**
      * Stays null until onSuccess stores a response; onFinish treats null as "nothing received"
      * and closes the page.
      */
     JSONObject info=null;
     private DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
     int isauth=2;
     boolean boolean_check=false;

	 @Override
	    protected void onCreate(Bundle saveInstanceState) {
	        super.onCreate(saveInstanceState);
	        setNetworkErrorView(findViewById(R.id.network_error));
	        context=this;
	        // Precondition: the "couponid" extra must be a decimal integer string; a null or
	        // non-numeric value throws here, before any request is made.
	        couponid=Integer.valueOf(getIntent().getStringExtra("couponid")); 
	        price_id=getIntent().getStringExtra("price_id");
	        tv_price.setText(getIntent().getStringExtra("tv_price"));
	        couponshow();
	        
	 }

     
      void couponshow(){
    	   // The signed string lists CITY_ID, CLIENT_TYPE, COUPONID, LAT and LONG in alphabetical
    	   // order joined by "&", with HomeActivity.key appended before hashing; the hash covers
    	   // this exact text, so parameter changes must keep the same spelling and order.
    	   token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
  				+ "&CLIENT_TYPE=android&COUPONID=" + couponid+ "&LAT=" + AreaManager.lat + "&LONG=" + AreaManager.lon
  				+ "&" + HomeActivity.key);
    	   new ShopNewApi().zhappyshow(token,couponid,new GartelorJsonHttpResponseHandler() {
	    		
	    		@Override
	    		public void onStart() {
	    			showProgress();
	    		}
	
	    		@Override
	    		public void onFinish() {
	    			hideProgress();
	    			// onFinish runs after both success and failure, so a request that never
	    			// reached onSuccess ends here with a message and finish(); a non-100 reply has
	    			// already called finish() inside onSuccess.
	    			if(info==null){
	    				showMsg("暂无数据");
	    				finish();
	    			}
	    		}
	    		@Override
	    		public void onSuccess(JSONObject response) {
	    			info=response;
	    			// Only code 100 counts as success; any other code shows the server's msg and
	    			// closes the screen.
	    			if(response.getIntValue("code")!=100){
                        showMsg(response.getString("msg"));
                        finish();
	    			}else{
	    				detail(response);
	    			}
	    		 }
			});
      }
	 private void detail(JSONObject response){	
		 try {
					JSONObject data=response.getJSONObject("data");
					ordertype=data.getString("type");
					// stock is compared as the string "0". The isbuy checks run afterwards and
					// overwrite the button text, so stock "0" with isbuy 2 shows the not-started
					// text; either way the button stays disabled.
					if("0".equals(data.getString("stock"))){
						btn_submit.setEnabled(false);
						btn_submit.setText("库存不足");
					}try{
					if(data.getIntValue("isbuy")==0){
						   btn_submit.setText("商品已下架");
						   btn_submit.setEnabled(false);
					}else if(data.getIntValue("isbuy")==2){
						   btn_submit.setText("活动未开始");
						   btn_submit.setEnabled(false);
					}
					}catch(Exception e){
						
					}
					long s=data.getLongValue("starttime");
					long t=data.getLongValue("endtime");
					long hdstart=data.getLongValue("uptime");
					long hdend=data.getLongValue("offtime");
					// Server times are in seconds and become milliseconds for Date, e.g. 86400
					// becomes 86400000. An endtime of 0 or a missing one (getLongValue gives 0)
					// shows the long-term label instead of a range.
					if(t>0){
						t=t*1000;s=s*1000;
						tv_qtime.setText("券有效期:"+df.format(new Date(s))+"至"+df.format(new Date(t)));
					}else{
						tv_qtime.setText("长期");
					}
					
					// Same seconds-to-milliseconds rule for the activity period, keyed on offtime
					// being positive.
					if(hdend>0){
						hdend=hdend*1000;hdstart=hdstart*1000;
						tv_hdtime.setText("活动时间:"+df.format(new Date(hdstart))+"至"+df.format(new Date(hdend)));
					}else{
						tv_hdtime.setText("长期");
					}
					tv_rule.setText("使用规则:\n"+data.getString("rule"));
					// The prepended style scales every image to the WebView's width; with a null
					// base URL, relative links in the introduction have nothing to resolve
					// against.
					String contenthtml = "<style>img{width:100%};</style>"+data.getString("introduce");
					web_introduce.loadDataWithBaseURL(null, contenthtml, "text/html", "UTF-8", null);
					tv_detail_price.setText("￥"+decimalFormat.format(data.getDoubleValue("marketprice")));
					// ORing in the strike-through flag keeps the paint's existing flags, so the
					// market price is crossed out next to the selling price.
					tv_detail_price.getPaint().setFlags(tv_detail_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
					price=decimalFormat.format(data.getDoubleValue("sellprice"));
		            
		 } catch (Exception e) {
			 showMsg("暂无数据");
			 finish();
		 }}
	 
	   public void onClick(View v) {
  		switch (v.getId()) {
  		case R.id.ib_back:
  			finish();
  			break;
  		case R.id.btn_submit:
  			// An empty user id counts as logged out: the dialog's confirm opens LoginActivity with
  			// this page still underneath, and cancel only dismisses.
  			if(((GartelorApplication)getApplication()).getUserid().equals("")){
  				QDialog dialog = new QDialog(this);
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
					
					@Override
					public void onConfirm(DialogInterface dialog) {
						startActivity(new Intent(WeekPicDetailActivity.this,LoginActivity.class));
						dialog.dismiss();
					}
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				dialog.show("登录提示", "您还没有登录，不能购买商品，现在去登录？");
  			}else{
  				Intent mIntent = new Intent(this,QuanCarActivity.class);
    		    mIntent.putExtra("price_id", price_id);
    		    mIntent.putExtra("ordertype",ordertype);
    		    // couponid is sent back as a String, the same form in which this screen received
    		    // it.
    		    mIntent.putExtra("couponid", String.valueOf(couponid));
   				startActivity(mIntent);
  			}
  			break;
  			
  		default:
  			break;
  		}
  	}
	

}
