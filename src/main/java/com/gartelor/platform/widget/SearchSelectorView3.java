/*
 * A filter bar that inflates the select_panelt layout and offers four drop-down pickers: area,
 * category, sort order and the tv_shaixuan menu. A tap on a header reaches onClick, which shows
 * that header's PopupWindow under the line view and marks its arrow image selected. The popup's
 * dismiss listener or touch handler clears the arrow again. Picking an item runs one of the
 * *_select_Listener fields, which stores the chosen ids and names, updates the header text, closes
 * the popup and forwards the result to the registered SearchSelectorListener. setCatId, setOrder
 * and setShaixuan can stop that forwarding for one selection through the needFire flags.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartelor.platform.R;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.Groupon;
import com.gartelor.platform.task.Shop;

public class SearchSelectorView3 extends LinearLayout implements
		View.OnClickListener {
	private Context ctx;
	private TextView $search_line;
	private TextView $area_txt;
	/**
	 * This panel's arrows, stored at construction and again on each click. img1() to img3() clear
	 * them.
	 */
	public ImageView $area_img;
	private TextView $catid_txt;
	public ImageView $catid_img;
	private TextView $orderby_txt;
	public ImageView $orderby_img;
	private TextView tv_shaixuan;
	private SecondaryMenu areaMenu;
	private PopupWindow selector_area;
	private SecondaryMenu catidMenu;
	private PopupWindow selector_catid;
	private Menu orderbyMenu;
	private PopupWindow selector_orderby;
	private ShaixuanMenu shaixuanMenu;
	private PopupWindow selector_shaixuan;

	/**
	 * City id the area menu was last built for; onResume compares it with AreaManager's current
	 * city to decide whether to reload the regions.
	 */
	int cityId;
	/**
	 * Last area choice at both levels; getAreaId and onAreaChange prefer the sub id whenever it is
	 * above zero.
	 */
	int mainAreaId;
	int subAreaId;
	String mainAreaName;
	String subAreaName;
	int mainCatId;
	int subCatId;
	String mainCatName;
	String subCatName;
	/**
	 * Index and label of the last sort choice, exactly as passed by the Menu callback.
	 */
	int order;
	String orderName;
	int shaixuan;
	String shaixuanName;
	/**
	 * Null until setListener is called; every callback checks for null before forwarding.
	 */
	SearchSelectorListener listener;

	SecondaryMenu.OnSelectListener area_select_Listener = new SecondaryMenu.OnSelectListener() {
		@Override
		public void onSelected(int mainMenuId, String mainText, int subMenuId,
				String subText) {
			// Both levels are kept so the sub id can win later: main 3 with sub 0 shows and
			// reports the main text and 3, while main 3 with sub 12 shows the sub text and reports
			// 12.
			mainAreaId = mainMenuId;
			mainAreaName = mainText;
			subAreaId = subMenuId;
			subAreaName = subText;
			$area_txt.setText(subMenuId > 0 ? subText : mainText);
			// Dismissing also runs the popup's dismiss listener, which clears the area arrow.
			selector_area.dismiss();
			// Area changes have no suppression flag, so they are always forwarded when a listener
			// is set.
			if (listener != null)
				listener.onAreaChange(subMenuId > 0 ? subMenuId : mainMenuId,
						subMenuId > 0 ? subText : mainText);
		}
	};

	/**
	 * When false, the next category selection still stores ids and text but skips onCatChange;
	 * setCatId sets it before asking catidMenu to select.
	 */
	boolean needFireCatListener = true;
	SecondaryMenu.OnSelectListener catid_select_Listener = new SecondaryMenu.OnSelectListener() {
		@Override
		public void onSelected(int mainMenuId, String mainText, int subMenuId,
				String subText) {
			$catid_txt.setText(subMenuId > 0 ? subText : mainText);

			mainCatId = mainMenuId;
			mainCatName = mainText;
			subCatId = subMenuId;
			subCatName = subText;
			$catid_txt.setText(subMenuId > 0 ? subText : mainText);
			selector_catid.dismiss();
			if (listener != null && needFireCatListener)
				listener.onCatChange(subMenuId > 0 ? subMenuId : mainMenuId,
						subMenuId > 0 ? subText : mainText);
			// Reset after every selection so that a false fireEvent silences only one selection.
			needFireCatListener = true;
		}
	};

	/**
	 * Suppression flag for onOrderChange, set by setOrder and restored to true after each sort
	 * selection.
	 */
	boolean needFireOrderListener = true;
	Menu.OnSelectListener orderby_select_Listener = new Menu.OnSelectListener() {
		@Override
		public void onSelected(int index, String txt) {
			order = index;
			orderName = txt;
			$orderby_txt.setText(txt);
			selector_orderby.dismiss();
			if (listener != null && needFireOrderListener)
				listener.onOrderChange(index, txt);
			needFireOrderListener = true;
		}
	};

	/**
	 * Suppression flag for onShaixuanChange, set by setShaixuan and restored to true after each
	 * selection.
	 */
	boolean needShaixuanListener = true;
	ShaixuanMenu.OnSelectListener shaixuan_select_Listener = new ShaixuanMenu.OnSelectListener() {
		@Override
		public void onSelected(int index, String txt) {
			shaixuan = index;
			shaixuanName = txt;
			tv_shaixuan.setText(txt);
			selector_shaixuan.dismiss();
			if (listener != null && needShaixuanListener)
				listener.onShaixuanChange(index, txt);
			needShaixuanListener = true;
		}
	};

	/**
	 * Callbacks receive the effective id (the sub id when above zero, otherwise the main id) or
	 * the menu index, along with the text now shown in the header.
	 */
	public static interface SearchSelectorListener {
		void onAreaChange(int areaId, String txt);

		void onCatChange(int catId, String txt);

		void onOrderChange(int order, String txt);

		void onShaixuanChange(int shaixuan, String txt);
	}

	/**
	 * Clears this panel's area arrow.
	 */
	public void img1() {
		$area_img.setSelected(false);
	}

	/**
	 * Clears the category arrow; img3 does the same for the sort arrow.
	 */
	public void img2() {
		$catid_img.setSelected(false);
	}
	public void img3() {
		$orderby_img.setSelected(false);
	}

	/**
	 * Inflates the panel into this layout, finds the headers, routes their clicks to onClick, then
	 * builds each menu and wraps it in its own popup.
	 */
	public SearchSelectorView3(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.select_panelt, this);

		$search_line = (TextView) findViewById(R.id.select_panel_line);

		$area_txt = (TextView) findViewById(R.id.select_panel_area_txt);
		$area_img = (ImageView) findViewById(R.id.select_panel_area_img);
		$catid_txt = (TextView) findViewById(R.id.select_panel_catid_txt);
		$catid_img = (ImageView) findViewById(R.id.select_panel_catid_img);
		$orderby_txt = (TextView) findViewById(R.id.select_panel_orderby_txt);
		$orderby_img = (ImageView) findViewById(R.id.select_panel_orderby_img);
		tv_shaixuan = (TextView) findViewById(R.id.tv_shaixuan);

		tv_shaixuan.setOnClickListener(this);
		$area_txt.setOnClickListener(this);
		$catid_txt.setOnClickListener(this);
		$orderby_txt.setOnClickListener(this);

		// Record the city now so that onResume reloads regions only after it changes.
		this.cityId = AreaManager.getInstance().getCityId();
		areaMenu = new SecondaryMenu(ctx, AreaManager.getInstance()
				.getRegionMenus());

		// Full-size and focusable, so the popup receives key input while it is shown.
		selector_area = new PopupWindow(areaMenu, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		areaMenu.setOnSelectListener(area_select_Listener);
		// Clears the arrow however the popup closes, whether by a pick, a touch or Back.
		selector_area.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				$area_img.setSelected(false);
			}
		});
		// Any touch on the menu while the popup is showing closes it; returning false leaves the
		// event unconsumed, so the menu's own touch handling still runs.
		areaMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (selector_area.isShowing()) {
					selector_area.dismiss(); // 这里写明模拟menu的PopupWindow退出就行
					$area_img.setSelected(false);
				}
				return false;
			}
		});

		catidMenu = new SecondaryMenu(ctx, Shop.getShopCatidMenus());
		selector_catid = new PopupWindow(catidMenu, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		catidMenu.setOnSelectListener(catid_select_Listener);
		selector_catid.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				$catid_img.setSelected(false);
			}
		});
		catidMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (selector_catid.isShowing()) {
					selector_catid.dismiss(); // 这里写明模拟menu的PopupWindow退出就行
					$catid_img.setSelected(false);
				}
				return false;
			}
		});

		// The sort picker is a single-level Menu, so its callback reports an index and a label
		// rather than two ids.
		orderbyMenu = new Menu(ctx, Groupon.getOrderbyMenus());
		selector_orderby = new PopupWindow(orderbyMenu,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		orderbyMenu.setOnSelectListener(orderby_select_Listener);
		selector_orderby.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				$orderby_img.setSelected(false);
			}
		});
		orderbyMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (selector_orderby.isShowing()) {
					selector_orderby.dismiss(); // 这里写明模拟menu的PopupWindow退出就行
					$orderby_img.setSelected(false);
				}
				return false;
			}
		});
		
		shaixuanMenu = new ShaixuanMenu(ctx, Groupon.getGroupShaixuan());
		selector_shaixuan = new PopupWindow(shaixuanMenu,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		shaixuanMenu.setOnSelectListener(shaixuan_select_Listener);
		// No arrow image belongs to this popup, so only the popup itself is closed here.
		shaixuanMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (selector_shaixuan.isShowing()) {
					selector_shaixuan.dismiss(); // 这里写明模拟menu的PopupWindow退出就行
				}
				return false;
			}
		});

		// Back closes the first visible popup in the order area, category, sort, tv_shaixuan and
		// consumes the event; with none showing it returns false so Back goes on as usual.
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (selector_area.isShowing()) {
						selector_area.dismiss();
						$area_img.setSelected(false);
						result = true;
					} else if (selector_catid.isShowing()) {
						selector_catid.dismiss();
						$catid_img.setSelected(false);
						result = true;
					} else if (selector_orderby.isShowing()) {
						selector_orderby.dismiss();
						$orderby_img.setSelected(false);
						result = true;
					}else if (selector_shaixuan.isShowing()) {
						selector_shaixuan.dismiss();
						$orderby_img.setSelected(false);
						result = true;
					}
				}
				return result;
			}
		});
	}

	/**
	 * Meant for the host's resume step; it rebuilds the area menu only when the city id has
	 * changed since construction or the last reload.
	 */
	public void onResume() {
		int cId = AreaManager.getInstance().getCityId();
		if (cId != this.cityId) {
			areaMenu.resetData(AreaManager.getInstance().getRegionMenus());
			this.cityId = cId;
		}
	}

	public void setListener(SearchSelectorListener listener) {
		this.listener = listener;
	}

	/**
	 * Both ids start at 0, so before any area is picked this returns 0.
	 */
	public int getAreaId() {
		return subAreaId > 0 ? subAreaId : mainAreaId;
	}

	public int getCatId() {
		return subCatId > 0 ? subCatId : mainCatId;
	}

	/**
	 * The boolean comes straight from catidMenu.setIndex; the flag set here is reset by the next
	 * category selection.
	 */
	public boolean setCatId(int catid, boolean fireEvent) {
		needFireCatListener = fireEvent;
		return catidMenu.setIndex(catid);
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Same pattern as setCatId, applied to the sort menu and needFireOrderListener.
	 */
	public boolean setOrder(int order, boolean fireEvent) {
		needFireOrderListener = fireEvent;
		return orderbyMenu.setIndex(order);
	}
	
	/**
	 * Index of the last tv_shaixuan selection, 0 before any selection.
	 */
	public int getShaixuan() {
		return shaixuan;
	}
	
	/**
	 * Sets needShaixuanListener before asking shaixuanMenu to select; the result is whatever
	 * setIndex returns.
	 */
	public boolean setShaixuan(int shaixuan, boolean fireEvent) {
		needShaixuanListener = fireEvent;
		return shaixuanMenu.setIndex(shaixuan);
	}

	@Override
	public void onClick(View v) {
		// Each header case looks up its arrow again, shows its popup anchored under the line view
		// and then marks the arrow selected, and the dismiss listeners undo that mark.
		switch (v.getId()) {
		case R.id.select_panel_catid_txt: {
			$catid_img = (ImageView) findViewById(R.id.select_panel_catid_img);
			selector_catid.showAsDropDown($search_line);
			$catid_img.setSelected(true);
		}
			break;
		case R.id.select_panel_area_txt: {

			$area_img = (ImageView) findViewById(R.id.select_panel_area_img);
			selector_area.showAsDropDown($search_line);
			$area_img.setSelected(true);
		}
			break;
		case R.id.select_panel_orderby_txt: {

			$orderby_img = (ImageView) findViewById(R.id.select_panel_orderby_img);
			selector_orderby.showAsDropDown($search_line);
			$orderby_img.setSelected(true);
		}
			break;
		// This header has no arrow, so only the popup is shown.
		case R.id.tv_shaixuan:
			selector_shaixuan.showAsDropDown($search_line);
			break;
		default:
			break;
		}
	}
}
