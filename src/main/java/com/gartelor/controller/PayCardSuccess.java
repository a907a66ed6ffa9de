/*
 * Shows the outcome of a purchase and routes onward by the "tag" extra. "card" and "mobile" show a
 * processing notice, "dyq" shows a voucher success text, and anything else shows a plain success.
 * The first button opens the matching detail screen with the order id, or the voucher list for
 * "dyq". The second button returns to MainActivity, and both buttons close this screen.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;

/**
 * 类描述：购买结果
 */
public class PayCardSuccess extends TitleActivity implements View.OnClickListener {
	@ViewInjector(id = R.id.btn_ql, click = true)
	private Button btn_ql;
	@ViewInjector(id = R.id.btn_del, click = true)
	private Button btn_del;
	@ViewInjector(id = R.id.tv_tishi)
	private TextView tv_tishi;
	private int orderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("购买结果");
		// The "orderid" extra arrives as a string and is parsed here. A missing or non-numeric
		// value makes this line throw, so callers must pass it even for "dyq", where orderId is
		// not used afterwards.
		orderId=Integer.valueOf(getIntent().getStringExtra("orderid"));
		if(getIntent().getStringExtra("tag").equals("card")){//加油卡购买时为true
			tv_tishi.setText("订单处理中...");
		}else if(getIntent().getStringExtra("tag").equals("mobile")){//移动购买为true
			tv_tishi.setText("订单处理中...");
		}else if(getIntent().getStringExtra("tag").equals("dyq")){
			btn_ql.setText("查看抵用券");
			tv_tishi.setText("购买成功(请在个人中心—我的抵用券查看)");
		}else{
			tv_tishi.setText("购买成功！");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ql:
			if(getIntent().getStringExtra("tag").equals("card")){
				Intent i=new Intent(this,JiayoukaDetailActivity.class);
				i.putExtra("orderid", orderId);
				startActivity(i);
			}else if(getIntent().getStringExtra("tag").equals("mobile")){
				Intent i=new Intent(this,MobileDetailActivity.class);
				i.putExtra("orderid", orderId);
				startActivity(i);
			}else if(getIntent().getStringExtra("tag").equals("dyq")){
				startActivity(new Intent(PayCardSuccess.this,DiyongquanActivity.class));
			}else{
				Intent i=new Intent(this,QlTicketDetailActivity.class);
				i.putExtra("orderid", orderId);
				startActivity(i);
			}
			finish();
			break;
		case R.id.btn_del:
			startActivity(new Intent(this,MainActivity.class));
			finish();
			break;
		default:
			break;
		}
		
	}

}
