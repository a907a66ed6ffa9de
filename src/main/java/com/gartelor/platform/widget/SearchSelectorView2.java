/*
 * Builds a filter bar from the select_panelt layout with four drop-down selectors for area,
 * category, sort order and a filter. Each selector is a menu view inside a full-screen, focusable
 * PopupWindow anchored below the panel's line view. Clicking a label opens its popup and, for the
 * first three selectors, selects that selector's arrow. Choosing an item stores the ids and names,
 * updates the label, dismisses the popup and notifies a SearchSelectorListener. Arrows are
 * per-instance fields cleared through img1 to img3. The setters can select a menu index while a
 * one-shot flag suppresses the next notification.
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

public class SearchSelectorView2 extends LinearLayout implements
		android.view.View.OnClickListener {

	private TextView $search_line;

	private TextView $area_txt;
	/**
	 * This panel's arrows. img1 to img3 clear them.
	 */
	public ImageView $area_img;
	private TextView $catid_txt;
	public ImageView $catid_img;
	private TextView $orderby_txt;
	public ImageView $orderby_img;
	private Context ctx;
	private TextView tv_shaixuan;
	/**
	 * Region data was last loaded for this city; onResume compares it with the current city.
	 */
	int cityId;
	private SecondaryMenu areaMenu;
	private PopupWindow selector_area;
	private SecondaryMenu catidMenu;
	private PopupWindow selector_catid;
	private Menu orderbyMenu;
	private PopupWindow selector_orderby;
	private ShaixuanMenu shaixuanMenu;
	private PopupWindow selector_shaixuan;

	/**
	 * Clears this panel's area arrow.
	 */
	public void img1() {
		$area_img.setSelected(false);
	}

	public void img2() {
		$catid_img.setSelected(false);
	}

	public void img3() {
		$orderby_img.setSelected(false);
	}

	/**
	 * Listener fields such as area_select_Listener are initialized before this body runs, so they
	 * are non-null when they are registered.
	 */
	public SearchSelectorView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(ctx).inflate(R.layout.select_panelt, this);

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

		cityId = AreaManager.getInstance().getCityId();
		// 地区选择
		areaMenu = new SecondaryMenu(ctx, AreaManager.getInstance()
				.getRegionMenus());
		// Focusable (last argument true) and MATCH_PARENT in both directions, so the popup takes
		// keys and covers the space below the anchor.
		selector_area = new PopupWindow(areaMenu, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		areaMenu.setOnSelectListener(area_select_Listener);
		selector_area.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, including one triggered by a selection, so the area
				// arrow never stays selected after the popup closes.
				img1();
			}
		});
		areaMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch reaching the menu view itself closes the popup; returning false lets the
				// view's normal touch handling continue.
				if (selector_area.isShowing()) {
					selector_area.dismiss();
					img1();
				}
				return false;
			}
		});

		// 分类选择
		catidMenu = new SecondaryMenu(ctx, Shop.getShopCatidMenus());
		selector_catid = new PopupWindow(catidMenu, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		catidMenu.setOnSelectListener(catid_select_Listener);
		selector_catid.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				img2();
			}
		});
		catidMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (selector_catid.isShowing()) {
					selector_catid.dismiss();
					img2();
				}
				return false;
			}
		});

		// 排序选择
		orderbyMenu = new Menu(ctx, Groupon.getOrderbyMenus());
		selector_orderby = new PopupWindow(orderbyMenu,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		orderbyMenu.setOnSelectListener(orderby_select_Listener);
		selector_orderby.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				img3();
			}
		});
		orderbyMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (selector_orderby.isShowing()) {
					selector_orderby.dismiss();
					img3();
				}
				return false;
			}
		});

		// The filter popup sets no dismiss listener, and its touch handler clears no arrow.
		shaixuanMenu = new ShaixuanMenu(ctx, Groupon.getDianShaixuan());
		selector_shaixuan = new PopupWindow(shaixuanMenu,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		shaixuanMenu.setOnSelectListener(shaixuan_select_Listener);
		shaixuanMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (selector_shaixuan.isShowing()) {
					selector_shaixuan.dismiss();
				}
				return false;
			}
		});

		// Back closes one popup per press, tried in the order area, category, order, filter. It
		// returns true when a popup was closed and false otherwise, so an unhandled back
		// propagates.
		setOnKeyListener(new android.view.View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (selector_area.isShowing()) {
						selector_area.dismiss();
						img1();
						return true;
					}
					if (selector_catid.isShowing()) {
						selector_catid.dismiss();
						img2();
						return true;
					}
					if (selector_orderby.isShowing()) {
						selector_orderby.dismiss();
						img3();
						return true;
					}
					if (selector_shaixuan.isShowing()) {
						selector_shaixuan.dismiss();
						img3();
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Call from the host's resume. Regions reload only when AreaManager's city differs from
	 * cityId: 4 versus 4 does nothing, while 5 versus 4 reloads and stores 5.
	 */
	public void onResume() {
		int cid = AreaManager.getInstance().getCityId();
		if (cid != cityId) {
			areaMenu.resetData(AreaManager.getInstance().getRegionMenus());
			cityId = cid;
		}
	}

	public void setListener(SearchSelectorListener l) {
		listener = l;
	}

	SecondaryMenu.OnSelectListener area_select_Listener = new SecondaryMenu.OnSelectListener() {
		@Override
		public void onSelected(int mainMenuId, String mainMenuText,
				int subMenuId, String subMenuText) {
			mainAreaId = mainMenuId;
			mainAreaName = mainMenuText;
			subAreaId = subMenuId;
			subAreaName = subMenuText;
			// The sub-area wins when its id is positive. Main 2 with sub 0 shows the main text and
			// reports id 2; sub 9 shows the sub text and reports id 9.
			$area_txt.setText(subMenuId > 0 ? subMenuText : mainMenuText);
			selector_area.dismiss();

			if (listener != null) {
				listener.onAreaChange(subMenuId > 0 ? subMenuId : mainMenuId,
						subMenuId > 0 ? subMenuText : mainMenuText);
			}
		}
	};

	int mainAreaId;
	String mainAreaName;
	int subAreaId;
	String subAreaName;

	public int getAreaId() {
		// Same selection rule as the callback; 0 until a choice is made.
		return subAreaId > 0 ? subAreaId : mainAreaId;
	}

	/**
	 * Cleared by setCatId(..., false) and restored to true after the next category callback, so it
	 * suppresses at most one onCatChange per clearing.
	 */
	boolean needFireCatListener = true;
	SecondaryMenu.OnSelectListener catid_select_Listener = new SecondaryMenu.OnSelectListener() {
		@Override
		public void onSelected(int mainMenuId, String mainMenuText,
				int subMenuId, String subMenuText) {
			$catid_txt.setText(subMenuId > 0 ? subMenuText : mainMenuText);
			mainCatId = mainMenuId;
			mainCatName = mainMenuText;
			subCatId = subMenuId;
			subCatName = subMenuText;
			$catid_txt.setText(subMenuId > 0 ? subMenuText : mainMenuText);
			selector_catid.dismiss();

			if (listener != null && needFireCatListener) {
				listener.onCatChange(subMenuId > 0 ? subMenuId : mainMenuId,
						subMenuId > 0 ? subMenuText : mainMenuText);
			}
			needFireCatListener = true;
		}
	};

	int mainCatId;
	String mainCatName;
	int subCatId;
	String subCatName;

	public int getCatId() {
		return subCatId > 0 ? subCatId : mainCatId;
	}

	/**
	 * Returns whatever setIndex reports. The label and fields update in the callback whether or
	 * not the listener fires.
	 */
	public boolean setCatId(int catId, boolean fire) {
		needFireCatListener = fire;
		return catidMenu.setIndex(catId);
	}

	/**
	 * One-shot suppression flag for onOrderChange, reset to true after each order callback.
	 */
	boolean needFireOrderListener = true;
	Menu.OnSelectListener orderby_select_Listener = new Menu.OnSelectListener() {
		@Override
		public void onSelected(int menuId, String menuText) {
			order = menuId;
			orderName = menuText;
			$orderby_txt.setText(menuText);
			selector_orderby.dismiss();

			if (listener != null && needFireOrderListener) {
				listener.onOrderChange(menuId, menuText);
			}
			needFireOrderListener = true;

		}
	};
	int order;
	String orderName;

	public int getOrder() {
		return order;
	}

	/**
	 * After setOrder(2, false), the next order callback records order 2 and its text without
	 * calling onOrderChange.
	 */
	public boolean setOrder(int order, boolean fire) {
		needFireOrderListener = fire;
		return orderbyMenu.setIndex(order);
	}

	/**
	 * One-shot suppression flag for onShaixuanChange, reset after each filter callback.
	 */
	boolean needShaixuanListener = true;
	ShaixuanMenu.OnSelectListener shaixuan_select_Listener = new ShaixuanMenu.OnSelectListener() {
		@Override
		public void onSelected(int menuId, String menuText) {
			shaixuan = menuId;
			shaixuanName = menuText;
			tv_shaixuan.setText(menuText);
			selector_shaixuan.dismiss();

			if (listener != null && needShaixuanListener) {
				listener.onShaixuanChange(menuId, menuText);
			}
			needShaixuanListener = true;
		}
	};
	int shaixuan;
	String shaixuanName;

	public int getShaixuan() {
		return shaixuan;
	}

	public boolean setShaixuan(int shaixuan, boolean fire) {
		// shaixuanMenu is always built in the constructor, so unlike the other view this setter
		// has no null guard.
		needShaixuanListener = fire;
		return shaixuanMenu.setIndex(shaixuan);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_panel_catid_txt:
			// Re-reads the arrow before selecting it, then shows the popup directly below
			// $search_line.
			$catid_img = (ImageView) findViewById(R.id.select_panel_catid_img);
			selector_catid.showAsDropDown($search_line);
			$catid_img.setSelected(true);
			break;
		case R.id.select_panel_area_txt:
			$area_img = (ImageView) findViewById(R.id.select_panel_area_img);
			selector_area.showAsDropDown($search_line);
			$area_img.setSelected(true);
			break;

		case R.id.select_panel_orderby_txt:
			$orderby_img = (ImageView) findViewById(R.id.select_panel_orderby_img);
			selector_orderby.showAsDropDown($search_line);
			$orderby_img.setSelected(true);
			break;
		case R.id.tv_shaixuan:
			// The filter popup is shown without selecting any arrow.
			selector_shaixuan.showAsDropDown($search_line);
			break;
		}
	}

	/**
	 * Each method gets the id and label of a new choice. Area and category pass the sub-level when
	 * its id is positive.
	 */
	public interface SearchSelectorListener {
		public void onAreaChange(int aid, String aname);

		public void onCatChange(int cid, String cname);

		public void onOrderChange(int oId, String oname);

		public void onShaixuanChange(int sid, String sname);
	}

	/**
	 * Set only through setListener; callbacks skip notifying while it is null.
	 */
	SearchSelectorListener listener;
}
