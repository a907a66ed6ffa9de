/*
 * Lists the vouchers usable for one pending payment and lets the user redeem a new voucher by
 * password. onCreate reads the payment context from intent extras, then loadData signs those
 * fields with an MD5 digest and requests the list. The JSON "data" array of the response fills the
 * ListView. A successful redemption in the dialog reloads the list, and any "diyongquan" broadcast
 * closes the screen; the receiver is registered in onCreate and removed in onDestroy.
 */
package com.gartelor.controller;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.DiyongquanListItem2;
import com.gartelor.widget.JSONArrayAdapter;

/**
 * 
 * 类描述：选择抵用券
 *
 */
public class PayDiyongquanActivity extends TitleActivity implements View.OnClickListener{
	@ViewInjector(id=R.id.tv_hiht)
	private TextView tv_hiht;
	@ViewInjector(id=R.id.tv_add,click=true)
	private TextView tv_add;
	@ViewInjector(id=R.id.ib_back,click=true)
	private ImageButton ib_back;

	@ViewInjector(id=R.id.lv_dyq)
	ListView lv_dyq;
	/**
	 * Holds the most recent request signature; both the list request and the redemption request
	 * overwrite it.
	 */
	private String token;
	private String ptype="";
	private String pid="";
	private String shopid="";
	private String paychannel="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();
		try {
			// getStringExtra returns null for an absent extra, which replaces the empty default
			// and is then concatenated into the signature as the text "null".
			ptype=getIntent().getStringExtra("ptype");
			pid=getIntent().getStringExtra("pid");
			shopid=getIntent().getStringExtra("shopid");
			paychannel=getIntent().getStringExtra("paychannel");
		} catch (Exception e) {
		}
		
		loadData(1);
	}
	/**
	 * One handler serves every list load. It brackets the request with the progress indicator, and
	 * on a non-empty result it builds a fresh adapter instead of appending, so a reload after
	 * redemption replaces the old rows.
	 */
	GartelorJsonHttpResponseHandler handler=new GartelorJsonHttpResponseHandler() {	
		@Override
		public void onStart() {
			showProgress2("");
		}
		@Override
		public void onFinish() {
			hideProgress2();
		};
		@Override
		public void onSuccess(JSONObject response) {
			try{
				JSONArray list=response.getJSONArray("data");
				if(list!=null&&list.size()>0){
					tv_hiht.setVisibility(View.GONE);
					JSONArrayAdapter adapter=new JSONArrayAdapter(PayDiyongquanActivity.this, DiyongquanListItem2.class);
					lv_dyq.setAdapter(adapter);
					adapter.addAll(list);
					adapter.notifyDataSetChanged();
				}else{
					tv_hiht.setVisibility(View.VISIBLE);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		};
	};
	/**
	 * The digest covers the city id, client type, the four payment fields, user token and id, and
	 * HomeActivity.key, in this fixed order. Changing any value or the order yields a different
	 * signature.
	 */
	void loadData(int index){
		// 按参数名排序拼接后取MD5作为签名
		token="CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&PAYCHANNEL="+paychannel+"&PID="+pid+"&PTYPE="+ptype+"&SHOPID="+shopid+"&USER_TOKEN="+((GartelorApplication)getApplication()).getUser_token()+"&USERID="+((GartelorApplication)getApplication()).getUserid()+"&"+HomeActivity.key;
		token=MD5Util.getMD5String(token);
		NewUserApi api =new NewUserApi();
		api.getvouchers(token,ptype,pid,shopid,paychannel,handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_add:
			addDialog dialog=new addDialog(PayDiyongquanActivity.this);
			dialog.show();
			break;
		default:
			break;
		}
	}
	
	class addDialog extends Dialog implements View.OnClickListener{
		Context context;
		private TextView ok;
		private TextView cancel;
		private EditText et_paw;
		public addDialog(Context context) {
			super(context,R.style.QDialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.adddyqdialog);
			
			this.context=context;
			et_paw=(EditText) findViewById(R.id.et_paw);
			
			ok=(TextView) findViewById(R.id.ok);
			ok.setOnClickListener(this);
			cancel=(TextView) findViewById(R.id.cancel);
			cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				dismiss();
				break;
			case R.id.ok:
				// Redemption needs a non-empty password; otherwise only a message is shown and the
				// dialog stays open.
				if(et_paw.getText().toString().equals("")){
					showMsg("请输入抵用券密码");
				}else{
					// This signature covers PWD in place of the payment fields and reuses the
					// outer token field.
					token="CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&PWD="+et_paw.getText().toString()+"&USER_TOKEN="+((GartelorApplication)getApplication()).getUser_token()+"&USERID="+((GartelorApplication)getApplication()).getUserid()+"&"+HomeActivity.key;
					token=MD5Util.getMD5String(token);
					NewUserApi api =new NewUserApi();

					api.adduservouchers(token,et_paw.getText().toString(),new GartelorJsonHttpResponseHandler(){

						@Override
						public void onSuccess(JSONObject response) {
							Log.i("linky",response.toString());
							// Code 100 marks success: the server message is shown, the list is
							// fetched again and the dialog closes. Any other code only shows the
							// message and keeps the dialog open for another try.
							if(response.getIntValue("code")!=100){
								showMsg(response.getString("msg"));
							}else{
								showMsg(response.getString("msg"));
								
								loadData(1);
								dismiss();
							}
						}
						
					});
				}
				break;
			default:
				break;
			}
		}
		
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			PayDiyongquanActivity.this.finish();
		};
	};
	/**
	 * This must run once per onCreate, because onDestroy unregisters the same receiver, and
	 * unregistering a receiver that is not registered throws.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter("diyongquan");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}


}
