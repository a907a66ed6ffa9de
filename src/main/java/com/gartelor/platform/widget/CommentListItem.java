/*
 * Binds one review JSON object to a list row. The score goes to the rating bar and the avatar URL
 * is drawn by ImageRender. The nickname and text are shown as given, and the seconds-based addtime
 * is shown as a yyyy-MM-dd date.
 */
package com.gartelor.platform.widget;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.c_comment_view_item)
public class CommentListItem extends JSONObjectListViewItem {

    @ViewInjector(id = R.id.c_coment_view_item_bar)
    private RatingBar bar;
    @ViewInjector(id = R.id.c_coment_view_item_content)
    private TextView content;
    @ViewInjector(id = R.id.c_coment_view_item_img)
    private ImageView head;
    @ViewInjector(id = R.id.c_coment_view_item_nickname)
    private TextView nickname;
    @ViewInjector(id = R.id.c_coment_view_item_time)
    private TextView time;

    /**
     * Formats in the device's default time zone, so the same addtime can show a different day on
     * devices in other zones.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void setViews(JSONObject item) {
        bar.setRating(item.getInteger("score"));
        ImageRender.renderThumbNail(item.getString("head"), head);
        nickname.setText(item.getString("nickname"));
        content.setText(item.getString("content"));
        // addtime is read as seconds and scaled to the milliseconds Date expects, e.g. 86400
        // becomes 86400000.
        long t = item.getLong("addtime")*1000;

        time.setText(df.format(new Date(t)));

    }
}
