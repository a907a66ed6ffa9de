/*
 * Hosts the five main screens as tabs and drives them from its own buttons rather than the TabHost
 * indicators. The tags, intents and btns arrays line up by index: button i selects tab tags[i],
 * whose content is intents[i]. switchTab keeps the selected index and the button colors in step,
 * and the static SwitchTab lets other code change tabs through the live instance.
 */
package com.gartelor.controller;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.gartelor.platform.R;

/**
 * 主页
 * 
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements View.OnClickListener {

	public static final String TAG_HOME = "home";

	public static final String TAG_GROUP = "group";

	public static final String TAG_SHOP = "shop";

	public static final String TAG_MYCENTER = "mycenter";

	public static final String TAG_NEARBY = "nearby";

	private String[] tags;

	private Intent[] intents;

	private Button[] btns;

	/**
	 * -1 means no tab is selected yet, so the first switchTab has nothing to deselect.
	 */
	private int index = -1;

	private TabHost mHost;

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this activity, so a
	 * newer instance that has already replaced it is kept.
	 */
	static MainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);
		tags = new String[] { TAG_HOME, TAG_GROUP, TAG_SHOP, TAG_MYCENTER,
				TAG_NEARBY };
		intents = new Intent[] { new Intent(MainActivity.this, HomeActivity.class),
				new Intent(MainActivity.this, DiangouActivity.class),
				new Intent(MainActivity.this, ShopActivity.class),
				new Intent(MainActivity.this, HuodongActivity.class),
				new Intent(MainActivity.this, MyCenterActivity.class) };
		btns = new Button[] {
				(Button) findViewById(R.id.home_button),
				(Button) findViewById(R.id.market_button),
				(Button) findViewById(R.id.shop_button),
				(Button) findViewById(R.id.nearby_button),
				(Button) findViewById(R.id.my_button), };

		mHost = getTabHost();
		TabHost mTabHost = mHost;
		int idx = 0;
		// An exception stops the loop, leaving only the tabs added so far; it is printed and
		// startup continues.
		try {
			for (idx = 0; idx < tags.length; idx++) {
				btns[idx].setOnClickListener(this);
				mTabHost.addTab(buildTabSpec(tags[idx], intents[idx]));
			}
		}catch(Exception e) {
			System.out.print(e.getMessage());
		}

		idx = 0;// 默认为首页
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// An out-of-range tab_index falls back to home: for example, 5 and -1 both become 0.
			idx = extras.getInt("tab_index", 0);
			if (idx <= -1 || idx >= tags.length) {
				idx = 0;
			}
		}
		switchTab(idx);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
		// Every tab gets the same drawable and an empty label; the visible selection state lives
		// on the buttons.
		Drawable drawable = getResources().getDrawable(com.gartelor.platform.R.drawable.tab_my);
		return mHost.newTabSpec(tag).setIndicator("", drawable)
				.setContent(content);
	}

	/**
	 * Does nothing when no MainActivity exists; idx must be 0 to 4, because switchTab does not
	 * check the range.
	 */
	public static void SwitchTab(int idx) {
		if (instance != null) {
			instance.switchTab(idx);
		}
	}

	private void switchTab(int idx) {
		// Reselecting the current tab is a no-op, so colors and content are not reset.
		if (index == idx) {
			return;
		}

		if (index != -1) {
			btns[index].setSelected(false);
			btns[index].setTextColor(getResources().getColor(
					R.color.main_tab_txt_color_unselect));
		}

		index = idx;
		btns[index].setSelected(true);
		btns[index].setTextColor(getResources()
				.getColor(R.color.main_tab_txt_color_selected));

		mHost.setCurrentTabByTag(tags[index]);
	}

	@Override
	public void onClick(View v) {
		int idx = 0;
		switch (v.getId()) {
		case R.id.home_button:
			idx = 0;
			break;
		case R.id.market_button:
			idx = 1;
			break;
		case R.id.shop_button:
			idx = 2;
			break;

		case R.id.nearby_button:
			idx = 3;
			break;
		case R.id.my_button:
			idx = 4;
			break;
		// Clicks from other views are ignored rather than falling back to tab 0.
		default:
			return;
		}
		switchTab(idx);
	}

}
