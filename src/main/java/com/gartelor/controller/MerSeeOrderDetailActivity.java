/*
 * Shows one order passed in as a JSON string in the "info" intent extra. onCreate parses it, fills
 * the header text views, turns paytime from seconds into a yyyy-MM-dd date, and hands the "detail"
 * array to OrderListAdapter. The adapter draws only as many rows as its size field says, so the
 * list starts at one row. The list_seeall click in onClick then toggles between one row and the
 * whole array, tracked by collapsed. Views are bound through @ViewInjector, and head_back and
 * list_seeall are registered so their clicks reach onClick.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.ListViewForScrollView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerSeeOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInjector(click = true, id = R.id.head_back)
    private View $head_back;
    @ViewInjector(id = R.id.head_title)
    private TextView $head_title;
    @ViewInjector(id = R.id.titck_number)
    private TextView titck_number;
    @ViewInjector(id = R.id.moblie)
    private TextView moblie;
    @ViewInjector(id = R.id.order_number)
    private TextView order_number;
    @ViewInjector(id = R.id.order_money)
    private TextView order_money;
    @ViewInjector(id = R.id.order_time)
    private TextView order_time;
    @ViewInjector(id = R.id.seeall_tv)
    private TextView seeall_tv;
    @ViewInjector(click = true, id = R.id.list_seeall)
    private LinearLayout list_seeall;
    @ViewInjector(id = R.id.lv_titckdetail)
    private ListViewForScrollView lv_titckdetail;
    /**
     * The "detail" array from the intent extra; onClick reads its length again to expand the list
     * to every item.
     */
    private JSONArray orderdetail;
    /**
     * Overwritten by getView with the row it is binding, so it only ever holds the most recently
     * drawn row.
     */
    private JSONObject items;
    private OrderListAdapter adapter;
    private LayoutInflater inflater;
    private String ordertype;
    @ViewInjector(id = R.id.sum_title)
    private TextView sum_title;
    /**
     * Only the calendar date is shown; the time of day in paytime is dropped.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * True while the adapter shows a single row; it starts true to match the setSize(1) call in
     * onCreate.
     */
    private boolean collapsed = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        $head_title.setText("查看订单");
        setNetworkErrorView(findViewById(R.id.network_error));
        // If the extra is not valid JSON or lacks one of the keys read below, the JSONException
        // catch ends filling at that step and later views keep their layout defaults.
        String info = getIntent().getStringExtra("info");
        Log.i("zouzouzou", "查看订单详情" + info);
        inflater=LayoutInflater.from(this);
        try {
            JSONObject jsonobj = new JSONObject(info);
            ordertype = jsonobj.getString("ordertype");
            // Only "3" and "4" change sum_title; any other ordertype leaves the layout's default
            // text.
            if (ordertype.equals("3")){
                sum_title.setText("团购产品");
            }else if (ordertype.equals("4")){
                sum_title.setText("点购产品");
            }

            titck_number.setText(jsonobj.getString("sn"));
            moblie.setText(jsonobj.getString("mobile"));
            order_number.setText(jsonobj.getString("orderno"));
            order_money.setText(jsonobj.getString("amount"));

            // paytime arrives in seconds while Date wants milliseconds, so 1500000000 becomes
            // 1500000000000; the long multiply avoids int overflow.
            long ordertime = jsonobj.getLong("paytime") * 1000;
            order_time.setText(df.format(new Date(ordertime)));

            orderdetail = jsonobj.getJSONArray("detail");
            if(orderdetail !=null) {
                adapter =new OrderListAdapter();
                // More than one item gives one row plus the see-all bar. Exactly one gives one row
                // and no bar. An empty array leaves the adapter's size at 0, so no rows are drawn.
                if (orderdetail.length()>1){
                    adapter.setSize(1);
                    list_seeall.setVisibility(View.VISIBLE);
                }else if (orderdetail.length()==1){
                    adapter.setSize(1);
                    list_seeall.setVisibility(View.GONE);
                }else if (orderdetail.length()<1){
                    list_seeall.setVisibility(View.GONE);
                }
                // Rows are only read from listItems when the list draws them, which happens after
                // setAdapter below, so setting the data after setSize is fine.
                adapter.setDate(orderdetail);
                lv_titckdetail.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.list_seeall:
                // Expanding with three items calls setSize(3); collapsing always returns to one
                // row.
                if (collapsed) {
                    adapter.setSize(orderdetail.length());
                    seeall_tv.setText("隐藏物品");
                    collapsed = false;
                }else{
                    adapter.setSize(1);
                    seeall_tv.setText("查看全部");
                    collapsed = true;
                }
                break;

            default:
                break;
        }
    }

    /**
     * getCount returns size rather than the array length, which lets the list show just a prefix
     * of the items.
     */
    public class OrderListAdapter extends BaseAdapter {
        private int size = 0;
        private JSONArray listItems = new JSONArray();

        @Override
        public int getCount() {
            return size;
        }

        public void setDate(JSONArray orderdetail) {
            // Keeps the caller's array reference, so both the activity and the adapter read the
            // same detail array.
            listItems=orderdetail;
        }

        public void setSize(int size) {
            this.size = size;
            // Makes the attached list ask getCount again and redraw at the new row count.
            notifyDataSetChanged();

        }

        @Override
        public Object getItem(int position) {
            // No item objects or ids are exposed; getView reads rows straight from listItems by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when none is recycled, and its child views are
            // cached in the tag so reuse skips the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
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
            try {
                // position is below size, which is at most the array length, so the index exists.
                // A missing key throws into the catch and leaves the rest of the row's fields as
                // they were.
                items = listItems.getJSONObject(position);
                if (items !=null) {
                    holder.$subject.setText(items.getString("subject"));
                    holder.msm_title.setText(items.getString("comment"));
                    ImageRender.renderThumbNail(items.getString("pic"),holder.img );
                    // The price gets a 元 suffix and the quantity an "x " prefix, e.g. price 12 and
                    // num 2 show as 12元 and x 2.
                    holder.item_price.setText(items.getString("price") + "元");
                    holder.discout.setText("x " + items.getString("num"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Caches a row's child views so a recycled row skips the findViewById lookups.
         */
        class ViewHolder {
            public TextView $subject, msm_title, discout, item_price;
            private ImageView img;
        }
    }
}
