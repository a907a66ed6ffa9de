/*
 * A LinearLayout holding a ListView of SelectItem entries, with one row highlighted. Selecting a
 * row, by tap or by setIndex, updates the highlight in MenuAdapter and reports the item's index
 * and text to the one registered OnSelectListener. The adapter stores only a selected position;
 * getView paints that row with bg_list2 and clears the background of all other rows.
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

public class Menu extends LinearLayout{
	List<SelectItem> datas;
	Context ctx;
	ListView menuView;
	OnSelectListener listener;
	MenuAdapter adapter;

	/**
	 * Matches on SelectItem.getIndex, not on list position, and stops at the first match. For
	 * example, with items indexed 10, 20 and 30, setIndex(20) selects position 1. The listener
	 * fires even if that row was already selected. When no item matches, the method returns false
	 * and the selection is left unchanged.
	 */
	public boolean setIndex(int index){
		for(int i=0;i<datas.size();i++){
			SelectItem item = datas.get(i);
			
			if(item.getIndex()!=index) continue;
			
			adapter.setSelectedPosition(i);
			adapter.notifyDataSetChanged();
			fireOnSelectListener(item.getIndex(), item.getText());
			return true;
		}
		return false;
	}

	public Menu(Context context,  List<SelectItem> data) {
		super(context);

		datas = data;
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.menu, this);
		menuView = (ListView) findViewById(R.id.menu_list);
		adapter = new MenuAdapter(ctx);

		menuView.setAdapter(adapter);
		menuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchSelectorView.img3();
				SelectItem item = adapter.getItem(position);
				int selectedPosition = adapter.getSelectedPosition();

				// The list is only redrawn when the position changes, but the listener below fires
				// even when the selected row is tapped again.
				if (selectedPosition != position) {
					adapter.setSelectedPosition(position);
					adapter.notifyDataSetChanged();
				}

				fireOnSelectListener(item.getIndex(), item.getText());
			}
		});
		// Position 0 is highlighted at construction without firing the listener, so nothing is
		// notified until a tap or a setIndex call.
		adapter.addAll(data);
		adapter.setSelectedPosition(0);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * With no listener set, a selection still changes the highlight but is not reported.
	 */
	void fireOnSelectListener(int index, String text) {
		if (listener != null)
			listener.onSelected(index, text);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}
	
	public static interface OnSelectListener{

		public void onSelected( int index, String text);		
		
	}
	
	class MenuAdapter extends ArrayAdapter<SelectItem>{

		Context ctx;
		int selected_position;
		int selected_bg_color;
		
		
		public MenuAdapter(Context context) {
			super(context, 0);
			
			ctx = context;
			selected_bg_color = ctx.getResources().getColor(R.color.item_right_bg_selected);
		}
		
		public void setSelectedPosition(int position) {
			selected_position = position;
		}

		public int getSelectedPosition() {
			return selected_position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView hold;
			// The TextView is stored in the row's tag, so a recycled row skips findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.menu_item, null);
				hold = (TextView) convertView
						.findViewById(R.id.menu_item_txt);
			
				convertView.setTag(hold);
			} else {
				hold = (TextView) convertView.getTag();
			}

			SelectItem item = getItem(position);
			
			hold.setText(item.getText());
			// Resource 0 removes the background, so a recycled row that was highlighted before
			// loses its highlight.
			convertView.setBackgroundResource(selected_position==position?R.drawable.bg_list2:0);
			return convertView;
		}
		
	}
}
