/*
 * Shows one ticket fetched from the server. onCreate reads the ticket id from the launching
 * intent, signs a request with an MD5 token and calls NewUserApi.ticketcode. The response handler
 * fills the injected views: the side label and background come from the numeric type, the stamp
 * image from status, the validity text from endtime, and the password line and barcode are shown
 * or hidden. The order id from the same response is kept in a field, and only then is the lay_ql
 * row made clickable so it opens QlTicketDetailActivity with that id.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BarCodeActivity extends TitleActivity {

    @ViewInjector(id = R.id.user_ticket_title)
    private TextView title;
    @ViewInjector(id = R.id.user_ticket_status)
    private TextView status;
    @ViewInjector(id = R.id.user_ticket_time)
    private TextView time;
    @ViewInjector(id = R.id.iv_code)
    private ImageView iv_code;
    @ViewInjector(id = R.id.iv_state)
    private ImageView iv_state;
    @ViewInjector(id = R.id.tv_sn)
    private TextView no;
    @ViewInjector(id = R.id.tv_paw)
    private TextView passwd;
    @ViewInjector(id = R.id.iv_kfc)
    private ImageView iv_kfc;
    @ViewInjector(id = R.id.tv_kfc)
    private TextView tv_kfc;

    @ViewInjector(id = R.id.lay_ql)
    private LinearLayout lay_ql;
    private int type;
    private int orderid;
    /**
     * Formats only the day part of the expiry, in the device's default time zone.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    String ticketid;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("奇龙券");
        // A missing extra leaves ticketid null, which the concatenation below writes as the text
        // null rather than failing.
        ticketid = getIntent().getStringExtra("ticketid");
        // 请求签名：按参数名排列后拼接密钥再取 MD5
        token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&TICKETID="
                + ticketid + "&USER_TOKEN=" + ((GartelorApplication) getApplication()).getUser_token() + "&USERID="
                + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
        // ticketcode receives both the signature built above and the raw ticketid it covers.
        NewUserApi api = new NewUserApi();
        api.ticketcode(token, ticketid, new GartelorJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Only code 100 counts as success. Any other code just shows the server's msg, and
                // no view is filled.
                int code = response.getIntValue("code");
                if (code != 100) {
                    showMsg(response.getString("msg"));
                } else {
                    // An exception here ends the setup at that step. Views already set keep their
                    // values, and the rest, including the lay_ql click listener, stay unset.
                    try {
                        JSONObject jo = response.getJSONObject("data");
                        type = jo.getIntValue("type");
                        // Types other than 3, 4, 5, 7, 8 and 9 leave the side label untouched.
                        // Types 3 and 4 share one background.
                        switch (jo.getIntValue("type")) {
                        case 3:
                            status.setText("团\n购\n券");
                            status.setBackgroundResource(R.drawable.quan_bg3);
                            break;
                        case 4:
                            status.setText("点\n购\n券");
                            status.setBackgroundResource(R.drawable.quan_bg3);
                            break;
                        case 5:
                            status.setText("电\n影\n券");
                            status.setBackgroundResource(R.drawable.quan_bg2);
                            break;
                        case 7:
                            status.setText("兑\n换\n券");
                            status.setBackgroundResource(R.drawable.quan_bg5);
                            break;
                        case 8:
                            status.setText("消\n费\n卡");
                            status.setBackgroundResource(R.drawable.quan_bg1);
                            break;
                        case 9:
                            status.setText("代\n金\n券");
                            status.setBackgroundResource(R.drawable.quan_bg4);
                            break;
                        }
                        // Status 1 to 3 pick state02 to state04. Any other value falls back to
                        // state01, including 0 for an absent status, since getIntValue returns 0
                        // for a missing key.
                        switch (jo.getIntValue("status")) {
                        case 1:
                            iv_state.setBackgroundResource(R.drawable.state02);
                            break;
                        case 2:
                            iv_state.setBackgroundResource(R.drawable.state03);
                            break;
                        case 3:
                            iv_state.setBackgroundResource(R.drawable.state04);
                            break;
                        default:
                            iv_state.setBackgroundResource(R.drawable.state01);
                        }
                        // This has its own try so that a missing typename, which makes getString
                        // return null and equals throw, does not stop the rest of the setup. A
                        // match swaps the barcode image and status stamp for iv_kfc and tv_kfc.
                        try {
                            if (jo.getString("typename").equals("肯德基券")) {
                                iv_kfc.setVisibility(View.VISIBLE);
                                iv_state.setVisibility(View.GONE);
                                tv_kfc.setVisibility(View.VISIBLE);
                                iv_code.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                        ImageRender.newrenderMain(jo.getString("img"), iv_code);
                        title.setText(jo.getString("subject"));
                        no.setText("券号：" + jo.getString("sn"));
                        passwd.setText("密码：" + jo.getString("password"));
                        orderid = jo.getIntValue("orderid");
                        // endtime is in seconds and Date expects milliseconds, so 86400 becomes
                        // 86,400,000, one day after the epoch. Zero, negative or absent values
                        // show the long-term text instead.
                        long end = jo.getLongValue("endtime");
                        if (end > 0) {
                            end = end * 1000;
                            time.setText("有效期至：" + df.format(new Date(end)));
                        } else {
                            time.setText("有效期至：长期");
                        }
                        // An empty password hides the line. A missing one makes equals throw and
                        // lands in the catch, which hides it too.
                        try {
                            if (jo.getString("password").equals("")) {
                                passwd.setVisibility(View.GONE);
                            } else {
                                passwd.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            passwd.setVisibility(View.GONE);
                        }
                        // The listener is attached only after orderid is stored, so each tap sends
                        // the order id from this response.
                        lay_ql.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(BarCodeActivity.this, QlTicketDetailActivity.class);
                                i.putExtra("orderid", orderid);
                                startActivity(i);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
