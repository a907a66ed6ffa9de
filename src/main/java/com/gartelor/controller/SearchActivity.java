/*
 * Shows the search entry screen: a spinner picks the search type, a text field takes the keyword,
 * and a list shows saved search history loaded from User. Pressing the search button saves the
 * keyword through User, puts it at the top of the history list and opens SearchResultActivity.
 * That screen receives the spinner position plus one as "stype" and the field text as "txt". A
 * footer row under the history list erases the stored history and hides the list. Tapping a
 * history row copies its keyword into the field and runs the same search.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.gartelor.injector.ViewInjector;
import com.gartelor.model.UserSearchHistoryInfo;
import com.gartelor.platform.R;
import com.gartelor.platform.task.User;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnClickListener {

	@ViewInjector(click=true,id=R.id.search_btn)
	private ImageButton btn;
	
	@ViewInjector(click=true,id=R.id.search_back)
	private ImageButton back;
	
	@ViewInjector(id=R.id.search_spinner)
	private Spinner spinner;
	
	@ViewInjector(id=R.id.search_txt)
	private EditText searchTxt;
	
	@ViewInjector(id=R.id.search_hot_keywords)
	private GridView hotView;
	
	@ViewInjector(id=R.id.search_history_keywords)
	private ListView historyView;
	
	private HistoryAdapter history_adapter;
	
	private HotKeyWordListItem hots_adapter;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		
		setNetworkErrorView(findViewById(R.id.network_error));
		// The order of the entries in this string array fixes the meaning of each spinner
		// position, and gotoSearch turns that position into the "stype" extra.
		String search_type_data[]=getResources().getStringArray(R.array.sreach_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_spinner, search_type_data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spinner.setAdapter(adapter);
		
		View clearView = getLayoutInflater().inflate(R.layout.c_search_clear, null);
		// Clearing must erase both the store and the adapter's own copy, because the adapter holds
		// its rows separately from User.
		clearView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				User.clearSearchHistory();
				historyView.setVisibility(View.GONE);
				history_adapter.clear();
				history_adapter.notifyDataSetChanged();
			}
		});
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView after an adapter is set.
		historyView.addFooterView(clearView);
		history_adapter = new HistoryAdapter(this);
		historyView.setAdapter(history_adapter);
		List<UserSearchHistoryInfo> data = User.getSearchHistories(10);
		// The history list is made visible here only when stored history returns at least one
		// entry.
		if(data != null && data.size() > 0){
			history_adapter.addAll(data);
			history_adapter.notifyDataSetChanged();
			historyView.setVisibility(View.VISIBLE);
		}
	}
	
	private void gotoSearch(String keywords) {
		int type = spinner.getSelectedItemPosition();
		
		// The text is read from the field rather than from the keywords argument, so callers must
		// fill the field first, as the history row click does.
		String txt = searchTxt.getEditableText().toString();
		Intent i = new Intent(this,SearchResultActivity.class);
		// Spinner positions start at 0, so position 0 sends stype 1 and position 1 sends stype 2;
		// SearchResultActivity treats any value outside 1..2 as 1.
		i.putExtra("stype", type + 1);
		i.putExtra("txt", txt);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.search_btn:
			String txt = searchTxt.getEditableText().toString();
			// An empty field ends the click here, so nothing is saved and no search opens.
			if(txt == null || txt.length() == 0)
				return;
			User.addSearchHistory(txt);
			// The row is put at index 0 so the newest keyword shows first; the same keyword
			// searched twice shows twice in this list.
			history_adapter.add(txt);
			history_adapter.notifyDataSetChanged();
			// The list is shown again here because the clear footer hides it.
			if(historyView.getVisibility() == View.GONE)
				historyView.setVisibility(View.VISIBLE);
			gotoSearch(txt);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds an in-memory list of history entries, newest first, that backs the history ListView; a
	 * row click searches its keyword and the row's delete icon removes it.
	 */
	public class HistoryAdapter extends BaseAdapter{

		List<UserSearchHistoryInfo> datas = new ArrayList<UserSearchHistoryInfo>();
		Context ctx;
		public HistoryAdapter(Context context){
			this.ctx = context;
		}
		
		public void addAll(List<UserSearchHistoryInfo> datas){
			this.datas.addAll(datas);
		}
		
		public void add(String keywords){
			UserSearchHistoryInfo info = new UserSearchHistoryInfo();
			info.setKeywords(keywords);
			datas.add(0,info);
		}
		
		public void clear(){
			datas.clear();
		}
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int i) {
			return datas.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {
			TextView holder;
			// A new row keeps its TextView in the view tag, so a recycled row skips findViewById
			// for the text.
			if (view == null) {
				view = LayoutInflater.from(ctx).inflate(R.layout.c_search_history_item, null);
				holder = (TextView)view.findViewById(R.id.search_history_txt);
				view.setTag(holder);
			} else {
				holder = (TextView)view.getTag();
			}
			// bound on every call so a recycled row removes its current position
			ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
			iv_del.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Deletes only from this adapter's list; nothing here calls User, so the
					// stored history keeps the entry.
					datas.remove(position);
					notifyDataSetChanged();
				}
			});
			
			final UserSearchHistoryInfo info = (UserSearchHistoryInfo)getItem(position);
			view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// 通过位置获取搜索内容
					UserSearchHistoryInfo info = datas.get(position);
					searchTxt.setText(info.getKeywords());
					gotoSearch(info.getKeywords());
				}
			});
			holder.setText(info.getKeywords());
			return view;
		}
		
	}
	
	/**
	 * Shows each element of a JSON array as one text cell, using the element's toString.
	 */
	public class HotKeyWordListItem extends BaseAdapter{

		private JSONArray datas = new JSONArray();
		private Context ctx;
		
		public HotKeyWordListItem(Context context){
			ctx = context;
		}
		
		public void setData(JSONArray datas){
			// A null argument keeps the current array, so the adapter never holds null and
			// getCount stays safe.
			if(datas != null)
				this.datas = datas;
		}
		
		@Override
		public int getCount() {
			return datas.size(); 
		}

		@Override
		public Object getItem(int i) {
			return datas.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			if (view == null) {
				view = LayoutInflater.from(ctx).inflate(R.layout.search_hot_keyword_item, null);
			}
			// The inflated layout's root view is cast directly, so search_hot_keyword_item must
			// have a TextView as its root.
			TextView holder = (TextView)view;
			holder.setText(getItem(position).toString());
			return view;
		}
		
	}
}
