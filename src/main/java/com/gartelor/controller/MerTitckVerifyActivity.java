/*
 * Checks and redeems a ticket by serial number and password through MerchantApi, on one screen
 * with two panes. inputtitck_ll takes the input, and scrollview_ll shows the result. confirm_btn
 * runs LoadData, which calls ticketcheck; on code 100 it fills the result views, swaps panes and
 * sets flag to false. affirm_consumed_btn opens a QDialog, and only its confirm runs
 * setticketuesd, which calls ticketuse with the sn and passwd shown by the last check. head_back
 * and retrun_verify_btn use flag to either leave or return to the input pane, and collapsed drives
 * the one-row versus all-rows item list.
 */
package com.gartelor.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.ViewInjector;
import com.gartelor.crypt.MD5Util;
import com.gartelor.platform.R;
import com.gartelor.platform.api.AuthJsonHandler;
import com.gartelor.platform.api.MerchantApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.ListViewForScrollView;
import com.gartelor.platform.widget.QDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MerTitckVerifyActivity extends TitleActivity implements View.OnClickListener {
    @ViewInjector(id = R.id.titck_number)
    private TextView titck_number;
    @ViewInjector(id = R.id.titck_password)
    private TextView titck_password;
    @ViewInjector(id = R.id.no_consumed)
    private TextView no_consumed;
    @ViewInjector(id = R.id.order_number)
    private TextView order_number;
    @ViewInjector(id = R.id.order_time)
    private TextView order_time;
    @ViewInjector(id = R.id.time_limit)
    private TextView time_limit;
    @ViewInjector(id = R.id.seeall_tv)
    private TextView seeall_tv;
    @ViewInjector(id = R.id.sum_title)
    private TextView sum_title;
    @ViewInjector(click = true, id = R.id.list_seeall)
    private LinearLayout list_seeall;
    @ViewInjector(id = R.id.scrollview_ll)
    private ScrollView scrollview_ll;
    @ViewInjector(id = R.id.lv_titckdetail)
    private ListViewForScrollView lv_titckdetail;
    /**
     * Item array from the latest successful check; the see-all toggle reads its size.
     */
    private JSONArray orderdetail;
    private OrderListAdapter adapter;
    private LayoutInflater inflater;

    @ViewInjector(click = true, id = R.id.affirm_consumed_btn)
    private Button affirm_consumed;
    @ViewInjector(id = R.id.titck_number_et)
    private EditText titck_number_et;
    @ViewInjector(id = R.id.titck_passwd_et)
    private EditText titck_passwd_et;
    @ViewInjector(click = true, id = R.id.confirm_btn)
    private Button confirm_btn;
    @ViewInjector(click = true, id = R.id.retrun_verify_btn)
    private Button retrun_verify_btn;
    @ViewInjector(id = R.id.inputtitck_ll)
    private LinearLayout inputtitck_ll;

    /**
     * "1" means consumed, both as returned by ticketcheck and as set after a successful ticketuse.
     */
    private String status;
    private boolean collapsed = true;
    /**
     * True while the input pane is showing and false while a check result is displayed; head_back
     * branches on it.
     */
    private boolean flag = true;
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("奇龙券验证");
        setNetworkErrorView(findViewById(R.id.network_error));
        // OrderListAdapter.getView inflates rows with this, so it must be set before any result is
        // shown.
        inflater = LayoutInflater.from(this);

    }

    /**
     * Both fields are trimmed, and if either ends up empty a prompt is shown and no request is
     * sent.
     */
    private void LoadData() {
        String sn = titck_number_et.getText().toString().trim();
        String passwd = titck_passwd_et.getText().toString().trim();
        if (sn.equals("") || passwd.equals("")) {
            showMsg("请输入券号和密码");
            return;
        }
        // The token is the MD5 of key=value pairs joined by & in a fixed order, ending with
        // HomeActivity.key. setticketuesd builds the same string, and any change in field order or
        // spelling changes the digest sent.
        String token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&PASSWD=" + passwd + "&SN=" + sn + "&USER_TOKEN=" + ((GartelorApplication) getApplication()).getUser_token() + "&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
        new MerchantApi().ticketcheck(token, sn, passwd, new AuthJsonHandler(this) {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFinish() {
                hideProgress();
            }

            @Override
            public void onSuccess(JSONObject json) {
                // The base handler runs first, and isLogout then decides whether this screen
                // should stop handling the response.
                super.onSuccess(json);
                if (isLogout()) {
                    return;
                }
                // Any code other than 100 shows the server's message and leaves the input pane in
                // place so the user can retry.
                if (json.getIntValue("code") != 100) {
                    showMsg(json.getString("msg"));
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                titck_number.setText(data.getString("sn"));
                titck_password.setText(data.getString("passwd"));
                order_number.setText(data.getString("orderno"));
                // Both timestamps come in seconds and are widened to milliseconds with a long
                // multiply before formatting.
                order_time.setText(df.format(new Date(data.getLongValue("paytime") * 1000L)));
                time_limit.setText(df.format(new Date(data.getLongValue("endtime") * 1000L)));
                status = data.getString("status");
                // Only "1" counts as consumed and hides the confirm button; every other status
                // shows it.
                if (status.equals("1")) {
                    no_consumed.setText("已消费");
                    affirm_consumed.setVisibility(View.GONE);
                } else {
                    no_consumed.setText("未消费");
                    affirm_consumed.setVisibility(View.VISIBLE);
                }
                // The literal comes first, so a missing ordertype falls to the else branch instead
                // of throwing.
                if ("4".equals(data.getString("ordertype"))) {
                    sum_title.setText("点购产品");
                } else {
                    sum_title.setText("团购产品");
                }
                orderdetail = data.getJSONArray("detail");
                // Each successful check gets a fresh adapter, because setDate appends, and reusing
                // the old adapter would mix in rows from an earlier ticket.
                adapter = new OrderListAdapter();
                adapter.setDate(orderdetail);
                lv_titckdetail.setAdapter(adapter);
                // Each new result starts collapsed with the matching label, whatever state the
                // previous result was left in.
                collapsed = true;
                seeall_tv.setText("查看全部");
                // With three items the bar shows and one row is drawn; with one item there is no
                // bar and one row; with none there is no bar and zero rows.
                list_seeall.setVisibility(orderdetail.size() > 1 ? View.VISIBLE : View.GONE);
                adapter.setSize(orderdetail.size() > 0 ? 1 : 0);
                // The panes swap only after the result views are filled, and flag is cleared so
                // back returns to input.
                inputtitck_ll.setVisibility(View.GONE);
                scrollview_ll.setVisibility(View.VISIBLE);
                flag = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                // While the input pane is showing, back leaves the screen. Otherwise it clears
                // both fields and returns to input, the same as retrun_verify_btn.
                if (flag) {
                    finish();
                    Toast.makeText(this, "finish" + flag, Toast.LENGTH_SHORT).show();
                } else {
                    flag = true;
                    inputtitck_ll.setVisibility(View.VISIBLE);
                    scrollview_ll.setVisibility(View.GONE);
                    titck_number_et.setText("");
                    titck_passwd_et.setText("");
                }
                break;
            case R.id.list_seeall:
                if (collapsed) {
                    // Expanding shows every item, and collapsing always goes back to a single row.
                    adapter.setSize(orderdetail.size());
                    seeall_tv.setText("隐藏物品");
                    collapsed = false;
                } else {
                    adapter.setSize(1);
                    seeall_tv.setText("查看全部");
                    collapsed = true;
                }
                break;
            case R.id.confirm_btn:
                LoadData();
                break;
            case R.id.retrun_verify_btn:
                inputtitck_ll.setVisibility(View.VISIBLE);
                scrollview_ll.setVisibility(View.GONE);
                titck_number_et.setText("");
                titck_passwd_et.setText("");
                flag = true;
                break;
           case R.id.affirm_consumed_btn:
                // Redeeming needs a confirmation; cancel only closes the dialog, and onConfirm
                // alone sends the request.
                QDialog dialog = new QDialog(this);
                dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        setticketuesd();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
               dialog.show("温馨提示", "确定消费此券吗？");
               break;

        }
    }

    /**
     * sn and passwd are read from the result views, which hold the values ticketcheck returned,
     * not the edit fields the user typed into.
     */
    private void setticketuesd() {
        String sn = titck_number.getText().toString().trim();
        String passwd = titck_password.getText().toString().trim();
        String token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&PASSWD=" + passwd + "&SN=" + sn + "&USER_TOKEN=" + ((GartelorApplication) getApplication()).getUser_token() + "&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
        new MerchantApi().ticketuse(token, sn, passwd, new AuthJsonHandler(this) {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFinish() {
                hideProgress();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                if (isLogout()) {
                    return;
                }
                // The server message is shown whatever the code, so both success and failure reach
                // the user.
                showMsg(json.getString("msg"));
                if (json.getIntValue("code") != 100) {
                    return;
                }
                // On success the screen marks the ticket consumed locally and hides the button,
                // without calling ticketcheck again.
                status = "1";
                no_consumed.setText("已消费");
                affirm_consumed.setVisibility(View.GONE);
            }
        });
    }

    /**
     * getCount returns size rather than the array length, so the list can show only the first item
     * or all of them.
     */
    public class OrderListAdapter extends BaseAdapter {
        private int size = 0;
        private JSONArray listItems = new JSONArray();

        @Override
        public int getCount() {
            return size;
        }

        public void setDate(JSONArray orderdetail) {
            // Appends into this adapter's own list instead of keeping the caller's array, and
            // LoadData calls it once per new adapter.
            listItems.addAll(orderdetail);
        }

        public void setSize(int size) {
            this.size = size;
            // Makes the list call getCount again and redraw at the new row count.
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // A new row view is inflated only when none is recycled, with its children cached
                // in the holder stored as the tag.
                convertView = inflater.inflate(R.layout.kfclistitem, null);
                holder.$subject = (TextView) convertView.findViewById(R.id.subject);
                holder.msm_title = (TextView) convertView.findViewById(R.id.item_msm_title);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.item_price = (TextView) convertView.findViewById(R.id.price);
                holder.discout = (TextView) convertView.findViewById(R.id.discout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The fastjson getJSONObject call returns the element at this position; getCount never
            // exceeds the array length, so the index exists.
            JSONObject items = listItems.getJSONObject(position);
            if (items !=null) {
                holder.$subject.setText(items.getString("subject"));
                holder.msm_title.setText(items.getString("comment"));
                ImageRender.renderThumbNail(items.getString("pic"),holder.img );
                // The price gets a 元 suffix and the quantity an "x " prefix, e.g. price 8 and num
                // 3 show as 8元 and x 3.
                holder.item_price.setText(items.getString("price") + "元");
                holder.discout.setText("x " + items.getString("num"));
            }
            return convertView;
        }

        class ViewHolder {
            public TextView $subject, msm_title, discout, item_price;
            private ImageView img;

        }
    }
}
