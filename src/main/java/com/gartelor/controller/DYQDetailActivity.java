/*
 * Shows one voucher package fetched from the server by the id in the launching intent, and lets
 * the user share it, choose a plain or payment-channel price, open its picture page or go on to
 * buy it. onCreate reads the id and calls couponshow, which sends a request signed with an MD5
 * token; a reply with code 100 is passed to detail, which fills the views and builds the two list
 * adapters. price_id is shared state: detail sets it from the first timed price,
 * PayAdapter.getView overwrites it while drawing the selected channel row, the plain-price row
 * resets it to "0", and onClick forwards it to the next screen.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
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
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.util.NewListView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own click listener; onClick picks the action from the clicked view's id.
 */
public class DYQDetailActivity extends BaseActivity implements View.OnClickListener{

    @ViewInjector(click = true, id = R.id.ib_back)
    private ImageButton ib_back;

    @ViewInjector(click = true, id = R.id.btn_submit)
    private TextView btn_submit;

    @ViewInjector(click = true, id = R.id.iv_share)
    private ImageView iv_share;

    @ViewInjector(id = R.id.iv_img)
    private ImageView iv_img;

    @ViewInjector(id = R.id.iv_putong)
    private ImageView iv_putong;

    @ViewInjector(click = true, id = R.id.lay_pic)
    private LinearLayout lay_pic;

    @ViewInjector(id = R.id.lay_hui)
    private LinearLayout lay_hui;

    @ViewInjector(click = true, id = R.id.lay_putong)
    private LinearLayout lay_pt;

    /**
     * Filled only when favpayinfo has no timed price but does carry a channel array.
     */
    @ViewInjector(id = R.id.lv_pay)
    NewListView lv_pay;

    /**
     * Stays null unless detail builds the channel list from favpayinfo.
     */
    PayAdapter adapter;

    @ViewInjector(id = R.id.tv_title)
    private TextView tv_title;

    @ViewInjector(id = R.id.tv_putong)
    private TextView tv_putong;

    @ViewInjector(id = R.id.tv_qtime)
    public TextView tv_qtime;

    @ViewInjector(id = R.id.tv_subtitle)
    private TextView tv_subtitle;

    @ViewInjector(id = R.id.lv_shopdetail)
    public NewListView lv_shopdetail;

    @ViewInjector(id = R.id.tv_price)
    private TextView tv_price;

    @ViewInjector(id = R.id.tv_detail_price)
    private TextView tv_detail_price;

    @ViewInjector(id = R.id.tv_rule)
    private TextView tv_rule;

    /**
     * Keeps at most two decimals and drops trailing zeros, e.g. 12.5 gives "12.5", 12.0 gives "12"
     * and 3.456 gives "3.46".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    private String token;
    /**
     * "0" selects the plain sell price; any other value is the id of a timed price or a channel
     * row, and it is sent to DYQCarActivity and DYQPicDetailActivity.
     */
    private String price_id = "0";

    /**
     * Holds the raw reply; onFinish treats null here as "no successful reply arrived".
     */
    JSONObject info = null;

    private String url = "";

    private String title;

    private String msm_title = "";

    private String id = "";

    /**
     * Formatted sell price, replaced by the first timed price when one exists; written back into
     * tv_price when the plain-price row is clicked.
     */
    private String price;

    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * True after the plain-price row is chosen; PayAdapter then clears every row's checkmark
     * instead of marking clickTemp.
     */
    boolean boolean_check = false;

    boolean boolean_nearshop = false;

    private String pic;

    private List<Paylist> pay_list;

    private List<Detaillist> detail_list;

    Context context;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // 网络不好时页面显示
        setNetworkErrorView(findViewById(R.id.network_error));

        context = this;
        try {
            // Without the extra, id becomes null and the token string below then contains the text
            // "null".
            id = getIntent().getStringExtra("id");
        } catch (Exception e) {
        }
        // Must run after id is read, because id goes into both the token and the request.
        couponshow();
        ShareSDK.initSDK(this);

        lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Picking a channel row leaves plain-price mode; the redraw from
                // notifyDataSetChanged makes getView for that row set price_id and tv_price.
                boolean_check = false;
                adapter.setSeclection(position);
                adapter.notifyDataSetChanged();
                iv_putong.setBackgroundResource(R.drawable.check_off);
            }
        });


    }

    void couponshow() {
        // Keys are joined in alphabetical order with the shared key appended, e.g.
        // "CITY_ID=5&CLIENT_TYPE=android&ID=12&USERID=7&" plus key, then hashed.
        token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
                + "&CLIENT_TYPE=android&ID=" + id + "&USERID="
                + ((GartelorApplication) getApplication()).getUserid() + "&"
                + HomeActivity.key);

        new ShopNewApi().vouchers(token,id, new GartelorJsonHttpResponseHandler() {

            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject response) {
                // Assigned before the code check, so an error reply is shown once here and
                // onFinish does not add a second "no data" message.
                info = response;
                Log.i("linky",response.toString());
                // Any code other than 100 shows the server's msg and closes the screen.
                if (response.getIntValue("code")!=100){
                    showMsg(response.getString("msg"));
                    finish();
                    return ;
                }

                detail(response);

            }

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFinish() {
                hideProgress();
                // info is still null only when onSuccess never ran, so the screen reports no data
                // and closes.
                if (info == null) {
                    showMsg("暂无数据");
                    finish();
                }
            }
        });
    }


    /**
     * The outer catch swallows every exception, so a missing or malformed field silently stops
     * filling the views that come after it.
     */
    private void detail(JSONObject response){

        try {

            JSONObject data = response.getJSONObject("data");
            // This local info shadows the field holding the whole reply.
            JSONObject info = data.getJSONObject("info");
            ImageRender.newrenderMain(info.getString("img"), iv_img);
            tv_title.setText(info.getString("name"));
            tv_subtitle.setText(info.getString("summary"));
            msm_title = info.getString("summary");
            url = data.getString("url");
            pic = info.getString("img");
            title = info.getString("name");
            // Stock is compared as text; "0" disables purchase and relabels the button as out of
            // stock.
            if (info.getString("stock").equals("0")) {
                btn_submit.setEnabled(false);
                btn_submit.setText("库存不足");
            }
            // checkinfo is optional; its absence is ignored, while a false status marks the item
            // as taken off sale.
            try {
                JSONObject checkinfo = data.getJSONObject("checkinfo");
                if (!checkinfo.getBoolean("status")) {
                    btn_submit.setText("商品已下架");
                    btn_submit.setEnabled(false);
                }
            }catch (Exception e){

            }
            tv_putong.setText("￥" + decimalFormat.format(info.getDoubleValue("sellprice")));
            long s = info.getLongValue("starttime");
            long t = info.getLongValue("endtime");
            // Times arrive in seconds and are multiplied by 1000 for Date; endtime of 0 or absent
            // shows "长期" instead of a range.
            if (t > 0) {
                t = t * 1000;
                s = s * 1000;
                tv_qtime.setText(df.format(new Date(s))+"至"+ df.format(new Date(t)));
            }else{
                tv_qtime.setText("长期");
            }



            // The introduction is HTML and is rendered as styled text.
            tv_rule.setText(Html.fromHtml(info.getString("introduce")));
            tv_price.setText(
                    "￥" + decimalFormat.format(info.getDoubleValue("sellprice"))
                            + "    ");
            tv_detail_price.setText("￥"
                    + decimalFormat.format(info.getDoubleValue("markprice")));
            // OR-ing in the strike-through flag keeps the paint's other flags, so the market price
            // shows crossed out.
            tv_detail_price.getPaint().setFlags(tv_detail_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            price = decimalFormat.format(info.getDoubleValue("sellprice"));
            // Timed prices and channel prices are exclusive: the first timed price wins, and the
            // channel list is shown only when no timed price exists.
            try {
                JSONObject favpayinfo = (JSONObject) data
                        .getJSONObject("favpayinfo");
                JSONArray channel = favpayinfo.getJSONArray("channel");
                JSONArray time = favpayinfo.getJSONArray("time");
                Log.i("linky","time.size()="+(time != null ? time.size() : 0));
                if (time != null&&time.size()>0) {
                    JSONObject timesJsonObject = time.getJSONObject(0);
                    tv_price.setText("￥"
                            + decimalFormat.format(timesJsonObject
                            .getDoubleValue("prices")) + "    ");
                    price = decimalFormat.format(timesJsonObject
                            .getDoubleValue("prices"));
                    // Binds the purchase to this timed price instead of the plain price.
                    price_id = timesJsonObject.getString("id");
                } else if (channel != null) {
                    // The channel section is revealed only here; otherwise it keeps its layout
                    // visibility.
                    lay_hui.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    pay_list = gson
                            .fromJson(channel.toString(),
                                    new TypeToken<List<Paylist>>() {
                                    }.getType());
                    adapter = new PayAdapter(pay_list, context);
                    lv_pay.setAdapter(adapter);
                }
            } catch (Exception e) {
            }
            // Each voucher in the package becomes one row of lv_shopdetail through MyAdapter.
            JSONArray vouchers = info.getJSONArray("vouchers");
            if (vouchers != null) {
                Gson gson = new Gson();
                detail_list = gson.fromJson(vouchers.toString(),
                        new TypeToken<List<Detaillist>>() {
                        }.getType());
                MyAdapter adapter = new MyAdapter(detail_list, context);
                lv_shopdetail.setAdapter(adapter);
            }

        }catch (Exception e){

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_share:
                showShare();
                break;
            case R.id.ib_back:
                finish();
                break;

            case R.id.btn_submit:
                // An empty user id means not logged in, so a dialog offers to open LoginActivity
                // instead of buying.
                if (((GartelorApplication) getApplication()).getUserid().equals("")) {
                    QDialog dialog = new QDialog(this);
                    dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            startActivity(new Intent(DYQDetailActivity.this, LoginActivity.class));
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show("登录提示", "您还没有登录，不能购买商品，现在去登录？");
                } else {
                    // The purchase screen gets the package id and the currently selected price id.
                    Intent mIntent = new Intent(this, DYQCarActivity.class);
                    mIntent.putExtra("price_id", price_id);
                    mIntent.putExtra("id", id);
                    startActivity(mIntent);
                }

                break;
            case R.id.lay_putong:
                // Selecting the plain price sets price_id to "0" and restores the stored price
                // text.
                boolean_check = true;
                price_id = "0";
                iv_putong.setBackgroundResource(R.drawable.check_on);
                // -10 never equals a row position, so with boolean_check true every channel row is
                // redrawn with check_off.
                adapter.checkoff(-10);
                adapter.notifyDataSetChanged();
                tv_price.setText("￥" + price + "    ");

                break;
            case R.id.lay_pic:
                // The currently shown price text is passed along, whichever price is selected.
                Intent pic = new Intent();
                pic.setClass(this, DYQPicDetailActivity.class);
                pic.putExtra("id", id);
                pic.putExtra("price_id", price_id);
                pic.putExtra("tv_price", tv_price.getText().toString());
                startActivity(pic);
                break;

            default:
                break;
        }
    }

    /**
     * Uses title, url, msm_title and pic stored by detail; before detail has run they are null or
     * empty.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(msm_title);
        // 图片地址
        oks.setImagePath(pic);

        // The same pic value serves as both the local image path and the image URL.
        oks.setImageUrl(pic);

        oks.setUrl(url);
        // comment是我对这条分享的评论
        oks.setComment("[奇龙网]" + url);
        // site是分享此内容的网站名称
        oks.setSite(getString(com.gartelor.libs.R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Gson target for each channel entry; field names must match the JSON keys id, name and
     * prices.
     */
    public class Paylist {
        private String id;
        private String name;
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

    /**
     * Renders channel prices with a checkbox image; which row is checked depends on clickTemp,
     * Temp and the activity's boolean_check.
     */
    public class PayAdapter extends BaseAdapter {
        private List<Paylist> mData;
        private LayoutInflater mInflater;
        private Context context;

        private TextView tv_payname;
        private TextView tv_paymoney;
        private ImageView iv_cbox;

        public PayAdapter(List<Paylist> list, Context context) {
            this.mData = list;
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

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
            if (view == null) {
                view = mInflater.inflate(R.layout.paylist_item, null);
            }
            tv_payname = (TextView) view.findViewById(R.id.tv_payname);
            tv_paymoney = (TextView) view.findViewById(R.id.tv_paymoney);
            iv_cbox = (ImageView) view.findViewById(R.id.iv_cbox);
            Paylist item = mData.get(position);
            tv_payname.setText(item.getName() + "：");
            tv_paymoney
                    .setText("￥" + decimalFormat.format(item.getPrices()));
            // In plain-price mode rows other than Temp are unchecked; otherwise only the clickTemp
            // row is checked, e.g. after clicking row 1 rows 0 and 2 show check_off.
            if (boolean_check) {
                if (Temp != position) {
                    iv_cbox.setBackgroundResource(R.drawable.check_off);
                }
            } else if (clickTemp == position) {
                // 选中的支付方式决定价格
                iv_cbox.setBackgroundResource(R.drawable.check_on);
                // Selection takes effect as a side effect of drawing this row, updating price_id
                // and tv_price.
                price_id = item.getId();
                tv_price.setText("￥" + decimalFormat.format(item.getPrices()));
            } else {
                iv_cbox.setBackgroundResource(R.drawable.check_off);
            }

            return view;

        }

        /**
         * clickTemp -1 means no channel is selected yet, so initially every row is drawn
         * unchecked.
         */
        int clickTemp = -1;
        int Temp = -2;

        public void setSeclection(int position) {
            clickTemp = position;
        }

        public void checkoff(int p) {
            Temp = p;
        }

    }

    /**
     * Lists each voucher in the package with its count and validity.
     */
    public class MyAdapter extends BaseAdapter {
        private List<Detaillist> mData;
        private LayoutInflater mInflater;

        private TextView tv_name;

        public MyAdapter(List<Detaillist> data, Context context) {
            this.mData = data;
            mInflater = LayoutInflater.from(context);
        }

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
            if (view == null) {
                view = mInflater.inflate(R.layout.detaillist_item, null);
            }
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            Detaillist item = mData.get(position);
            // vtimetype "1" means a fixed end date; any other value means valid for vlongtime days
            // after the voucher is received.
            if (item.getVtimetype().equals("1")) {
                tv_name.setText(item.getName()
                        + "，" + item.getNum() + "张，有效期至："
                        + df.format(new Date(item.getVuseendtime() * 1000)));
            } else {
                tv_name.setText(item.getName()
                        + "，" + item.getNum() + "张，有效期：领取"
                        + item.getVlongtime() + "天内有效");
            }
            return view;

        }
    }

    /**
     * Gson target for each voucher entry; num and vlongtime stay strings and are inserted into the
     * row text unchanged.
     */
    public class Detaillist {
        private String name;
        private String num;
        private String vtimetype;
        private String vlongtime;
        /**
         * End of validity in Unix seconds, used only when vtimetype is "1".
         */
        long vuseendtime;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getVtimetype() {
            return vtimetype;
        }

        public void setVtimetype(String vtimetype) {
            this.vtimetype = vtimetype;
        }

        public String getVlongtime() {
            return vlongtime;
        }

        public void setVlongtime(String vlongtime) {
            this.vlongtime = vlongtime;
        }

        public long getVuseendtime() {
            return vuseendtime;
        }

        public void setVuseendtime(long vuseendtime) {
            this.vuseendtime = vuseendtime;
        }

    }

}
