/*
 * Fills one purchased-item row with image, title and a price line of unit price times quantity,
 * and makes the whole row clickable. Where the click leads is decided at click time from the
 * static order type on QlTicketDetailActivity, so the same row can open a group-buy page, a shop
 * product page or a coupon page, or do nothing.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.GrouponDetailActivity;
import com.gartelor.controller.QlTicketDetailActivity;
import com.gartelor.controller.QuanDetailActivity;
import com.gartelor.fav.FavProductDetailsActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DecimalFormat;

@LayoutInjector(id = R.layout.quan_diangou_item)
public class QuanDiangouListItem extends JSONObjectListViewItem {

    @ViewInjector(id = R.id.iv_img)
    public ImageView img;

    @ViewInjector(id = R.id.tv_title)
    public TextView tv_title;

    @ViewInjector(id = R.id.tv_money)
    public TextView tv_money;

    /**
     * Keeps at most two decimals and drops trailing zeros; e.g. 10.0 shows as 10 and 3.456 as
     * 3.46.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    private String favid;
    private String shopid;

    @Override
    public void setViews(final JSONObject json) {

        // Any exception while binding stops the rest of the row, including the click listener, and
        // is ignored.
        try {
            // 店铺商品信息ID favid
            favid = json.getString("pid");
            // 店铺id
            shopid = json.getString("shopid");
            ImageRender.newrenderMain(json.getString("pic"), this.img);
            this.tv_title.setText(json.getString("subject"));
            this.tv_money.setText("￥" + decimalFormat.format(json.getDoubleValue("price")) + " X " + json.getString("num") + "份");

            getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 根据详情状态判断跳转路径
                    switch (QlTicketDetailActivity.ordertype) {
                        case 3:// 团购票劵详情
                            Intent mIntent = new Intent(context, GrouponDetailActivity.class);
                            // The group-buy id is passed as an int under the key pid, read from
                            // grouponid on the bound object.
                            mIntent.putExtra("pid", json.getIntValue("grouponid"));
                            context.startActivity(mIntent);
                            break;
                        case 4:// 店铺商品
                            Intent i = new Intent(context, FavProductDetailsActivity.class);
                            i.putExtra("favid", favid);
                            i.putExtra("shopid", shopid);
                            context.startActivity(i);
                            break;
                        case 7:
                        case 8:
                        case 9:// 优惠券
                            Intent it = new Intent(context, QuanDetailActivity.class);
                            it.putExtra("couponid", json.getString("couponid"));
                            context.startActivity(it);
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
