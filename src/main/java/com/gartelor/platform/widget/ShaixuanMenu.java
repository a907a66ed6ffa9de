/*
 * Single-column list picker that reports the tapped row, or the row chosen from code, as the
 * item's index and text to one OnSelectListener. The adapter stores the highlighted position and
 * draws that row with a highlight drawable. setIndex and the click handler both update it and
 * redraw before reporting.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelor.model.SelectItem;
import com.gartelor.platform.R;

import java.util.List;

public class ShaixuanMenu extends LinearLayout{
	/**
	 * 主菜单接口封装
	 *
	 */
	public interface OnSelectListener{
		/**
		 * 选中事件
		 * @param index 主菜单ID
		 * @param text  主菜单内容
		 */
		public void onSelected(int index, String text);
		
	}
	OnSelectListener listener;
	
	/**
	 * Searches datas by item index and takes the first match. Returns false, with no highlight
	 * change and no event, when nothing matches.
	 */
	public boolean setIndex(int index){
		for(int i=0;i<datas.size();i++){
			SelectItem item = datas.get(i);
			if(item.getIndex()==index){
				adapter.setSelectedPosition(i);
				adapter.notifyDataSetChanged();				
				fireOnSelectListener(item.getIndex(), item.getText());
				return true;
			}
		}
		return false;
	}
	
	List<SelectItem> datas;
	Context ctx;
	ListView $menu;
	MenuAdapter adapter;
	public ShaixuanMenu(Context ctx,List<SelectItem> data){
		super(ctx);
		this.datas = data;
		this.ctx = ctx;
		
		LayoutInflater.from(ctx).inflate(R.layout.menu, this);
		$menu = (ListView) findViewById(R.id.menu_list);
		adapter = new MenuAdapter(ctx);
		$menu.setAdapter(adapter);
		// A tap always reports the item, even one already highlighted; only the redraw is skipped
		// when the position is unchanged. First it calls the static img3 of SearchSelectorView.
		$menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchSelectorView.img3();
				SelectItem item = adapter.getItem(position);
				int sp = adapter.getSelectedPosition();
				if(sp!=position){
					adapter.setSelectedPosition(position);
					adapter.notifyDataSetChanged();
				}
				fireOnSelectListener(item.getIndex(), item.getText());
			}
		});
		// data must be non-null. Row 0 is highlighted before any selection is made.
		adapter.addAll(data);
		adapter.setSelectedPosition(0);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing when no listener has been set.
	 */
	void fireOnSelectListener(int index , String text){
		if(listener!=null){
			listener.onSelected(index, text);
		}
	}
	public void setOnSelectListener(OnSelectListener listener){
		this.listener = listener;
	}
	
	class MenuAdapter extends ArrayAdapter<SelectItem>{
		Context ctx ;
		int selected_position;
		int selected_bg_color;
		public MenuAdapter(Context context) {
			super(context, 0);
			ctx = context;

			selected_bg_color = ctx.getResources().getColor(R.color.item_right_bg_selected);	
		}
		
		public void setSelectedPosition(int position){
			this.selected_position = position;
		}
		
		public int getSelectedPosition(){
			return selected_position;
		}

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv_txt ;
			if (convertView==null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.menu_item, null);
				tv_txt = (TextView) convertView.findViewById(R.id.menu_item_txt);
				convertView.setTag(tv_txt);
			} else 
				tv_txt =(TextView)convertView.getTag();
			SelectItem item = getItem(position);
			tv_txt.setText(item.getText());
			// Resource id 0 removes the background, so rows that are not highlighted draw none.
			int resId = 0;
    		if (selected_position == position) 
    			resId = R.drawable.bg_list2;
    		convertView.setBackgroundResource(resId);
			return convertView;
		}
	}
	
	
	

}
