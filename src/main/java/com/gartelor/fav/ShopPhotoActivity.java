/*
 * Shows the photo albums of the shop whose id is stored as "shopId" in the "data" preferences,
 * laid out as a grid. onCreate reads that id, sets the grid's tap handler and calls loadData.
 * loadData signs the request with an MD5 token and asks ShopNewApi for the albums. Its success
 * callback parses the JSON with Gson into albumlist, which the tap handler later indexes by grid
 * position to pass an album id to ImageShowActivity. A null list shows the hint view instead of
 * the grid.
 */
package com.gartelor.fav;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.gartelor.controller.BaseActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.util.AlbumListBean;
import com.gartelor.util.PhotoGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺相册
 */
public class ShopPhotoActivity extends BaseActivity implements View.OnClickListener {
	@ViewInjector(click = true, id = R.id.head_back)
	private View $head_back;
	@ViewInjector(id = R.id.head_title)
	private TextView $head_title;
	@ViewInjector(id = R.id.gv_photo)
	private GridView $gv_photo;
	@ViewInjector(id = R.id.hint)
	private View hint;

	private PhotoGridViewAdapter adapter;
	private int shopid;
	private String token;
	/**
	 * Starts empty and is replaced whole on each successful load; the adapter is built from this
	 * same list, so a grid position is also an index into it.
	 */
	private List<AlbumListBean.AlbumBesn> albumlist = new ArrayList<AlbumListBean.AlbumBesn>();
	private SharedPreferences preferences;
	private Gson gson;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.setNetworkErrorView(this.findViewById(R.id.network_error));
		$head_title.setText("店铺相册");
		preferences = getSharedPreferences("data", MODE_PRIVATE);
		// The stored "shopId" must be decimal integer text, for example "12", which parses to 12.
		shopid = Integer.valueOf(preferences.getString("shopId", null));

		// 焦点选择器
		Drawable d = getResources().getDrawable(R.drawable.selector_press_bg);// 此处得到选择器
		$gv_photo.setSelector(d);
		gson = new Gson();
		$gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Only the tapped album's id is passed on, under the key "id".
				bundle.putString("id", albumlist.get(position).getId());
				intent.putExtras(bundle);
				intent.setClass(ShopPhotoActivity.this, ImageShowActivity.class);
				startActivity(intent);
			}
		});

		loadData(1);

	}

	private void loadData(int index) {
		// The token is the MD5 of a query-style string. For city 5 and shop 12 it hashes
		// "CITY_ID=5&CLIENT_TYPE=android&SHOPID=12&" followed by HomeActivity.key, so any change
		// to the names, their order or their spelling gives a different digest.
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&"
				+ "SHOPID=" + shopid + "&" + HomeActivity.key);
		new ShopNewApi().albumlist(token, shopid, new GartelorJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				AlbumListBean albumlistbean = gson.fromJson(result.toString(), AlbumListBean.class);
				albumlist = albumlistbean.getAlbumlist();
				// A missing list shows the hint and sets no adapter. An empty but non-null list
				// takes the else branch, which gives an empty grid and leaves the hint unchanged.
				if (albumlist == null) {
					hint.setVisibility(View.VISIBLE);
				} else {
					adapter = new PhotoGridViewAdapter(ShopPhotoActivity.this, albumlist);
					$gv_photo.setAdapter(adapter);
				}
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back header is the only view whose click this handler acts on.
		case R.id.head_back:
			this.finish();
			break;
		}
	}

}
