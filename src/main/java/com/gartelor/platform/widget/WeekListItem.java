/*
 * Binds one JSON record to a row of a list: it picks the price to show, styles a day badge and a
 * price tag from the record's "week" number, fills in the title, subtitle and sell price, and then
 * shows either a card discount line or a struck-through market price. The view fields are filled
 * through the layout and view injection annotations, and setViews runs once for each record bound
 * to the row. The record's id is kept in a field, and the row's click listener reads it to open
 * WeekDetailActivity with the extra "couponid".
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.WeekDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DecimalFormat;

@LayoutInjector(id = R.layout.week_item)
public class WeekListItem extends JSONObjectListViewItem {


    /**
     * Receives the thumbnail that ImageRender loads from the record's "imgurl".
     */
    @ViewInjector(id = R.id.tv_img)
    public ImageView img;

    @ViewInjector(id = R.id.tv_title)
    public TextView title;

    @ViewInjector(id = R.id.tv_msm_title)
    public TextView msm_title;

    @ViewInjector(id = R.id.tv_price)
    public TextView tv_price;
    @ViewInjector(id = R.id.tv_shichang)
    public TextView tv_shichang;
    @ViewInjector(id = R.id.tv_day)
    public TextView tv_day;
    @ViewInjector(id = R.id.tv_money)
    public TextView tv_money;
    @ViewInjector(id = R.id.tv_baihui)
    public TextView tv_baihui;

    /**
     * The click listener reads this field when it runs, not when it is created, so a row bound
     * again opens the detail screen for its latest record.
     */
    private String id;
    /**
     * Keeps at most two decimals and drops trailing zeros: 12.5 becomes "12.5", 30.0 becomes "30",
     * and 9.999 rounds up to "10".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Formatted once before the switch, so every day case shows the same string followed by "元".
     */
    String weekprice;

    @Override
    public void setViews(JSONObject json) {

        this.id = json.getString("id");
        ImageRender.renderThumbNail(json.getString("imgurl"), img);
        // A positive weekprice wins; otherwise the sell price is shown, so weekprice 0 with
        // sellprice 25.8 gives "25.8元".
        if (json.getDouble("weekprice") > 0) {
            weekprice = decimalFormat.format(json.getDouble("weekprice"));
        } else {
            weekprice = decimalFormat.format(json.getDouble("sellprice"));
        }

        // Week numbers 1 to 7 give Monday through Sunday and 8 gives "全天", and each case N uses
        // the color week N and the drawable week N. Any other number matches no case, so tv_day
        // and tv_money keep the text and styling they had before.
        switch (json.getIntValue("week")) {
            case 1:
                tv_day.setText("周一");
                tv_day.setBackgroundColor(context.getResources().getColor(R.color.week1));
                tv_money.setText(weekprice + "元");
                tv_money.setTextColor(context.getResources().getColor(R.color.week1));
                tv_money.setBackgroundResource(R.drawable.week1);
                break;
            case 2:
                tv_day.setText("周二");
                tv_day.setBackgroundColor(context.getResources().getColor(R.color.week2));
                tv_money.setText(weekprice + "元");
                tv_money.setTextColor(context.getResources().getColor(R.color.week2));
                tv_money.setBackgroundResource(R.drawable.week2);
                break;
            case 3:
                tv_day.setText("周三");
                tv_day.setBackgroundColor(context.getResources().getColor(R.color.week3));
                tv_money.setText(weekprice + "元");
                tv_money.setTextColor(context.getResources().getColor(R.color.week3));
                tv_money.setBackgroundResource(R.drawable.week3);
                break;
            case 4:
                tv_day.setText("周四");
                tv_day.setBackgroundColor(context.getResources().getColor(R.color.week4));
                tv_money.setText(weekprice + "元");
                tv_money.setTextColor(context.getResources().getColor(R.color.week4));
                tv_money.setBackgroundResource(R.drawable.week4);
                break;
            case 5:
                tv_day.setText("周五");
                tv_day.setBackgroundColor(context.getResources().getColor(R.color.week5));
                tv_money.setText(weekprice + "元");
                tv_money.setTextColor(context.getResources().getColor(R.color.week5));
                tv_money.setBackgroundResource(R.drawable.week5);
                break;
            case 6:
                tv_day.setText("周六");
                tv_day.setBackgroundColor(context.getResources().getColor(R.color.week6));
                tv_money.setText(weekprice + "元");
                tv_money.setTextColor(context.getResources().getColor(R.color.week6));
                tv_money.setBackgroundResource(R.drawable.week6);
                break;
            case 7:
                tv_day.setText("周日");
                tv_day.setBackgroundColor(context.getResources().getColor(R.color.week7));
                tv_money.setText(weekprice + "元");
                tv_money.setTextColor(context.getResources().getColor(R.color.week7));
                tv_money.setBackgroundResource(R.drawable.week7);
                break;
            case 8:
                tv_day.setText("全天");
                tv_day.setBackgroundColor(context.getResources().getColor(R.color.week8));
                tv_money.setText(weekprice + "元");
                tv_money.setTextColor(context.getResources().getColor(R.color.week8));
                tv_money.setBackgroundResource(R.drawable.week8);
                break;
        }
        title.setText(json.getString("title"));
        msm_title.setText(json.getString("subtitle"));
        // fastjson's getDoubleValue returns 0 for a missing key, so a record without "sellprice"
        // shows "￥0".
        double price = json.getDoubleValue("sellprice");
        double marketprice = json.getDoubleValue("marketprice");
        tv_price.setText("￥" + decimalFormat.format(price));
        JSONArray favinfo = json.getJSONArray("favinfo");


        // Only the first favinfo entry is shown, as card name plus price, for example a price of
        // 18 gives "<cardname>18元". Both views get their visibility set in each branch because a
        // row may be reused after the other branch ran.
        if (favinfo.size() > 0) {
            JSONObject info = favinfo.getJSONObject(0);
            double dragonprice = info.getDoubleValue("price");


            tv_baihui.setVisibility(View.VISIBLE);
            tv_shichang.setVisibility(View.GONE);

            tv_baihui.setText(info.getString("cardname") + decimalFormat.format(dragonprice) + "元");

        } else {

            tv_baihui.setVisibility(View.GONE);
            tv_shichang.setVisibility(View.VISIBLE);
            tv_shichang.setText("￥" + decimalFormat.format(marketprice));
            // The strike-through flag is ORed into the existing paint flags, so the others stay
            // set. This branch is the only place that sets it, and the other branch hides this
            // view.
            tv_shichang.getPaint().setFlags(tv_shichang.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        }
        // A new listener replaces the old one each time the row is bound.
        getConvertView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                Intent mIntent = new Intent(context, WeekDetailActivity.class);
                mIntent.putExtra("couponid", id);
                context.startActivity(mIntent);
            }
        });

    }

}
