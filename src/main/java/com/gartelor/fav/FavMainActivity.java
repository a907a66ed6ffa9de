/*
 * Hosts a four-tab screen whose tab strip is a row of custom buttons rather than the TabHost's own
 * indicators. onCreate copies the shop extras into the "data" preferences, wires each button, adds
 * one tab per tag and selects the starting tab. Button clicks and the static SwitchTab both go
 * through switchTab, which keeps the highlighted button and the current tab in step through the
 * index field.
 */
package com.gartelor.fav;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.gartelor.controller.FavReviewActivity;
import com.gartelor.platform.R;

public class FavMainActivity extends TabActivity implements View.OnClickListener{

	
	private TabHost mHost;
	private Button[] btns;
	private String[] tags;
	private Intent[] intents;
	/**
	 * Index of the highlighted button and current tab; -1 means nothing is selected yet, so the
	 * first switchTab has no button to reset.
	 */
	private int index = -1;
	public static final String TAG_HOME = "home";
	public static final String TAG_GROUP = "group";
	public static final String TAG_SHOP= "shop";
	public static final String TAG_NEARBY ="nearby";
	SharedPreferences.Editor editor;
	private String shopId;
	private String shopcard;
	private String mid,subject;
	static FavMainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SwitchTab reaches the activity through this field, so it points at the most recently
		// created instance until that instance is destroyed.
		instance=this;
		setContentView(R.layout.fav_main);
		Intent i = getIntent();
		shopId=i.getStringExtra("shopId");
		mid=i.getStringExtra("mid");
		shopcard=i.getStringExtra("shopcard");
		// These values are committed before any tab is added, because the tab activities read
		// shopId, mid and shopcard from these preferences as soon as they are created.
		editor=getSharedPreferences("data", MODE_PRIVATE).edit();
		editor.putString("shopId", shopId);
		editor.putString("mid", mid);
		editor.putString("shopcard", shopcard);
		editor.commit();
		// The tags, intents and buttons arrays are parallel, and onClick uses the same order:
		// position 1, for example, pairs the market button with the group tag and
		// FavorableActivity.
		tags = new String[] { TAG_HOME, TAG_GROUP, TAG_SHOP, TAG_NEARBY };
		intents = new Intent[] { 
				new Intent(this,FavHomeActivity.class),  new Intent(this,FavorableActivity.class),
				new Intent(this,FavgrouponActivity.class), new Intent(this,FavReviewActivity.class)
				};
		btns = new Button[] { 
				(Button) findViewById(R.id.home_button),
				(Button) findViewById(R.id.market_button),
				(Button) findViewById(R.id.shop_button),
				(Button) findViewById(R.id.nearby_button)};
		mHost=getTabHost();
		try {
			for (int i1 = 0; i1 < tags.length; i1++) {
				this.btns[i1].setOnClickListener(this);
				mHost.addTab(buildTabSpec(tags[i1], intents[i1]));
			}
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}

		int index = 0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Out-of-range values fall back to tab 0: a tab_index of 4 or -1 leaves index at 0,
			// while 2 selects the shop tab.
			int tag = bundle.getInt("tab_index", 0);
			if (tag > -1 && tag < tags.length) {
				index = tag;
			}
		}
		switchTab(index);
	}


	private TabHost.TabSpec buildTabSpec(String tag,Intent intent) {
		// Every tab gets an empty label and the same icon, since the buttons serve as the visible
		// selector.
		return mHost.newTabSpec(tag)
				.setIndicator("", getResources().getDrawable(R.drawable.tab_my))
				.setContent(intent);

	}
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public static void SwitchTab(int paramInt) {
		if (instance != null) {
			instance.switchTab(paramInt);
		}
	}
	private void switchTab(int index) {
			// Choosing the tab that is already current does nothing; otherwise the old button is
			// reset to white before the new one is highlighted and the TabHost follows by tag.
			if (this.index != index) {
				if (this.index != -1) {
					this.btns[this.index].setSelected(false);
					this.btns[this.index].setTextColor(getResources().getColor(
							R.color.white));
				}
				this.index = index;
				this.btns[this.index].setSelected(true);
				this.btns[this.index].setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
				this.mHost.setCurrentTabByTag(this.tags[index]);
			}
	}
	@Override
	public void onClick(View v) {
		int i = 0;
		 switch (v.getId()) {
		  default:{
		   return;
		  }
		  case R.id.home_button: {
          i = 0;
          break;
		  }
		  case R.id.market_button: {
          i = 1;
          break;
		  }
		  case R.id.shop_button: {
          i = 2;
          break;
		  }
		  case R.id.nearby_button: {
          i = 3;
          break;
		  }
		 }
		 this.switchTab(i);
		}
	
}
