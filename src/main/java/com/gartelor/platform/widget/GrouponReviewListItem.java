/*
 * Fills one group-buy review row with display name, text, date, overall score, three rated aspects
 * and optional spending details. The aspects are read by fixed position from the "settingvalue"
 * array. Entries 0 to 2 must exist and hold numeric "numbervalue" strings, while entries 3 and 4
 * are optional. Any failure is caught once and printed, and the rest of the row keeps what the
 * recycled view showed before.
 */
package com.gartelor.platform.widget;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@LayoutInjector(id = R.layout.w_group_review_item)
public class  GrouponReviewListItem  extends JSONObjectListViewItem{
	@ViewInjector(id=R.id.username)
	public TextView $username;
	@ViewInjector(id=R.id.updatetime)
	public TextView $updatetime;
	@ViewInjector(id=R.id.review)
	public TextView $review;
	@ViewInjector(id=R.id.serve)
	TextView $serve;
	@ViewInjector(id=R.id.condition)
	TextView $condition;
	@ViewInjector(id=R.id.flavor)
	TextView $flavor;
	@ViewInjector(id=R.id.total_evaluation)
	RatingBar $total_evaluation;
	@ViewInjector(id=R.id.spending_time)
	public TextView $spending_time;
	@ViewInjector(id=R.id.consumption_per)
	public TextView $consumption_per;
	@ViewInjector(id=R.id.lay_xiaofei)
	public LinearLayout lay_xiaofei;
	private DateFormat formatter;
	
	public GrouponReviewListItem() {
		// Dates show as year-month-day with no time part.
		formatter = new SimpleDateFormat("yyyy-MM-dd");
	}


	@Override
	public void setViews(JSONObject json) {
		try{
			// An absent or empty nickname falls back to the account
			// name.
			if(json.getString("nickname") == null || json.getString("nickname").equals("")){
				$username.setText(json.getString("account"));
			}else{
				$username.setText(json.getString("nickname"));
			}
			$review.setText(json.getString("content"));
			// addtime holds seconds, so it is scaled by 1000 into the milliseconds Calendar takes.
			long time=json.getLongValue("addtime")*1000;
			Calendar cl=Calendar.getInstance();
			cl.setTimeInMillis(time);
			$updatetime.setText(formatter.format(cl.getTime()));
			// The score is applied as integer progress on the bar, not as a float rating.
			$total_evaluation.setProgress(json.getIntValue("score"));
		   JSONArray data=json.getJSONArray("settingvalue");
		   JSONObject info=data.getJSONObject(0);
		   String numbervalue=info.getString("numbervalue");
			// The first entry's value decides whether the rating bar is shown. A null or empty
			// value hides the bar and leaves the serve text unset.
			if(numbervalue != null && !numbervalue.equals("")){
				// Only the text before the first "." is kept as the score, so "4.0" becomes 4. A
				// value without "." is used whole.
				$total_evaluation.setVisibility(View.VISIBLE);
				String serve=numbervalue.indexOf(".")<0?numbervalue:numbervalue.substring(0,numbervalue.indexOf("."));
				$serve.setText(info.getString("reviewname")+":"+scoreWord(Integer.valueOf(serve)));
			}else{
				$total_evaluation.setVisibility(View.GONE);
			}
		   JSONObject info1=data.getJSONObject(1);
		   String numbervalue1=info1.getString("numbervalue");
		   // Unlike the first entry, entries 1 and 2 have no empty check. A null value throws
		   // NullPointerException, and an empty or non-numeric one throws NumberFormatException,
		   // which ends binding here. For example, "3.5" gives "3" and the word for 3.
		   String condition=numbervalue1.indexOf(".")<0?numbervalue1:numbervalue1.substring(0,numbervalue1.indexOf("."));
		   $condition.setText(info1.getString("reviewname")+":"+scoreWord(Integer.valueOf(condition)));
		   JSONObject info2=data.getJSONObject(2);
		   String numbervalue2=info2.getString("numbervalue");
		   String flavor=numbervalue2.indexOf(".")<0?numbervalue2:numbervalue2.substring(0,numbervalue2.indexOf("."));
		   $flavor.setText(info2.getString("reviewname")+":"+scoreWord(Integer.valueOf(flavor)));
			
			// Logs the array length each time a row is bound.
			Log.i("GrouponReview", "size="+data.size());
			// More than three entries shows spending time from index 3. Per-person cost is read
			// from index 4 only when it exists, and is cleared otherwise.
			if(data.size()>3){
				lay_xiaofei.setVisibility(View.VISIBLE);
				JSONObject info3=data.getJSONObject(3);
				   String txtvalue=info3.getString("txtvalue");
				
				   $spending_time.setText("消费时段:"+txtvalue);
				
				if(data.size()>4){
				JSONObject info4=data.getJSONObject(4);
				
				   String txtvalue4=info4.getString("numbervalue");
				
				   // The per-person cost is shown as its raw numbervalue string, without the
				   // truncation applied to the scores.
				   $consumption_per.setText("人均消费："+txtvalue4);
				}else{
					$consumption_per.setText("");
				}
			}else{
				lay_xiaofei.setVisibility(View.GONE);
			}
		   
		}catch(Exception e){
			System.out.println("ReviewListItem数据异常了 ");
		}
		
	}
	/**
	 * Maps 1 to 5 to rating words, the same way as the favourite review row; any other value gives
	 * an empty string.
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
