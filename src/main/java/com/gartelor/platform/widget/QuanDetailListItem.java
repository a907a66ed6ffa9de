/*
 * Fills one coupon row from a ticket JSON object: it maps the numeric status to a label and
 * decides which entries to show, shows total and remaining uses for type 8, and prints the number
 * and password. The QR-code and refund entries get click listeners that open their screens with
 * the ids stored on the row, so a click uses the ticket most recently bound.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.BarCodeActivity;
import com.gartelor.controller.TuikuanXiangqingActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

/**
 * 优惠券
 */
@LayoutInjector(id = R.layout.quan_detail_item)
public class QuanDetailListItem extends JSONObjectListViewItem {

    /**
     * Kept as fields so the click listeners, created on each bind, read the ids of the ticket last
     * passed to setViews.
     */
    String orderid, ticketid;

    @ViewInjector(id = R.id.tv_status)
    public TextView tv_status;

    @ViewInjector(id = R.id.tv_keyong)
    public TextView tv_keyong;

    @ViewInjector(id = R.id.tv_shengyu)
    public TextView tv_shengyu;

    @ViewInjector(id = R.id.tv_no)
    public TextView tv_no;

    @ViewInjector(id = R.id.tv_paw)
    public TextView tv_paw;

    @ViewInjector(id = R.id.lay_tuikuan)
    public LinearLayout lay_tuikuan;

    @ViewInjector(id = R.id.lay_erweima)
    public LinearLayout lay_erweima;

    @ViewInjector(id = R.id.lay_xfq)
    public LinearLayout lay_xfq;

    @ViewInjector(id = R.id.lay_cishu)
    public LinearLayout lay_cishu;

    @Override
    public void setViews(JSONObject ticket) {
        orderid = ticket.getString("orderid");
        ticketid = ticket.getString("id");

        // getIntValue yields 0 for a missing status, which falls to the default case and blanks
        // the label.
        int status = ticket.getIntValue("status");
        // Only statuses 1 and 2 show the QR-code entry, and only 6 shows the refund entry. Both are
        // hidden first so other statuses do not show them.
        lay_erweima.setVisibility(View.GONE);
        lay_tuikuan.setVisibility(View.GONE);
        switch (status) {
            case 1:
                this.tv_status.setText("未使用");
                // 未使用状态加载二微码
                lay_erweima.setVisibility(View.VISIBLE);
                break;
            case 2:
                this.tv_status.setText("使用中");
                lay_erweima.setVisibility(View.VISIBLE);
                break;
            case 3:
                this.tv_status.setText("已锁定");
                break;
            case 4:
                this.tv_status.setText("已使用");
                break;
            case 5:
                this.tv_status.setText("已销毁");
                break;
            case 6:
                this.tv_status.setText("退款中");
                lay_tuikuan.setVisibility(View.VISIBLE);
                break;
            case 7:
                this.tv_status.setText("已退款");
                break;
            default:
                this.tv_status.setText("");
                break;
        }

        // A missing typename does not match, so the status label is shown.
        try {
            if ("肯德基劵".equals(ticket.getString("typename"))) {
                tv_status.setVisibility(View.GONE);
            } else {
                tv_status.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

        // 类型为8时显示剩余次数
        if (ticket.getIntValue("type") == 8) {
            lay_cishu.setVisibility(View.VISIBLE);
            tv_keyong.setText("可使用次数：" + ticket.getIntValue("hastimes") + "次");
            // Remaining uses are total minus used; e.g. hastimes 5 and usetimes 2 show 3, and a
            // missing field counts as 0.
            int shenyu = ticket.getIntValue("hastimes")
                    - ticket.getIntValue("usetimes");
            tv_shengyu.setText("剩余次数：" + shenyu + "次");
        } else {
            lay_cishu.setVisibility(View.GONE);
        }

        // The password line is filled even when the value is null, and the check just below
        // decides whether it is seen.
        tv_no.setText("券号:" + ticket.getString("sn"));
        tv_paw.setText("密码:" + ticket.getString("password"));
        try {
            // A password key absent from the JSON gives null here and hides the line; the catch
            // hides it too if the read fails.
            if (ticket.getString("password") == null) {
                this.tv_paw.setVisibility(View.GONE);
            } else {
                this.tv_paw.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            this.tv_paw.setVisibility(View.GONE);
        }
        // 退款信息
        this.lay_tuikuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, TuikuanXiangqingActivity.class);
                intent.putExtra("orderid", orderid);
                intent.putExtra("ticketid", ticketid);
                context.startActivity(intent);
            }
        });

        lay_erweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the ticket id is passed here, unlike the refund screen, which also gets the
                // order id.
                Intent i = new Intent(context, BarCodeActivity.class);
                i.putExtra("ticketid", ticketid);
                context.startActivity(i);
            }
        });

    }
}
