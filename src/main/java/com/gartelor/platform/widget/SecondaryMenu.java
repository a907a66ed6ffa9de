/*
 * Two-column picker. The left list shows main items. Tapping one that has sub items fills and
 * shows the right list, while tapping one without sub items reports it at once. Every report goes
 * through fireOnSelectListener as main index and text plus sub index and text, with -1 and null
 * when no sub item applies. The adapters keep the highlighted position themselves, so setIndex,
 * resetData and the click handlers set it and then call notifyDataSetChanged to redraw. datas
 * holds the same list the main adapter was filled from, and setIndex searches it.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.graphics.Color;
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

public class SecondaryMenu extends LinearLayout{
	/**
	 * 主菜单接口封装
	 *
	 */
	public interface OnSelectListener{
		/**
		 * 选中事件
		 * @param index1 主菜单ID
		 * @param text_1 主菜单内容
		 * @param index2 子菜单ID
		 * @param text_2 子菜单内容
		 */
		public void onSelected( int index1 ,String text_1,int index2,String text_2);
		
	}
	View.OnClickListener onClickListener;
	OnSelectListener listener;
	/**
	 * Replaces the main rows, highlights row 0 and fires a selection of index 0 with fixed label
	 * texts. Because index1 is 0, fireOnSelectListener also hides the right list. The sub adapter
	 * keeps its previous rows.
	 */
	public void resetData(List<MainSelectItem> data){
		datas = data;
		adapter_main.clear();
		adapter_main.addAll(data);
		adapter_main.setSelectedPosition(0);
		adapter_main.notifyDataSetChanged();
		fireOnSelectListener(0, "全部商区",0,"全部");
		
	}
	/**
	 * Searches by item index, not by position. With entries of index 0, 5 and 9, setIndex(9)
	 * highlights position 2 and reports 9 with sub index -1 and null text. Returns false, with no
	 * change and no event, when nothing matches.
	 */
	public boolean setIndex(int index){
		for(int i=0;i<datas.size();i++){
			MainSelectItem item = datas.get(i);
			if(item.getIndex()==index){
				adapter_main.setSelectedPosition(i);
				adapter_main.notifyDataSetChanged();				
				fireOnSelectListener(item.getIndex(), item.getText(),-1,null);
				return true;
			}
		}
		return false;
	}
	/**
	 * Only changes the stored highlight; no redraw is requested.
	 */
	public void setSelectedPosition(int position){
		adapter_main.setSelectedPosition(position);
	}	
	
	public MainSelectItem getItem(int postion){
		return adapter_main.getItem(postion);
	}
	
	List<MainSelectItem> datas;
	private Context ctx;
	private ListView $menu_main;
	private MainMenuAdapter adapter_main;
	private ListView $menu_sub;
	private SubMenuAdapter adapter_sub;
	/**
	 * data must be non-null because it is iterated when the rows are added. The rows are added
	 * last, after both lists and their click handlers are set up.
	 */
	public SecondaryMenu(Context ctx,List<MainSelectItem> data){
		super(ctx);
		this.ctx = ctx;
		this.datas = data;
		View $view = LayoutInflater.from(ctx).inflate(R.layout.activity_list, this);
		$view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (onClickListener!=null)
					onClickListener.onClick(v);			
			}
		});
		
		this.$menu_main = (ListView) findViewById(R.id.leftListView);
		adapter_main = new MainMenuAdapter(ctx);
		$menu_main.setAdapter(adapter_main);
		this.$menu_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				MainSelectItem item = adapter_main.getItem(position);
				// An item with no sub items is reported immediately with -1 and null. The main
				// highlight is not moved to it.
				if(!item.hasSub()){
					SearchSelectorView.img1();
					SearchSelectorView.img2();
					fireOnSelectListener(item.getIndex(), item.getText(),-1,null);
				}else{
					int sp = adapter_main.getSelectedPosition();
					// Tapping the highlighted parent while its sub list is visible hides that list
					// and reports nothing. Otherwise the parent is highlighted and its sub items
					// are loaded with the first one highlighted, also without reporting.
					if(sp==position && $menu_sub.isShown() ){
						$menu_sub.setVisibility( View.INVISIBLE);
						return ;
					}else{
						adapter_main.setSelectedPosition(position);
						adapter_main.notifyDataSetChanged();
						$menu_sub.setVisibility( View.VISIBLE);

						adapter_sub.clear();
						adapter_sub.addAll(item.subList);
						adapter_sub.setSelectedPosition(0);
						adapter_sub.notifyDataSetChanged();						
					}
				}			
			}			
		});

		$menu_sub = (ListView) findViewById(R.id.rightListView);
		adapter_sub = new SubMenuAdapter(ctx);
		$menu_sub.setAdapter(adapter_sub);	
		$menu_sub.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reports the highlighted main item, which is the parent whose sub items were last
				// loaded, together with the tapped sub item.
				SearchSelectorView.img1();
				SearchSelectorView.img2();
				adapter_sub.setSelectedPosition(position);
				adapter_sub.notifyDataSetChanged();
				fireOnSelectListener( adapter_main.getItem(adapter_main.getSelectedPosition()).getIndex(),
						adapter_main.getItem(adapter_main.getSelectedPosition()).getText(),
			    		adapter_sub.getItem(adapter_sub.getSelectedPosition()).getIndex(),
			    		adapter_sub.getItem(adapter_sub.getSelectedPosition()).getText()
				);
			}
		});
		adapter_main.addAll(data);
		adapter_main.setSelectedPosition(0);
		adapter_main.notifyDataSetChanged();
	}
	
	
	/**
	 * Stores the listener in onClickListener rather than registering it with the view.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		onClickListener = l;
	}
	/**
	 * Main index 0 hides the right list before notifying. When no listener is set, nothing
	 * happens, including the hiding.
	 */
	void fireOnSelectListener(int index1 , String text,int index2,String text2){
		if(listener!=null){
			if(index1==0){
				$menu_sub.setVisibility( View.INVISIBLE);
			}
			listener.onSelected(index1, text,index2,text2);
		}
	}
	public void setOnSelectListener(OnSelectListener listener){
		this.listener = listener;
	}
	
	/**
	 * Draws the row at selected_position with a highlight drawable and every other row
	 * transparent. selected_position starts at 0.
	 */
	class MainMenuAdapter extends ArrayAdapter<MainSelectItem>{
		Context ctx ;
		int selected_position;
		int selected_txt_color;
		int unselected_txt_color;
		int selected_bg_color;
		public MainMenuAdapter(Context context) {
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

		public void addAll(List<MainSelectItem> data) {
			for (MainSelectItem item:data) {
				add(item);
			}
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv_txt ;
			// A new row stores its TextView as the tag, so recycled rows skip the findViewById
			// lookup.
			if (convertView==null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.shop_item, null);
				tv_txt = (TextView) convertView.findViewById(R.id.itemTextView);
				convertView.setTag(tv_txt);
			} else 
				tv_txt =(TextView)convertView.getTag();
			MainSelectItem item = getItem(position);
			tv_txt.setText(item.getText());
			
    		if (selected_position == position) 
    			convertView.setBackgroundResource(R.drawable.bg_list2);//选中时的主菜单背景
    		else 
    			convertView.setBackgroundColor(Color.TRANSPARENT);
			return convertView;
		}
	}
	
	class SubMenuAdapter extends ArrayAdapter<SelectItem>{
		Context ctx ;
		int selected_position;
		int selected_bg_color;
		public SubMenuAdapter(Context context) {
			super(context, 0);
			ctx = context;
			selected_bg_color = ctx.getResources().getColor(R.color.grayc);
		}
		
		public void setSelectedPosition(int position){
			this.selected_position = position;
		}
		
		public int getSelectedPosition(){
			return selected_position;
		}

		public void addAll(List<SelectItem> data) {
			for (SelectItem item:data) {
				add(item);
			}
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv_txt ;
			if (convertView==null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.shop_item, null);
				tv_txt = (TextView) convertView.findViewById(R.id.itemTextView);
				convertView.setTag(tv_txt);
			} else 
				tv_txt =(TextView)convertView.getTag();
			SelectItem item = getItem(position);
			tv_txt.setText(item.getText());
    		if (selected_position == position){
    			convertView.setBackgroundResource(R.drawable.bg_list1);//选中时的子菜单背景
    		} else {
    			convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	}
	

	/**
	 * subList is public and filled by callers. hasSub treats null and empty alike, so such items
	 * are reported directly on tap.
	 */
	public static class MainSelectItem extends SelectItem{
		
		public List<SelectItem> subList;
		
		public MainSelectItem(int index, String text, boolean isChecked) {
			super(index, text, isChecked);
			
		}
		public boolean hasSub(){
			return subList!=null && subList.size()>0;
		}
	}
	
	

}
