/*
 * City picker view that fills itself through AreaManager callbacks. The constructor inflates the
 * layout and registers this view with AreaManager. AreaManager then reports the located city, the
 * full site list and the recently used cities. The site list feeds CityAdapter and the recent
 * cities feed CommonAdapter. Any selection, whether by location, the list or the grid, goes
 * through fireOnSelectListener. That method records the city in AreaManager and then notifies the
 * listener. Choosing a city from the list also adds it to the common grid.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelor.model.CatidInfo;
import com.gartelor.platform.R;
import com.gartelor.platform.task.AreaManager;

import java.util.ArrayList;
import java.util.List;

public class CitySelectorMenu extends LinearLayout implements
		AreaManager.OnAreaDataListener {
	CityAdapter cityAdapter;
	CommonAdapter commonAdatpter;
	Context ctx;

	OnSelectListener listener;

	/**
	 * The located city is treated as a selection, so the listener fires without any tap.
	 */
	@Override
	public void onReceiveLocation(int cityId, String cityName) {
		findViewById(R.id.location_process_bar).setVisibility(View.GONE);
		TextView locationText = (TextView) findViewById(R.id.location_text);
		locationText.setText(cityName);
		locationText.setVisibility(View.VISIBLE);
		fireOnSelectListener(cityId, cityName);
	}

	@Override
	public void onReceiveSites(List<CatidInfo> sites) {
		ListView siteList = (ListView) findViewById(R.id.city_selector_list);
		// A null site list becomes an empty one, so the adapter's getCount and getView never see
		// null.
		cityAdapter = new CityAdapter(this.ctx, sites == null ? new ArrayList<CatidInfo>(
				0) : sites);
		siteList.setAdapter(cityAdapter);
		siteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CatidInfo item = (CatidInfo) cityAdapter.getItem(position);
				addCommomData(item);
				fireOnSelectListener(item.getId(), item.getName());
			}

		});
	}

	/**
	 * Builds the common grid the first time it is needed, unless onReceiveTraces has already built
	 * it. It then appends the city only if its id is not already shown, so repeated picks of one
	 * city add it once.
	 */
	private void addCommomData(CatidInfo item) {
		if (commonAdatpter == null) {
			commonAdatpter = new CommonAdapter(this.ctx,
					new ArrayList<CatidInfo>());
			GridView commonsView = (GridView) findViewById(R.id.city_selector_commons);
			commonsView.setAdapter(commonAdatpter);
			commonsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					CatidInfo item = (CatidInfo) commonAdatpter.getItem(position);
					fireOnSelectListener(item.getId(), item.getName());
				}

			});
			commonsView.setVisibility(View.VISIBLE);
			findViewById(R.id.city_selector_commons_line).setVisibility(
					View.VISIBLE);
			findViewById(R.id.city_selector_commons_text).setVisibility(
					View.VISIBLE);
		}
		if (!commonAdatpter.hasCity(item.getId())) {
			commonAdatpter.addItem(item);
			commonAdatpter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReceiveTraces(List<CatidInfo> sites) {
		// A null list leaves the grid and its labels hidden. A later pick from the site list still
		// creates and shows them through addCommomData.
		if (sites != null) {
			// The adapter keeps this list itself, so cities added later by addCommomData are
			// appended to the same list AreaManager handed over.
			commonAdatpter = new CommonAdapter(this.ctx, sites);
			GridView commonsView = (GridView) findViewById(R.id.city_selector_commons);
			commonsView.setAdapter(commonAdatpter);
			commonsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					CatidInfo item = (CatidInfo) commonAdatpter.getItem(position);
					fireOnSelectListener(item.getId(), item.getName());
				}

			});
			commonsView.setVisibility(View.VISIBLE);
			findViewById(R.id.city_selector_commons_line).setVisibility(
					View.VISIBLE);
			findViewById(R.id.city_selector_commons_text).setVisibility(
					View.VISIBLE);
		}
	}

	public CitySelectorMenu(Context context) {
		super(context);
		this.ctx = context;
		// Inflation comes before registering with AreaManager, so the callbacks can find their
		// views.
		LayoutInflater.from(context).inflate(R.layout.city_selector_menu, this);
		AreaManager.getInstance().init(this);
	}

	/**
	 * AreaManager is updated before the listener runs, so the listener already sees the new city
	 * there.
	 */
	void fireOnSelectListener(final int index, final String text) {
		AreaManager.getInstance().setCityId(index, text);
		if (listener != null)
			listener.onSelected(index, text);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	public static interface OnSelectListener {
		void onSelected(int index, String text);
	}

	class CommonAdapter extends BaseAdapter {
		Context ctx;
		List<CatidInfo> datas;
		String mark;

		public CommonAdapter(Context ctx, List<CatidInfo> locations) {
			this.ctx = ctx;
			this.datas = locations;
			this.mark = "";
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return datas.get(position).getId();
		}

		/**
		 * Matches by id only, so two entries with the same id but different names count as the
		 * same city.
		 */
		public boolean hasCity(int cityId) {
			for (CatidInfo item : datas) {
				if (item.getId() == cityId)
					return true;
			}
			return false;
		}

		public void addItem(CatidInfo info) {
			this.datas.add(info);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// The TextView itself is the view holder stored as the tag, which saves a findViewById
			// call on recycled views.
			TextView viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.city_selector_btn_item, null);
				viewHolder = (TextView) convertView
						.findViewById(R.id.city_selector_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TextView) convertView.getTag();
			}

			CatidInfo info = datas.get(position);
			viewHolder.setText(info.getName());
			return convertView;
		}
	}

	class CityAdapter extends BaseAdapter {

		class ViewHolder {
			public ViewHolder(TextView letter, TextView city) {
				this.letter = letter;
				this.city = city;
			}

			TextView letter;
			TextView city;
		}

		Context ctx;
		List<CatidInfo> datas;

		public CityAdapter(Context ctx, List<CatidInfo> locations) {
			this.ctx = ctx;
			datas = locations;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return datas.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.city_selector_item, null);
				viewHolder = new ViewHolder((TextView) convertView
						.findViewById(R.id.city_selector_item_letter),
						(TextView) convertView
								.findViewById(R.id.city_selector_item_city));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CatidInfo info = datas.get(position);
			// The letter header shows only where the letter changes. For letters A, A, B the
			// header appears on rows 0 and 2. This relies on the list arriving sorted by letter.
			if (position > 0) {
				CatidInfo last = datas.get(position - 1);
				if (last.getLetter().equals(info.getLetter()))
					viewHolder.letter.setVisibility(View.GONE);
				else {
					viewHolder.letter.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.letter.setVisibility(View.VISIBLE);
			}
			viewHolder.letter.setText(info.getLetter().toUpperCase());
			// Removes every "市" character from the displayed name. The stored CatidInfo name,
			// which is what selection passes on, stays unchanged.
			String city_name = info.getName().replace("市", "");
			viewHolder.city.setText(city_name);
			return convertView;
		}

	}
}
