/*
 * Builds a filter bar with four tappable labels (area, category, ordering, and a fourth list kept
 * in the shaixuan fields), each opening its own full-screen popup menu anchored below the panel's
 * line view. A choice in a popup goes to that menu's select listener here, which stores the ids
 * and texts, updates the label, dismisses the popup and passes one resolved value to the outer
 * SearchSelectorListener. setCatId, setOrder and setShaixuan select items from code and set a
 * one-shot flag that can silence the forwarded event; the next selection sets the flag back to
 * true. onResume reloads the area choices when the city id has changed.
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

/**
 * Serves as the click listener for all four labels; onClick picks the popup by view id.
 */
public class SearchSelectorView5 extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Receives resolved selections: for the two-level menus, the sub id and text when the sub id
	 * is positive, otherwise the main id and text.
	 */
	public interface SearchSelectorListener {
		void onAreaChange(int areaId, String areaName);
		void onCatChange(int catId, String catName);
		void onOrderChange(int order, String orderName);
		void onShaixuanChange(int shaixuan, String shaixuanName);
	}

	/**
	 * May stay null; every select listener checks it before forwarding.
	 */
	SearchSelectorListener listener;
	private Context ctx;
	private TextView $search_line;
	private TextView $area_txt;
	public ImageView $area_img;
	private TextView $catid_txt;
	public ImageView $catid_img;
	private TextView $orderby_txt;
	public ImageView $orderby_img;
	private TextView tv_shaixuan;
	
	private PopupWindow selector_area;
	private PopupWindow selector_catid;
	private PopupWindow selector_orderby;
	private PopupWindow selector_shaixuan;
	
	/**
	 * Last area choice from the area popup. A subAreaId of 0 or below means only a main entry
	 * counts.
	 */
	int mainAreaId;
	String mainAreaName;
	int subAreaId;
	String subAreaName;
	SecondaryMenu.OnSelectListener area_select_Listener=new SecondaryMenu.OnSelectListener() {
		
		@Override
		public void onSelected(int mainMenuId, String mainText, int sumMenuId, String subText) {
			mainAreaId = mainMenuId;
			mainAreaName = mainText;
			subAreaId = sumMenuId;
			subAreaName = subText;
			// For mainMenuId 3 and sumMenuId 0, the label shows mainText and onAreaChange gets 3.
			// With sumMenuId 12, it gets 12 and subText.
			$area_txt.setText(sumMenuId>0?subText:mainText);
			
			// Dismissing runs the popup's dismiss listener, which clears the area image's selected
			// state.
			selector_area.dismiss();
			if (listener!=null)
				listener.onAreaChange(sumMenuId>0?sumMenuId:mainMenuId, sumMenuId>0?subText:mainText);
		}
	};
	
	int mainCatId;
	String mainCatName;
	int subCatId;
	String subCatName;
	/**
	 * When false, the next category selection still updates the stored ids and the label but does
	 * not notify the listener.
	 */
	boolean needFireCatListener = true;
	SecondaryMenu.OnSelectListener catid_select_Listener=new SecondaryMenu.OnSelectListener() {
		
		@Override
		public void onSelected(int mainMenuId, String mainText, int subMenuId, String subText) {
			$catid_txt.setText(subMenuId>0?subText:mainText);
			mainCatId = mainMenuId;
			mainCatName = mainText;
			subCatId = subMenuId;
			subCatName = subText;
			$catid_txt.setText(subCatId>0?subCatName:mainCatName);
			
			selector_catid.dismiss();
			if (listener!=null && needFireCatListener)
				listener.onCatChange(subCatId>0?subCatId:mainCatId, subCatId>0?subCatName:mainCatName);
			
			// Reset after every category selection, so a silenced setCatId affects only one event.
			needFireCatListener = true;
		}
	};
	
	int order;
	String orderName;
	/**
	 * Same one-shot rule as for categories: cleared by setOrder, reset inside
	 * orderby_select_Listener.
	 */
	boolean needFireOrderListener = true;
	Menu.OnSelectListener orderby_select_Listener=new Menu.OnSelectListener() {
		@Override
		public void onSelected(int index, String text) {
			order = index;
			orderName = text;
			$orderby_txt.setText(text);
			
			selector_orderby.dismiss();
			if (listener!=null && needFireOrderListener)
				listener.onOrderChange(index, text);

			needFireOrderListener = true;
		}
	};

	int shaixuan;
	String shaixuanName;
	/**
	 * One-shot flag for the fourth menu, cleared by setShaixuan and reset inside
	 * shaixuan_select_Listener.
	 */
	boolean needShaixuanListener = true;
	ShaixuanMenu.OnSelectListener shaixuan_select_Listener=new ShaixuanMenu.OnSelectListener() {
		@Override
		public void onSelected(int index, String text) {
			shaixuan = index;
			shaixuanName = text;
			tv_shaixuan.setText(shaixuanName);

			selector_shaixuan.dismiss();
			if (listener!=null && needShaixuanListener)
				listener.onShaixuanChange(index, text);

			needShaixuanListener = true;
		}
	};

	private SecondaryMenu areaMenu;
	private SecondaryMenu catidMenu;
	private Menu orderbyMenu;
	private ShaixuanMenu shaixuanMenu;
	public SearchSelectorView5(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		
		// Inflates the panel layout into this LinearLayout. Every id looked up below must exist in
		// it, because findViewById returns null otherwise and the listener calls that follow would
		// throw.
		LayoutInflater.from(ctx).inflate(R.layout.select_panelt, this);
		$search_line      = (TextView) findViewById(R.id.select_panel_line);
		$area_txt         = (TextView) findViewById(R.id.select_panel_area_txt);
		$area_img   =  (ImageView)findViewById(R.id.select_panel_area_img);
		$catid_txt   = (TextView) findViewById(R.id.select_panel_catid_txt);
		$catid_img  =  (ImageView)findViewById(R.id.select_panel_catid_img);
		$orderby_txt = (TextView) findViewById(R.id.select_panel_orderby_txt);
		$orderby_img =  (ImageView)findViewById(R.id.select_panel_orderby_img);
		
		tv_shaixuan = (TextView) findViewById(R.id.tv_shaixuan);
		tv_shaixuan.setOnClickListener(this);
		$area_txt.setOnClickListener(this);
		$catid_txt.setOnClickListener(this);
		$orderby_txt.setOnClickListener(this);
		// Kept so onResume can tell whether the current city changed after the area menu was
		// built.
		cityId = AreaManager.getInstance().getCityId();
		areaMenu = new SecondaryMenu(ctx,AreaManager.getInstance().getRegionMenus());
		// Each popup is full screen and created focusable (last argument true). Its content is the
		// matching menu view.
		selector_area   = new PopupWindow(areaMenu, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		areaMenu.setOnSelectListener(area_select_Listener);
		// Clears the area arrow image however the popup closes: selection, touch or back key.
		selector_area.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				$area_img.setSelected(false);
			}
		});
		// A touch that reaches the menu view's own listener closes the popup. Returning false
		// leaves the event unconsumed.
		areaMenu.setOnTouchListener(new OnTouchListener(){	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(selector_area.isShowing()){
					selector_area.dismiss();
					$area_img.setSelected(false);
				}
				return false;
			}
		});
		catidMenu = new SecondaryMenu(ctx,Shop.getShopCatidMenus());
		selector_catid  = new PopupWindow(catidMenu, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);		
		catidMenu.setOnSelectListener(catid_select_Listener);
		selector_catid.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				$catid_img.setSelected(false);
			}
		});
		catidMenu.setOnTouchListener(new OnTouchListener(){	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(selector_catid.isShowing()){
					selector_catid.dismiss();
					$catid_img.setSelected(false);
				}
				return false;
			}
		});
		orderbyMenu = new Menu(ctx,Groupon.getOrderbyMenus());
		selector_orderby = new PopupWindow(orderbyMenu, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		orderbyMenu.setOnSelectListener(orderby_select_Listener);
		selector_orderby.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				$orderby_img.setSelected(false);
			}
		});
		orderbyMenu.setOnTouchListener(new OnTouchListener(){	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(selector_orderby.isShowing()){
					selector_orderby.dismiss();
					$orderby_img.setSelected(false);
				}
				return false;
			}
		});


		// Unlike the other three, this popup gets no dismiss listener and has no arrow image to
		// reset.
		shaixuanMenu = new ShaixuanMenu(ctx,Groupon.getWeekShaixuan());
		selector_shaixuan  = new PopupWindow(shaixuanMenu, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		shaixuanMenu.setOnSelectListener(shaixuan_select_Listener);
		shaixuanMenu.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(selector_shaixuan.isShowing()){
					selector_shaixuan.dismiss();
				}
				return false;
			}
		});

		// On back, closes the first showing popup in the order area, category, order, then the
		// fourth one. The key is consumed only when a popup was actually closed.
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if(keyCode == KeyEvent.KEYCODE_BACK){
					if(selector_area.isShowing()){
						selector_area.dismiss();
						$area_img.setSelected(false);
						flag = true;
					}else if (selector_catid.isShowing()) {
						selector_catid.dismiss();
						$catid_img.setSelected(false);
						flag = true;
					}else if (selector_orderby.isShowing()) {
						selector_orderby.dismiss();
						$orderby_img.setSelected(false);
						flag = true;
					}else if (selector_shaixuan.isShowing()) {
						selector_shaixuan.dismiss();
						$orderby_img.setSelected(false);
						flag = true;
					}
				}
				
				return flag;
			}
		});
	}
	/**
	 * These helpers act on this panel's images, as the latest construction or onClick stored them.
	 */
	public void img1(){
		$area_img.setSelected(false);
	}
	public void img2(){
		$catid_img.setSelected(false);
	}
	public void img3(){
		$orderby_img.setSelected(false);
	}
	
	
	/**
	 * When the city id differs from the stored one, resetData refills the area menu and fires a
	 * selection with id 0. That goes through area_select_Listener, so the stored area ids become 0
	 * and onAreaChange(0, ...) reaches the listener.
	 */
	public void onResume(){
		int cityid = AreaManager.getInstance().getCityId();
		if(cityid != cityId){
			areaMenu.resetData(AreaManager.getInstance().getRegionMenus());
			cityId = cityid;
		}
	}
	
	int cityId;
	public void setListener(SearchSelectorListener l) {
		listener = l; 
	}
	
	/**
	 * Uses the same rule as the forwarded area id. Before any area selection, both ids are 0, so
	 * this returns 0.
	 */
	public int getAreaId() {
		return subAreaId>0?subAreaId:mainAreaId;
	}
	
	public int getCatId() {
		return subCatId>0?subCatId:mainCatId;
	}
	
	/**
	 * Looks for a main category whose index equals catId. SecondaryMenu.setIndex reports it with
	 * sub id -1, so subCatId becomes -1 and getCatId then returns catId. When nothing matches, it
	 * returns false, no event fires, and the flag keeps the passed value until the next category
	 * selection.
	 */
	public boolean setCatId(int catId, boolean needFireListener) {
		needFireCatListener = needFireListener;
		return catidMenu.setIndex(catId);
	}
	
	public int getOrder() {
		return order;
	}
	
	/**
	 * Passes the order to the order menu's setIndex. The flag set here is reset only when
	 * orderby_select_Listener runs.
	 */
	public boolean setOrder(int order, boolean needFireListener) {
		needFireOrderListener = needFireListener;
		return orderbyMenu.setIndex(order);
	}
	
	public int getShaixuan(){
		return shaixuan;
	}

	/**
	 * ShaixuanMenu.setIndex matches by item index and fires shaixuan_select_Listener, which stores
	 * the value, updates the label, dismisses the popup and honours the flag. On no match, it
	 * returns false and the flag stays as passed.
	 */
	public boolean setShaixuan(int shaixuan, boolean needFireListener){
		needShaixuanListener = needFireListener;
		return shaixuanMenu.setIndex(shaixuan);
	}
	@Override
	public void onClick(View v) {
		// Each label opens its popup as a drop-down anchored at $search_line. The dismiss
		// listeners undo the image selection set here.
		switch (v.getId()) {
			case R.id.select_panel_catid_txt:{
				// The image is looked up before it is marked selected.
				$catid_img = (ImageView)findViewById(R.id.select_panel_catid_img);
				selector_catid.showAsDropDown($search_line);					
				$catid_img.setSelected(true);
				break;
			}
			case R.id.select_panel_area_txt:{
				$area_img = (ImageView)findViewById(R.id.select_panel_area_img);
				selector_area.showAsDropDown($search_line);
				$area_img.setSelected(true);
				break;
			}
			case R.id.select_panel_orderby_txt:{
				$orderby_img = (ImageView)findViewById(R.id.select_panel_orderby_img);
				selector_orderby.showAsDropDown($search_line);
				$orderby_img.setSelected(true);
				break;
			}
			case R.id.tv_shaixuan: {
				// The fourth label has no arrow image to mark as selected.
				selector_shaixuan.showAsDropDown($search_line);
				break;
			}
			default:
				break;
		}
	}

}
