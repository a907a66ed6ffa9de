/*
 * Shows a mobile top-up order built from the "data" intent extra and lets the user apply a
 * voucher, bind a phone and submit. onCreate registers the "diyongquan" receiver, and onResume
 * parses the extras into buyrules, rules, pid, priceid, phonenum and paychannel. The displayed
 * total starts from buyrules' price, is replaced by the rules price when present, and is reduced
 * by a voucher whose id and price the receiver reads from the "data" SharedPreferences. Submitting
 * hashes the same values that savephoneorder sends, then hands the returned order id to
 * OrderPayActivity and closes this screen.
 */
package com.gartelor.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

import java.text.DecimalFormat;

public class MobileorderActivity extends TitleActivity implements
        View.OnClickListener {
    @ViewInjector(click = true, id = R.id.btn_ok)
    private Button btn_ok;
    @ViewInjector(id = R.id.tv_bangding)
    private TextView tv_bangding;
    @ViewInjector(click = true, id = R.id.lay_diyong)
    private LinearLayout lay_diyong;
    @ViewInjector(id = R.id.lay_quan)
    private LinearLayout lay_quan;
    @ViewInjector(click = true, id = R.id.iv_del)
    private ImageView iv_del;
    @ViewInjector(id = R.id.tv_quan)
    private TextView tv_quan;
    @ViewInjector(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInjector(id = R.id.tv_youhui)
    private TextView tv_youhui;
    @ViewInjector(id = R.id.tv_tell)
    private TextView tv_tell;
    @ViewInjector(click = true, id = R.id.lay_tell)
    private LinearLayout lay_tell;
    @ViewInjector(id = R.id.tv_cardno)
    private TextView tv_cardno;
    @ViewInjector(id = R.id.tv_username)
    private TextView tv_username;
    @ViewInjector(id = R.id.tv_rules)
    private TextView tv_rules;
    @ViewInjector(id = R.id.tv_total)
    private TextView tv_total;
    /**
     * dyq_id holds the chosen voucher id; an empty string means no voucher, and it is sent as
     * VOUCHERSID both in the hash and in the request.
     */
    String dyq_id = "", token = "";
    SharedPreferences preferences;
    JSONObject rules, buyrules;
    Context context;
    /**
     * pid and priceid are overwritten from the intent on every resume; paychannel stays "0" unless
     * channlinfo carries a non-empty id.
     */
    String pid = "0", paychannel = "0", priceid = "";
    String phonenum = "";
    /**
     * Prints at most two decimals and drops trailing zeros, so 50.0 shows as "50" and 49.5 as
     * "49.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initTitle("提交订单");
        registerBoradcastReceiver();
    }

    @Override
    protected void onResume() {
        // The extras are parsed again on each resume, so the views are reset to the undiscounted
        // state before any voucher is reapplied below.
        try {
            pid = getIntent().getStringExtra("id");
            priceid = getIntent().getStringExtra("priceid");
            String dataString = getIntent().getStringExtra("data");
            JSONObject object = JSON.parseObject(dataString);
            // If info or mobileInfo is missing, the outer catch skips everything after it but
            // still calls super.onResume.
            JSONObject info = object.getJSONObject("info");
            tv_username.setText("充值产品：" + info.getString("name"));

            JSONObject mobileInfo = object.getJSONObject("mobileInfo");
            tv_cardno.setText("充值号码：" + mobileInfo.getString("mobile"));

            phonenum = mobileInfo.getString("mobile");
            buyrules = object.getJSONObject("buyrules");
            // Any failure reading the bound mobile is swallowed, leaving tv_tell with its previous
            // text.
            try {
                if (!buyrules.getString("mobile").equals("")) {
                    tv_tell.setText(buyrules.getString("mobile"));
                } else {
                    tv_tell.setText("未绑定手机号");
                }
            } catch (Exception e) {
            }

            // Base price shown before any discount; the rules block below overwrites both total
            // views when rules exist.
            tv_total.setText("￥" + decimalFormat.format(buyrules.getDouble("price")));
            tv_title.setText("订单金额：" + decimalFormat.format(buyrules.getDouble("price"))
                    + "元");
            try {
                // Example: price 50 and rules price 48 give "已省￥2", total "￥48" and order amount
                // "48元".
                rules = buyrules.getJSONObject("rules");
                if (rules != null) {
                    tv_rules.setVisibility(View.VISIBLE);
                    tv_rules.setText(rules.getString("rules"));

                    tv_youhui.setText("已省￥"
                            + decimalFormat.format(buyrules.getDouble("price")
                            - rules.getDouble("price")));
                    tv_total.setText("￥" + decimalFormat.format(rules.getDouble("price")));

                    tv_title.setText("订单金额：" + decimalFormat.format(rules.getDouble("price")) + "元");

                }
            } catch (Exception e) {
            }
            try {
                // An empty or missing channel id keeps the default paychannel "0", which is passed
                // on to the voucher picker.
                JSONObject channlinfo = object.getJSONObject("channlinfo");
                if (!channlinfo.getString("id").equals("")) {
                    paychannel = channlinfo.getString("id");
                }
            } catch (Exception e) {
            }
            // Once a voucher was picked, the receiver is replayed to deduct it again from the
            // freshly reset totals; it reads the voucher from preferences, so the intent passed in
            // is not used.
            if (!dyq_id.equals("")) {
                mBroadcastReceiver.onReceive(this, getIntent());
            }
        } catch (Exception e) {
            super.onResume();
            return;
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_tell:
                try {
                    // With no bound mobile the user is sent to bind one (tag "1"); otherwise
                    // data() fetches the account info needed to verify it.
                    if (buyrules.getString("mobile").equals("")) {
                        Intent intent = new Intent();
                        intent.setClass(this, BindingPhoneActivity.class);
                        intent.putExtra("tag", "1");
                        startActivity(intent);
                    } else {
                        data();
                    }
                } catch (Exception e) {
                }

                break;
            case R.id.btn_ok:
                // Submission requires a bound, non-empty mobile; a null buyrules, as after a
                // failed parse, also ends in the bind prompt.
                String mobile = buyrules == null ? null : buyrules.getString("mobile");
                if (mobile == null || mobile.equals("")) {
                    showMsg("请先绑定手机");
                } else {
                    // The hashed string must carry the same pid, phonenum, priceid and dyq_id that
                    // savephoneorder sends, with the fixed key appended last.
                    token = MD5Util.getMD5String("CITY_ID="
                            + AreaManager.getInstance().getCityId()
                            + "&CLIENT_TYPE=android&PHONENUM=" + phonenum
                            + "&PID=" + pid + "&PRICEID=" + priceid
                            + "&USER_TOKEN="
                            + ((GartelorApplication) getApplication())
                                    .getUser_token() + "&USERID="
                            + ((GartelorApplication) getApplication()).getUserid()
                            + "&VOUCHERSID=" + dyq_id + "&" + HomeActivity.key);
                    new NewUserApi().savephoneorder(token, pid,phonenum,priceid,dyq_id,
                            new GartelorJsonHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    showProgress2("");
                                }

                                @Override
                                public void onFinish() {
                                    hideProgress2();
                                }

                                @Override
                                public void onSuccess(JSONObject json) {
                                    Log.i("linky", json.toString());
                                    // A code other than 100 is treated as a failure and shows the
                                    // server's msg.
                                    if (json.getIntValue("code") != 100) {
                                        showMsg(json.getString("msg"));
                                    } else {
                                        JSONObject jo = json
                                                .getJSONObject("data");
                                    		// The order id goes on as an int with tag "mobile";
                                    		// finish() removes this screen so Back does not return
                                    		// to an already submitted order.
                                    		Intent i1=new Intent();
									    	i1.putExtra("orderid", jo.getIntValue("orderid"));
									    	i1.putExtra("tag","mobile");
									    	i1.setClass(MobileorderActivity.this,OrderPayActivity.class);
									    	startActivityForResult(i1, 1);
									    	finish();
                                    }
                                }
                            });
                }

                break;
            case R.id.lay_diyong:
                // The voucher picker gets product type "4", shop "0", the product id and
                // paychannel; the chosen voucher comes back through the "diyongquan" broadcast.
                Intent intent = new Intent();
                intent.setClass(this, PayDiyongquanActivity.class);
                intent.putExtra("ptype", "4");
                intent.putExtra("pid", pid);
                intent.putExtra("shopid", "0");
                intent.putExtra("paychannel", paychannel);
                startActivity(intent);
                break;
            case R.id.iv_del:
                // Removing the voucher clears dyq_id, so the next submit or resume runs without a
                // deduction.
                lay_quan.setVisibility(View.GONE);
                dyq_id = "";

                tv_total.setText("￥" + buyrules.getDouble("price"));
                tv_title.setText("订单金额：" + buyrules.getDouble("price") + "元");
                tv_youhui.setText("");
                // The rules discount is reapplied so the total matches the no-voucher state that
                // onResume shows.
                try {
                    rules = buyrules.getJSONObject("rules");
                    if (rules != null) {
                        tv_rules.setVisibility(View.VISIBLE);
                        tv_rules.setText(rules.getString("rules"));

                        tv_youhui.setText("已省￥"
                                + decimalFormat.format(buyrules
                                .getDouble("price")
                                - rules.getDouble("price")));
                        tv_total.setText("￥"
                                + decimalFormat
                                .format(rules.getDouble("price")));
                        tv_title.setText("订单金额："
                                + decimalFormat.format(rules.getDouble("price"))
                                + "元");

                    }
                } catch (Exception e) {
                }

                break;
        }
    }

    void data() {
        // Signed like the order request, but over the version number NO instead of the order
        // fields.
        token = MD5Util.getMD5String("CITY_ID="
                + AreaManager.getInstance().getCityId()
                + "&CLIENT_TYPE=android&NO=" + getString(R.string.ver_no)
                + "&USER_TOKEN="
                + ((GartelorApplication) getApplication()).getUser_token()
                + "&USERID="
                + ((GartelorApplication) getApplication()).getUserid() + "&"
                + HomeActivity.key);
        new NewUserApi().getinfo(token, getString(R.string.ver_no),
                new GartelorJsonHttpResponseHandler() {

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
                        // On code 100 the returned data object is passed as a string to the
                        // verification screen with mtype "mobile".
                        if (data.getIntValue("code") != 100) {
                            showMsg(data.getString("msg"));
                        } else {
                            try {
                                JSONObject jo = data.getJSONObject("data");
                                Intent i1 = new Intent();
                                i1.setClass(context, UserYanzhengActivity.class);
                                i1.putExtra("data", jo.toString());
                                i1.putExtra("mtype", "mobile");
                                startActivity(i1);
                            } catch (Exception e) {
                            }

                        }
                    }

                });
    }

    /**
     * Applies the stored voucher to the totals; buyrules must already be parsed, which is why
     * onResume replays it only after parsing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            preferences = getSharedPreferences("data", MODE_PRIVATE);
            lay_quan.setVisibility(View.VISIBLE);
            tv_quan.setText("抵用券抵扣"
                    + preferences.getString("diyingquan_price", "") + "元");
            dyq_id = preferences.getString("diyingquan_id", "");
            // The stored price must parse as a number; this runs outside the inner try, so a bad
            // value escapes the receiver unless it is called from onResume's outer try.
            double diyingpice = Double.valueOf(preferences.getString(
                    "diyingquan_price", ""));
            // Example with price 50: a 10 voucher shows total 40 and "已省￥10"; a 60 voucher clamps
            // the total to 0 and shows the full 50 as saved.
            if (buyrules.getDouble("price") > diyingpice) {
                tv_total.setText("￥"
                        + decimalFormat.format(buyrules.getDouble("price")
                        - diyingpice));
                tv_title.setText("订单金额："
                        + decimalFormat.format(buyrules.getDouble("price")
                        - diyingpice) + "元");
                tv_youhui.setText("已省￥"+diyingpice);
            } else {
                tv_total.setText("￥" + 0);
                tv_title.setText("订单金额：" + 0 + "元");
                tv_youhui.setText("已省￥"+buyrules.getDouble("price"));
            }
            try {
                rules = buyrules.getJSONObject("rules");
                if (rules != null) {
                    tv_rules.setVisibility(View.VISIBLE);
                    tv_rules.setText(rules.getString("rules"));
                    // With rules, the saving is the rules discount plus the voucher: price 50,
                    // rules 48 and voucher 10 give saved 12 and total 38.
                    tv_youhui.setText("已省￥"
                            + decimalFormat.format(buyrules.getDouble("price")
                            - rules.getDouble("price") + diyingpice));

                    // If the voucher covers the rules price, the total is clamped to 0 and the
                    // saving shown is the whole base price.
                    if (rules.getDouble("price") > diyingpice) {
                        tv_total.setText("￥"
                                + decimalFormat.format(rules
                                .getDouble("price") - diyingpice));
                        tv_title.setText("订单金额："
                                + decimalFormat.format(rules
                                .getDouble("price") - diyingpice) + "元");
                    } else {
                        tv_total.setText("￥" + 0);
                        tv_title.setText("订单金额：" + 0 + "元");
                        tv_youhui.setText("已省￥"
                                + decimalFormat.format(buyrules.getDouble("price")));
                    }

                }
            } catch (Exception e) {
            }

        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("diyongquan");
        // From API 33 a receiver must declare its export flag; RECEIVER_NOT_EXPORTED accepts only
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }
}
