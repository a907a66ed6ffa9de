/*
 * Shows the photos for a given id in a swipeable pager under a fixed title. onCreate adds the
 * pager to the injected layout and reads the id. loadData signs a photo-list request, parses the
 * reply with Gson and installs a new adapter over the returned list. A touch-down that reaches the
 * activity closes it.
 */
package com.gartelor.fav;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.TitleActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.util.HackyViewPager;
import com.gartelor.util.ImagePagerAdapter;
import com.gartelor.util.PhotoListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览界面
 *
 */
public class ImageShowActivity extends TitleActivity {

	@ViewInjector(id = R.id.ll_Photo)
	private LinearLayout $ll_Photo;
	/**
	 * Created in code rather than injected, so it exists only after onCreate adds it to $ll_Photo.
	 */
	private HackyViewPager $VP_Photo;
	
	private List<PhotoListBean.PhotolistBesn> photolis = new ArrayList<PhotoListBean.PhotolistBesn>();
	private ImagePagerAdapter mAdapter;
	private String token;
	private String id;
	private Gson gson;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		
		initTitle("图片详情");
		$VP_Photo = new HackyViewPager(this);
		$ll_Photo.addView($VP_Photo);
		Intent intent = this.getIntent();
		// The launching intent must carry an "id" extra; getExtras() returns null when it has
		// none.
		id = intent.getExtras().getString("id");
		gson = new Gson();
		loadData(1);
	}


	private void loadData(int i) {
		
		// Same signing pattern as the other requests: keys in alphabetical order, then
		// HomeActivity.key after a final "&".
		token = MD5Util.getMD5String("CATID="+id+"&CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&"+HomeActivity.key);
		new ShopNewApi().photolist(
				token,
				id,
				new GartelorJsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						PhotoListBean photolistbean = gson.fromJson(
								json.toString(), PhotoListBean.class);
						photolis = photolistbean.getPhotolist();
						mAdapter = new ImagePagerAdapter(ImageShowActivity.this,
								photolis);
						$VP_Photo.setAdapter(mAdapter);
					}
				});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = false;
		switch (event.getAction()) {
		// Reached only by touches that no child view consumed; a press here closes the screen.
		case MotionEvent.ACTION_DOWN:
			ImageShowActivity.this.finish();
			consume = true;
			break;
		}
		return consume;
	}
	
}
