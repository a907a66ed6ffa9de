/*
 * Fills one coupon list row with image, title, sell price and a shop-count button, then shows
 * either the first member-card price from favinfo or a struck-through market price. Tapping the
 * row opens the coupon detail and the button opens the shop list, both with the coupon id kept on
 * the row.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.QuanDetailActivity;
import com.gartelor.controller.QuanFendianActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DecimalFormat;

/**
 * 优惠券
 */
@LayoutInjector(id = R.layout.quan_item)
public class QuanListItem extends JSONObjectListViewItem {

    /**
     * Read by both listeners at click time, so they carry the id of the coupon last bound.
     */
    private String id;

    @ViewInjector(id = R.id.iv_img)
    public ImageView img;

    @ViewInjector(id = R.id.tv_title)
    public TextView tv_title;

    @ViewInjector(id = R.id.tv_money)
    public TextView tv_money;

    @ViewInjector(id = R.id.tv_marketprice)
    public TextView tv_marketprice;

    @ViewInjector(id = R.id.tv_bai)
    public TextView tv_bai;

    @ViewInjector(id = R.id.btn_tongyong)
    public Button btn_tongyong;

    /**
     * At most two decimals; e.g. a sellprice of 19.90 shows as 19.9.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    @Override
    public void setViews(JSONObject json) {
        // A binding exception skips the remaining fields but is ignored; the listeners below sit
        // outside the try and are still attached.
        try {
            // <优惠券ID couponid>
            this.id = json.getString("id");

            ImageRender.newrenderMain(json.getString("imgurl"),
                    this.img);
            this.tv_title.setText(json.getString("title"));
            this.tv_money.setText("￥"
                    + decimalFormat.format(json.getDoubleValue("sellprice")));
            this.btn_tongyong.setText("查看"+json.getString("shopcount") + "家店铺");

            JSONArray favinfo = json.getJSONArray("favinfo");

            // Only the first favinfo entry is used; e.g. a card price of 8.5 is shown after the
            // card name as 8.5, and the market price is hidden.
            if (favinfo != null && favinfo.size() > 0) {
                this.tv_marketprice.setVisibility(View.GONE);
                JSONObject data = favinfo.getJSONObject(0);
                this.tv_bai.setText(data.getString("cardname") + "专享"
                        + decimalFormat.format(data.getDoubleValue("price")) + "元");
                this.tv_bai.setVisibility(View.VISIBLE);
            } else {
                this.tv_bai.setVisibility(View.GONE);
                this.tv_marketprice.setVisibility(View.VISIBLE);
                this.tv_marketprice.setText("￥"
                        + decimalFormat.format(json.getDoubleValue("marketprice")));
                TextPaint paint = this.tv_marketprice.getPaint();
                // Strike-through is added to the paint's existing flags. The flag stays on the
                // paint, but the other branch hides this
                // view.
                paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

        } catch (Exception e) {
        }

        // 跳转到详情页面
        getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, QuanDetailActivity.class);
                i.putExtra("couponid", id);
                context.startActivity(i);
            }
        });

        // The button handles its own taps, so touching it opens the shop list instead of the
        // detail page.
        this.btn_tongyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i2 = new Intent();
                i2.setClass(context, QuanFendianActivity.class);
                i2.putExtra("couponid", id);
                context.startActivity(i2);
            }
        });
    }
}
