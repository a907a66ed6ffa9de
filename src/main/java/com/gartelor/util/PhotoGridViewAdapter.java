/*
 * Feeds an adapter view from a list of album beans: each row shows the album's cover thumbnail,
 * its name and its picture count. Rows are inflated once and then reused through a Holder kept in
 * the view's tag, so only the image and texts are rebound for each position.
 */
package com.gartelor.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridViewAdapter extends BaseAdapter {

    private Context context;
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    private List<AlbumListBean.AlbumBesn> listItems;

    public PhotoGridViewAdapter(Context context, List<AlbumListBean.AlbumBesn> list) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount and getView never meet null.
        this.listItems = list != null ? list : new ArrayList<AlbumListBean.AlbumBesn>();

    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean; callers read the bean from their own list by
        // that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        Holder holder = null;
        // A recycled view already carries its Holder as tag; only a fresh inflate has to look up
        // the child views.
        if (convertView == null) {
            v = View.inflate(context, R.layout.w_show_photo_list_item, null);
            holder = new Holder();
            holder.iv = (ImageView) v.findViewById(R.id.iv_img);
            holder.tv = (TextView) v.findViewById(R.id.tv_title);
            holder.tv_index= (TextView) v.findViewById(R.id.tv_num);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (Holder) v.getTag();
        }
        ImageRender.renderThumbNail(listItems.get(position).getCover(), holder.iv);
        holder.tv.setText(listItems.get(position).getCatname());
        // The count gets the 张 suffix, e.g. a count of 12 shows as "12张".
        holder.tv_index.setText(listItems.get(position).getCount()+"张");
        return v;
    }

    class Holder {
        ImageView iv;
        TextView tv;
        TextView updatetime;
        TextView tv_index;
    }

}
