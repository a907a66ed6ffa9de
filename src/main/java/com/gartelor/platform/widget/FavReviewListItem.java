/*
 * Fills one review row from JSON: avatar, star rating, display name, review text, date, merchant
 * reply, consumed product or shop, and a grid of review pictures. Each optional block is shown or
 * hidden depending on whether its JSON key is present. This keeps recycled rows from showing stale
 * content. One outer catch prints a message and stops binding at the first failure, so the views
 * not yet reached keep their old values.
 */
package com.gartelor.platform.widget;

import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.CircleImageView;
import com.gartelor.widget.JSONArrayAdapter;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@LayoutInjector(id = R.layout.w_fav_review_item)
public class FavReviewListItem  extends JSONObjectListViewItem{
	@ViewInjector(id=R.id.username)
	public TextView username;
	@ViewInjector(id=R.id.updatetime)
	public TextView updatetime;
	@ViewInjector(id=R.id.review)
	public TextView review;
	@ViewInjector(id=R.id.tv_goodsname)
	public TextView tv_goodsname;
	@ViewInjector(id=R.id.total_evaluation)
	RatingBar rating;
	@ViewInjector(id=R.id.gv_pic)
	private GridView gv_pic;
	@ViewInjector(id=R.id.iv_head)
	CircleImageView iv_head;
	@ViewInjector(id=R.id.tv_reply)
	public TextView tv_reply;//商家回复
	private DateFormat formatter;
	String str;
	
	public FavReviewListItem() {
		// The pattern gives year-month-day with no time part, and each item keeps its own
		// formatter.
		formatter = new SimpleDateFormat("yyyy-MM-dd");
	}
	@Override
	public void setViews(JSONObject json) {
		try{

			ImageRender.newrenderMain(json.getString("bighead"), iv_head);
			rating.setRating(json.getFloatValue("score"));
			// Fastjson returns null for an absent key. A missing or empty nickname
			// falls back to the account name.
			if(json.getString("nickname")==null||json.getString("nickname").equals("")){
				username.setText(json.getString("account"));
			}else{
				username.setText(json.getString("nickname"));
			}
			// Level 2 reviews get a red prefix tag rendered through Html.fromHtml. Other levels
			// show the plain content.
			if(json.getIntValue("level")==2){
				String str="<font color='red'>【认真评价】</font>"+json.getString("content");
				review.setText(Html.fromHtml(str));
			}else{
				review.setText(json.getString("content"));
			}
			// addtime is in seconds, so multiplying by 1000 gives the milliseconds Calendar
			// expects. A missing value reads as 0.
			long time=json.getLongValue("addtime")*1000;
			Calendar cl=Calendar.getInstance();
			cl.setTimeInMillis(time);
			updatetime.setText(formatter.format(cl.getTime()));
			// Failures around the reply are caught here, so they do not skip the order-info and
			// picture blocks below.
			try {
				JSONObject reply=json.getJSONObject("reply");
				if(reply!=null){
					tv_reply.setVisibility(View.VISIBLE);
					tv_reply.setText("商家回复：" + reply.getString("content"));
				}else{
					tv_reply.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
			JSONObject orderinfo=json.getJSONObject("orderinfo");
			if(orderinfo!=null){
				tv_goodsname.setVisibility(View.VISIBLE);
				JSONArray detail=orderinfo.getJSONArray("detail");
				// Each detail subject is followed by a space, so subjects "A" and "B" give "A B ".
				// The string is built even when type is not 1, in which case the shop subject is
				// shown instead.
				str = "";
				for(int i=0;i<detail.size();i++){
					str += detail.getJSONObject(i).getString("subject");
					str+= " " ;
				}
				try {
				if(json.getIntValue("type")==1){
					tv_goodsname.setText("消费产品：" + str);
				}else{
					tv_goodsname.setText("消费店铺：" + json.getString("subject"));
				}
				} catch (Exception e) {
				}
				
			}else{
				tv_goodsname.setVisibility(View.GONE);
			}
			JSONArray piclist=json.getJSONArray("piclist");
			if(piclist!=null){
				gv_pic.setVisibility(View.VISIBLE);
				// Each binding sets a fresh adapter filled with the picture list, and each cell is
				// built as a ReviewpicListItem.
				JSONArrayAdapter adapter = new JSONArrayAdapter(this.context,ReviewpicListItem.class);
				gv_pic.setAdapter(adapter);
				adapter.addAll(piclist);
				adapter.notifyDataSetChanged();
			}else{
				gv_pic.setVisibility(View.GONE);
			}
		}catch(Exception e){
			System.out.println("ReviewListItem数据异常了 ");
		}
		
	}
	
	/**
	 * Maps scores 1 to 5 to rating words; any other value gives an empty string.
	 */
	public String scoreWord(int score){
	    String score_String = "" ;
		switch(score){
		case(1) :
		score_String = "很差" ;
		break;
		case(2):
		score_String = "差" ;
		break;
		case(3) :
		score_String = "一般" ;
		break;
		case(4) :
		score_String  = "好" ;
		break;
		case(5) :
		score_String = "很好" ;
		break;
		default:
		break;
		}
	return score_String ;
	
	}


}
