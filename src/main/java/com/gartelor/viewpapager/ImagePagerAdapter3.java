/*
 * Backs an activity image gallery with the same mechanics as a plain banner adapter. A URL list
 * supplies the pictures through the shared image loader, and a parallel JSON array, read at the
 * same computed index, decides where a tap leads. Looping mode reports Integer.MAX_VALUE items and
 * maps every position back into the list with a modulo. Tags 0 and 15 have no case here, so
 * tapping such an entry does nothing.
 */
package com.gartelor.viewpapager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.platform.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.gartelor.controller.CardWebViewActivity;
import com.gartelor.controller.DiangouActivity;
import com.gartelor.controller.GrouponDetailActivity;
import com.gartelor.controller.HappyWeekActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.MobileWebViewActivity;
import com.gartelor.controller.NewGrouponActivity;
import com.gartelor.controller.QuanDetailActivity;
import com.gartelor.controller.ShopActivity;
import com.gartelor.controller.WeekDetailActivity;
import com.gartelor.controller.WeekWebViewActivity;
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.fav.FavProductDetailsActivity;

import java.util.List;

/**
 * Simple image gallery adapter, ImageView as image holder
 * 活动图片跳转页面adapter
 */
public class ImagePagerAdapter3 extends BaseAdapter {
	private Context context;
	private List<String> imageIdList;
	private JSONArray jsonArray;
	private List<String> urlTitlesList;
	private boolean isInfiniteLoop;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Fixed at construction from the list size and used by getPosition as the modulo. It is left
	 * at 0 for a null list.
	 */
	private int size;
	/**
	 * Shared by all click listeners of this adapter and replaced on every tap before the switch
	 * reads it.
	 */
	JSONObject config_top;
	
	public ImagePagerAdapter3(Context context, List<String> imageIdList,JSONArray jsonArray) {
		this.context = context;
		this.imageIdList = imageIdList;
		if (imageIdList != null) {
			this.size = imageIdList.size();
		}
		this.jsonArray = jsonArray;
		// Looping is off until setInfiniteLoop(true) is called.
		this.isInfiniteLoop = false;
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_loader_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.nullpic) // 设置图片Uri为空或是错误的时候显示的图片  
				.showImageOnFail(R.drawable.nullpic) // 设置图片加载或解码过程中发生错误显示的图片  
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象
	}

	/**
	 * Without looping, the count follows the list's current size. With looping, the count is
	 * effectively unbounded.
	 */
	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
		
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// Example: 4 images with looping on turns position 10 into 10 % 4 = 2, the third image.
		return isInfiniteLoop ? position % size : position;
	} 

	@Override
	public View getView(final int position, View view, ViewGroup container) {  
		ViewHolder holder;

		// Only a null view gets a new ImageView and holder. A recycled view brings its holder back
		// through the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(context);
			holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);    
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Reloaded for recycled views too, so a reused ImageView does not keep showing its
		// previous picture.
		imageLoader.displayImage(imageIdList.get(getPosition(position)),
				holder.imageView, options);

		// Re-registering the listener on each call ties the tap to the current position, not to
		// the one the recycled view last showed.
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				  // A missing index or a non-object entry in the JSON array ends the tap silently.
				  try {
					  config_top = (JSONObject) jsonArray
							.get(getPosition(position));
					  
				}  
				catch (Exception e) {
					return;
				}
				// Each case builds its extras from a keyed sub-value such as "G", "S", "F", "T" or
				// "C". Example: {"tag":8,"T":"42"} opens QuanDetailActivity with couponid "42".
				switch (config_top.getInteger("tag")) {
				case 1:// 新团购
					JSONObject G = config_top.getJSONObject("G");
					Intent intent = new Intent();
					intent.setClass(context, NewGrouponActivity.class);
					intent.putExtra("catid", G.getString("catid"));
					intent.putExtra("order", G.getString("order"));
					intent.putExtra("ad", "true");
					context.startActivity(intent);
					break;
				case 2:// 团详情
					Intent mIntent = new Intent(context,
							GrouponDetailActivity.class);
					mIntent.putExtra("pid", config_top.getInteger("G"));
					context.startActivity(mIntent);
					break;
				case 3:// 店掌柜
					// These cases switch to a tab through MainActivity.SwitchTab and then call
					// methods on ShopActivity's getInstance() object, starting no activity
					// themselves.
					MainActivity.SwitchTab(2);
					ShopActivity.getInstance().switch_left();
					ShopActivity.getInstance().setCondition(0);
					break;
				case 4:// 我来点评
					mIntent = new Intent(context, FavHomeActivity.class);
					mIntent.putExtra("shopId", config_top.getString("S"));
					context.startActivity(mIntent);
					break;
				case 5:// 美食
					MainActivity.SwitchTab(1);
					DiangouActivity.getInstance().setCondition(0, 0);
					break;
				case 6:// 商城
					JSONObject F = config_top.getJSONObject("F");
					Intent i = new Intent(context,FavProductDetailsActivity.class);
					i.putExtra("favid", F.getString("favid"));
					i.putExtra("shopid", F.getString("shopid"));
					context.startActivity(i);
					break;
				case 7:// 团购
					MainActivity.SwitchTab(3);
					break;
				case 8:// 大众点评详情
					Intent it = new Intent(context, QuanDetailActivity.class);
					it.putExtra("couponid", config_top.getString("T"));
					context.startActivity(it);
					break;
				case 9://掌上行
					// Tags 9 and 10 share one card page and differ only in the fixed type "zsh" or
					// "zsy".
					JSONObject C = config_top.getJSONObject("C");
					mIntent = new Intent();
					mIntent.setClass(context, CardWebViewActivity.class);
					mIntent.putExtra("url", C.getString("url"));
					mIntent.putExtra("title", C.getString("title"));
					mIntent.putExtra("type","zsh" );
					context.startActivity(mIntent);
					break;
				case 10://掌上游
					JSONObject C1 = config_top.getJSONObject("C");
					mIntent = new Intent();
					mIntent.setClass(context, CardWebViewActivity.class);
					mIntent.putExtra("url", C1.getString("url"));
					mIntent.putExtra("title", C1.getString("title"));
					mIntent.putExtra("type","zsy" );
					context.startActivity(mIntent);
					break;
				case 11://自助游
					JSONObject C2 = config_top.getJSONObject("C");
					mIntent = new Intent();
					// Tag 11 goes to a different web page and sends no type extra.
					mIntent.setClass(context, MobileWebViewActivity.class);
					mIntent.putExtra("url", C2.getString("url"));
					mIntent.putExtra("title", C2.getString("title"));
					context.startActivity(mIntent);
					break;
				case 12:// 周周乐
					context.startActivity(new Intent(context, HappyWeekActivity.class));
					break;
				case 13:// 周周乐详情
					Intent zzl = new Intent(context, WeekDetailActivity.class);
					zzl.putExtra("couponid", config_top.getString("T"));
					context.startActivity(zzl);
					break;
				case 14://周周乐H5
					JSONObject C3 = config_top.getJSONObject("C");
					mIntent = new Intent();
					// Type and id come from the "C" object itself, not from constants.
					mIntent.setClass(context, WeekWebViewActivity.class);
					mIntent.putExtra("url", C3.getString("url"));
					mIntent.putExtra("title", C3.getString("title"));
					mIntent.putExtra("type",C3.getString("type"));
					mIntent.putExtra("id",C3.getString("id") );
					context.startActivity(mIntent);
					break;

				}

			}

		});

		return view;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so looping can be switched on in the same expression that builds the adapter.
	 */
	public ImagePagerAdapter3 setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	@Override
	public Object getItem(int arg0) {
		// Each item is just its boxed position, and the item id is the position too.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
}
