/*
 * A two-list region picker: the left list shows areas and the right list the streets of the
 * selected area, both parsed from the JSON string stored under city_data in the shared preferences
 * named data. init inflates the layout, parses that data and wires both adapters. A broadcast with
 * action city_data, or a reattach to the window, reruns the same parse through the receiver and
 * refreshes the adapters. Clicking a street, or an area that has no streets, reports the display
 * text, street id and area id to the three listeners set together through setOnSelectListener.
 */
package com.gartelor.doublemenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.platform.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 区域选择器
 */

public class ViewMiddle extends LinearLayout implements ViewBaseAction
{
	/**
	 * The parsed allarea array; its indexes match groups and the keys of children, and the click
	 * handlers read ids straight from it.
	 */
	JSONArray area;
	JSONArray street;

	/** 区域 */
	private ListView regionListView;
	/** 板块 */
	private ListView plateListView;
	/** 区域数据 */
	private ArrayList<String> groups = new ArrayList<String>();
	/** 板块数据 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	/** 所有板块数据 */
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	private TextAdapter earaListViewAdapter, plateListViewAdapter;

	/**
	 * Indexes of the selected area and street; both start at 0, so the first area's streets are
	 * shown at first.
	 */
	private int tEaraPosition = 0;
	private int tBlockPosition = 0;

	private OnSelectListener mOnSelectListener;
	private OnSelectListener2 mOnSelectListener2;
	private OnSelectListener3 mOnSelectListener3;

	/**
	 * Display text for the chosen street without its id digits.
	 */
	private String showString = "不限";
	/**
	 * showString2 holds the digits of the chosen street id, and showString3 the id of the chosen
	 * area, which defaults to the first area's id.
	 */
	private String showString2;
	private String showString3;
	private String city_data;

	private SharedPreferences preferences;
	private String areaname;
	
	private Context cont;
	private boolean mReceiverRegistered;

	public ViewMiddle(Context context)
	{
		super(context);
		cont = context;
		init(context);
		registerBoradcastReceiver();
	}

	public ViewMiddle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Rebuilds the same lists as init from fresh preferences; the intent is never read, which lets
	 * onAttachedToWindow call this directly with null.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			groups.clear();
			childrenItem.clear();
			children.clear();
			//读取SharedPreferences中需要的数据
			preferences = GartelorApplication.getInstance().getSharedPreferences("data",Context.MODE_PRIVATE );
			try
			{
				city_data = preferences.getString("city_data", null);
			} catch (Exception e)
			{
			}

			if (city_data != null)
			{
				JSONObject city = JSONObject.parseObject(city_data);
				Log.i("viewmiddle", "city=" + city);
				area = city.getJSONArray("allarea");
				if (area != null && area.size() > 0)
				{
					showString3 = area.getJSONObject(0).getString("areaid");
					int l = area.size();
					for (int i = 0; i < l; i++)
					{
						JSONObject obj = area.getJSONObject(i);
						groups.add(obj.getString("areaname"));
						LinkedList<String> tItem = new LinkedList<String>();
						street = obj.getJSONArray("street");
						if (street != null)
						{
							int l2 = street.size();
							for (int j = 0; j < l2; j++)
							{
								JSONObject obj2 = street.getJSONObject(j);
								tItem.add(obj2.getString("streetname")
										+ obj2.getString("streetid"));
							}
						}
						children.put(i, tItem);
					}
				}

			}
			
			// Refills the street list for the area still selected before both adapters are told to
			// redraw.
			if (tEaraPosition < children.size())
			{
				childrenItem.addAll(children.get(tEaraPosition));
			}
			earaListViewAdapter.notifyDataSetChanged();
			plateListViewAdapter.notifyDataSetChanged();
		}
	};

	/** 更新显示的内容 */
	@SuppressWarnings("unchecked")
	public void updateShowText(String showArea, String showBlock)
	{
		// If either value is null, the selections are left untouched. Otherwise the area whose
		// name equals showArea is selected and its streets are loaded, then the street whose
		// entry, with the literal removed, equals the trimmed showBlock; since entries are name
		// plus id, showBlock must include the id. Names that match nothing leave the previous
		// selection.
		if (showArea == null || showBlock == null)
		{
			return;
		}
		// 比对传递过来的数据查找对应item的id 用来选中item
		for (int i = 0; i < groups.size(); i++)
		{
			if (groups.get(i).equals(showArea))
			{
				earaListViewAdapter.setSelectedPosition(i);
				childrenItem.clear();
				if (i < children.size())
				{
					childrenItem.addAll(children.get(i));
				}
				tEaraPosition = i;
				break;
			}
		}

		for (int i = 0; i < childrenItem.size(); i++)
		{
			if (childrenItem.get(i).replace("不限", "").equals(showBlock.trim()))
			{
				plateListViewAdapter.setSelectedPosition(i);
				tBlockPosition = i;
				break;
			}
		}
		setDefaultSelect();

	}

	/** 初始化控件 */
	private void init(Context context)
	{

		// Both lists stay empty until city_data exists.
		LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
		this.regionListView = (ListView) this.findViewById(R.id.listView);
		this.plateListView = (ListView) findViewById(R.id.listView2);

		/*
		 * 这里是动态生成listview里的板块内容，先得到总的数组“allarea”，再到其中的“street”中得到街道名和编号
		 */
		groups.clear();
		childrenItem.clear();
		children.clear();
		//读取SharedPreferences中需要的数据
		preferences = GartelorApplication.getInstance().getSharedPreferences("data",Context.MODE_PRIVATE );
		try
		{
			city_data = preferences.getString("city_data", null);
		} catch (Exception e)
		{
		}

		if (city_data != null)
		{
			JSONObject city = JSONObject.parseObject(city_data);
			Log.i("viewmiddle", "city=" + city);
			area = city.getJSONArray("allarea");
			if (area != null && area.size() > 0)
			{
				showString3 = area.getJSONObject(0).getString("areaid");
				int l = area.size();
				for (int i = 0; i < l; i++)
				{
					JSONObject obj = area.getJSONObject(i);
					groups.add(obj.getString("areaname"));
					// Each street entry is its name with its id appended, so name Riverside and id
					// 7 give Riverside7; children is keyed by area index so it lines up with
					// groups.
					LinkedList<String> tItem = new LinkedList<String>();
					street = obj.getJSONArray("street");
					if (street != null)
					{
						int l2 = street.size();
						for (int j = 0; j < l2; j++)
						{
							JSONObject obj2 = street.getJSONObject(j);
							tItem.add(obj2.getString("streetname")
									+ obj2.getString("streetid"));
						}
					}
					children.put(i, tItem);
				}
			}
		}

			// The adapters are created here, before any receiver can be registered, so the
			// receiver's notify calls always find them.
			earaListViewAdapter = new TextAdapter(context, groups,
					R.drawable.selector_choose_eara_ite,
					R.drawable.choose_eara_item_selector);
			earaListViewAdapter.setTextSize(17);
			earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
			regionListView.setAdapter(earaListViewAdapter);
			earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener()
			{
				public void onItemClick(View view, int position)
				{
					// 切换区域时载入对应的街道数据，并通知更新listview
					if (position < children.size())
					{
						childrenItem.clear();
						childrenItem.addAll(children.get(position));
						plateListViewAdapter.notifyDataSetChanged();
						tEaraPosition = position;
					}
					showString3 = area.getJSONObject(position).getString("areaid");
					areaname = area.getJSONObject(position).getString("areaname");
					Log.i("viewmiddle", "childrenItem.size()==" + childrenItem.size());
					
					// An area without streets is a complete choice, so the listeners get its name,
					// street id 0 and its area id at once.
					if (childrenItem.size() == 0)
					{
						if (mOnSelectListener != null)
						{
							mOnSelectListener.getValue(area.getJSONObject(position).getString("areaname"));
						}
						if (mOnSelectListener2 != null)
						{
							mOnSelectListener2.getValue("0");
						}
						if (mOnSelectListener3 != null)
						{
							mOnSelectListener3.getValue(showString3);
						}
					} 
				}
			});

			if (tEaraPosition < children.size())
			{
				childrenItem.addAll(children.get(tEaraPosition));
			}

			plateListViewAdapter = new TextAdapter(context, childrenItem,
					R.drawable.selector_choose_eara_color,
					R.drawable.choose_plate_item_selector);
			plateListViewAdapter.setTextSize(15);
			plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
			plateListView.setAdapter(plateListViewAdapter);
			plateListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener()
					{
						public void onItemClick(View view, int position)
						{
							String str = childrenItem.get(position);
							// The street JSON is read at the same position as childrenItem, which
							// lines up because both come from one loop over the street array.
							JSONObject obj2 = area.getJSONObject(tEaraPosition).getJSONArray("street").getJSONObject(position);
							// showString takes the street name and showString2 the street id.
							showString = String.valueOf(obj2.getString("streetname"));
	
							// Only the digits of the street id are kept, so s12 becomes 12.
							String regEx = "[^0-9]";
							Pattern p = Pattern.compile(regEx);
							Matcher m = p.matcher(String.valueOf(obj2.getString("streetid")));
							showString2 = m.replaceAll("").trim();
	
							if (mOnSelectListener != null)
							{
								// Street id 0 sends the area name instead of the street name to
								// the text listener.
								if (showString2.equals("0"))
								{
									mOnSelectListener.getValue(groups.get(tEaraPosition));
								} else
								{
									mOnSelectListener.getValue(showString);
								}
							}
							if (mOnSelectListener2 != null)
							{
								mOnSelectListener2.getValue(showString2);
							}
							if (mOnSelectListener3 != null)
							{
								mOnSelectListener3.getValue(showString3);
							}
	
						}
					});

			// The initial display text is the first street entry with its digits removed, so
			// Riverside7 gives Riverside.
			if (tBlockPosition < childrenItem.size())
			{
				showString = childrenItem.get(tBlockPosition).replaceAll("\\d+", "");
			}
			// With no streets, showString still holds the starting literal, which this removes,
			// leaving an empty text.
			if (showString.contains("不限"))
			{
				showString = showString.replace("不限", "");
			}
			setDefaultSelect();

	}

	public void setDefaultSelect()
	{
		// Scrolls each list so that the selected index is visible.
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}

	/**
	 * 返回显示内容
	 */
	public String getShowText()
	{
		// Digits are stripped again, so any digits inside a street name are dropped too.
		return showString.replaceAll("\\d+", "");
	}

	/**
	 * The second argument feeds area ids and the third feeds street ids, the reverse of the
	 * interface numbering.
	 */
	public void setOnSelectListener(OnSelectListener onSelectListener, OnSelectListener3 areaid, OnSelectListener2 streetid)
	{
		mOnSelectListener = onSelectListener;
		mOnSelectListener3 = areaid;
		mOnSelectListener2 = streetid;
	}

	public interface OnSelectListener
	{
		void getValue(String showText);
	}
	
	public interface OnSelectListener2
	{
		void getValue(String streetId);
	}
	public interface OnSelectListener3
	{
		void getValue(String areaId);
	}

	@Override
	public void show()
	{

	}

	@Override
	public void hide()
	{

	}
	
	/**
	 * The one-argument constructor calls this, and so does a reattach to the window; it relies on
	 * cont, which only that constructor sets.
	 */
	public void registerBoradcastReceiver( )
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("city_data");		// ACTION属性用来区分不同的广播
		cont.registerReceiver(mBroadcastReceiver, intentFilter);	//注册receiver，重写onReceive()方法
		mReceiverRegistered = true;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// After a detach, this registers the receiver again and reloads the data at once, since
		// broadcasts sent while detached were missed.
		if (cont != null && !mReceiverRegistered)
		{
			registerBoradcastReceiver();
			mBroadcastReceiver.onReceive(cont, null);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// The flag avoids unregistering a receiver that was never registered, and it lets a later
		// attach register again.
		if (mReceiverRegistered)
		{
			cont.unregisterReceiver(mBroadcastReceiver);
			mReceiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

}
