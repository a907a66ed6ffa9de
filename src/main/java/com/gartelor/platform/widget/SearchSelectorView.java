/*
 * Builds a filter bar from the select_panel layout with three drop-down selectors for area,
 * category and sort order. Each selector is a menu view inside a full-screen, focusable
 * PopupWindow shown below the panel's line view. Tapping a label opens its popup and selects its
 * arrow image. Choosing an item stores the ids and names, updates the label, dismisses the popup
 * and notifies a SearchSelectorListener, and any dismissal clears the arrow. The arrow ImageViews
 * are static fields shared by every instance: attach and click reassign them, and detach nulls
 * them only while they still hold this panel's views. The filter label hands its click to
 * ShopActivity.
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

import com.gartelor.controller.ShopActivity;
import com.gartelor.platform.R;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.Groupon;
import com.gartelor.platform.task.Shop;

public class SearchSelectorView extends LinearLayout implements android.view.View.OnClickListener {

	private TextView $search_line;

	private TextView $area_txt;
	/**
	 * Static, so all instances write the same field, and the panel most recently attached or
	 * clicked owns it.
	 */
	public static ImageView $area_img;
	private TextView $catid_txt;
	public static ImageView $catid_img;
	private TextView $orderby_txt;
	public static ImageView $orderby_img;
	private Context ctx;
	private TextView tv_shaixuan;
	/**
	 * City id the region menu was last loaded for; onResume compares against it.
	 */
	int cityId;
	private SecondaryMenu areaMenu;
	private PopupWindow selector_area;
	private SecondaryMenu catidMenu;
	private PopupWindow selector_catid;
	private Menu orderbyMenu;
	private PopupWindow selector_orderby;

	public static void img1() {
	}

	public static void img2() {
	}

	public static void img3() {
	}

	private ShaixuanMenu shaixuanMenu;
	private PopupWindow selector_shaixuan;

	/**
	 * Field initializers run after super() and before this body, so area_select_Listener and the
	 * other listener fields are already set when they are passed to setOnSelectListener.
	 */
	public SearchSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(ctx).inflate(R.layout.select_panel, this);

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
		// The last argument true makes the popup focusable, so it receives keys and touches while
		// shown.
		selector_area = new PopupWindow(areaMenu, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		areaMenu.setOnSelectListener(area_select_Listener);
		selector_area.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Looks the arrow up by id rather than through the static field, so it clears this
				// panel's own arrow even if another instance has reassigned $area_img.
				findViewById(R.id.select_panel_area_img).setSelected(false);
			}
		});
		areaMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that reaches this listener closes the popup; returning false leaves the
				// menu view's own touch handling to run.
				if (selector_area.isShowing()) {
					selector_area.dismiss();
					$area_img.setSelected(false);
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
				findViewById(R.id.select_panel_catid_img).setSelected(false);
			}
		});
		catidMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (selector_catid.isShowing()) {
					selector_catid.dismiss();
					$catid_img.setSelected(false);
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
				findViewById(R.id.select_panel_orderby_img).setSelected(false);
			}
		});
		orderbyMenu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (selector_orderby.isShowing()) {
					selector_orderby.dismiss();
					$orderby_img.setSelected(false);
				}
				return false;
			}
		});

		// Back closes at most one popup per press, checked in the order area, category, order,
		// filter, and consumes the key. With none showing it returns false, so back propagates.
		setOnKeyListener(new android.view.View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (selector_area.isShowing()) {
						selector_area.dismiss();
						$area_img.setSelected(false);
						return true;
					}
					if (selector_catid.isShowing()) {
						selector_catid.dismiss();
						$catid_img.setSelected(false);
						return true;
					}
					if (selector_orderby.isShowing()) {
						selector_orderby.dismiss();
						$orderby_img.setSelected(false);
						return true;
					}
					if (selector_shaixuan != null && selector_shaixuan.isShowing()) {
						selector_shaixuan.dismiss();
						$orderby_img.setSelected(false);
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Meant to be called from the host's resume. For example, with cityId 1 and AreaManager now at
	 * 2, regions reload and cityId becomes 2; with the same id nothing happens.
	 */
	public void onResume() {
		int cid = AreaManager.getInstance().getCityId();
		if (cid != cityId) {
			areaMenu.resetData(AreaManager.getInstance().getRegionMenus());
			cityId = cid;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reclaims the shared static arrows for this panel each time it is attached.
		$area_img = (ImageView) findViewById(R.id.select_panel_area_img);
		$catid_img = (ImageView) findViewById(R.id.select_panel_catid_img);
		$orderby_img = (ImageView) findViewById(R.id.select_panel_orderby_img);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Compares references, so detaching this panel does not null arrows that another attached
		// panel has since claimed.
		if ($area_img == findViewById(R.id.select_panel_area_img)) {
			$area_img = null;
		}
		if ($catid_img == findViewById(R.id.select_panel_catid_img)) {
			$catid_img = null;
		}
		if ($orderby_img == findViewById(R.id.select_panel_orderby_img)) {
			$orderby_img = null;
		}
	}

	public void setListener(SearchSelectorListener l) {
		listener = l;
	}

	SecondaryMenu.OnSelectListener area_select_Listener = new SecondaryMenu.OnSelectListener() {
		@Override
		public void onSelected(int mainMenuId, String mainMenuText,
				int subMenuId, String subMenuText) {
			// A positive subMenuId means a sub-area was chosen. With main 3 and sub 0, both the
			// label and the report use the main text and id 3; with sub 12 they use the sub text
			// and id 12.
			mainAreaId = mainMenuId;
			mainAreaName = mainMenuText;
			subAreaId = subMenuId;
			subAreaName = subMenuText;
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
		// Returns 0 before any selection, since both ids start at 0.
		return subAreaId > 0 ? subAreaId : mainAreaId;
	}

	/**
	 * One-shot switch: setCatId(..., false) clears it, and the next category callback reads it and
	 * then always sets it back to true.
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
	 * Returns the result of setIndex. After setCatId(5, false), the next category callback updates
	 * the label and fields but skips onCatChange. Until some callback runs, the flag stays false.
	 */
	public boolean setCatId(int catId, boolean fire) {
		needFireCatListener = fire;
		return catidMenu.setIndex(catId);
	}

	/**
	 * Same one-shot rule as needFireCatListener, applied to sort-order callbacks.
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
	 * With fire false, only the next order callback skips onOrderChange.
	 */
	public boolean setOrder(int order, boolean fire) {
		needFireOrderListener = fire;
		return orderbyMenu.setIndex(order);
	}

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
		// Returns false without touching the flag when no filter menu exists.
		if (shaixuanMenu == null) {
			return false;
		}
		needShaixuanListener = fire;
		return shaixuanMenu.setIndex(shaixuan);
	}

	@Override
	public void onClick(View v) {
		// Each arrow is re-read before it is selected, because the static field may be null after
		// a detach or may hold another panel's view.
		switch (v.getId()) {
		case R.id.select_panel_catid_txt:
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
			// The filter popup belongs to ShopActivity rather than to this panel.
			ShopActivity.showPopupWindow();
			break;
		}
	}

	/**
	 * Receives the id and label of each new choice. Area and category report the sub-level when
	 * its id is positive, otherwise the main level.
	 */
	public interface SearchSelectorListener {
		public void onAreaChange(int aid, String aname);

		public void onCatChange(int cid, String cname);

		public void onOrderChange(int oId, String oname);

		public void onShaixuanChange(int sid, String sname);
	}

	/**
	 * Null until setListener is called; each callback checks it before notifying.
	 */
	SearchSelectorListener listener;
}
